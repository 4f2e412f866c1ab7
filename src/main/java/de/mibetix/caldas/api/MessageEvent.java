package de.mibetix.caldas.api;

/**
 * A websocket message, serialized with gson: messageType names it, data is its payload and error
 * is set when the request failed.
 */
public class MessageEvent {
	private String messageType;
	private Object data;
	private String error;

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setError(String error) {
		this.error = error;
	}
}

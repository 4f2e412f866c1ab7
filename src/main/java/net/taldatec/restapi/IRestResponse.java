package net.taldatec.restapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.bson.Document;

/**
 * Rest response interface
 */

public interface IRestResponse {

	/**
	 * report an exception to the client
	 * 
	 * @param msg
	 * @param ex
	 * @throws IOException
	 */
	void report(String msg, Throwable ex) throws IOException;

	/**
	 * send binary data to client
	 * @param data
	 * @param filename
	 * @param cache
	 * @throws IOException
	 */
	void respond(byte[] data, String filename, boolean cache) throws IOException;

	/**
	 * send binary data to client
	 * @param data
	 * @param filename
	 * @param cache
	 * @throws IOException
	 */
	void respond(InputStream data, String filename, boolean cache) throws IOException;

	/**
	 * send text to client
	 * @param data
	 * @throws IOException
	 */
	void respond(String data) throws IOException;

	/**
	 * send text to client
	 * @param data
	 * @param contentType
	 * @throws IOException
	 */
	void respond(String data, String contentType) throws IOException;

	/**
	 * send Document to client
	 * @param data
	 * @throws IOException
	 */
	void respond(Document data) throws IOException;

	/**
	 * send JsonObject to client
	 * @param data
	 * @throws IOException
	 */
	void respond(JsonObject data) throws IOException;

	/**
	 * send JsonArray to client
	 * @param data
	 * @throws IOException
	 */
	void respond(JsonArray data) throws IOException;

	/**
	 * send an error status code to client
	 * 
	 * @param sc
	 * @throws IOException
	 */
	void sendError(int sc) throws IOException;

	/**
	 * send an error status code and message to client
	 * 
	 * @param sc
	 * @param msg
	 * @throws IOException
	 */
	void sendError(int sc, String msg) throws IOException;

	/**
	 * send status code and Document to client
	 * @param sc
	 * @param data
	 * @throws IOException
	 */
	void sendStatus(int sc, Document data) throws IOException;

	/**
	 * send status code and JsonObject to client
	 * @param sc
	 * @param data
	 * @throws IOException
	 */
	void sendStatus(int sc, JsonObject data) throws IOException;

	/**
	 * send status code and JsonArray to client
	 * @param sc
	 * @param data
	 * @throws IOException
	 */
	void sendStatus(int sc, JsonArray data) throws IOException;

	/**
	 * get the corresponding HttpServletResponse object
	 * @return oResponse
	 */
	HttpServletResponse getResponse();

}

package net.taldatec.restapi;

/**
 * Checked error of the REST framework; RestServlet reports it as 500.
 */
public class RestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RestException(String msg) {
		super(msg);
	}

	public RestException(Throwable cause) {
		super(cause);
	}

}

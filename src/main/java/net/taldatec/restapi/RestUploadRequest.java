/*
 * An abstract request that carries a table of form variables and an input stream for the uploaded
 * body; both stay null until their setters are called, and subclasses still supply execute.
 */
package net.taldatec.restapi;

import java.io.InputStream;
import java.util.Hashtable;

public abstract class RestUploadRequest extends AbstractRestRequest {

	private Hashtable<String, String> formVars;
	private InputStream in;

	public RestUploadRequest() {
		this.formVars = null;
	}

	public Hashtable<String, String> getFormVars() {
		return formVars;
	}

	public void setFormVars(Hashtable<String, String> formVars) {
		this.formVars = formVars;
	}

	public InputStream getInputStream() {
		return in;
	}

	public void setInputStream(InputStream aInputStream) {
		in = aInputStream;
	}

}

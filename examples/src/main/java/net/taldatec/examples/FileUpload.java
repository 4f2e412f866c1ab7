/*
 * Answers a multipart upload with the received form fields, the remote file name and the size of
 * the uploaded part in bytes.
 */
package net.taldatec.examples;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestFileUploadRequest;

import org.bson.Document;

/**
 * Multipart POST of a part named file (form fields before it) -> {fields, fileName, bytes}.
 */
public class FileUpload extends RestFileUploadRequest {

	@Override
	public void execute(IRestService restService, IRestResponse restResponse) throws IOException, RestException {
		// The whole part is read into memory only to take its length; an absent stream counts as 0
		// bytes.
		int bytes = getInputStream() == null ? 0 : getInputStream().readAllBytes().length;
		Document fields = new Document();
		fields.putAll(getFormVars());
		restResponse.respond(new Document("fields", fields).append("fileName", getRemoteFileName()).append("bytes", bytes));
	}

	@Override
	protected void setPayload(Object oPayload) {
	}

	@Override
	protected Class<?> getParameterClass() {
		return null;
	}

}

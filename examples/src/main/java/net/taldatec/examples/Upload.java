package net.taldatec.examples;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestUploadRequest;

import org.bson.Document;

/**
 * Multipart POST (form fields before the file part) -> {fields, text}: the form fields and the
 * uploaded part read as UTF-8 text.
 */
public class Upload extends RestUploadRequest {

	@Override
	public void execute(IRestService restService, IRestResponse restResponse) throws IOException, RestException {
		String text = getInputStream() == null ? null : new String(getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Document fields = new Document();
		fields.putAll(getFormVars());
		restResponse.respond(new Document("fields", fields).append("text", text));
	}

	@Override
	protected void setPayload(Object oPayload) {
	}

	@Override
	protected Class<?> getParameterClass() {
		return null;
	}

}

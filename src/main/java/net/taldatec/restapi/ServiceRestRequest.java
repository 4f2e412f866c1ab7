/*
 * A concrete request with empty execute and setPayload; getParameterClass returns null, so no
 * parameter class is declared.
 */
package net.taldatec.restapi;

import java.io.IOException;

public class ServiceRestRequest extends AbstractRestRequest {

	public ServiceRestRequest() {
		super();
	}

	public void execute(IRestService oRestService, IRestResponse oRestResponse) throws IOException, RestException {
	}

	@Override
	protected void setPayload(Object oPayload) {
	}

	@Override
	protected Class<?> getParameterClass() {
		return null;
	}

}

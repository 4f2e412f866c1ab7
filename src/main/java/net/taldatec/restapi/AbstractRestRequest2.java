/*
 * A concrete request whose execute and setPayload do nothing; getParameterClass returns null, so
 * it declares no parameter class.
 */
package net.taldatec.restapi;

import java.io.IOException;

public class AbstractRestRequest2 extends AbstractRestRequest {

	public AbstractRestRequest2() {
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

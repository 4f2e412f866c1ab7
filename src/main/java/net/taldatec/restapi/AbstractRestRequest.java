/*
 * Adds to the shared request state an abstract execute step that answers through the given
 * response.
 */
package net.taldatec.restapi;

import java.io.IOException;

public abstract class AbstractRestRequest extends AbstractRestRequestBase {

	public AbstractRestRequest() {
	}

	public abstract void execute(IRestService oRestService, IRestResponse oRestResponse) throws IOException, RestException;

}

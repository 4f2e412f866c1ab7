/*
 * A concrete SQL request whose execute, which also receives a JDBC Connection, does nothing, as
 * does setPayload; getParameterClass returns null.
 */
package net.taldatec.restapi;

import java.io.IOException;
import java.sql.Connection;

public class AbstractSqlRestRequest2 extends AbstractSqlRestRequest {

	public AbstractSqlRestRequest2() {
		super();
	}

	public void execute(IRestService oRestService, Connection oConnection, IRestResponse oRestResponse) throws IOException, RestException {
	}

	@Override
	protected void setPayload(Object oPayload) {
	}

	@Override
	protected Class<?> getParameterClass() {
		return null;
	}

}

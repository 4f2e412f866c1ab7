package net.taldatec.restapi;

import java.io.IOException;
import java.sql.Connection;

/**
 * Like AbstractRestRequest, but execute also gets the connection of the JNDI data source
 * java:comp/env/jdbc/<dataSourceName>, which RestServlet opens and closes.
 */
public abstract class AbstractSqlRestRequest extends AbstractRestRequestBase {

	public AbstractSqlRestRequest() {
	}

	public abstract void execute(IRestService oRestService, Connection oConnection, IRestResponse oRestResponse) throws IOException, RestException;

}

/*
 * Lists the saloons of one tenant from t_saloons on the request's connection and responds with
 * them as a JSON array of objects.
 */
package net.taldatec.examples;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.restapi.AbstractSqlRestRequest2;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * SQL request on the connection of jdbc/&lt;dataSourceName&gt;.
 *   Saloons/list {clientNo} -> [{saloonNo, saloonNm}] of that tenant
 */
public class Saloons extends AbstractSqlRestRequest2 {

	/**
	 * Bound from the request body; clientNo must be present, because setInt below unboxes it.
	 */
	public static class ClientParam {
		Integer clientNo;
	}

	@RestRequest
	public void list(IRestService restService, Connection connection, IRestResponse restResponse, @RestRequestParameter ClientParam param) throws IOException, RestException, SQLException {
		JsonArray saloons = new JsonArray();
		// ORDER BY saloon_no fixes the array order; a tenant without saloons yields an empty array
		// [].
		try (PreparedStatement ps = connection.prepareStatement("SELECT saloon_no, saloon_nm FROM t_saloons WHERE client_no = ? ORDER BY saloon_no")) {
			ps.setInt(1, param.clientNo);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					JsonObject saloon = new JsonObject();
					// Column 1 is saloon_no and column 2 is saloon_nm, following the order of the
					// SELECT list.
					saloon.addProperty("saloonNo", rs.getInt(1));
					saloon.addProperty("saloonNm", rs.getString(2));
					saloons.add(saloon);
				}
			}
		}
		restResponse.respond(saloons);
	}

}

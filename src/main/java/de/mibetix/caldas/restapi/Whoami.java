/*
 * Answers the caller with a JSON object whose single field loginNm is the subject taken from the
 * inherited JWT payload.
 */
package de.mibetix.caldas.restapi;

import java.io.IOException;

import net.taldatec.restapi.AbstractRestRequest;
import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;

import org.bson.Document;

public class Whoami extends AbstractRestRequest {

  /**
   * Left empty, so any payload handed in is discarded and execute reads none.
   */
  @Override
  protected void setPayload(Object payload) {
  }

  public void execute(IRestService restService, IRestResponse restResponse) throws RestException, IOException {
    String nm = super.getJwtPayload().getSub();
    Document doc = new Document();
    doc.append("loginNm", nm);
    restResponse.respond(doc.toJson(), "application/json");
  }

  @Override
  protected Class<?> getParameterClass() {
    return null;
  }

}

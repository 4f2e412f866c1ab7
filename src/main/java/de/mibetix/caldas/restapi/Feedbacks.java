/*
 * Serves feedback reads over REST with the same pipeline as the employee handlers: check for a
 * ready CalDasServlet, parse the JSON, run the access check, then pass the request and a fresh
 * Document to an inherited operation that fills it and returns an error key or null. Results map
 * to 500 error.serviceUnavailable, 400 error.jsonInvalid and, in this class, 400 for
 * error.noAccess as well. Success is 200 with data and an optional error.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsFeedbackRestRequest;

import java.io.IOException;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Feedbacks extends AbstractCrsFeedbackRestRequest {

   /*----------------------------  logic  ----------------------------------*/

   @RestRequest
   public void load(IRestService restService, IRestResponse restResponse,
         @RestRequestParameter String json) throws RestException, IOException {
      // Any service that is not a ready CalDasServlet skips to the 500 reply at the end of the
      // method.
      if (restService instanceof CalDasServlet) {
         CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  this.hasClientNoAccess(restService, request);
               }
               catch (Exception e) {
                  System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  // A failed access check answers 400 here, not 401, so clients can tell it apart
                  // from bad JSON only by the error.noAccess key.
                  restResponse.sendStatus(400, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               String error = super.load(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            }
            else {
               Document doc = new Document();
               doc.append("error", "error.jsonInvalid");
               restResponse.sendStatus(400, doc);
               return;
            }
         }
      }
      Document doc = new Document();
      doc.append("error", "error.serviceUnavailable");
      restResponse.sendStatus(500, doc);
   }

   /**
    * Same pipeline as load, delegating to the inherited loadPaginated; any paging values reach it
    * only inside the parsed request Document, unread by this handler.
    */
   @RestRequest
   public void loadPaginated(IRestService restService, IRestResponse restResponse,
         @RestRequestParameter String json) throws RestException, IOException {
      if (restService instanceof CalDasServlet) {
         CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  this.hasClientNoAccess(restService, request);
               }
               catch (Exception e) {
                  System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(400, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // Whatever page content the delegate writes into the container is returned under
               // data with status 200, even when it also returns an error key.
               String error = super.loadPaginated(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            }
            else {
               Document doc = new Document();
               doc.append("error", "error.jsonInvalid");
               restResponse.sendStatus(400, doc);
               return;
            }
         }
      }
      Document doc = new Document();
      doc.append("error", "error.serviceUnavailable");
      restResponse.sendStatus(500, doc);
   }

   /**
    * Returns a constant true, the same answer as the employee handlers give.
    */
   @Override
   public boolean isAuthRequired() {
      return true;
   }

}

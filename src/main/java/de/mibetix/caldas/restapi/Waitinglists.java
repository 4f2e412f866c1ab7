/*
 * Exposes five waiting-list REST operations (add, delete, update, updateTimerange, load) that
 * share one request pipeline and hand the real work to inherited methods of the same name. A
 * handler goes on only when the service is a CalDasServlet that reports ready; otherwise it falls
 * through to a 500 reply with "error.serviceUnavailable". The JSON string is parsed by the
 * inherited parse: a null result gives 400, and any exception from the inherited access check
 * gives 401. Otherwise the inherited operation fills an empty response and returns an error key or
 * null. The reply is 200 with "data" holding that response, and "error" is added only when a key
 * came back.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsWaitinglistRestRequest;

import java.io.IOException;
import java.util.ArrayList;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

public class Waitinglists extends AbstractCrsWaitinglistRestRequest {

   /**
    * Handles an add request; the same status mapping applies in every handler below.
    */
   @RestRequest
   public void add(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
      // A service of another type, or a servlet that is not ready, skips all inner branches and
      // reaches the 500 reply at the end.
      if (restService instanceof CalDasServlet) {
         final CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            // A null result means the string could not be turned into a document, which leads to
            // the 400 branch.
            Document request = super.parse(json);
            if (request != null) {
               try {
                  // No return value is used: access is refused only by a thrown exception, and any
                  // exception type is treated as refusal.
                  super.hasClientNoAccess(restService, request);
               } catch (Exception ex) {
                  // Logs the raw request together with the JWT subject before the 401 reply, then
                  // returns so the operation never runs.
                  System.err.println("UNAUTHORIZED: " + json + " " + super.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               // The outer reply wraps the response document, which the inherited operation fills
               // in place.
               Document doc = new Document();
               Document response = new Document();
               // A non-null return is an error key for the client; null means success.
               String error = super.add(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               // Status stays 200 even when an error key was returned, so clients must check
               // "error" as well as the status, and "data" is sent even if it is still empty.
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            } else {
               Document doc = new Document();
               doc.append("error", "error.jsonInvalid");
               restResponse.sendStatus(400, doc);
               return;
            }
         }
      }
      // Reached only when one of the two outer checks failed, since every inner branch returns.
      Document doc = new Document();
      doc.append("error", "error.serviceUnavailable");
      restResponse.sendStatus(500, doc);
   }

   /**
    * Delete request, with the same checks and reply shape as add.
    */
   @RestRequest
   public void delete(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
      if (restService instanceof CalDasServlet) {
         final CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  super.hasClientNoAccess(restService, request);
               } catch (Exception ex) {
                  System.err.println("UNAUTHORIZED: " + json + " " + super.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The error key and the filled response come from the inherited delete.
               String error = super.delete(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            } else {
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
    * Update request, with the same checks and reply shape as add.
    */
   @RestRequest
   public void update(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
      if (restService instanceof CalDasServlet) {
         final CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  super.hasClientNoAccess(restService, request);
               } catch (Exception ex) {
                  System.err.println("UNAUTHORIZED: " + json + " " + super.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The inherited update fills response and returns an error key or null.
               String error = super.update(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            } else {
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
    * Time-range update request, with the same checks and reply shape as add.
    */
   @RestRequest
   public void updateTimerange(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
      if (restService instanceof CalDasServlet) {
         final CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  super.hasClientNoAccess(restService, request);
               } catch (Exception ex) {
                  System.err.println("UNAUTHORIZED: " + json + " " + super.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The inherited updateTimerange decides the error key; the 200 reply follows in
               // either case.
               String error = super.updateTimerange(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            } else {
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
    * Load request: the same pipeline as the others, but the result is a list of documents.
    */
   @RestRequest
   public void load(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {

      if (restService instanceof CalDasServlet) {
         final CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            System.out.println(json);
            Document request = super.parse(json);
            if (request != null) {
               try {
                  super.hasClientNoAccess(restService, request);
               } catch (Exception ex) {
                  System.err.println("UNAUTHORIZED: " + json + " " + super.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               // A list rather than a document, so "data" in the reply becomes an array of the
               // loaded documents, empty if nothing was added.
               ArrayList<Document> response = new ArrayList<Document>();
               String error = super.load(servlet, restResponse, request, response);
               if (error != null) {
                  doc.append("error", error);
               }
               doc.append("data", response);
               restResponse.sendStatus(200, doc);
               return;
            } else {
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
    * True here makes authentication required for every operation of this class.
    */
   @Override
   public boolean isAuthRequired() {
      return true;
   }

}

/*
 * Exposes employee operations as REST handlers that all follow one pipeline. Each handler confirms
 * the service is a ready CalDasServlet, parses the JSON parameter into a BSON Document and runs
 * the access check. It then hands the request and a fresh, empty container to a four-argument
 * operation of the same name, which fills the container and returns an error key or null. Results
 * map to fixed codes: 500 error.serviceUnavailable, 400 error.jsonInvalid, 401 error.noAccess,
 * otherwise 200. A 200 body always has data and has error only when the operation returned one, so
 * callers must read error even on success.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.requests.AbstractCrsEmployeesRestRequest;

import java.io.IOException;
import java.util.ArrayList;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;

import org.bson.Document;

/**
 * The handlers share no fields and hold no state between calls; everything a call needs comes from
 * the service, the response and the parsed request.
 */
public class Employees extends AbstractCrsEmployeesRestRequest {

   /*----------------------------  logic  ----------------------------------*/

   @RestRequest
   public void load(IRestService restService, IRestResponse restResponse,
         @RestRequestParameter String json) throws RestException, IOException {
      // The two outer ifs guard every path. A service of another type, or a CalDasServlet whose
      // isReady is false, skips all parsing and access checks and falls through to the 500 reply
      // at the end of the method.
      if (restService instanceof CalDasServlet) {
         CalDasServlet servlet = (CalDasServlet) restService;
         // Readiness is tested before parsing, so a service that is not ready gets
         // error.serviceUnavailable even for malformed JSON or a client without access.
         if (servlet.isReady()) {
            // Prints the raw request JSON to standard output on every call, before it is validated
            // or checked for access.
            System.out.println(json);
            // parse is inherited. A null result is the only sign of unusable input here and leads
            // to the 400 branch; a non-null Document is used as is, with no field checks in this
            // class.
            Document request = super.parse(json);
            if (request != null) {
               try {
                  // Only a thrown exception denies access, and any exception type counts. A normal
                  // return lets the request go on to the delegate, whatever the method returns.
                  this.hasClientNoAccess(restService, request);
               }
               catch (Exception e) {
                  // Logs the rejected JSON together with the subject from the JWT payload to
                  // standard error, so a denied request can be traced to a caller.
                  System.err.println("UNAUTHORIZED: " + json + " " + this.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  // The body is just {"error":"error.noAccess"}, with no data key. The return
                  // keeps the success path below from sending a second reply.
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               // This empty container is filled in place by the delegate and is sent under data
               // even when an error comes back. A failed load that filled nothing therefore
               // replies {"error":"...","data":{}} with status 200.
               Document response = new Document();
               // super ties the call to the inherited implementation, so an override in a subclass
               // is not used. A non-null result is an error key; for example, a returned "error.x"
               // leads to a body {"error":"error.x","data":{...}}.
               String error = super.load(servlet, restResponse, request, response);
               if (error != null) {
                  // Appended before data, so in the insertion-ordered Document the error key comes
                  // first in the serialized reply.
                  doc.append("error", error);
               }
               doc.append("data", response);
               // The status is 200 whether or not error was set; only the body tells success apart
               // from a failure inside the operation.
               restResponse.sendStatus(200, doc);
               return;
            }
            else {
               Document doc = new Document();
               // Replies 400 with {"error":"error.jsonInvalid"} and no data key, which separates
               // unusable input from access and availability failures.
               doc.append("error", "error.jsonInvalid");
               restResponse.sendStatus(400, doc);
               return;
            }
         }
      }
      // Reached only when the service is not a CalDasServlet or is not ready, because every other
      // path has already returned.
      Document doc = new Document();
      doc.append("error", "error.serviceUnavailable");
      restResponse.sendStatus(500, doc);
   }

   /**
    * Same pipeline as load. The delegate fills a list here, so the data value in the reply is a
    * JSON array of documents rather than an object.
    */
   @RestRequest
   public void loadOpenOrders(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               // The delegate appends to this list. If it adds nothing, the reply still carries
               // "data": [] with status 200, even alongside an error.
               ArrayList<Document> response = new ArrayList<Document>();
               // The loadOpenOrders overload in the superclass takes a List, not a Document, as
               // its output argument, which is why the container type differs here.
               String error = super.loadOpenOrders(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to the inherited addManualWorkTime. Its error key, if any, is
    * returned in a 200 body rather than as a failing status.
    */
   @RestRequest
   public void addManualWorkTime(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The parsed request is passed on unchanged; this handler extracts and checks no
               // fields, so all inputs the operation reads must already be in the JSON.
               String error = super.addManualWorkTime(servlet, restResponse, request, response);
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
    * Same pipeline as the other handlers, except for logging: only the handler name is printed,
    * and the request JSON never goes to either output stream.
    */
   @RestRequest
   public void updateLogin(IRestService restService, IRestResponse restResponse,
         @RestRequestParameter String json) throws RestException, IOException {
      if (restService instanceof CalDasServlet) {
         CalDasServlet servlet = (CalDasServlet) restService;
         if (servlet.isReady()) {
            // Unlike the other handlers, this prints a fixed label instead of the request JSON.
            System.out.println("updateLogin");
            Document request = super.parse(json);
            if (request != null) {
               try {
                  this.hasClientNoAccess(restService, request);
               }
               catch (Exception e) {
                  // The unauthorized log carries the handler name and the JWT subject, but not the
                  // request body.
                  System.err.println("UNAUTHORIZED: updateLogin " + this.getJwtPayload().getSub());
                  Document doc = new Document();
                  doc.append("error", "error.noAccess");
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // Delegates to the inherited updateLogin through super, like the handlers above it;
               // any result fields end up under data.
               String error = super.updateLogin(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to updateManualWorkTime; status codes and body shape match load.
    */
   @RestRequest
   public void updateManualWorkTime(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The error key from the delegate is passed to the client unchanged in the body of
               // a 200 reply.
               String error = super.updateManualWorkTime(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to deleteManualWorkTime. What to delete is decided only by the
    * delegate, from the parsed request.
    */
   @RestRequest
   public void deleteManualWorkTime(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The response Document is still returned under data after a delete, empty unless
               // the delegate adds fields.
               String error = super.deleteManualWorkTime(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to addNote; the access check runs before any data reaches the
    * operation.
    */
   @RestRequest
   public void addNote(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // A null return from addNote means success, and the reply then has only the data
               // key.
               String error = super.addNote(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to updateSaloonRules; the name is used as it stands.
    */
   @RestRequest
   public void updateSaloonRules(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The request goes on as parsed; the delegate alone decides which rule fields to
               // apply.
               String error = super.updateSaloonRules(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to updateNote; a denied request never reaches the operation and
    * gets 401.
    */
   @RestRequest
   public void updateNote(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The error key, if any, is added to the body before data.
               String error = super.updateNote(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to deleteNote.
    */
   @RestRequest
   public void deleteNote(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // The response container is sent even when it stays empty, so clients always find a
               // data key on 200.
               String error = super.deleteNote(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to loadNote; loaded content reaches the client only through the
    * data key.
    */
   @RestRequest
   public void loadNote(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // On success the reply is {"data":{...}} with whatever fields loadNote put into the
               // container.
               String error = super.loadNote(servlet, restResponse, request, response);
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
    * Same pipeline; from this handler on, the delegate call is written without super.
    */
   @RestRequest
   public void getEmployeeList(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // This unqualified four-argument call cannot resolve to the three-parameter handler
               // around it, so it binds to the four-argument overload. Because it uses ordinary
               // virtual dispatch, an override in a subclass would be picked up, unlike the super
               // calls above.
               String error = getEmployeeList(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to store through an unqualified four-argument call.
    */
   @RestRequest
   public void store(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // Resolves by argument count and types to the four-argument store overload, not to
               // this handler, so there is no recursion.
               String error = store(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to delete through an unqualified four-argument call.
    */
   @RestRequest
   public void delete(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json)
         throws RestException, IOException {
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // Binds to the four-argument delete overload; its error key is added before data as
               // in the other handlers.
               String error = delete(servlet, restResponse, request, response);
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
    * Same pipeline, delegating to endContracts.
    */
   @RestRequest
   public void endContracts(IRestService restService, IRestResponse restResponse,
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
                  restResponse.sendStatus(401, doc);
                  return;
               }
               Document doc = new Document();
               Document response = new Document();
               // Unqualified like getEmployeeList, store and delete, so a subclass override of the
               // four-argument endContracts would be used here.
               String error = endContracts(servlet, restResponse, request, response);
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
    * Returns a constant true for every call, no matter which service or request is involved.
    */
   @Override
   public boolean isAuthRequired() {
      return true;
   }

}

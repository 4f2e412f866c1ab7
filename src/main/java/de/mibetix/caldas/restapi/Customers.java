/*
 * Serves customer operations as REST endpoints on a CalDasServlet. Each endpoint first checks that
 * the service is a CalDasServlet reporting isReady(), then checks the caller's access for the
 * client number, then hands the work to an inherited method of AbstractCrsCustomersRestRequest and
 * wraps the outcome in a BSON Document response. Most endpoints take a raw JSON string, parse it
 * with the inherited parse, pass the whole parsed document to hasClientNoAccess, and send a 200
 * response shaped {error?, data}. getCustomer, getCustomers, modifyCustomer and insertCustomer
 * instead receive beans bound by the REST framework. Responses use 400 for unparseable input, 401
 * when the access check throws, and 500 when the service is not usable.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.beans.CrsPaginatedQuery;
import de.mibetix.caldas.requests.AbstractCrsCustomersRestRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.mibetix.crs.beans.Customer;

import org.bson.Document;

public class Customers extends AbstractCrsCustomersRestRequest {
    
    /**
     * Creates a customer from the JSON body: parse, access check, then super.add fills a data
     * document that is returned together with any error key the delegate reports.
     */
    @RestRequest
    public void add(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        // The delegates need the concrete servlet, so any other IRestService implementation, like
        // a servlet that is not ready, falls through to the 500 serviceUnavailable answer at the
        // end.
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                // Writes the raw request body to standard output before parsing, so every call is
                // logged even when the JSON later turns out invalid.
                System.out.println(jsonStr);
                
                // A null result from parse marks the body as invalid JSON and leads to the 400
                // jsonInvalid branch below.
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        // Access is signalled by exception: hasClientNoAccess returns normally
                        // when access is allowed, and any exception it throws, of whatever type,
                        // is mapped to 401 noAccess with no body data.
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    // Despite its name this document is the envelope of the successful 200
                    // response; it always gets a data entry and gets an error entry only when the
                    // delegate reports one.
                    Document error = new Document();
    
                    Document data =new Document();
                    // The delegate fills data in place and returns null on success or an error key
                    // on a handled failure. For example, a returned key k gives status 200 with
                    // {"error": k, "data": {...}}, so callers must inspect the error field and not
                    // only the status.
                    String errorKey = super.add(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        // Reached when restService is not a CalDasServlet or the servlet is not ready; every other
        // path has already returned.
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Loads statistic tags for the client named in the JSON body and returns them under data,
     * using the same parse, access check and envelope steps as add.
     */
    @RestRequest
    public void loadStatisticTags(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    // The data document starts empty and is filled by the inherited loader; a
                    // non-null return value becomes the error entry next to whatever data was
                    // filled.
                    String errorKey = super.loadStatisticTags(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Inserts or updates a statistic group together with its tags, following the same parse,
     * access and envelope sequence as add.
     */
    @RestRequest
    public void upsertStatisticGroupAndTags(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    // Called without the super prefix but resolved to the inherited method, since
                    // no method of that name is declared in this class.
                    String errorKey = upsertGroupAndTags(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Deletes a statistic group described by the JSON body; the result or error key from the
     * delegate comes back in the usual 200 envelope.
     */
    @RestRequest
    public void deleteStatisticGroup(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    // Deletion failures handled by the delegate arrive as an error key with status
                    // 200, not as an HTTP error status.
                    String errorKey = super.deleteStatisticGroup(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Deletes a single tag from a statistic group; request handling is identical to
     * deleteStatisticGroup apart from the delegate called.
     */
    @RestRequest
    public void deleteStatisticGroupTag(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    String errorKey = super.deleteStatisticGroupTag(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Updates a customer from the JSON body; the delegate writes its result into data and reports
     * problems by error key.
     */
    @RestRequest
    public void update(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    // Both the servlet and the response are passed on, so the delegate has access
                    // to the response object as well as filling data.
                    String errorKey = super.update(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Sends an SMS on behalf of the client in the JSON body once the access check passes; delivery
     * outcome is reported by the delegate through data and the error key.
     */
    @RestRequest
    public void sendSms(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    String errorKey = super.sendSms(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Sends an email on behalf of the client in the JSON body, with the same checks and response
     * envelope as sendSms.
     */
    @RestRequest
    public void sendEmail(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    String errorKey = super.sendEmail(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Search endpoint that calls the inherited search and returns its hits as a list, so data in
     * the response is a JSON array rather than an object.
     */
    @RestRequest
    public void search2(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    // An ArrayList is used here because the delegate appends one Document per hit;
                    // an empty list is sent when nothing matches.
                    ArrayList<Document> data =new ArrayList<Document>();
                    String errorKey = super.search(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Mutable holder of customer search criteria: name, email, phone and customer id, each
     * nullable and reachable only through its getter and setter.
     */
    public class CustomerSearchParam {
        private String name;
        private String email;
        private String phone;
        private Integer customerId;
        
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getEmail() {
            return email;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public String getPhone() {
            return phone;
        }
        public void setPhone(String phone) {
            this.phone = phone;
        }
        public Integer getCustomerId() {
            return customerId;
        }
        public void setCustomerId(Integer customerId) {
            this.customerId = customerId;
        }
        
    }

    
    /**
     * Documents the JSON body expected by search through the apiDoc attribute: a client number, an
     * optional customer id and free search text. The fields are public and also have bean
     * accessors.
     */
    public class CustomerSearchRequest {
        public Integer clientNo;
        public Integer customerId;
        public String searchText;
        
        public Integer getClientNo() {
            return clientNo;
        }
        public void setClientNo(Integer clientNo) {
            this.clientNo = clientNo;
        }
        public Integer getCustomerId() {
            return customerId;
        }
        public void setCustomerId(Integer customerId) {
            this.customerId = customerId;
        }
        public String getSearchText() {
            return searchText;
        }
        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }
        
        
    }
    
    /**
     * Full-text search endpoint: the delegate searchFt fills a list of matching documents, and
     * both the search time and the send time are printed in milliseconds.
     */
    @RestRequest
    public void search(IRestService restService, IRestResponse restResponse, @RestRequestParameter(apiDoc=CustomerSearchRequest.class) String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    ArrayList<Document> data =new ArrayList<Document>();
                    // Timing brackets only the delegate call, so the printed search time excludes
                    // parsing and the access check.
                    long startTime = System.currentTimeMillis();
                    String errorKey = super.searchFt(servlet, restResponse, json, data);
                    System.out.println("search " + (System.currentTimeMillis() - startTime) + " ms");
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    // The timer is reset so the second print measures just serialising and sending
                    // the response, e.g. "search transmit 12 ms".
                    startTime = System.currentTimeMillis();
                    restResponse.sendStatus(200, error);
                    System.out.println("search transmit " + (System.currentTimeMillis() - startTime) + " ms");
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Reads the online account data for the customer identified in the JSON body and returns it
     * under data.
     */
    @RestRequest
    public void readOnlineAccount(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
                    Document error = new Document();
    
                    Document data =new Document();
                    String errorKey = super.readOnlineAccount(servlet, restResponse, json, data);
                    if (errorKey != null) {
                        error.append("error", errorKey);
                    }
                    error.append("data", data);
                    restResponse.sendStatus(200, error);
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Returns historical data for the JSON request; unlike the simpler endpoints, the whole
     * parse-to-send sequence is wrapped in a try block.
     */
    @RestRequest
    public void historicalData(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                // Any exception inside this block, whether from parse, the delegate or sending, is
                // printed with its stack trace and then answered by the 500 serviceUnavailable
                // response after the block.
                try {
                    Document json = super.parse(jsonStr);
                    if (json != null) {
                        try {
                            hasClientNoAccess(restService, json);
                            
                        } catch (Exception e) {
                            Document error = new Document();
                            error.append("error", "error.noAccess");
                            restResponse.sendStatus(401, error);
                            return;
                        }
                        Document error = new Document();
        
                        Document data =new Document();
                        String errorKey = super.historicalData(servlet, restResponse, json, data);
                        if (errorKey != null) {
                            error.append("error", errorKey);
                        }
                        error.append("data", data);
                        restResponse.sendStatus(200, error);
                        return;
        
                        
                    } else {
                        Document error = new Document();
                        error.append("error", "error.jsonInvalid");
                        restResponse.sendStatus(400, error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Returns a page of customer rows for a CrsPaginatedQuery that the framework binds from the
     * request, so there is no manual JSON parsing or 400 jsonInvalid branch here.
     */
    @RestRequest
    public void getCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter CrsPaginatedQuery query) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                Document data = new Document();
                try {
                    // The access check uses the client number carried in the query object rather
                    // than a parsed document.
                    hasClientNoAccess(restService, query.getClientNo());
                } catch (Exception e) {
                    Document doc = new Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                // getTableRows writes rows into data for the table named by the Customer class
                // name; the error key, if any, is added into the same document, so the response is
                // data itself and not an {error, data} envelope.
                String err = super.getTableRows(servlet, query, data, Customer.class.getName());
                if (err != null) {
                    data.append("error", err);
                }
                restResponse.sendStatus(200, data);
                return;
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
        
    }
    
    /**
     * Extends the search request documentation with a start row and a page size, used as apiDoc
     * for searchPaginatedCustomer.
     */
    public class CustomerPaginationSearchRequest extends CustomerSearchRequest {
        public Integer row;
        public Integer rowsPerPage;
    }

    /**
     * Paginated full-text search: the delegate fills one document holding the page of results,
     * which is sent as the whole 200 body.
     */
    @RestRequest
    public void searchPaginatedCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter(apiDoc=CustomerPaginationSearchRequest.class) String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                Document json = super.parse(jsonStr);
                if (json != null) {
                    try {
                        hasClientNoAccess(restService, json);
                        
                    } catch (Exception e) {
                        Document error = new Document();
                        error.append("error", "error.noAccess");
                        restResponse.sendStatus(401, error);
                        return;
                    }
    
                    // No separate envelope is built here; an error key is appended straight into
                    // data, so success and failure share the same top-level object.
                    Document data =new Document();
                    long startTime = System.currentTimeMillis();
                    String errorKey = super.searchPaginatedFt(servlet, restResponse, json, data);
                    System.out.println("search " + (System.currentTimeMillis() - startTime) + " ms");
                    if (errorKey != null) {
                        data.append("error", errorKey);
                    }
                    startTime = System.currentTimeMillis();
                    restResponse.sendStatus(200, data);
                    System.out.println("search transmit " + (System.currentTimeMillis() - startTime) + " ms");
                    return;
    
                    
                } else {
                    Document error = new Document();
                    error.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, error);
                    return;
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Behaves the same as getCustomer: framework-bound query, access check on its client number,
     * customer table rows with any error key added into the same document.
     */
    @RestRequest
    public void getCustomers(IRestService restService, IRestResponse restResponse, @RestRequestParameter CrsPaginatedQuery query) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                Document data = new Document();
                try {
                    hasClientNoAccess(restService, query.getClientNo());
                } catch (Exception e) {
                    Document doc = new Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                String err = super.getTableRows(servlet, query, data, Customer.class.getName());
                if (err != null) {
                    data.append("error", err);
                }
                restResponse.sendStatus(200, data);
                return;
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
        
    }

    /**
     * Loads item durations for the JSON request; like historicalData, exceptions inside the try
     * block are printed and end in the 500 answer.
     */
    @RestRequest
    public void loadItemDurations(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                try {
                    Document json = super.parse(jsonStr);
                    if (json != null) {
                        try {
                            hasClientNoAccess(restService, json);
                            
                        } catch (Exception e) {
                            Document error = new Document();
                            error.append("error", "error.noAccess");
                            restResponse.sendStatus(401, error);
                            return;
                        }
                        Document error = new Document();
        
                        Document data =new Document();
                        String errorKey = super.loadItemDurations(servlet, restResponse, json, data);
                        if (errorKey != null) {
                            error.append("error", errorKey);
                        }
                        error.append("data", data);
                        restResponse.sendStatus(200, error);
                        return;
        
                        
                    } else {
                        Document error = new Document();
                        error.append("error", "error.jsonInvalid");
                        restResponse.sendStatus(400, error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Loads the items of a customer for the JSON request; the returned data and error key follow
     * the usual 200 envelope, and exceptions end in the 500 answer.
     */
    @RestRequest
    public void loadCustomerItems(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                try {
                    Document json = super.parse(jsonStr);
                    if (json != null) {
                        try {
                            hasClientNoAccess(restService, json);
                            
                        } catch (Exception e) {
                            Document error = new Document();
                            error.append("error", "error.noAccess");
                            restResponse.sendStatus(401, error);
                            return;
                        }
                        Document error = new Document();
        
                        Document data =new Document();
                        String errorKey = super.loadCustomerItems(servlet, restResponse, json, data);
                        if (errorKey != null) {
                            error.append("error", errorKey);
                        }
                        error.append("data", data);
                        restResponse.sendStatus(200, error);
                        return;
        
                        
                    } else {
                        Document error = new Document();
                        error.append("error", "error.jsonInvalid");
                        restResponse.sendStatus(400, error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }

    /**
     * Inserts or updates one customer item from the JSON body; the delegate reports success
     * through data and problems through the error key.
     */
    @RestRequest
    public void upsertCustomerItem(IRestService restService, IRestResponse restResponse, @RestRequestParameter String jsonStr) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
                System.out.println(jsonStr);
                
                try {
                    Document json = super.parse(jsonStr);
                    if (json != null) {
                        try {
                            hasClientNoAccess(restService, json);
                            
                        } catch (Exception e) {
                            Document error = new Document();
                            error.append("error", "error.noAccess");
                            restResponse.sendStatus(401, error);
                            return;
                        }
                        Document error = new Document();
        
                        Document data =new Document();
                        String errorKey = super.upsertCustomerItem(servlet, restResponse, json, data);
                        if (errorKey != null) {
                            error.append("error", errorKey);
                        }
                        error.append("data", data);
                        restResponse.sendStatus(200, error);
                        return;
        
                        
                    } else {
                        Document error = new Document();
                        error.append("error", "error.jsonInvalid");
                        restResponse.sendStatus(400, error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Document error = new Document();
        error.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, error);
    }


    
    /**
     * Bean bound from the modifyCustomer request body. clientNo must match the client part of id,
     * scope selects the bean type and defaults to Customer, and setList and unsetList are passed
     * unchanged to modifyTRow as the values to set and the names to unset.
     */
    class ModifyRowParam {
        private Integer clientNo;
        private String scope;
        private String id;
        private HashMap<String, Object> setList;
        private HashSet<String> unsetList;
        
        public Integer getClientNo() {
            return this.clientNo;
        }
        
        public void setClientNo(Integer clientNo) {
            this.clientNo = clientNo;
        }
        
        public String getId() {
            return this.id;
        }
        
        public void setId(String id) {
            this.id = id;
        }
        
        public String getScope() {
            return this.scope;
        }
        
        public void setScope(String scope) {
            this.scope = scope;
        }
        
        public HashMap<String, Object> getSetList() {
            return this.setList;
        }
        
        public void setSetList(HashMap<String, Object> setList) {
            this.setList = setList;
        }
        
        public HashSet<String> getUnsetList() {
            return this.unsetList;
        }
        
        public void setUnsetList(HashSet<String> unsetList) {
            this.unsetList = unsetList;
        }
        
        
    }
    
    
    
    /**
     * Modifies fields of one existing customer. The client number is checked twice, once for
     * access and once against the id, before modifyTRow is called with the set and unset lists.
     */
    @RestRequest
    public void modifyCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter ModifyRowParam param) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
    
                // A null id skips the whole block and ends in the 500 serviceUnavailable response,
                // not a 400.
                String id = param.getId();
                // Declared outside the block so the later comparison can use it; it is non-null
                // whenever parsing succeeded.
                Integer idClientNo = null;
                if (id != null) {
                    // id has the form "clientNo;customerId"
                    String[] ids = id.split(";");
                    // A part that is missing or not a number is answered with 400 "store not done"
                    // before the access check.
                    Integer idCustomerId;
                    try {
                        idClientNo = Integer.valueOf(ids[0]);
                        idCustomerId = Integer.valueOf(ids[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        Document resultDoc = new Document();
                        resultDoc.append("error", "store not done");
                        restResponse.sendStatus(400, resultDoc);
                        return;
                    }
        
                    try {
                        // Access is checked for the clientNo field of the body, not the client
                        // part of id; the equality test below ties the two together.
                        hasClientNoAccess(restService, param.getClientNo());
                    } catch (Exception e) {
                        // Logs the rejected parameter object and the subject of the caller's JWT
                        // payload to standard error before answering 401.
                        System.err.println("UNAUTHORIZED: " + param.toString() + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
    
                    // Example: id "7;42" with clientNo 7 passes and keys customer 42 of client 7,
                    // while the same id with clientNo 8 fails and falls to 400 "store not done".
                    if (idClientNo != null && param.clientNo.intValue() == idClientNo.intValue()) {
                        // This Customer instance only carries the key fields clientNo and
                        // customerId that identify the row to modify.
                        Customer customerKey = new Customer();
                        customerKey.setClientNo(idClientNo);
                        customerKey.setCustomerId(idCustomerId);
        
                        String bean = param.getScope();
                        if (bean == null) {
                            bean = "Customer";
                        }
                        // Only the Customer scope is accepted, so className is always
                        // net.mibetix.crs.beans.Customer. Any other scope is logged and answered
                        // with 400 "store not done".
                        if ("Customer".equals(bean)) {
                            String className = "net.mibetix.crs.beans." + bean;
                            // The document returned by modifyTRow is sent as the 200 body
                            // unchanged, with no error wrapping added here.
                            Document data = super.modifyTRow(servlet, param.clientNo, className, customerKey, param.getSetList(), param.getUnsetList());
                            restResponse.sendStatus(200, data);
                            return;
                        } else {
                            System.err.println(idClientNo + " modifyCustomer not an Customer requested");
                        }
                    }
                    // Reached when the clientNo check fails or the scope is not Customer; both
                    // cases share this 400 answer.
                    Document resultDoc = new Document();
                    resultDoc.append("error", "store not done");
                    restResponse.sendStatus(400, resultDoc);
                    return;
                }
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }
    
    
    /**
     * Inserts the Customer bean that the framework binds from the body, after checking access for
     * the bean's own client number.
     */
    @RestRequest
    public void insertCustomer(IRestService restService, IRestResponse restResponse, @RestRequestParameter Customer customer) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet)restService;
            if (servlet.isReady()) {
    
                try {
                    hasClientNoAccess(restService, customer.getClientNo());
                } catch (Exception e) {
                    // The log line uses the customer's key together with the JWT subject, so
                    // rejected inserts can be traced to the caller.
                    System.err.println("UNAUTHORIZED: " + customer.getKey() + " " + getJwtPayload().getSub());
                    Document doc = new Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                // insertTRow returns the stored row as a document, or null, which is answered with
                // 400 "could not be found".
                Document data = super.insertTRow(servlet, customer, customer.getClientNo());
                if (data != null) {
                    restResponse.sendStatus(200, data);
                } else {
                    Document doc = new Document();
                    doc.append("error", "could not be found");
                    restResponse.sendStatus(400, doc);
                }
                return;
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }
    
    
    
    
    /**
     * @return true if the rest-request needs authentication
     */
    @Override
    public boolean isAuthRequired() {
        // Fixed for the whole class, so the answer is the same for every endpoint defined here.
        return true;
    }
}

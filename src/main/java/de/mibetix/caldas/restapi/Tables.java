/*
 * Exposes REST handlers that read, list, store, delete and modify rows of a table chosen by the
 * request's scope, which is prefixed with "net.mibetix.crs.beans." to form the table or class
 * name. Each handler first requires the service to be a ready CalDasServlet and answers 500 with
 * "error.serviceUnavailable" otherwise. Next it checks access for the client number and answers
 * 401 with "error.noAccess" if that check throws. The row work is left to inherited helpers, which
 * build row keys and read, delete, upsert or modify rows. Failures are reported as a Document
 * carrying an "error" key.
 */
package de.mibetix.caldas.restapi;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.beans.CrsPaginatedQuery;
import de.mibetix.caldas.requests.AbstractCrsItemsRestRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.taldatec.transaction.TRow;

import org.bson.Document;

public class Tables extends AbstractCrsItemsRestRequest {

    /**
     * Gets the rows.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param query the query
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void getRows(IRestService restService, IRestResponse restResponse, @RestRequestParameter CrsPaginatedQuery query) throws RestException,
        IOException {
        // A service of any other type skips every branch and gets the 500 reply at the end of the
        // method.
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                Document response = new Document();
                try {
                    // Any exception from the access check, not only a specific one, is turned into
                    // a 401 with no rows read.
                    hasClientNoAccess(restService, query.getClientNo());
                } catch (Exception e) {
                    System.err.println("UNAUTHORIZED: " + query.getClientNo() + " " + getJwtPayload().getSub());
                    Document doc = new Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                // The scope is used as given, so a scope of "Item" names the table
                // "net.mibetix.crs.beans.Item".
                String cacheTableName = "net.mibetix.crs.beans." + query.getScope();
                // getTableRows fills the response Document in place and returns an error key, or
                // null on success.
                String error = this.getTableRows(servlet, query, response, cacheTableName);
                // The error is added to the same Document that may already hold rows, and the
                // status stays 200 either way.
                if (error != null) {
                    response.append("error", error);
                }
                restResponse.sendStatus(200, response);
                return;
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * Read row.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param json the json
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void readRow(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                System.out.println(json);
                Document request = this.parse(json);
                // The id is read before the access check, because a missing id skips the check and
                // goes straight to the 400 reply.
                String id = request.getString("_id");
                Integer clientNo = getClientNoFromDoc(request);
                String tableName = "net.mibetix.crs.beans." + request.getString("scope");
                if (id != null) {
                    try {
                        hasClientNoAccess(restService, clientNo);
                    } catch (Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    // Semicolons in the id become underscores before the key is built, so "a;b" is
                    // looked up as "a_b".
                    id = id.replace(';', '_');
                    TRow trow = createTRowKey(servlet, clientNo, tableName, id);
                    Document response = readTRow(servlet, request, trow, clientNo);
                    // When readTRow returns null, control falls through to the 400 reply below,
                    // which reuses the "no id given" text.
                    if (response != null) {
                        restResponse.sendStatus(200, response);
                        return;
                    }
                }
                // Reached both for a missing "_id" and for a row that readTRow could not return.
                Document response = new Document();
                response.append("error", "no id given");
                restResponse.sendStatus(400, response);
                return;
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * Delete row.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param json the json
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void deleteRow(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                System.out.println(json);
                Document request = this.parse(json);
                Integer clientNo = getClientNoFromDoc(request);
                // Here the full class name is held in a variable called scope and is passed to
                // createTRowKey as the table name.
                String scope = "net.mibetix.crs.beans." + request.getString("scope");
                String id = request.getString("_id");
                if (id != null) {
                    // Replacing semicolons before the access check keeps the key format the same
                    // as in readRow and modifyRow.
                    id = id.replace(';', '_');
                    try {
                        hasClientNoAccess(restService, clientNo);
                    } catch (Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    // Exceptions from building the key or deleting are reported as
                    // "ERROR.DELETE_FAILED" rather than being passed to the caller.
                    try {
                        TRow trow = createTRowKey(servlet, clientNo, scope, id);
                        Document response = deleteTRow(servlet, request, trow, clientNo);
                        if (response != null) {
                            restResponse.sendStatus(200, response);
                            return;
                        }
                    } catch (Exception e) {
                        Document response = new Document();
                        response.append("error", "ERROR.DELETE_FAILED");
                        restResponse.sendStatus(400, response);
                        return;
                    }
                }
                // Shared by a missing "_id" and by deleteTRow returning null, so both answer 400
                // with "ERROR.NOT_FOUND".
                Document response = new Document();
                response.append("error", "ERROR.NOT_FOUND");
                restResponse.sendStatus(400, response);
                return;
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * Store row.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param json the json
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void storeRow(IRestService restService, IRestResponse restResponse, @RestRequestParameter String json) throws RestException, IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                System.out.println(json);
                Document request = super.parse(json);
                // A body that parses to null skips this branch and ends in the 500
                // "error.serviceUnavailable" reply, not in a 400.
                if (request != null) {
                    Integer clientNo = getClientNoFromDoc(request);
                    try {
                        hasClientNoAccess(restService, clientNo);
                    } catch (Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    String className = "net.mibetix.crs.beans." + request.getString("scope");
                    try {
                        // Loading the class only checks that the scope names an existing bean
                        // class, and an unknown one raises a RestException before any row is
                        // built.
                        Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        throw new RestException("className not found " + className);
                    }
                    // The row contents come from the nested "data" object, while the client number
                    // and scope are read from the top level.
                    Document dataDocument = request.get("data", Document.class);
                    TRow data = createTRow(servlet, clientNo, className, dataDocument);
                    Document response = upsertTRow(servlet, data, clientNo);
                    // upsertTRow's Document is sent unchanged on success, and a null result gives
                    // a 400 with "could not be found".
                    if (response != null) {
                        restResponse.sendStatus(200, response);
                        return;
                    }
                    response = new Document();
                    response.append("error", "could not be found");
                    restResponse.sendStatus(400, response);
                    return;
                }
            }
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }

    /**
     * The Class ModifyRowParam.
     */
    @SuppressWarnings("unused")
    class ModifyRowParam {

        /** The client nr. */
        private Integer clientNo;

        /** The scope. */
        private String scope;

        /** The id. */
        private String id;

        /** The set list. */
        private HashMap<String, Object> setList;

        /** The unset list. */
        private HashSet<String> unsetList;

        /**
         * Gets the client no.
         *
         * @return the client no
         */
        public Integer getClientNo() {
            return this.clientNo;
        }

        /**
         * Sets the client no.
         *
         * @param clientNo the new client no
         */
        public void setClientNo(Integer clientNo) {
            this.clientNo = clientNo;
        }

        /**
         * Gets the id.
         *
         * @return the id
         */
        public String getId() {
            return this.id;
        }

        /**
         * Sets the id.
         *
         * @param id the new id
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * Gets the scope.
         *
         * @return the scope
         */
        public String getScope() {
            return this.scope;
        }

        /**
         * Sets the scope.
         *
         * @param scope the new scope
         */
        public void setScope(String scope) {
            this.scope = scope;
        }

        /**
         * Gets the sets the list.
         *
         * @return the sets the list
         */
        public HashMap<String, Object> getSetList() {
            // modifyRow changes this map in place for the Item scope, so callers see the rewritten
            // keys afterwards.
            return this.setList;
        }

        /**
         * Sets the sets the list.
         *
         * @param setList the set list
         */
        public void setSetList(HashMap<String, Object> setList) {
            this.setList = setList;
        }

        /**
         * Gets the unset list.
         *
         * @return the unset list
         */
        public HashSet<String> getUnsetList() {
            return this.unsetList;
        }

        /**
         * Sets the unset list.
         *
         * @param unsetList the unset list
         */
        public void setUnsetList(HashSet<String> unsetList) {
            this.unsetList = unsetList;
        }
    }

    /**
     * Modify row.
     *
     * @param restService the rest service
     * @param restResponse the rest response
     * @param param the param
     * @throws RestException the rest exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @RestRequest
    public void modifyRow(IRestService restService, IRestResponse restResponse, @RestRequestParameter ModifyRowParam param) throws RestException,
        IOException {
        if (restService instanceof CalDasServlet) {
            CalDasServlet servlet = (CalDasServlet) restService;

            if (servlet.isReady()) {
                String id = param.getId();
                Integer clientNo = param.getClientNo();
                if (id != null) {
                    try {
                        hasClientNoAccess(restService, param.getClientNo());
                    } catch (Exception e) {
                        System.err.println("UNAUTHORIZED: " + param.toString() + " " + getJwtPayload().getSub());
                        Document doc = new Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }

                    String className = "net.mibetix.crs.beans." + param.getScope();
                    Class clazz = null;
                    try {
                        clazz = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        throw new RestException("className not found " + className);
                    }
                    // For items, a colour given as the text "itemColorHex" is turned into the
                    // numeric "itemColor" field before the row is modified.
                    if ("Item".equals(param.getScope())) {
                        HashMap<String, Object> setList = param.getSetList();
                        // The rewrite runs only when the key is present and its value is a String,
                        // so a null or numeric value is left alone here.
                        if (setList != null && setList.containsKey("itemColorHex") && setList.get("itemColorHex") instanceof String) {
                            String itemColorHex = (String) setList.get("itemColorHex");
                            if (itemColorHex != null) {
                                try {
                                    // Integer.decode accepts decimal, "0x" or "#" hex and
                                    // leading-zero octal, so "#FF0000" gives 16711680 and "0xff"
                                    // gives 255, while text such as "red" throws and stops the
                                    // store with a 400.
                                    setList.put("itemColor", Integer.decode(itemColorHex));
                                } catch (NumberFormatException e) {
                                    Document response = new Document();
                                    response.append("error", "store not done");
                                    restResponse.sendStatus(400, response);
                                    return;
                                }
                            }
                            // The hex key is removed so that only "itemColor" reaches modifyTRow.
                            setList.remove("itemColorHex");
                        }
                        // Unsetting "itemColorHex" is turned into unsetting "itemColor", mirroring
                        // the rewrite done for the set list.
                        HashSet<String> unsetList = param.getUnsetList();
                        if (unsetList != null && unsetList.contains("itemColorHex")) {
                            unsetList.add("itemColor");
                            unsetList.remove("itemColorHex");
                        }
                    }
                    // Semicolons in the id become underscores, the same as in readRow and
                    // deleteRow, so all handlers build the same key from the same id.
                    id = param.getId().replace(';', '_');
                    TRow tRowKey = createTRowKey(servlet, clientNo, className, id);
                    // The set and unset lists are passed after the Item rewrite, and whatever
                    // modifyTRow returns is sent with status 200, even null.
                    Document data = modifyTRow(servlet, param.getClientNo(), className, tRowKey, param.getSetList(), param.getUnsetList());
                    restResponse.sendStatus(200, data);
                    return;
                }
                // Only the missing-id case logs here, and a service that is not ready also falls
                // through to the 400 below.
                System.err.println(clientNo + " modify  missing id");
            }
            // Unlike the other handlers, a CalDasServlet that is not ready gets this 400 "store
            // not done" reply instead of the 500.
            Document response = new Document();
            response.append("error", "store not done");
            restResponse.sendStatus(400, response);
            return;
        }
        Document doc = new Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
    }


    /**
     * Returning true marks every handler in this class as needing authentication, and the access
     * checks read the subject from the JWT payload.
     */
    public boolean isAuthRequired() {
        return true;
    }
}

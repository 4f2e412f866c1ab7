/*
 * Exposes REST endpoints for items, and every handler passes through the same gate. The service
 * must be a CalDasServlet that reports ready, or the reply is 500 with error.serviceUnavailable.
 * The input is then parsed from JSON or bound to a bean, and the caller's right to a client number
 * is checked with hasClientNoAccess, where any exception becomes a 401 with error.noAccess. The
 * data work is done by inherited helpers (load, loadRuleSet, itemReferences, getTableRows,
 * readTRow, deleteTRow, upsertTRow, modifyTRow), and their results go out as 200 replies, with an
 * error property added when a helper returns an error string. Single-item endpoints address a row
 * through an "_id" string of the form clientNo;itemNo.
 */
package de.mibetix.caldas.restapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.cal.das.beans.CrsPaginatedQuery;
import de.mibetix.caldas.crs.CrsBeanMapper;
import de.mibetix.caldas.requests.AbstractCrsItemsRestRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.restapi.IRestService;
import net.taldatec.restapi.RestException;
import net.taldatec.restapi.RestRequest;
import net.taldatec.restapi.RestRequestParameter;
import net.mibetix.crs.beans.Item;

import org.bson.Document;

/**
 * Extends AbstractCrsItemsRestRequest, which supplies parse, the access check, the JWT payload and
 * the row helpers; this class only validates input, chooses status codes and shapes the reply
 * bodies.
 */
public class Items extends AbstractCrsItemsRestRequest {
    /**
     * Loads items and their packages for the parsed request. The inherited load fills the two
     * arrays, which are sent under data and saloons; a returned error string still yields status
     * 200, with error placed beside whatever the arrays hold.
     */
    @RestRequest
    public void load(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        // A service that is not a CalDasServlet, or one that is not ready, skips every branch and
        // reaches the shared 500 reply at the end of the method.
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                String error = null;
                System.out.println(json);
                final Document request = super.parse(json);
                // parse returns null for a body it cannot read, and that case takes the 400
                // error.jsonInvalid branch below instead of the access check.
                if (request != null) {
                    try {
                        // hasClientNoAccess signals denial by throwing, and the catch takes any
                        // Exception, so any failure inside the check is answered with 401 and
                        // logged to stderr with the raw body and the token subject.
                        hasClientNoAccess(restService, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    final JsonObject doc = new JsonObject();
                    final JsonArray items = new JsonArray();
                    final JsonArray packages = new JsonArray();
                    // The helper's error does not change the status: the reply is 200 either way,
                    // and error is only added when the helper returned one.
                    error = super.load(servlet, restResponse, request, items, packages);
                    if (error != null) {
                        doc.addProperty("error", error);
                    }
                    doc.add("data", items);
                    doc.add("saloons", packages);
                    restResponse.sendStatus(200, doc);
                    return;
                } else {
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        // Shared reply for a wrong service type or a servlet that is not ready; each successful
        // branch above returns before reaching it.
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Same gate and reply codes as load, but the inherited loadRuleSet fills a single JsonObject,
     * which is sent under data with an optional error beside it.
     */
    @RestRequest
    public void loadRuleSet(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                String error = null;
                System.out.println(json);
                final Document request = super.parse(json);
                if (request != null) {
                    try {
                        hasClientNoAccess(restService, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    final JsonObject doc = new JsonObject();
                    final JsonObject response = new JsonObject();
                    error = super.loadRuleSet(servlet, restResponse, request, response);
                    if (error != null) {
                        doc.addProperty("error", error);
                    }
                    doc.add("data", response);
                    restResponse.sendStatus(200, doc);
                    return;
                } else {
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Unlike load, the helper writes straight into a bson Document that becomes the whole reply
     * body, and error is appended to that same document when set.
     */
    @RestRequest
    public void getItemReferences(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                String error = null;
                System.out.println(json);
                final Document request = super.parse(json);
                // As in load, a body that does not parse gets a 400 reply.
                if (request != null) {
                    try {
                        hasClientNoAccess(restService, request);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    final org.bson.Document response = new org.bson.Document();
                    error = itemReferences(servlet, restResponse, request, response);
                    if (error != null) {
                        response.append("error", error);
                    }
                    restResponse.sendStatus(200, response);
                    return;
                } else {
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Takes a bound CrsPaginatedQuery instead of raw JSON, so there is no parse step and no 400
     * branch; the access check uses the query's client number, and the body is identical to that
     * of getItems.
     */
    @RestRequest
    public void getItem(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final CrsPaginatedQuery query) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                String error = null;
                final org.bson.Document response = new org.bson.Document();
                try {
                    hasClientNoAccess(restService, query.getClientNo());
                } catch (final Exception e) {
                    System.err.println("UNAUTHORIZED: " + query.getClientNo() + " " + getJwtPayload().getSub());
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                // getTableRows selects rows by the fully qualified Item class name and fills
                // response in place, returning an error string or null.
                error = getTableRows(servlet, query, response, Item.class.getName());
                if (error != null) {
                    response.append("error", error);
                }
                restResponse.sendStatus(200, response);
                return;
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Same steps as getItem: access check on the query's client number, then getTableRows for Item
     * rows written into the reply document.
     */
    @RestRequest
    public void getItems(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final CrsPaginatedQuery query) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                String error = null;
                final org.bson.Document response = new org.bson.Document();
                try {
                    hasClientNoAccess(restService, query.getClientNo());
                } catch (final Exception e) {
                    System.err.println("UNAUTHORIZED: " + query.getClientNo() + " " + getJwtPayload().getSub());
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.noAccess");
                    restResponse.sendStatus(401, doc);
                    return;
                }
                error = getTableRows(servlet, query, response, Item.class.getName());
                if (error != null) {
                    response.append("error", error);
                }
                restResponse.sendStatus(200, response);
                return;
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Reads one item addressed by "_id". A missing body, a missing _id, or a null result from
     * readTRow all end in the shared 400 "could not be found" reply.
     */
    @RestRequest
    public void readItem(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                System.out.println(json);
                final org.bson.Document request = super.parse(json);
                final String id = request != null ? request.getString("_id") : null;
                if (id != null) {
                    // Example: "12;345" gives client 12 and item 345. "12" alone leaves ids[1] out
                    // of range and "12;x" fails to parse; both become 400, and any parts after the
                    // second are ignored.
                    final String[] ids = id.split(";");
                    final Integer idClientNo;
                    final Integer idItemNo;
                    try {
                        idClientNo = Integer.valueOf(ids[0]);
                        idItemNo = Integer.valueOf(ids[1]);
                    } catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "could not be found");
                        restResponse.sendStatus(400, doc);
                        return;
                    }
                    try {
                        // The access check uses the client number taken from the id, not any
                        // client field elsewhere in the body.
                        hasClientNoAccess(restService, idClientNo);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    // An Item holding only the two key numbers serves as the lookup key for
                    // readTRow.
                    final Item itemKey = new Item();
                    itemKey.setClientNo(idClientNo);
                    itemKey.setItemNo(idItemNo);
                    // A null result falls through to the 400 reply after this block instead of
                    // returning here.
                    final org.bson.Document response = readTRow(servlet, request, itemKey, idClientNo);
                    if (response != null) {
                        restResponse.sendStatus(200, response);
                        return;
                    }
                }
                final org.bson.Document response = new org.bson.Document();
                response.append("error", "could not be found");
                restResponse.sendStatus(400, response);
                return;
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Same id parsing, access check and key building as readItem; a non-null result from
     * deleteTRow is sent as 200, and a null one gives 400 "could not be found".
     */
    @RestRequest
    public void deleteItem(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                System.out.println(json);
                final org.bson.Document request = super.parse(json);
                final String id = request != null ? request.getString("_id") : null;
                if (id != null) {
                    final String[] ids = id.split(";");
                    final Integer idClientNo;
                    final Integer idItemNo;
                    try {
                        idClientNo = Integer.valueOf(ids[0]);
                        idItemNo = Integer.valueOf(ids[1]);
                    } catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "could not be found");
                        restResponse.sendStatus(400, doc);
                        return;
                    }
                    try {
                        hasClientNoAccess(restService, idClientNo);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    final Item itemKey = new Item();
                    itemKey.setClientNo(idClientNo);
                    itemKey.setItemNo(idItemNo);
                    final org.bson.Document response = deleteTRow(servlet, request, itemKey, idClientNo);
                    if (response != null) {
                        restResponse.sendStatus(200, response);
                        return;
                    }
                }
                final org.bson.Document response = new org.bson.Document();
                response.append("error", "could not be found");
                restResponse.sendStatus(400, response);
                return;
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Stores a whole item built from the body. The client number for the access check comes from
     * getClientNoFromDoc, and CrsBeanMapper.mapItem turns the document into an Item, where a
     * NumberFormatException gives 400 "store not done".
     */
    @RestRequest
    public void storeItem(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final String json) throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                System.out.println(json);
                final org.bson.Document request = super.parse(json);
                if (request != null) {
                    // The access check runs before mapping, so a caller without access gets 401
                    // even for a body that would fail to map.
                    final Integer clientNo = getClientNoFromDoc(request);
                    try {
                        hasClientNoAccess(restService, clientNo);
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + json + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    final Item item;
                    try {
                        item = CrsBeanMapper.mapItem(request);
                    } catch (final NumberFormatException e) {
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "store not done");
                        restResponse.sendStatus(400, doc);
                        return;
                    }
                    // upsertTRow receives the mapped item together with the checked client number;
                    // a null result is answered with 400 "could not be found".
                    org.bson.Document response = upsertTRow(servlet, item, clientNo);
                    if (response != null) {
                        restResponse.sendStatus(200, response);
                        return;
                    }
                    response = new org.bson.Document();
                    response.append("error", "could not be found");
                    restResponse.sendStatus(400, response);
                    return;
                } else {
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "error.jsonInvalid");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    /**
     * Request shape bound for modifyItem: id is the clientNo;itemNo key, scope names the bean
     * (Item when null), setList maps field names to new values and unsetList names fields to
     * clear. modifyItem edits both collections in place before passing them on.
     */
    class ModifyRowParam {
        private Integer clientNo;
        private String scope;
        private String id;
        private HashMap<String, Object> setList;
        private HashSet<String> unsetList;
        
        public ModifyRowParam() {
        }
        
        public Integer getClientNo() {
            return this.clientNo;
        }
        
        public void setClientNo(final Integer clientNo) {
            this.clientNo = clientNo;
        }
        
        public String getId() {
            return this.id;
        }
        
        public void setId(final String id) {
            this.id = id;
        }
        
        public String getScope() {
            return this.scope;
        }
        
        public void setScope(final String scope) {
            this.scope = scope;
        }
        
        public HashMap<String, Object> getSetList() {
            return this.setList;
        }
        
        public void setSetList(final HashMap<String, Object> setList) {
            this.setList = setList;
        }
        
        public HashSet<String> getUnsetList() {
            return this.unsetList;
        }
        
        public void setUnsetList(final HashSet<String> unsetList) {
            this.unsetList = unsetList;
        }
        
        
    }
    
    /**
     * Applies partial field changes to one item. The id must parse as clientNo;itemNo, the caller
     * must pass the access check for param's clientNo, and that clientNo must equal the one in the
     * id; otherwise the reply is 400 "store not done", or 401 on the access check.
     */
    @RestRequest
    public void modifyItem(final IRestService restService, final IRestResponse restResponse, @RestRequestParameter final ModifyRowParam param)
            throws RestException, IOException {
        if (restService instanceof final CalDasServlet servlet) {
            if (servlet.isReady()) {
                final String id = param.getId();
                Integer idClientNo = null;
                if (id != null) {
                    final String[] ids = id.split(";");
                    final Integer idItemNo;
                    try {
                        idClientNo = Integer.valueOf(ids[0]);
                        idItemNo = Integer.valueOf(ids[1]);
                    } catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "store not done");
                        restResponse.sendStatus(400, doc);
                        return;
                    }
                    try {
                        // The check is made on the parameter's client number; the equality test
                        // that follows ties it to the id, so the row key's client is the one that
                        // was checked.
                        hasClientNoAccess(restService, param.getClientNo());
                    } catch (final Exception e) {
                        System.err.println("UNAUTHORIZED: " + param.toString() + " " + getJwtPayload().getSub());
                        final org.bson.Document doc = new org.bson.Document();
                        doc.append("error", "error.noAccess");
                        restResponse.sendStatus(401, doc);
                        return;
                    }
                    // Example: id "12;345" with clientNo 12 passes; the same id with clientNo 13
                    // skips the update and ends in 400 "store not done".
                    if (idClientNo != null && param.getClientNo().intValue() == idClientNo.intValue()) {
                        final Item itemKey = new Item();
                        itemKey.setClientNo(idClientNo);
                        itemKey.setItemNo(idItemNo);
                        // A null scope counts as Item, and any other scope is logged to stderr and
                        // answered with 400.
                        String bean = param.getScope();
                        if (bean == null) {
                            bean = "Item";
                        }
                        if ("Item".equals(bean)) {
                            // For Item this builds "net.mibetix.crs.beans.Item", the same name
                            // that Item.class.getName() gives in getItems.
                            final String className = "net.mibetix.crs.beans." + bean;
                            //fix color attribute which can be string
                            HashMap<String, Object> setList = param.getSetList();
                            if (setList != null) {
                                // A string itemColorHex is decoded with Integer.decode, so
                                // "0xFF8800" or "#FF8800" becomes 16746496, stored under
                                // itemColor. The hex key is then removed, so only itemColor
                                // reaches modifyTRow; a non-string value stays under itemColorHex,
                                // and an undecodable string ends the request with 400.
                                if (setList.containsKey("itemColorHex") && setList.get("itemColorHex") instanceof String) {
                                    String itemColorHex = (String) setList.get("itemColorHex");
                                    if (itemColorHex != null) {
                                      try {
                                          setList.put("itemColor", Integer.decode(itemColorHex));
                                      } catch (final NumberFormatException e) {
                                          final org.bson.Document doc = new org.bson.Document();
                                          doc.append("error", "store not done");
                                          restResponse.sendStatus(400, doc);
                                          return;
                                      }
                                    }
                                    setList.remove("itemColorHex");
                                }
                            }
                            HashSet<String> unsetList = param.getUnsetList();
                            if (unsetList != null) {
                                // Clearing itemColorHex is turned into clearing itemColor,
                                // matching the rename applied to setList.
                                if (unsetList.contains("itemColorHex")) {
                                    unsetList.add("itemColor");
                                    unsetList.remove("itemColorHex");
                                }
                            }
                            // The maps read here are the same objects edited above, and the
                            // document returned by modifyTRow is sent as the 200 body as it is.
                            org.bson.Document data = modifyTRow(servlet, param.getClientNo(), className, itemKey, param.getSetList(), param.getUnsetList());
                            restResponse.sendStatus(200, data);
                            return;
                        } else {
                            System.err.println(idClientNo + " modify Item not an item requested");
                        }
                    }
                    // Reached when the client numbers differ or the scope is not Item.
                    final org.bson.Document response = new org.bson.Document();
                    response.append("error", "store not done");
                    restResponse.sendStatus(400, response);
                    return;
                } else {
                    // A missing id gives 400 before any access check is made.
                    final org.bson.Document doc = new org.bson.Document();
                    doc.append("error", "store not done");
                    restResponse.sendStatus(400, doc);
                    return;
                }
            }
        }
        final org.bson.Document doc = new org.bson.Document();
        doc.append("error", "error.serviceUnavailable");
        restResponse.sendStatus(500, doc);
        return;
    }
    
    public Items() {
    }
    
    /**
     * Reports that these endpoints require authentication; it returns true in every case.
     */
    public boolean isAuthRequired() {
        return true;
    }
}

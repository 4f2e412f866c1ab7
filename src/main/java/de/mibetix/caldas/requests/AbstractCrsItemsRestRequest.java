/*
 * Turns the items of one client in a calendar instance into JSON or BSON answers for REST
 * requests. Each protected entry point reads the client number from the request, gets the calendar
 * instance and the client row, and on failure returns an error key string. On success it returns
 * null after writing into the arrays or document the caller passed in. load lists items flat and
 * nests packages under saloons and items under packages; loadRuleSet groups employee-item rows by
 * item number; itemReferences adds a fixed employee type list and two generic view tables, mapped
 * through the mapTRowToDoc override.
 */
package de.mibetix.caldas.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.mibetix.cal.das.CalDasCalendarInstance;
import de.mibetix.cal.das.CalDasServlet;
import de.mibetix.caldas.crs.CrsReferenceMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.taldatec.restapi.IRestResponse;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.mibetix.crs.beans.Client;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;
import net.mibetix.crs.beans.ItemOnlineGroup;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;
import net.mibetix.crs.views.TViewEmployeeItems2;
import net.mibetix.crs.views.TViewItems2;
import net.mibetix.crs.views.VREmployeeItem;

import org.bson.Document;

/**
 * Results leave the methods only through the caller's output parameters; the String return value
 * is an error key or null, never data.
 */
public class AbstractCrsItemsRestRequest extends AbstractCrsRestRequest {

    /**
     * Appends to items and packages without clearing them, so both must be non-null. Any error key
     * is returned before anything is appended. Once the agent call succeeds, the method always
     * returns null.
     */
    protected String load(CalDasServlet servlet, IRestResponse restResponse, Document request, JsonArray items,
            JsonArray packages) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            // The exception is printed and swallowed so that a lookup failure falls through to the
            // same null check as a missing instance.
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            // no CRS 
            return "error.noCalInstance";
        // The client row is keyed by clientNo alone; a missing row ends the request before any
        // view runs.
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            // invalid clientNo.
            return "error.items.load.unknownClient";
        }
        // The client option is only checked for existence here; its fields are not read by this
        // method.
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance
                .keyClientOption(clientNo));
        if (clientOption == null) {
            // invalid clientNo.
            return "error.items.load.unknownClientOption";
        }

        // itemNo is optional. When given it must name an existing item, otherwise an error key is
        // returned. When absent, the check is skipped and null is passed to the view.
        Integer itemNo = super.getInteger(request, "itemNo");
        if (itemNo != null) {
            Item item = calDasCalendarInstance.readItem(calDasCalendarInstance.keyItem(clientNo, itemNo));
            if (item == null) {
                // invalid item no.
                return "error.items.load.unknownItem";
            }
        }
        TViewItems2 viewItems = new TViewItems2();
        viewItems.setClientNo(clientNo);
        viewItems.setItemNo(itemNo);

        TViewItems2.Storage viewItemStorage = new TViewItems2.Storage();
        // A failing agent is printed and answered with an error key.
        try {
            calDasCalendarInstance.executeAgent(viewItems, viewItemStorage);
        } catch (IOException e) {
            e.printStackTrace();
            return "error.items.load.failed";
        }
        for (Item bean : viewItemStorage.getItems()) {
            JsonObject doc = new JsonObject();
            // Masks the colour to its low 24 bits and prints six uppercase hex digits. For
            // example, 16711680 gives "#FF0000", -1 gives "#FFFFFF", and a null colour gives
            // "#000000".
            String itemColor = String.format("#%06X", 0xFFFFFF & (bean.getItemColor() != null ? bean.getItemColor()
                    .intValue() : 0));

            // The public id comes from CrsReferenceMapper applied to the bean key, not from
            // itemNo.
            super.setString(doc, "id", CrsReferenceMapper.getItemKey(bean.getKey()));
            super.setInteger(doc, "clientNo", bean.getClientNo());
            super.setInteger(doc, "itemNo", bean.getItemNo());
            super.setString(doc, "itemNm", bean.getItemNm());
            super.setString(doc, "itemSortNm", bean.getItemSortNm());
            super.setString(doc, "itemGroupNm", bean.getItemGroupNm());
            super.setString(doc, "itemGroupSortNm", bean.getItemGroupSortNm());
            super.setString(doc, "shortcut", bean.getItemShortcut());

            super.setString(doc, "portfolio", bean.getPortfolio());
            super.setBoolean(doc, "blocker", bean.getBlocker());
            super.setInteger(doc, "restItemNo", bean.getRestItemNo());
            super.setLong(doc, "durationMillis", bean.getDurationMillis());
            super.setLong(doc, "restDurationMillis", bean.getRestDurationMillis());
            super.setBoolean(doc, "restExclusive", bean.getRestExclusive());
            super.setBoolean(doc, "itemExclusive", bean.getItemExclusive());
            super.setBoolean(doc, "restParallel", bean.getRestParallel());
            super.setBoolean(doc, "restPreferredParallel", bean.getRestPreferredParallel());
            super.setBoolean(doc, "preserveRestDuration", bean.getPreserveRestDuration());
            super.setBoolean(doc, "itemAddon", bean.getItemAddon());
            super.setBoolean(doc, "itemOptional", bean.getItemOptional());
            super.setInteger(doc, "itemOptionalType", bean.getItemOptionalType());
            super.setInteger(doc, "customerGroupNo", bean.getCustomerGroupNo());
            super.setString(doc, "itemColor", itemColor);
            super.setInteger(doc, "itemColorAlpha", bean.getItemColorAlpha());
            super.setInteger(doc, "itemEmployeeTypeGroupId", bean.getItemEmployeeTypeGroupId());
            super.setInteger(doc, "employeeTypeMin", bean.getEmployeeTypeMin());
            super.setInteger(doc, "employeeTypeMax", bean.getEmployeeTypeMax());
            super.setBoolean(doc, "itemPersonalizable", bean.getItemPersonalizable());
            // The JSON names here do not follow the getter names: min and max titles, prices and
            // price texts come from separate getters, so keep each pair together when changing
            // them.
            super.setString(doc, "salesMinTitle", bean.getTitleGrossPrice1());
            super.setDouble(doc, "salesMinPrice", bean.getEstimatedSalesGrossPrice());
            super.setString(doc, "salesMinPriceTxt", bean.getEstimatedSalesGrossPrice1());
            super.setString(doc, "salesMaxTitle", bean.getTitleGrossPrice2());
            super.setDouble(doc, "salesMaxPrice", bean.getEstimatedSalesGrossPriceD());
            super.setString(doc, "salesMaxPriceTxt", bean.getEstimatedSalesGrossPrice2());

            items.add(doc);
        }

        // TreeMaps keyed by saloonNo, then packageNo, then itemNo make the output come out in
        // ascending number order at every level.
        TreeMap<Integer, Saloon> saloons = new TreeMap<Integer, Saloon>();
        TreeMap<Integer, TreeMap<Integer, SaloonPackage>> saloonPackages = new TreeMap<Integer, TreeMap<Integer, SaloonPackage>>();
        TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, SaloonItem>>> saloonItems = new TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, SaloonItem>>>();

        // Saloons seed all three maps. A repeated saloonNo replaces the earlier saloon and resets
        // its package and item maps.
        for (Saloon saloon : viewItemStorage.getSaloons()) {
            saloons.put(saloon.getSaloonNo(), saloon);
            saloonPackages.put(saloon.getSaloonNo(), new TreeMap<Integer, SaloonPackage>());
            saloonItems.put(saloon.getSaloonNo(), new TreeMap<Integer, TreeMap<Integer, SaloonItem>>());
        }
        // Packages whose saloonNo matches no saloon are dropped. A repeated packageNo in one
        // saloon replaces the package and resets its item map.
        for (SaloonPackage saloonPackage : viewItemStorage.getSaloonPackages()) {
            if (saloonPackages.containsKey(saloonPackage.getSaloonNo()))
                saloonPackages.get(saloonPackage.getSaloonNo()).put(saloonPackage.getPackageNo(), saloonPackage);
            if (saloonItems.containsKey(saloonPackage.getSaloonNo()))
                saloonItems.get(saloonPackage.getSaloonNo()).put(saloonPackage.getPackageNo(),
                        new TreeMap<Integer, SaloonItem>());
        }
        // An item is kept only when both its saloon and its package were seen. A repeated itemNo
        // within one package keeps the last row.
        for (SaloonItem saloonItem : viewItemStorage.getSaloonItems()) {
            if (saloonItems.containsKey(saloonItem.getSaloonNo())
                    && saloonItems.get(saloonItem.getSaloonNo()).containsKey(saloonItem.getPackageNo()))
                saloonItems.get(saloonItem.getSaloonNo()).get(saloonItem.getPackageNo())
                        .put(saloonItem.getItemNo(), saloonItem);
        }

        // Every saloon gets a "packages" array, even an empty one, so a saloon with no packages
        // still appears in the output.
        for (Integer _saloonNo : saloons.keySet()) {
            Saloon _saloon = saloons.get(_saloonNo);
            JsonObject docSaloons = new JsonObject();
            super.setInteger(docSaloons, "saloonNo", _saloon.getSaloonNo());
            super.setString(docSaloons, "saloonNm", _saloon.getSaloonNm());
            super.setString(docSaloons, "portfolio", _saloon.getPortfolio());

            JsonArray listPackages = new JsonArray();
            if (saloonPackages.containsKey(_saloonNo)) {
                for (Integer _packageNo : saloonPackages.get(_saloonNo).keySet()) {
                    SaloonPackage _saloonPackage = saloonPackages.get(_saloonNo).get(_packageNo);
                    JsonObject docSaloonPackages = new JsonObject();
                    super.setInteger(docSaloonPackages, "packageNo", _saloonPackage.getPackageNo());
                    super.setString(docSaloonPackages, "groupNm", _saloonPackage.getGroupNm());
                    super.setString(docSaloonPackages, "packageNm", _saloonPackage.getPackageNm());
                    super.setInteger(docSaloonPackages, "customerGroupNo", _saloonPackage.getCustomerGroupNo());
                    super.setInteger(docSaloonPackages, "packageType", _saloonPackage.getPackageType());
                    super.setBoolean(docSaloonPackages, "usePackageSortOrder", _saloonPackage.getUsePackageSortOrder());

                    JsonArray listItems = new JsonArray();
                    // The list starts in ascending itemNo order from the TreeMap. Collections.sort
                    // is stable, so rows with equal or null ordinal positions keep that order.
                    // Example: item 3 (position 2), item 5 (null) and item 7 (position 1) come out
                    // as 5, 7, 3.
                    ArrayList<SaloonItem> packageItemList = new ArrayList<SaloonItem>();
                    if (saloonItems.containsKey(_saloonNo) && saloonItems.get(_saloonNo).containsKey(_packageNo)) {
                        for (Integer _itemNo : saloonItems.get(_saloonNo).get(_packageNo).keySet()) {
                            SaloonItem item = saloonItems.get(_saloonNo).get(_packageNo).get(_itemNo);
                            packageItemList.add(item);

                        }
                    }
                    if (packageItemList.size() > 0) {
                        // items without an ordinal position sort first
                        Collections.sort(packageItemList, new Comparator<SaloonItem>() {
                            // Returns negative when a should come first. Null rows and null
                            // positions both rank below any set position, which keeps the
                            // comparator consistent for every mix of nulls.
                            public int compare(SaloonItem a, SaloonItem b) {
                                if (a == null && b == null)
                                    return 0;
                                if (a == null)
                                    return -1;
                                if (b == null)
                                    return 1;
                                if (a.getOrdinalPosition() == null && b.getOrdinalPosition() == null)
                                    return 0;
                                if (a.getOrdinalPosition() == null)
                                    return -1;
                                if (b.getOrdinalPosition() == null)
                                    return 1;
                                else
                                    return a.getOrdinalPosition().compareTo(b.getOrdinalPosition());
                            }
                        });
                        for (SaloonItem item : packageItemList) {
                            JsonObject docSaloonItems = new JsonObject();
                            super.setInteger(docSaloonItems, "itemNo", item.getItemNo());
                            // ordinalPosition may be null here; such rows are the ones sorted to
                            // the front.
                            super.setInteger(docSaloonItems, "ordinalPosition", item.getOrdinalPosition());
                            super.setLong(docSaloonItems, "durationMillis", item.getDurationMillis());
                            super.setString(docSaloonItems, "commentTxt", item.getCommentTxt());
                            listItems.add(docSaloonItems);
                        }
                    }

                    // A package with no matching item rows still gets an empty "items" array.
                    docSaloonPackages.add("items", listItems);
                    listPackages.add(docSaloonPackages);
                }
            }
            docSaloons.add("packages", listPackages);

            packages.add(docSaloons);
        }

        return null;

    }

    /**
     * Writes a single "employeeItems" array into response, and only after the agent call succeeds.
     * Like load, it needs an existing client and client option row, using the same error keys.
     */
    protected String loadRuleSet(CalDasServlet servlet, IRestResponse restResponse, Document request,
            JsonObject response) throws IOException {

        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            // no CRS 
            return "error.noCalInstance";
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            // invalid clientNo.
            return "error.items.load.unknownClient";
        }
        ClientOption clientOption = calDasCalendarInstance.readClientOption(calDasCalendarInstance
                .keyClientOption(clientNo));
        if (clientOption == null) {
            // invalid clientNo.
            return "error.items.load.unknownClientOption";
        }

        TViewEmployeeItems2 viewEmployeeItems = new TViewEmployeeItems2();
        viewEmployeeItems.setClientNo(clientNo);

        // An agent failure is printed and answered with an error key. Null or missing rows lead
        // to an empty "employeeItems" array, not an error key.
        VREmployeeItemResults vrEmployeeItemResults = new VREmployeeItemResults();
        try {
            calDasCalendarInstance.executeAgent(viewEmployeeItems, vrEmployeeItemResults);
        } catch (IOException e) {
            e.printStackTrace();
            return "error.items.loadRuleSet.failed";
        }
        // Groups rows by itemNo. HashMap iteration gives no defined order, so the output items are
        // not sorted. Example: rows (item 10, saloon 1, employee 4, 30000) and (item 10, saloon 2,
        // employee 4, 45000) become one item 10 with saloons 1 and 2 and employee 4 at 45000.
        HashMap<Integer, EmployeeItemMap> map = new HashMap<Integer, EmployeeItemMap>();
        if (vrEmployeeItemResults.getBeans() != null)
            for (VREmployeeItem vrEmployeeItem : vrEmployeeItemResults.getBeans()) {
                EmployeeItemMap item = map.get(vrEmployeeItem.getItemNo());
                if (item == null) {
                    item = new EmployeeItemMap();
                    item.itemNo = vrEmployeeItem.getItemNo();
                    map.put(vrEmployeeItem.getItemNo(), item);
                }
                // The saloon set drops repeated saloon numbers. The duration map is keyed by
                // employee id, so a later row for the same employee overwrites the earlier
                // duration.
                item.saloonNos.add(vrEmployeeItem.getSaloonNo());
                item.emplDuration.put(vrEmployeeItem.getEmployeeId(), vrEmployeeItem.getDurationMillis());
            }

        JsonArray itemsDoc = new JsonArray();
        for (Integer itemNo : map.keySet()) {
            EmployeeItemMap item = map.get(itemNo);
            JsonObject itemDoc = new JsonObject();
            itemDoc.addProperty("itemNo", itemNo);
            List<Integer> list = new ArrayList<Integer>();
            for (Integer saloonNo : item.saloonNos)
                list.add(saloonNo);

            // The saloon numbers are copied into a list and turned into a JSON array of numbers by
            // a Gson built for this item; their order follows the HashSet.
            itemDoc.add("saloons", (new GsonBuilder().create()).toJsonTree(list));
            JsonArray employees = new JsonArray();
            for (Integer employeeNo : item.emplDuration.keySet()) {
                JsonObject emplDoc = new JsonObject();
                emplDoc.addProperty("employeeNo", employeeNo);
                // A null duration leaves the key out of the employee object rather than writing a
                // JSON null.
                if (item.emplDuration.get(employeeNo) != null)
                    emplDoc.addProperty("durationMillis", item.emplDuration.get(employeeNo));
                employees.add(emplDoc);
            }
            itemDoc.add("employees", employees);
            itemsDoc.add(itemDoc);
        }
        response.add("employeeItems", itemsDoc);
        return null;

    }

    /**
     * Adds "employeeTypes", "employeeTypeGroups" and "itemOnlineGroups" to response. Unlike the
     * other entry points, it checks only the client row and not the client option.
     */
    protected String itemReferences(CalDasServlet servlet, IRestResponse restResponse, Document request,
            Document response) throws IOException {
        Integer clientNo = getClientNoFromDoc(request);
        CalDasCalendarInstance calDasCalendarInstance = null;
        try {
            calDasCalendarInstance = servlet.getDasCalendarInstance(clientNo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (calDasCalendarInstance == null)
            // no CRS 
            return "error.noCalInstance";
        Client client = calDasCalendarInstance.readClient(calDasCalendarInstance.keyClient(clientNo));
        if (client == null) {
            // invalid clientNo.
            return "error.items.load.unknownClient";
        }

        // The employee type list is fixed in code, in descending id order from 5 to 0, and is not
        // read from the calendar instance.
        ArrayList<Document> employeeTypes = new ArrayList<Document>();
        Document type = new Document();
        type.append("id", 5);
        type.append("name", "Anderer");
        employeeTypes.add(type);
        type = new Document();
        type.append("id", 4);
        type.append("name", "Junior-Stylist");
        employeeTypes.add(type);
        type = new Document();
        type.append("id", 3);
        type.append("name", "Stylist");
        employeeTypes.add(type);
        type = new Document();
        type.append("id", 2);
        type.append("name", "Top-Stylist");
        employeeTypes.add(type);
        type = new Document();
        type.append("id", 1);
        type.append("name", "Master-Stylist");
        employeeTypes.add(type);
        type = new Document();
        type.append("id", 0);
        type.append("name", "Direktor");
        employeeTypes.add(type);
        response.append("employeeTypes", employeeTypes);

        // Both tables are mapped with the servlet's Gson through getViewTable, which routes each
        // row through this class's mapTRowToDoc.
        response.append("employeeTypeGroups",
                getViewTable(calDasCalendarInstance, servlet.getGson(), ItemEmployeeTypeGroup.class.getName()));
        ArrayList<Document> itemOnlineGoups = getViewTable(calDasCalendarInstance, servlet.getGson(), ItemOnlineGroup.class
                .getName());
        response.append("itemOnlineGroups", appendItemOnlineGroupDisplayNm(itemOnlineGoups));
        return null;

    }

    /**
     * Changes the documents in place and returns the same list; a null list is returned as null.
     * displayNm joins sortNm and groupNm with ". ", so "A" and "Cuts" give "A. Cuts". Either one
     * alone is used bare. When both are null, the id is shown in parentheses instead.
     */
    private ArrayList<Document> appendItemOnlineGroupDisplayNm(ArrayList<Document> itemOnlineGoups) {
        if (itemOnlineGoups != null) {
            for (Document itemOnlineGroup : itemOnlineGoups) {
                String s = "";
                String sep = "";
                if (itemOnlineGroup.getString("sortNm") != null) {
                    s += sep + itemOnlineGroup.getString("sortNm");
                    sep = ". ";
                }
                if (itemOnlineGroup.getString("groupNm") != null) {
                    s += sep + itemOnlineGroup.getString("groupNm");
                    sep = ". ";
                }
                // sep stays empty only when neither name was present, which is the one case that
                // needs the id fallback.
                if (sep.isEmpty()) {
                    s = "(" + itemOnlineGroup.getString("itemOnlineGroupId") + ")";
                }
                itemOnlineGroup.append("displayNm", s);
            }
        }
        return itemOnlineGoups;
    }

    /**
     * Reads every row of the view named by className and maps each to a Document. An agent failure
     * is only printed, and mapping then continues with whatever rows the listener holds, so
     * callers cannot tell a failed read from a short one.
     */
    private ArrayList<Document> getViewTable(CalDasCalendarInstance calDasCalendarInstance, Gson gson, String className) {
        TView view = new TView(className);
        // The view is set up with setClient(false) before it runs; the query is built from the
        // class name alone.
        view.setClient(false);
        TRowListener tRowListener = new TRowListener();

        try {
            calDasCalendarInstance.executeAgent(view, tRowListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<Document> docs = new ArrayList<Document>();
        for (TRow tRow : tRowListener.getBeans()) {
            Document tRowdoc = mapTRowToDoc(gson, tRow);
            docs.add(tRowdoc);
        }
        return docs;
    }

    /**
     * Runs the base mapping first. Then, for Item rows only, it replaces itemColor with the same
     * masked "#RRGGBB" text that load produces, because Document.append overwrites an existing
     * key.
     */
    @Override
    public Document mapTRowToDoc(Gson gson, TRow item) {
        Document itemdoc = super.mapTRowToDoc(gson, item);

        if (item instanceof Item) {
            Item bean = (Item) item;
            String itemColor = String.format("#%06X", 0xFFFFFF & (bean.getItemColor() != null ? bean.getItemColor()
                    .intValue() : 0));
            itemdoc.append("itemColor", itemColor);
        }
        return itemdoc;
    }

    /**
     * Collects the rows of one item for loadRuleSet. itemNo repeats the map key it is stored
     * under. saloonNos holds each distinct saloon number. emplDuration maps employee id to the
     * last duration seen, which may be null.
     */
    private class EmployeeItemMap {
        Integer itemNo;
        Set<Integer> saloonNos = new HashSet<Integer>();
        HashMap<Integer, Long> emplDuration = new HashMap<Integer, Long>();
    }
}

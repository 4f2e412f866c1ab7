/*
 * Builds, purely from cached rows, the list of items for one employee of one client: first the
 * items the employee already has, then placeholder rows for the client's remaining items. A
 * combined portfolio string is first gathered from all cached saloons and stored in a field,
 * because makeVR reads it to flag portfolio matches; it must therefore be built before any rows
 * are converted. Each cached EmployeeItem is copied into a VREmployeeItem with its cached Item.
 * Rows passing matchesFilter are sent to the listener and their item numbers remembered. Cached
 * Items of the client that fit the portfolio and were not yet sent follow with exists false.
 * executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;

public class TViewEmployeeItems extends TView {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private Integer employeeId;
  private String saloonPortfolio;

  public TViewEmployeeItems() {
    super(VREmployeeItem.class.getName());
    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    try {
    	
      // load saloon portfolio from saloon
      LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
      // Rebuilt on every call, comma-joined from all saloons with a non-blank portfolio; for
      // example "Hair" and "Nails" give "Hair,Nails".
      this.saloonPortfolio = "";
      String sep = "";
      for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
        TRow row = rows.get(i.next());
        Saloon saloon = (Saloon)row;
        if ( (saloon.getPortfolio() != null) && !saloon.getPortfolio().trim().isEmpty()) {
          this.saloonPortfolio += sep + saloon.getPortfolio();
          sep = ",";
        }
      }
      
      // Item numbers already sent, used later to avoid placeholder rows for items the employee
      // has.
      Vector<Integer> itemNos = new Vector<Integer>();
      
      rows = cache.getRows(EmployeeItem.class.getName());
      for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
        TRow row = rows.get(i.next());

        try {
          // makeVR gets a clone of the cached row; if cloning fails, that row is skipped and only
          // logged.
          TRow vr = makeVR(cache, (TRow)row.clone());
          // A filter is applied after conversion, so every EmployeeItem is converted even when it
          // belongs to another employee.
          if (this.matchesFilter(vr)) {
        	VREmployeeItem vr2 = (VREmployeeItem)vr;
        	itemNos.add(vr2.getItem().getItemNo());
            boolean doBreak = l.processResult(vr);
            if (doBreak)
              return;            
          } 
        }
        catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }

      }
      
      // loop trough all items and add only items that are not yet in employee => empty employee/item which will be dislpayd to add Employee/Item 
      rows = cache.getRows(Item.class.getName());
      for (Iterator<String> i = rows.keySet().iterator(); i.hasNext();) {
        TRow row = rows.get(i.next());

	        Item item = (Item)row;	        
	        // A placeholder is made only for items of this client whose portfolio fits and that
	        // were not delivered in the loop above.
	        if(Utils.equals(item.getClientNo(), this.clientNo) && isPortfolioMatch(saloonPortfolio,item.getPortfolio()) && !itemNos.contains(item.getItemNo())){
	        	
	      	    try {
	      	    	VREmployeeItem vr = new VREmployeeItem();	      	    	
	      	    	vr.setClientNo(this.clientNo);
	      	    	vr.setEmployeeId(this.employeeId);
	      	    	vr.setItemNo(item.getItemNo());
	    	    	// exists false marks a row with no EmployeeItem behind it; portfolioMatch is
	    	    	// true because the condition above just checked it.
	    	    	vr.setExists(false);
	    	    	vr.setPortfolioMatch(true);
	    	    	vr.setItem((Item)item.clone());	    	    	
	    	    	boolean doBreak = l.processResult(vr);
	    	        if (doBreak)
	    	          return;
	      	    }
	      	    catch (CloneNotSupportedException e) {
	      	      e.printStackTrace();
	      	    }
	        }
      }

    }
    catch (IOException ex) {
      throw new TransactException("io", ex);
    }

  }

  /**
   * Rejects every row until both employeeId and clientNo are set, then requires both to equal the
   * row's values.
   */
  public boolean matchesFilter(TRow vr) {
    if (this.employeeId == null)
      return false;
    if (this.clientNo == null)
      return false;
    
    VREmployeeItem employeeItem = (VREmployeeItem)vr;
    if (!Utils.equals(employeeItem.getEmployeeId(), this.employeeId))
      return false;
    if (!Utils.equals(employeeItem.getClientNo(), this.clientNo))
      return false;
    return true;
  }

  public TRow makeVR(Cache cache, TRow row) {
    EmployeeItem ei = (EmployeeItem)row;

    VREmployeeItem vr = new VREmployeeItem();
    vr.setClientNo(ei.getClientNo());
    vr.setEmployeeId(ei.getEmployeeId());
    vr.setDurationMillis(ei.getDurationMillis());
    vr.setEmployeeOnline(ei.getEmployeeOnline());
    vr.setEmployeeSaloon(ei.getEmployeeSaloon());
    vr.setEmployeeCount(ei.getEmployeeCount());
    vr.setItemNo(ei.getItemNo());
    vr.setExists(true);

    // A stub Item carrying only client and item number stays in place when the cache has no such
    // item, so getItem below is never null.
    Item item = new Item();
    item.setClientNo(ei.getClientNo());
    item.setItemNo(ei.getItemNo());
    vr.setItem(item);
    try {
      item = (Item)cache.getRow(Item.class.getName(), item.getKey());
      if (item != null)
        vr.setItem((Item)item.clone());
    }
    catch (TransactException e) {
      e.printStackTrace();
    }
    catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    vr.setPortfolioMatch(isPortfolioMatch(this.saloonPortfolio ,vr.getItem().getPortfolio()));
    return vr;
  }
  
  /**
   * Lowercases and splits on commas, periods and semicolons, trimming each token; null or blank
   * input gives null. For example "Hair, Nails;SPA" gives {hair, nails, spa}, and ",," splits into
   * no tokens and gives an empty set.
   */
  public static HashSet<String> getTokens(String s){
	    if(s != null){
	    	s = s.toLowerCase().trim().replace(",", "/t").replace(".", "/t").replace(";", "/t");
	    	if(!s.isEmpty()){
		    	String[] as = s.split("/t");
		    	HashSet<String> hs = new HashSet<String>();
		    	for(int i=0;i<as.length;i++){
		    		hs.add(as[i].trim());
		    	}
		    	return hs;
	    	}
	    }
	    return null;
  }
  
  /**
   * True when either side has no tokens or when any item token is among the saloon tokens. For
   * example, saloon "hair,nails" and item "nails.spa" match; item "spa" alone does not.
   */
  public static boolean isPortfolioMatch(String saloonPortfolio,String itemPortfolio){
	    HashSet<String> sh = getTokens(saloonPortfolio);
	    if(sh == null)return true;
	    if(sh.isEmpty())return true;
	    HashSet<String> ih = getTokens(itemPortfolio);
	    if(ih == null)return true;
	    if(ih.isEmpty())return true;
	    for(String t : ih){
    		if(sh.contains(t)){
    			return true;
    		}
	    }
	    return false;
  }

  /**
   * Empty, so this view produces rows only from the cache.
   */
  public void executeSQL(Connection con, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return clientNo;
  }

  public void setEmployeeId(Integer employeeId) {
    this.employeeId = employeeId;
  }

  public Integer getEmployeeId() {
    return employeeId;
  }

}

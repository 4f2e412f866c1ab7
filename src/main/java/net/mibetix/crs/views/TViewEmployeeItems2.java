/*
 * Lists, from cached rows, the items employees of one client offer in saloons, once per cached
 * saloon whose portfolio fits the item. For each saloon the saloonPortfolio field is replaced by
 * that saloon's portfolio, and then all cached EmployeeItems are scanned. Those of the client with
 * employeeSaloon true are converted by makeVR, joined to their cached Item by a "clientNo;itemNo"
 * key and sent to the listener tagged with the saloon number. The same employee item can therefore
 * be sent several times, once per matching saloon. The listener can stop the scan at any point,
 * and executeSQL does nothing.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TView;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;

/**
 * Loads all Items that an employee has added and matches them up with the Items of the saloons
 * 
 *
 */
public class TViewEmployeeItems2 extends TView {

  private static final long serialVersionUID = 1L;
  private Integer clientNo;
  private String saloonPortfolio;
  private Integer saloonNo;

  public TViewEmployeeItems2() {
    super(VREmployeeItem.class.getName());
    this.setClient(true);
  }

  @Override
  public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

    try {
    	
      // load saloon portfolio from saloon
      LinkedHashMap<String, TRow> rows = cache.getRows(Saloon.class.getName());
      LinkedHashMap<String, TRow> emplyoyeeItemRows = cache.getRows(EmployeeItem.class.getName());
      LinkedHashMap<String, TRow> itemRows = cache.getRows(Item.class.getName());
      
      for (Iterator<String> s = rows.keySet().iterator(); s.hasNext();) {

    	  TRow saloonRow = rows.get(s.next());
	      Saloon saloon = (Saloon)saloonRow;
	      // Reset per saloon, so both makeVR and matchesItemFilter see only the current saloon's
	      // portfolio; a blank one matches every item.
	      this.saloonPortfolio = "";
	      if ( (saloon.getPortfolio() != null) && !saloon.getPortfolio().trim().isEmpty()) {
	    	  this.saloonPortfolio = saloon.getPortfolio();
	      }
	      
	      for (Iterator<String> i = emplyoyeeItemRows.keySet().iterator(); i.hasNext();) {
	          TRow row = emplyoyeeItemRows.get(i.next());	
	          try {
				  if (this.matchesFilter(row)) {
				    TRow vr = makeVR(cache, (TRow)row.clone());
					VREmployeeItem vr2 = (VREmployeeItem)vr;
					// A missing Item entry skips the row without an error.
					TRow itemRow = itemRows.get(getItemKey(vr2)); 
					if(itemRow != null && matchesItemFilter(itemRow)){
						// Set on the converted row, so each saloon pass delivers its own object.
						vr2.setSaloonNo(saloon.getSaloonNo());
						boolean doBreak = l.processResult(vr);
						if (doBreak)
						return;            
					}
				  }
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

  private String getItemKey(VREmployeeItem ei){
	  // Builds the lookup key from client and item number, for example client 7 and item 42 give
	  // "7;42".
	  return ei.getClientNo() + ";" + ei.getItemNo();
  } 
  
  /**
   * Requires the item's client to equal clientNo and its portfolio to fit the current
   * saloonPortfolio.
   */
  public boolean matchesItemFilter(TRow row) {

	Item item = (Item)row;  
    if (!Utils.equals(item.getClientNo(), this.clientNo))
      return false;
    if (!isPortfolioMatch(this.saloonPortfolio ,item.getPortfolio()))
      return false;
    return true;
  }
  
   
  /**
   * Requires clientNo to be set, the row to have that client, and employeeSaloon to be true; it
   * receives the raw EmployeeItem, not the converted row.
   */
  public boolean matchesFilter(TRow vr) {
	if (this.clientNo == null)
      	return false;
    
    EmployeeItem employeeItem = (EmployeeItem)vr;
    if (!Utils.equals(employeeItem.getClientNo(), this.clientNo))
      return false;
    if (!Utils.isTrue(employeeItem.getEmployeeSaloon()))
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

    Item item = new Item();
    item.setClientNo(ei.getClientNo());
    item.setItemNo(ei.getItemNo());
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
    // Unlike the stub-based variant, no item is set when the cache lookup fails, so the portfolio
    // flag is computed only when an item is present.
    if (vr.getItem() != null)
      vr.setPortfolioMatch(isPortfolioMatch(this.saloonPortfolio ,vr.getItem().getPortfolio()));
    return vr;
  }
  
  public static HashSet<String> getTokens(String s){
	    if(s != null){
	    	// Commas, periods and semicolons become separators and the text is lowercased, so
	    	// "Hair.NAILS" yields {hair, nails}.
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
   * Blank or separator-only portfolios on either side count as a match; otherwise at least one
   * shared token is needed.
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

  public void executeSQL(Connection con, Cache cache, IAsyncResultListener l) throws TransactException {
  }

  public void setClientNo(Integer clientNo) {
    this.clientNo = clientNo;
  }

  public Integer getClientNo() {
    return clientNo;
  }
}

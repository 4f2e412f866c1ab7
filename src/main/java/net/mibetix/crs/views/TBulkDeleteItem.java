/*
 * Deletes an item and cleans up what refers to it in the transaction cache. executeSQL refuses the
 * delete with error 18 when a cached order position or saloon item uses the item. Otherwise it
 * queues an update that nulls restItemNo on each cached item pointing at this one, queues deletes
 * for matching employee items and online rules, and adds the item's own delete last before running
 * the inherited executeSQL.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.EmployeeItem;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.ItemOnlineRule;
import net.mibetix.crs.beans.OrderPosition;
import net.mibetix.crs.beans.SaloonItem;

public class TBulkDeleteItem extends TBulk {
	
	/**
	 * Item selected by client number and item number. It must be set before executeSQL, which uses
	 * it without a null check.
	 */
	private Item key;

	public Serializable executeSQL(final Connection dbCon, final Cache trxCache) throws TransactException {
		
		// Both refusal checks ("item_has_orders", then "item_in_package") run before anything is
		// queued, so a refusal adds nothing from this call.
		LinkedHashMap<String, TRow> orderPositions = trxCache.getRows(OrderPosition.class.getName());
		for (Iterator<String> tRowIt=orderPositions.keySet().iterator();tRowIt.hasNext();) {
			String id = tRowIt.next();
			OrderPosition orderPosition = (OrderPosition)orderPositions.get(id);
			if ( Utils.equals(orderPosition.getClientNo(), this.key.getClientNo())
					&& Utils.equals(orderPosition.getItemNo(), this.key.getItemNo())
					) {
				throw new TransactException(18, "item_has_orders");
			}
		}

		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(SaloonItem.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				SaloonItem saloonItem = (SaloonItem)tRows.get(id);
				if ( Utils.equals(saloonItem.getClientNo(), this.key.getClientNo()) && Utils.equals(saloonItem.getItemNo(), this.key.getItemNo()) ) {
					throw new TransactException(18, "item_in_package");
				}
			}
		}
		
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(Item.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				Item item = (Item)tRows.get(id);
				if ( Utils.equals(item.getClientNo(), this.key.getClientNo()) && Utils.equals(item.getRestItemNo(), this.key.getItemNo()) ) {
					// The update takes the unchanged clone as its old row and a second clone with
					// restItemNo set to null as its new row. The referring item stays; only its
					// reference is dropped. If cloning fails, the stack trace is printed and this
					// item is skipped.
					TUpdate utab = new TUpdate();
					try {
						utab.setOldRow((Item)item.clone());
						Item item2 = (Item)item.clone();
						item2.setRestItemNo(null);
						utab.setRow(item2);
						this.addTransaction(utab);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(EmployeeItem.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				EmployeeItem employeeItem = (EmployeeItem)tRows.get(id);
				if ( Utils.equals(employeeItem.getClientNo(), this.key.getClientNo()) && Utils.equals(employeeItem.getItemNo(), this.key.getItemNo()) ) {
					TDelete tdel = new TDelete();
					try {
						tdel.setKey((EmployeeItem)employeeItem.clone());
						this.addTransaction(tdel);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		{
			LinkedHashMap<String, TRow> tRows = trxCache.getRows(ItemOnlineRule.class.getName());
			for (Iterator<String> tRowIt = tRows.keySet().iterator(); tRowIt.hasNext();) {
				String id = tRowIt.next();
				ItemOnlineRule onlineRule = (ItemOnlineRule)tRows.get(id);
				// A rule matches when it has the same client and either its item number or its ref
				// item number equals the key's item number. The else-if queues a rule that matches
				// on both only once.
				if ( Utils.equals(onlineRule.getClientNo(), this.key.getClientNo()) ) {
					if ( Utils.equals(onlineRule.getItemNo(), this.key.getItemNo()) ) { 
						TDelete tdel = new TDelete();
						try {
							tdel.setKey((ItemOnlineRule)onlineRule.clone());
							this.addTransaction(tdel);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					} else if ( Utils.equals(onlineRule.getRefItemNo(), this.key.getItemNo()) ) {
						TDelete tdel = new TDelete();
						try {
							tdel.setKey((ItemOnlineRule)onlineRule.clone());
							this.addTransaction(tdel);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// Added after every update and dependent delete from this call.
		TDelete tdel = new TDelete();
		tdel.setKey(this.key);
		this.addTransaction(tdel);
		
		return super.executeSQL(dbCon, trxCache);
	}

	public Item getKey() {
		return key;
	}

	public void setKey(Item key) {
		this.key = key;
	}
}

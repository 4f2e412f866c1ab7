/*
 * Streams cached items, saloons, saloon packages and saloon items to a listener in that fixed
 * order, each narrowed by the optional item, saloon and package numbers. The Storage listener
 * sorts what it receives into four lists and answers true for any other type. executeCache tracks,
 * in local maps, which saloons and packages it has already delivered. A package is therefore sent
 * only if its saloon passed the saloon phase, and a saloon item only if its package passed the
 * package phase. A true from the listener ends the whole run.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import net.taldatec.transaction.AsyncTransaction;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IAsyncResultListener;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Item;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonItem;
import net.mibetix.crs.beans.SaloonPackage;

public class TViewItems2 extends AsyncTransaction {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps results in arrival order; read the getters after executeCache returns. The getters
	 * return the internal lists themselves.
	 */
	public static class Storage implements IAsyncResultListener {

		private final ArrayList<Item> items;
		private final ArrayList<Saloon> saloons;
		private final ArrayList<SaloonPackage> saloonPackages;
		private final ArrayList<SaloonItem> saloonItems;

		public Storage() {
			this.items = new ArrayList<>();
			this.saloons = new ArrayList<>();
			this.saloonPackages = new ArrayList<>();
			this.saloonItems = new ArrayList<>();
		}

		@Override
		public boolean processResult(Serializable result) throws IOException {
			if (result instanceof Item) {
				this.items.add((Item) result);
				return false;
			} else if (result instanceof Saloon) {
				this.saloons.add((Saloon) result);
				return false;
			} else if (result instanceof SaloonPackage) {
				this.saloonPackages.add((SaloonPackage) result);
				return false;
			} else if (result instanceof SaloonItem) {
				this.saloonItems.add((SaloonItem) result);
				return false;
			}
			// Any unrecognised result, null included, answers true, so the producer stops at the
			// first one.
			return true;
		}

		public ArrayList<Item> getItems() {
			return items;
		}

		public ArrayList<Saloon> getSaloons() {
			return saloons;
		}

		public ArrayList<SaloonPackage> getSaloonPackages() {
			return saloonPackages;
		}

		public ArrayList<SaloonItem> getSaloonItems() {
			return saloonItems;
		}
	}



	public TViewItems2() {
		super();
		super.setClient(true);
	}

	private Integer clientNo = null;
	/**
	 * For each of these filter numbers, null accepts every row and a set value keeps only rows
	 * whose number matches it.
	 */
	private Integer saloonNo = null;
	private Integer packageNo = null;
	private Integer itemNo = null;

	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException {

		HashMap<Integer, Item> items = new HashMap<>();
		HashMap<Integer, Saloon> saloons = new HashMap<>();
		// Outer keys are saloon numbers; in saloonItems the next level is package numbers. Their
		// key sets record which saloons and packages have already been delivered.
		HashMap<Integer, HashMap<Integer, SaloonPackage>> saloonPackages = new HashMap<>();
		HashMap<Integer, HashMap<Integer, HashMap<Integer, SaloonItem>>> saloonItems = new HashMap<>();

		// items
		for (TRow row : cache.getRows(Item.class.getName()).values()) {
			Item item = (Item) row;
			
			if (this.itemNo != null && !Utils.equals(item.getItemNo(), this.itemNo)) {
				continue;
			}

			items.put(item.getItemNo(), item);

			// A true result stops the run, and an IOException from the listener is passed on to the
			// caller. Returning here also skips every later category.
			boolean end = true;
			try {
				end = l.processResult(item);
			} catch (IOException e) {
				throw new TransactException(e);
			}
			if (end) {
				return;
			}
		}

		// saloons
		for (TRow row : cache.getRows(Saloon.class.getName()).values()) {
			Saloon saloon = (Saloon) row;
			
			if (this.saloonNo != null && !Utils.equals(saloon.getSaloonNo(), this.saloonNo)) {
				continue;
			}

			saloons.put(saloon.getSaloonNo(), saloon);
			// Registering empty maps here is what later lets this saloon's packages and items
			// through. A saloon dropped by the filter takes its packages and items with it.
			saloonPackages.put(saloon.getSaloonNo(), new HashMap<>());
			saloonItems.put(saloon.getSaloonNo(), new HashMap<>());
			
			boolean end = true;
			try {
				end = l.processResult(saloon);
			} catch (IOException e) {
				throw new TransactException(e);
			}
			if (end) {
				return;
			}
		}

		// saloon packages
		for (TRow row : cache.getRows(SaloonPackage.class.getName()).values()) {
			SaloonPackage saloonPackage = (SaloonPackage) row;
			
			if (
					(this.saloonNo != null && !Utils.equals(saloonPackage.getSaloonNo(), this.saloonNo))
					|| 
					(this.packageNo != null && !Utils.equals(saloonPackage.getPackageNo(), this.packageNo))
			) {
				continue;
			}
			// A package whose saloon was not delivered is neither sent nor registered, so its
			// items are dropped too. Example: package (saloon 3, package 2) with no saloon 3 in
			// the cache produces nothing.
			if (saloonPackages.containsKey(saloonPackage.getSaloonNo())) {
				saloonPackages.get(saloonPackage.getSaloonNo()).put(saloonPackage.getPackageNo(), saloonPackage);
				boolean end = true;
				try {
					end = l.processResult(saloonPackage);
				} catch (IOException e) {
					throw new TransactException(e);
				}
				if (end) {
					return;
				}
			}
			if (saloonItems.containsKey(saloonPackage.getSaloonNo())) {
				saloonItems.get(saloonPackage.getSaloonNo()).put(saloonPackage.getPackageNo(), new HashMap<>());
			}
		}
		
		// saloon items
		for (TRow row : cache.getRows(SaloonItem.class.getName()).values()) {
			SaloonItem saloonItem = (SaloonItem) row;
			
			if (
					(this.saloonNo != null && !Utils.equals(saloonItem.getSaloonNo(), this.saloonNo))
					|| 
					(this.packageNo != null && !Utils.equals(saloonItem.getPackageNo(), this.packageNo))
			) {
				continue;
			}
			// This check must come first, because the next line reads the saloon's inner map,
			// which exists only for delivered saloons.
			if (!saloonPackages.containsKey(saloonItem.getSaloonNo())) {
				continue;
			}
			if (!saloonItems.get(saloonItem.getSaloonNo()).containsKey(saloonItem.getPackageNo())) {
				continue;
			}
			// Within a package, items are keyed by item number. A duplicate replaces the earlier
			// entry in the map, but both are still delivered to the listener.
			saloonItems.get(saloonItem.getSaloonNo()).get(saloonItem.getPackageNo()).put(saloonItem.getItemNo(), saloonItem);
			
			boolean end = true;
			try {
				end = l.processResult(saloonItem);
			} catch (IOException e) {
				throw new TransactException(e);
			}
			if (end) {
				return;
			}
		}		
	}


	public void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException {
		// dummy method, nothing to do
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setPackageNo(Integer packageNo) {
		this.packageNo = packageNo;
	}

	public Integer getPackageNo() {
		return packageNo;
	}

	public void setItemNo(Integer itemNo) {
		this.itemNo = itemNo;
	}

	public Integer getItemNo() {
		return itemNo;
	}
}

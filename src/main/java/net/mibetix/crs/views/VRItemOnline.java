/*
 * Pairs an Item with a mutable set of Integer values marked as disabled, as a Serializable holder;
 * callers fill the set through getDisabled, because no setter or add method exists.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.HashSet;

import net.mibetix.crs.beans.Item;

public class VRItemOnline implements Serializable {

	private static final long serialVersionUID = 1L;

	private Item				  item;
	/**
	 * Starts empty and is never replaced, so getDisabled always returns this same live set.
	 */
	private HashSet<Integer>	  disabled	   = new HashSet<Integer>();
	
	
	

	public VRItemOnline(Item item) {
		super();
		this.item = item;
	}
	

	public Item getItem() {
		return item;
	}
	
	public HashSet<Integer> getDisabled() {
		return disabled;
	}
	
}

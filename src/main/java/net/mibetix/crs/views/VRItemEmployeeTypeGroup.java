/*
 * Wraps an ItemEmployeeTypeGroup bean as a TRow, so that the row's key is the bean's key and its
 * display text is the bean's group name.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.ItemEmployeeTypeGroup;

public class VRItemEmployeeTypeGroup extends TRow {

    private static final long serialVersionUID = 1L;
    
    private ItemEmployeeTypeGroup itemEmployeeTypeGroup;
    
    public VRItemEmployeeTypeGroup(ItemEmployeeTypeGroup itemEmployeeTypeGroup) {
        super();
        this.itemEmployeeTypeGroup = itemEmployeeTypeGroup;
    }
    
    
    
    
    public ItemEmployeeTypeGroup getItemEmployeeTypeGroup() {
        return itemEmployeeTypeGroup;
    }




    @Override
    public String getKey() {
        // Passes straight through to the wrapped bean, so a row built with a null bean throws
        // NullPointerException here and in toString.
        return this.itemEmployeeTypeGroup.getKey();
    }
    
    public String toString(){
        return this.itemEmployeeTypeGroup.getEmployeeTypeGroupNm();
    }

}

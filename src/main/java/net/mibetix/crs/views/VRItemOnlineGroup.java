/*
 * Wraps an ItemOnlineGroup bean as a TRow, keyed by the bean's key and labelled by a text built
 * from its sort name and group name.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.ItemOnlineGroup;

public class VRItemOnlineGroup extends TRow {

    private static final long serialVersionUID = 1L;
    
    private ItemOnlineGroup itemOnlineGroup;
    
    public VRItemOnlineGroup(ItemOnlineGroup itemOnlineGroup) {
        super();
        this.itemOnlineGroup = itemOnlineGroup;
    }
    
    
    
    
    public ItemOnlineGroup getItemOnlineGroup() {
        return itemOnlineGroup;
    }




    @Override
    public String getKey() {
        return this.itemOnlineGroup.getKey();
    }
    
    /**
     * Joins the non-null sort name and group name with ". ". sep also records whether any part was
     * added. Example: sort name "2" and group name "Color" give "2. Color"; only the group name
     * gives "Color"; both null give "(" + id + ")", for instance "(17)".
     */
    public String toString(){
        String s = "";
        String sep= "";
        if (this.itemOnlineGroup.getSortNm() != null){
            s += sep + this.itemOnlineGroup.getSortNm();
            sep = ". ";
        }
        if (this.itemOnlineGroup.getGroupNm() != null){
            s += sep + this.itemOnlineGroup.getGroupNm();
            sep = ". ";
        }
        if (sep.isEmpty()){
            s = "(" + this.itemOnlineGroup.getItemOnlineGroupId() + ")";
        }
        
        return s;
    }

}

/*
 * A menu entry exposing a display label and an action command string.
 */
package net.mibetix.crs.schedule;

public interface IMenuItem {
    
      public String getDisplayName();

      public String getActionCommand();

  
}

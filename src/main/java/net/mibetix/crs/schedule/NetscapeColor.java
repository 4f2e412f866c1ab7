package net.mibetix.crs.schedule;

import java.awt.Color;

/**
 * Netscape (X11) named colors used by the schedule.
 */
public class NetscapeColor {

	public static final Color BISQUE = new Color(255, 228, 196);

	public static final Color SILVER = new Color(192, 192, 192);
}

package net.mibetix.crs.schedule;

import java.awt.Color;

/**
 * Creates the colors of the schedule's cells.
 */
public class ColorFactory {

	/**
	 * The color's RGB with the given alpha (0..255).
	 */
	public static Color createAlpha(Color color, int alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}
}

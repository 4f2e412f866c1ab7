/*
 * Immutable description of a bookable item: number, name, shortcut, color, duration, and a price
 * range in which each bound carries its own currency string.
 */
package de.mibetix.caldas.crs;

public class CalItem {
    protected final Integer no;

    protected final String name;

    protected final String shortcut;

    protected final String color;

    protected final Long duration;

    protected final Double minPrice;

    protected final Double maxPrice;

    protected final String minCurrency;

    protected final String maxCurrency;

    /**
     * Values are stored unchanged. Nothing checks that minPrice is at most maxPrice or that the
     * two currency strings match.
     */
    public CalItem(final Integer itemNo, final String itemName, final String itemShortcut, final String itemColor,
            final Long itemDuration, final Double minPrice, final Double maxPrice, final String minCurrency,
            final String maxCurrency) {
        super();
        this.no = itemNo;
        this.name = itemName;
        this.shortcut = itemShortcut;
        this.color = itemColor;
        this.duration = itemDuration;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.minCurrency = minCurrency;
        this.maxCurrency = maxCurrency;
    }

}

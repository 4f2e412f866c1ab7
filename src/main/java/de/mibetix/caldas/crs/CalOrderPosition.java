/*
 * Pairs an order position id with its ordinal position, both stored unchanged in final fields.
 */
package de.mibetix.caldas.crs;

public class CalOrderPosition {
    protected final Integer id;

    protected final Integer ordinalPosition;

    public CalOrderPosition(final Integer orderPositionId, final Integer ordinalPosition) {
        super();
        this.id = orderPositionId;
        this.ordinalPosition = ordinalPosition;
    }

}

/*
 * Inserts a SaloonCalendar with an ordinal position one above the highest among cached rows of the
 * same client and saloon, then delegates to the inherited insert.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.SaloonCalendar;

public class TInsertSaloonCalendar extends TInsert {

	private static final long serialVersionUID = 1L;

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		TRow row = this.getRow();
		SaloonCalendar sc = (SaloonCalendar) row;
		int id = 0;
		// Only the cache is consulted, not the database, so positions reflect the cached rows.
		Iterator<String> i = cache.getRows(row.getClass().getName()).keySet().iterator();
		while (i.hasNext()) {
			SaloonCalendar sc2 = (SaloonCalendar) cache.getRows(row.getClass().getName()).get(i.next());
			if (!Utils.equals(sc.getClientNo(), sc2.getClientNo()))
				continue;
			if (!Utils.equals(sc.getSaloonNo(), sc2.getSaloonNo()))
				continue;
			// Example: existing positions 1 and 3 give 4; with no matching rows id stays 0 and the
			// first entry gets 1.
			if (id < sc2.getOrdinalPosition()) {
				id = sc2.getOrdinalPosition();
			}
		}
		sc.setOrdinalPosition(id + 1);
		
		return super.executeSQL(connection, cache);
	}

}

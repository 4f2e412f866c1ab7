/*
 * Stores whether a saloon hides absent employees in t_saloons and copies the setting onto the
 * cached Saloon row. executeSQL writes 1 when the flag is true and NULL otherwise. executeCache
 * sets the Boolean as given on the cached saloon. Both request notification, the cache step only
 * when the saloon is found in the cache.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.Saloon;

public class TSetHideAbsentEmployees extends Transaction {
	private static final long serialVersionUID = 1L;
	// Parameters:
	private Integer clientNo;
	private Integer saloonNo;
	private Boolean hideAbsentEmployees;

	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	@Override
	public Serializable executeSQL(Connection con, Cache cache) throws TransactException {
		PreparedStatement ps = null;
		try {
			final String sql = "update t_saloons set hide_absent_employees=? where client_no=? and saloon_no=?";
			ps = con.prepareStatement(sql);
			// Null counts as false, so the column holds either 1 or NULL.
			if (Utils.isTrue(this.hideAbsentEmployees))
				ps.setInt(1, 1);
			else
				ps.setString(1, null);
			// Both keys must be non-null, since unboxing a null here throws NullPointerException,
			// which is not turned into a TransactException.
			ps.setInt(2, this.clientNo);
			ps.setInt(3, this.saloonNo);
			// An unknown saloon updates no row, yet notification is still requested.
			ps.executeUpdate();
			super.setNotify(true);
		} catch (SQLException ex) {
			throw new TransactException(ex);
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException ex) {
				}
		}
		return null;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		Saloon saloonKey = new Saloon();
		saloonKey.setClientNo(this.clientNo);
		saloonKey.setSaloonNo(this.saloonNo);
		// The key bean is built only to obtain the cache key of the saloon.
		Saloon saloon = (Saloon) cache.getRows(Saloon.class.getName()).get(saloonKey.getKey());
		if (saloon != null) {
			// Updates the shared cached object directly; a missing saloon leaves the cache
			// unchanged and no notification is requested.
			saloon.setHideAbsentEmployees(this.hideAbsentEmployees);
			super.setNotify(true);
		}
		return null;
	}

	public Integer getSaloonNo() {
		return this.saloonNo;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Boolean getHideAbsentEmployees() {
		return this.hideAbsentEmployees;
	}

	public void setHideAbsentEmployees(Boolean hideAbsentEmployees) {
		this.hideAbsentEmployees = hideAbsentEmployees;
	}

}

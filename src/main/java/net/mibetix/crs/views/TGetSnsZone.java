/*
 * Returns the configured SNS service zone as the read's result. initProperties must run first to
 * load it from the sns-service-zone property.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IPropertySource;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

public class TGetSnsZone extends TRead {

	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	private String snsServiceZone = null;
	
	public void initProperties(IPropertySource propertySource) {
		this.snsServiceZone = propertySource.getProperty("sns-service-zone","production");
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		// check input value
		if (this.snsServiceZone == null) {
			// A null zone, as when initProperties never ran, fails with code 14 naming the field.
			throw new TransactException(14,"snsServiceZone");
		}
		return snsServiceZone;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// No cache path; the value only comes from executeSQL.
		return null;
	}

	public String getSnsServiceZone() {
		return snsServiceZone;
	}

}

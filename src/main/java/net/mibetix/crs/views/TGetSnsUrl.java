/*
 * Returns the configured SNS base URL as the read's result. initProperties must run first to load
 * it from the sns-base-url property.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IPropertySource;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

public class TGetSnsUrl extends TRead {

	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;
	
	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return this.clientNo;
	}

	private String snsBaseUrl = null;
	
	public void initProperties(IPropertySource propertySource) {
		this.snsBaseUrl = propertySource.getProperty("sns-base-url","https://sns.booking-service.example/sns/api/");
	}

	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
		// check input value
		if (this.snsBaseUrl == null) {
			// A null URL, as when initProperties never ran, fails with code 14 naming the field.
			throw new TransactException(14,"snsBaseUrl");
		}
		return snsBaseUrl;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// No cache path; the value only comes from executeSQL.
		return null;
	}

	public String getSnsBaseUrl() {
		return snsBaseUrl;
	}

}

/*
 * Streams a PDF rendered by a remote FOP servlet into the caller's output stream. initProperties
 * reads the servlet, XML and XSL base URLs. executeDownload combines them with xmlUrlParameter and
 * reportType into a context map and passes it to RestClient, which writes the response into out.
 * So initProperties and both setters must run before executeDownload. No metadata is prepared.
 */
package net.mibetix.crs.views;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.rest.client.RestClient;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IDocStore;
import net.taldatec.transaction.IPropertySource;
import net.taldatec.transaction.TDownload;
import net.taldatec.transaction.TransactException;

public class TPdfDownload extends TDownload {	
	private static final long serialVersionUID = 1L;
	private String url;
	private String xmlUrl;

	private String xslUrl;

	private String reportType;
	private String xmlUrlParameter;

	public TPdfDownload() {
	}

	@Override
	public void initProperties(IPropertySource properties) {
		this.url = properties.getProperty("fop-servlet-url");
		this.xmlUrl = properties.getProperty("xml-url");
		this.xslUrl = properties.getProperty("xsl-url");
	}

	@Override
	public Serializable prepareMetadata(Connection con, Cache cache) throws TransactException {
		return null;
	}

	@Override
	public Serializable executeDownload(Connection con, Cache cache, IDocStore docStore, OutputStream out) throws TransactException {
		HashMap<String, String> context = new HashMap();
		// The parameter string is appended after "?" unchanged, so it must already be a valid
		// query string.
		context.put("xmlUrl", this.xmlUrl + "?" + this.xmlUrlParameter);
		// For example, reportType "invoice" yields xslUrl + "/invoice.xsl".
		context.put("xslUrl", this.xslUrl + "/" + this.reportType + ".xsl");
		System.out.println("[TPdfDownload] " + context);
		try {
			// Only HTTP status 200 is listed as accepted. I/O errors are rethrown as
			// TransactException.
			RestClient.execute(this.url, context, out, new int[] { 200 });
			out.flush();
		} catch (IOException ioe) {
			throw new TransactException(ioe);
		}
		return null;
	}

	@Override
	public String getMimeType() {
		return "application/pdf";
	}

	public String getReportType() {
		return this.reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getXmlUrlParameter() {
		return this.xmlUrlParameter;
	}

	public void setXmlUrlParameter(String xmlUrlParameter) {
		this.xmlUrlParameter = xmlUrlParameter;
	}
}

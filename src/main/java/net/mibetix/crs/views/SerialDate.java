package net.mibetix.crs.views;

import java.io.Serializable;
import java.util.Date;

/**
 * Carries a date together with an error text and a commit flag. Any of the three may be null,
 * since commitChanges is a Boolean.
 */
public class SerialDate implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Date date;
	private String errorText;
	private Boolean commitChanges;

	public Date getDate() {
		return date;
	}

	
	public void setDate(Date date) {
		this.date = date;
	}


	/**
	 * @return the errorText
	 */
	public String getErrorText() {
		return errorText;
	}


	/**
	 * @param errorText the errorText to set
	 */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}


	/**
	 * @return the commitChanges
	 */
	public Boolean getCommitChanges() {
		return commitChanges;
	}


	/**
	 * @param commitChanges the commitChanges to set
	 */
	public void setCommitChanges(Boolean commitChanges) {
		this.commitChanges = commitChanges;
	}

	
}

/*
 * Deletes a news page in three queued steps: its push events, its images through a key holding
 * only client number and page id, and then the page row itself. The inherited executeSQL then runs
 * all three.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.NewsPage;
import net.mibetix.crs.beans.NewsPageImage;

public class TBulkDeleteNewsPage extends TBulk {
	private static final long serialVersionUID = 1L;
	
	private NewsPage key;

	public Serializable executeSQL(Connection dbCon, Cache trxCache) throws TransactException {
		
		TDeleteNewsPagePushEvents delNPPushEvents = new TDeleteNewsPagePushEvents();
		delNPPushEvents.setNewsPageId(this.key.getNewsPageId());
		delNPPushEvents.setClientNo(this.key.getClientNo());
		this.addTransaction(delNPPushEvents);

		TDelete del = new TDelete();
		// The image key has only client number and news page id set and no image-specific value.
		NewsPageImage npi = new NewsPageImage();
		npi.setClientNo(this.key.getClientNo());
		npi.setNewsPageId(this.key.getNewsPageId());
		del.setKey(npi);
		this.addTransaction(del);
		
		del = new TDelete();
		del.setKey(this.key);
		this.addTransaction(del);

		return super.executeSQL(dbCon, trxCache);
	}

	public void setKey(NewsPage key) {
		this.key = key;
	}
}

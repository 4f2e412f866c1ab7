/*
 * Resolves a customer's salutation number against cached Salutation rows, and keeps the customer's
 * statistic group tag assignments (StatisticGroupTagCustomer) in line with the tags linked to
 * salutations (SalutationStatisticGroupTag). validateSalutation copies the salutation text onto
 * the customer, or only queues an insert of a placeholder salutation. The two public tag methods
 * run their deletes and inserts at once against the connection and cache, and then append each
 * executed step to the caller's transaction list. The private lookups scan the whole cached table
 * on every call and match rows by their numbers.
 */
package net.mibetix.crs.views;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.SalutationStatisticGroupTag;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class CustomerSalutationHelper {

	/**
	 * 
	 * @param cache
	 * @param nTransactionList
	 * @param row
	 */
	public void validateSalutation(final Cache cache, final Vector<Transaction> nTransactionList, final Customer row) {
		// A customer without a salutation number is left untouched and nothing is queued.
		if (row.getCustomerSalutationNo() != null) {
			Salutation skey = new Salutation();
			skey.setClientNo(row.getClientNo());
			skey.setSalutationNo(row.getCustomerSalutationNo());

			Salutation salutation = null;
			try {
				// Any exception from the cache lookup is treated like a missing row, so the code
				// falls through to the insert branch.
				salutation = (Salutation) cache.getRow(Salutation.class.getName(), skey.getKey());

			} catch (Exception e) {
				salutation = null;
			}
			if (salutation != null) {
				row.setCustomerSalutation(salutation.getSalutationValue());
			} else {
				// For an unknown number, a salutation is built whose name is the number as text
				// (number 7 gives name "7"). It is only queued, not executed, and the customer's
				// salutation text stays as it was.
				salutation = new Salutation();
				salutation.setClientNo(row.getClientNo());
				salutation.setSalutationNo(row.getCustomerSalutationNo());
				salutation.setSalutationNm(String.valueOf(row.getCustomerSalutationNo()));

				TInsert ti = new TInsert();
				ti.setRow(salutation);
				nTransactionList.add(ti);
			}
		}
	}
	
	
	
	/**
	 * Collects every cached SalutationStatisticGroupTag for the given salutation number, in cache
	 * order. It returns an empty vector, never null, when salutationNo is null or nothing matches.
	 */
	private Vector<SalutationStatisticGroupTag> getSalutationGroupTag(final Cache cache, Integer salutationNo) throws TransactException {
		final LinkedHashMap<String, TRow> salutationStatisticGroupTags = cache.getRows(SalutationStatisticGroupTag.class.getName());
		final Vector<SalutationStatisticGroupTag> salStGrTag = new Vector<SalutationStatisticGroupTag>();
		
		if (salutationNo != null) {
			for (final String key : salutationStatisticGroupTags.keySet()) {
				TRow trow = salutationStatisticGroupTags.get(key);
				if (trow instanceof SalutationStatisticGroupTag) {
					SalutationStatisticGroupTag entry = (SalutationStatisticGroupTag) trow;
					if (entry.getSalutationNo() != null && entry.getSalutationNo().intValue() == salutationNo.intValue()) {
						salStGrTag.add(entry);
					}
				}
			}
		}
		return salStGrTag;
	}
	
	
	
	/**
	 * Returns the first cached tag link that matches both the salutation number and the statistic
	 * group number, or null. Entries with a null salutation number are skipped, while the group
	 * number is unboxed without a null check.
	 */
	private SalutationStatisticGroupTag getSalutationGroupTag(final Cache cache, Integer stGrNo, Integer salutationNo) throws TransactException {
		final LinkedHashMap<String, TRow> salutationStatisticGroupTags = cache.getRows(SalutationStatisticGroupTag.class.getName());
		SalutationStatisticGroupTag salStGrTag = null;
		
		if (salutationNo != null && stGrNo != null) {
			for (final String key : salutationStatisticGroupTags.keySet()) {
				TRow trow = salutationStatisticGroupTags.get(key);
				if (trow instanceof SalutationStatisticGroupTag) {
					SalutationStatisticGroupTag entry = (SalutationStatisticGroupTag) trow;
					if (entry.getSalutationNo() != null && entry.getSalutationNo().intValue() == salutationNo.intValue() && entry.getStatisticGroupNo().intValue() == stGrNo.intValue()) {
						salStGrTag = entry;
						return salStGrTag;
					}
				}
			}
		}
		return salStGrTag;
	}
	
	

	/**
	 * Returns the first cached assignment whose StatisticGroupTagCustomerId (the field the inserts
	 * below fill with the customer id) and group number match, or null. Any exception, including
	 * one from unboxing, is wrapped as TransactException code 14.
	 */
	private StatisticGroupTagCustomer getCustomerAssignedStGroupTag(final Cache cache, Integer customerId, Integer stGrNo) throws TransactException {
		try {
			StatisticGroupTagCustomer stGrTagCustomer = null;
			final LinkedHashMap<String, TRow> statisticGroupTagCustomer = cache.getRows(StatisticGroupTagCustomer.class.getName());
			
			if (customerId != null && stGrNo != null) {
				for (final String key : statisticGroupTagCustomer.keySet()) {
					TRow trow = statisticGroupTagCustomer.get(key);
					if (trow instanceof StatisticGroupTagCustomer) {
						StatisticGroupTagCustomer entry = (StatisticGroupTagCustomer) trow;
						if (entry.getStatisticGroupTagCustomerId().intValue() == customerId.intValue() && entry.getStatisticGroupNo().intValue() == stGrNo.intValue()) {
							stGrTagCustomer = entry;
							return stGrTagCustomer;
						}
					}
				}
			}
			return stGrTagCustomer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TransactException(14, e);
		}
	}

	
		
	/**
	 * Returns all assignments of the customer, but null rather than an empty vector when
	 * customerId is null, so callers must check, as modifyCustomerStatistikGroupTag does.
	 */
	private Vector<StatisticGroupTagCustomer> getCustomerAssignedStGroupTags(final Cache cache, Integer customerId) throws TransactException {
		try {
			Vector<StatisticGroupTagCustomer> stGrTagCustomer = null;
			final LinkedHashMap<String, TRow> statisticGroupTagCustomer = cache.getRows(StatisticGroupTagCustomer.class.getName());
			
			if (customerId != null) {
				stGrTagCustomer = new Vector<StatisticGroupTagCustomer>();
				for (final String key : statisticGroupTagCustomer.keySet()) {
					TRow trow = statisticGroupTagCustomer.get(key);
					if (trow instanceof StatisticGroupTagCustomer) {
						StatisticGroupTagCustomer entry = (StatisticGroupTagCustomer) trow;
						if (entry.getStatisticGroupTagCustomerId().intValue() == customerId.intValue()) {
							stGrTagCustomer.add(entry);
						}
					}
				}
			}
			return stGrTagCustomer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TransactException(14, e);
		}
	}
	
	
	
	/**
	 * 
	 * @param c
	 * @param cache
	 * @param nTransactionList
	 * @param row
	 * @throws TransactException
	 */
	public void updateSalutationStatistikGroupTag(final Connection c, final Cache cache, final Vector<Transaction> nTransactionList, final Customer row)
			throws TransactException {
		
		// Each statistic group linked to the new salutation is handled on its own, and "continue"
		// skips only that group.
		if (row.getCustomerSalutationNo() != null) {
		
			Vector<SalutationStatisticGroupTag> salStGrTagList = getSalutationGroupTag(cache, row.getCustomerSalutationNo());
			
			for (SalutationStatisticGroupTag salStGrTag: salStGrTagList) {
				
				StatisticGroupTagCustomer stGrTagCustomer = getCustomerAssignedStGroupTag(cache, row.getCustomerId(), salStGrTag.getStatisticGroupNo());
				// check if the customer changes salutation. Then was a stat group tag probably assigned automatically and has to be deleted also
				// TODO: save somewhere, if the assign was automatically, than can be deleted, if the assign was manual, will be not deleted, otherwise
				// every assigned statistic group tag will be deleted
				
				// get old customer from cache
				Customer cusKey = new Customer();
				cusKey.setClientNo(row.getClientNo());
				cusKey.setCustomerId(row.getCustomerId());
				// The cached customer is used for the salutation it carries, which finds the tag
				// that salutation would have assigned in the same group.
				Customer cus = (Customer) cache.getRow(Customer.class.getName(), cusKey.getKey());
				
				SalutationStatisticGroupTag oldSalStGrTag = null;
				
				if (cus != null) {
					oldSalStGrTag = getSalutationGroupTag(cache, salStGrTag.getStatisticGroupNo(), cus.getCustomerSalutationNo());
				}
						
				// Example in group 3, where the new salutation maps to tag 10 and the old one to
				// tag 5. If the customer holds tag 5, it is deleted and replaced by 10. Tag 8 is
				// kept as manual. Tag 10 is kept as correct. Without an old mapping, any tag other
				// than 10 is deleted.
				if (stGrTagCustomer != null) {
					// check was tag selected manually. Than it has no relation with salutation
					if (oldSalStGrTag != null && stGrTagCustomer.getStatisticGroupTagNo().intValue() != oldSalStGrTag.getStatisticGroupTagNo().intValue()) {
						// don't do anything, if was assign manually
						continue;
					}
					
					if (stGrTagCustomer.getStatisticGroupTagNo().intValue() == salStGrTag.getStatisticGroupTagNo().intValue()) {
						// assigned tag is the correct one, do nothing
						continue;
					}
					
					// delete wrong assigned tag
					TDelete td = new TDelete();
					try {
						// A clone serves as the delete key. The delete runs now and is appended
						// only after it succeeded.
						td.setKey((StatisticGroupTagCustomer) stGrTagCustomer.clone());
						td.executeSQL(c, cache);
						nTransactionList.add(td);
						
					} catch (CloneNotSupportedException e) {
						throw new TransactException(e, "StatisticGroupTagCustomer " + stGrTagCustomer.getKey());
					}
					
				}
				
				// save new statistic group tag, autmatically by salutation
				TInsert ti = new TInsert();
				StatisticGroupTagCustomer nStGrTagCus = new StatisticGroupTagCustomer();
				nStGrTagCus.setClientNo(salStGrTag.getClientNo());
				nStGrTagCus.setStatisticGroupNo(salStGrTag.getStatisticGroupNo());
				nStGrTagCus.setStatisticGroupTagNo(salStGrTag.getStatisticGroupTagNo());
				nStGrTagCus.setStatisticGroupTagCustomerId(row.getCustomerId());
				ti.setRow(nStGrTagCus);
				ti.executeSQL(c, cache);
				
				nTransactionList.add(ti);
			}
		}
	}

	
	/**
	 * 
	 * @param c
	 * @param cache
	 * @param nTransactionList
	 * @param row
	 * @param stgtCustomerList 
	 * @throws TransactException
	 */
	public void modifyCustomerStatistikGroupTag(final Connection c, final Cache cache, final Vector<Transaction> nTransactionList, final Customer row, Vector<StatisticGroupTagCustomer> stgtCustomerList)
			throws TransactException {
						
		// A null list leaves all assignments untouched, while an empty list deletes them all and
		// inserts nothing.
		if (stgtCustomerList != null) {
			Vector<StatisticGroupTagCustomer> assignedStGrTagCustomerList = getCustomerAssignedStGroupTags(cache, row.getCustomerId());
			
			// delete all old assigned statistic group tags
			if (assignedStGrTagCustomerList != null) {
				// Deletes run before inserts, so a list entry equal to an existing assignment is
				// removed and inserted again, not kept twice.
				for (StatisticGroupTagCustomer stGrTagCustomer: assignedStGrTagCustomerList) {
					TDelete td = new TDelete();
					try {
						td.setKey((StatisticGroupTagCustomer) stGrTagCustomer.clone());
						td.executeSQL(c, cache);
						nTransactionList.add(td);
						
					} catch (CloneNotSupportedException e) {
						throw new TransactException(e, "StatisticGroupTagCustomer " + stGrTagCustomer.getKey());
					}
				}
			}
			
			for (StatisticGroupTagCustomer stGrTagCustomer: stgtCustomerList) {
				
				// save new statistic group tag from the given list
				TInsert ti = new TInsert();
				StatisticGroupTagCustomer nStGrTagCus = new StatisticGroupTagCustomer();
				// Only the group and tag numbers are taken from each list entry. Client and
				// customer come from row, so other values in the entries are ignored.
				nStGrTagCus.setClientNo(row.getClientNo());
				nStGrTagCus.setStatisticGroupNo(stGrTagCustomer.getStatisticGroupNo());
				nStGrTagCus.setStatisticGroupTagNo(stGrTagCustomer.getStatisticGroupTagNo());
				nStGrTagCus.setStatisticGroupTagCustomerId(row.getCustomerId());
				ti.setRow(nStGrTagCus);
				ti.executeSQL(c, cache);
				
				nTransactionList.add(ti);
			}
		}
	}


}

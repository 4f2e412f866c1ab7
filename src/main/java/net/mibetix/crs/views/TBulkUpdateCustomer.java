/*
 * Runs the bulk's transactions in order but holds back the customer TUpdate until the loop ends.
 * Before that, the customer's salutation and statistic group tags are checked, and any
 * TStoreCustomerDataProtection in the list reads the customer and may change it. A changed policy
 * can archive the customer, delete its logins, and send or queue a confirmation mail. Outside
 * online mode, the customer's open orders then get their reminder flags aligned with the
 * customer's. Finally the transaction list is rebuilt from the processed and extra transactions,
 * and the customer is returned.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.DateUtils;
import net.taldatec.util.Utils;
import net.mibetix.crs.beans.ClientOption;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.CustomerPolicyDataProtection;
import net.mibetix.crs.beans.Order;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.StatisticGroupTagCustomer;

public class TBulkUpdateCustomer extends TBulk {
	private static final long serialVersionUID = 1L;

	/**
	 * When true, the session user name is not written into the activity text and order reminders
	 * are not synced.
	 */
	private boolean online = false;

	/**
	 * The customer row of the TUpdate, later replaced by that update's result. It is null if the
	 * bulk held no customer update.
	 */
	private Customer c;

	private Integer saloonNo;

	private boolean disableDataProtectionMail;
	
	private Vector<StatisticGroupTagCustomer> stgtCustomerList;

	public TBulkUpdateCustomer() {
		super();
	}

	public Serializable executeSQL(Connection con, Cache chc) throws TransactException {
		this.c = null;
		this.setNotify(true);
		
		CustomerSalutationHelper customerSalutationHelper = new CustomerSalutationHelper();
		
		// nTransactionList receives every processed transaction and is passed to the helper
		// methods; it replaces the bulk's list at the end. additionalTransaction collects writes
		// made here that were not in the original list.
		Vector<Transaction> nTransactionList = new Vector<Transaction>();
		Vector<Transaction> additionalTransaction = new Vector<Transaction>();

		Transaction customerUpdateTransaction = null;
		for (Transaction t : this.getTransactions()) {
			nTransactionList.add(t);
			if (t instanceof TUpdate) {
				if (((TUpdate)t).getRow() instanceof Customer) {
					customerSalutationHelper.validateSalutation(chc, nTransactionList, (Customer)((TUpdate)t).getRow());

					this.c = (Customer)((TUpdate)t).getRow();

					// add Statistick Group Tag Customer
					if (stgtCustomerList != null) {
						// An explicit tag list replaces the salutation-based tag update. Without
						// one, the helper works from the customer's salutation instead.
						customerSalutationHelper.modifyCustomerStatistikGroupTag(con, chc, nTransactionList, this.c, stgtCustomerList);
					}
					else {
						// Statistick Group Tag Customer
						// Updated prüfen. ob zum Kunden eine neue Anrede gesetzt wurde. 
						// Wenn er eine neue Anrede hat muss ein neuer STGT Eintrag hinzugefügt werden
						customerSalutationHelper.updateSalutationStatistikGroupTag(con, chc, nTransactionList, this.c);
					}
					
					// Update Customer erst nach dem Data Protection update ausführen.
					customerUpdateTransaction = t;
				}
				else {
					t.executeSQL(con, chc);	
				}
			
			}
			else if (t instanceof TStoreCustomerDataProtection) {
				// A data protection entry needs a customer update earlier in the list, because the
				// email address is copied from that customer.
				if (this.c == null) {
					throw new TransactException(14, "INVALID BULK SEQUENCE: no customer for data protection");
				}
				 
				TStoreCustomerDataProtection storeCustomerDataProtection = (TStoreCustomerDataProtection)t;
				storeCustomerDataProtection.setEmailAddress(this.c.getCustomerEmail());
				 
				CustomerPolicyDataProtection op = null;
				if (storeCustomerDataProtection.getDataProtectionTransaction() instanceof TUpdate) {
					if (((TUpdate)storeCustomerDataProtection.getDataProtectionTransaction()).getRow() instanceof CustomerPolicyDataProtection) {
						CustomerPolicyDataProtection  oldRow = (CustomerPolicyDataProtection)((TUpdate)storeCustomerDataProtection.getDataProtectionTransaction()).getOldRow();
						op = (CustomerPolicyDataProtection)((TUpdate)storeCustomerDataProtection.getDataProtectionTransaction()).getRow();
						// An update whose accepted value equals the old row's counts as no change,
						// and nothing further happens. A change to NOT_ACCEPTED archives the
						// customer and deletes its logins immediately.
						if (op.getAccepted().equals(oldRow.getAccepted())) {
							// nix geändert
							op = null;
						}
						else {
							if ("NOT_ACCEPTED".equals(op.getAccepted())) {
								this.c.setArchived(true);
								TDeleteCustomerLoginByCustomerId td = new TDeleteCustomerLoginByCustomerId();
								td.setClientNo(this.c.getClientNo());
								td.setCustomerId(this.c.getCustomerId());
								td.executeSQL(con, chc);
							}
						}
					}
				}
				else if (storeCustomerDataProtection.getDataProtectionTransaction() instanceof TInsert) {
					if (((TInsert)storeCustomerDataProtection.getDataProtectionTransaction()).getRow() instanceof CustomerPolicyDataProtection) {
						// An insert always counts as a change and is bound to the customer's
						// client number and id.
						op = (CustomerPolicyDataProtection)((TInsert)storeCustomerDataProtection.getDataProtectionTransaction()).getRow();
						op.setClientNo(this.c.getClientNo());
						op.setCustomerId(this.c.getCustomerId());
						if ("NOT_ACCEPTED".equals(op.getAccepted())) {
							this.c.setArchived(true);
							TDeleteCustomerLoginByCustomerId td = new TDeleteCustomerLoginByCustomerId();
							td.setClientNo(this.c.getClientNo());
							td.setCustomerId(this.c.getCustomerId());
							td.executeSQL(con, chc);
						}
					}
				}

				if (op != null) {
					// policy geändert!!
					if (!this.online) op.setActivityTxt("SALON, " + this.getSession().getUserName());
					t.executeSQL(con, chc);
					additionalTransaction.add(storeCustomerDataProtection.getDataProtectionTransaction());
					
					// A mail goes out only with a saloon number set, a new state of ACCEPTED, and
					// mail not disabled.
					if (this.saloonNo != null
						&&
						op.getAccepted().equals("ACCEPTED")
						&&
						!this.disableDataProtectionMail
					) {
						// Mail an Kunden - Privacy angenommen
						TRead read = new TRead();
						ClientOption key = new ClientOption();
						key.setClientNo(this.c.getClientNo());
						read.setKey(key);
						ClientOption row = new ClientOption();
						read.setRow(row);
						row = (ClientOption)read.executeCache(chc);
						// A missing ClientOption, or a negative or null delay, sends the mail now.
						// A delay of zero or more queues it for now plus that many milliseconds,
						// so 60000 queues it one minute ahead.
						Long mailDelay = null;
						if (row != null) {
							mailDelay = row.getDataProtectionMailMillis();
							if (mailDelay != null && mailDelay < 0) {
								mailDelay = null;
							}
						}
						
						if (this.c.getCustomerEmail() != null) {
							String email = this.c.getCustomerEmail();
							// The address check only requires an '@' and a '.' somewhere in it. A
							// failed salutation lookup leaves the salutation null, and the mail is
							// still sent.
							if (email.contains("@") && email.contains(".")) {
								String customerSalutation = null;
								if (this.c.getCustomerSalutationNo() != null) {
									try {
										Salutation salutation = new Salutation();
										salutation.setClientNo(this.c.getClientNo());
										salutation.setSalutationNo(this.c.getCustomerSalutationNo());
										salutation = (Salutation)chc.getRow(Salutation.class.getName(), salutation.getKey());
										if (salutation != null) {
											customerSalutation = salutation.getSalutationValue();
										}
									} catch (Exception e) {
									}
								}
								if (mailDelay == null) {
									TDataProtectionMail tqm = new TDataProtectionMail();
									tqm.setClientNo(this.c.getClientNo());
									tqm.setSaloonNo(this.saloonNo);
									tqm.setCustomerId(this.c.getCustomerId());
									tqm.setCustomerSalutation(customerSalutation);
									tqm.setCustomerFirstNm(this.c.getCustomerFirstNm());
									tqm.setCustomerLastNm(this.c.getCustomerLastNm());
									tqm.setEmail(email);
									tqm.setQueueNm("hermes");
									tqm.setSource("crs-dataprotection-customer");
									tqm.executeSQL(con, chc);
								}
								else {
									TQueuedDataProtectionMail tqm = new TQueuedDataProtectionMail();
									tqm.setClientNo(this.c.getClientNo());
									tqm.setSaloonNo(this.saloonNo);
									tqm.setCustomerId(this.c.getCustomerId());
									tqm.setCustomerSalutation(customerSalutation);
									tqm.setCustomerFirstNm(this.c.getCustomerFirstNm());
									tqm.setCustomerLastNm(this.c.getCustomerLastNm());
									tqm.setEmail(email);
									tqm.setSendTs(DateUtils.addMillis(new Date(), mailDelay));
									tqm.setQueueNm("hermes");
									tqm.setSource("crs-dataprotection-customer");
									tqm.executeSQL(con, chc);
								}
							}
						}
					}
				}
			}
			else {
				t.executeSQL(con, chc);
			}
			
		}

		// Runs once, after all other transactions, so it also writes the archived flag.
		if (customerUpdateTransaction != null) {
			// Update Customer vom Anfang der Methode
			this.c = (Customer)customerUpdateTransaction.executeSQL(con, chc);
		}
		
		if (!this.online) {
			if (this.c != null) {
				// Null reminder flags on the customer count as false.
				boolean sms = Utils.coalesce(this.c.getCustomerReminderSms(), new Boolean(false));
				boolean email = Utils.coalesce(this.c.getCustomerReminderEmail(), new Boolean(false));
				// Scans every cached order and picks those of this customer that are not yet done.
				LinkedHashMap<String, TRow> rows = chc.getRows(Order.class.getName());
				for (String i : rows.keySet()) {
					Order d = (Order)rows.get(i);
					if (Utils.equals(d.getClientNo(), this.c. getClientNo())
						&&
						Utils.equals(d.getCustomerId(), this.c.getCustomerId())
						&&
						!Utils.isTrue(d.getOrderDone())) {
						boolean change = false;
						try {
							Order no = (Order)d.clone();
							// A flag is changed only while its reminder timestamp is null. True is
							// stored as true and false as null. For example, if the customer wants
							// email reminders and an order with no email timestamp has none, the
							// order's flag becomes true.
							if (no.getReminderEmailTs() == null
									&&
									!Utils.equals(no.getReminderEmail(), new Boolean(email))
							) {
								no.setReminderEmail(email ? new Boolean(true) : null);
								change = true;
							}
							if (no.getReminderSmsTs() == null
									&&
									!Utils.equals(no.getReminderSms(), new Boolean(sms))
							) {
								no.setReminderSms(sms ? new Boolean(true) : null);
								change = true;
							}
							// Both flag changes go into one update, with a fresh clone of the
							// cached order as the old row.
							if (change) {
								Order oo = (Order)d.clone();
								TUpdate tu = new TUpdate();
								tu.setOldRow(oo);
								tu.setRow(no);
								tu.executeSQL(con, chc);
								additionalTransaction.add(tu);
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}	
		// Rebuilding the list lets executeCache replay the processed transactions together with
		// the extra writes done here.
		this.getTransactions().clear();
		for (Transaction t : nTransactionList) {
			this.addTransaction(t);
		}

		for (Transaction t : additionalTransaction) {
			this.addTransaction(t);
		}
		return this.c;
	}

	/**
	 * Falls back to the customer when the parent result is null.
	 */
	public Serializable executeCache(Cache chc) throws TransactException {
		Serializable ret = super.executeCache(chc);
		return (ret == null ? c : ret);
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setSaloonNo(Integer saloonNo) {
		this.saloonNo = saloonNo;
	}

	public Integer getSaloonNo() {
		return saloonNo;
	}

	public void setDisableDataProtectionMail(boolean disableDataProtectionMail) {
		this.disableDataProtectionMail = disableDataProtectionMail;
	}

	public boolean isDisableDataProtectionMail() {
		return disableDataProtectionMail;
	}

	public Vector<StatisticGroupTagCustomer> getStgtCustomerList() {
		return stgtCustomerList;
	}

	public void setStgtCustomerList(Vector<StatisticGroupTagCustomer> stgtCustomerList) {
		this.stgtCustomerList = stgtCustomerList;
	}
	

	 
}

/*
 * Runs the transaction framework against an in-memory H2 in SQL Server mode, loaded by
 * SqlServerDataSource with the schema scripts and the demo tenant. Each test gets a new connection
 * with auto-commit off and a CrsCache populated for tenant 1. run then executes a transaction the
 * way the server does: SQL, commit, then cache. A TransactException rolls back instead, and the
 * cache is left alone. The database outlives each connection, so rows committed by one test are
 * still there for later tests.
 */
package net.taldatec.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.mibetix.msq.beans.cache.MsqCache;
import net.mibetix.crs.beans.Customer;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.Saloon;
import net.mibetix.crs.beans.SaloonRule;
import net.mibetix.crs.beans.Salutation;
import net.mibetix.crs.beans.User;
import net.mibetix.crs.cache.CrsCache;
import stubs.sqlserver.SqlServerDataSource;

/**
 * The transaction framework on the SQL Server stand-in with the shipped schemas and demo tenant.
 * Transactions run as the CRS server runs them: executeSQL, commit, then executeCache.
 */
class TransactionTest {

	static SqlServerDataSource dataSource;
	Connection con;
	CrsCache cache;

	@BeforeAll
	static void startDatabase() {
		dataSource = new SqlServerDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while the JVM runs, even after each test
		// closes its connection.
		dataSource.setUrl("jdbc:h2:mem:transaction-test;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
		// The schemas come before the demo data, which fills their tables.
		dataSource.setScripts("crs-schema.sql,msq-schema.sql,task-journal-schema.sql,crs-demo-data.sql");
	}

	@BeforeEach
	void populate() throws Exception {
		con = dataSource.getConnection();
		// Auto-commit is off, so only run decides between commit and rollback.
		con.setAutoCommit(false);
		cache = new CrsCache();
		cache.populate(con, 1);
	}

	@AfterEach
	void close() throws Exception {
		con.close();
	}

	/**
	 * executeCache runs only after a successful commit; the cache result wins, and the SQL result
	 * is returned when executeCache gives null. Only a TransactException triggers the rollback.
	 */
	Serializable run(Transaction t) throws Exception {
		Serializable r1;
		try {
			r1 = t.executeSQL(con, cache);
			con.commit();
		} catch (TransactException e) {
			con.rollback();
			throw e;
		}
		Serializable r2 = t.executeCache(cache);
		return r2 != null ? r2 : r1;
	}

	/**
	 * A null id leaves the key for the insert to generate.
	 */
	Customer customerKey(Integer id) {
		Customer key = new Customer();
		key.setClientNo(1);
		key.setCustomerId(id);
		return key;
	}

	@Test
	void schemaFilesCreateEveryTable() throws Exception {
		for (Cache schema : new Cache[] { new CrsCache(), new MsqCache() }) {
			for (CacheTable t : schema.getCacheTables().values()) {
				// The names are uppercased to match how H2 stores unquoted table names in its
				// metadata.
				try (ResultSet r = con.getMetaData().getTables(null, null, t.getTableName().toUpperCase(), null)) {
					assertTrue(r.next(), t.getTableName());
				}
			}
		}
	}

	@Test
	void populateReadsTheDemoTenant() throws Exception {
		assertEquals("Demo Salon", ((Saloon) cache.getRow(Saloon.class.getName(), "1;1")).getSaloonNm());
		assertEquals(2, cache.getRows(Employee.class.getName()).size());
		assertEquals(3, cache.getRows(Salutation.class.getName()).size());
		SaloonRule rule = (SaloonRule) cache.getRows(SaloonRule.class.getName()).values().iterator().next();
		assertEquals(127, rule.getWeekdayPattern());
		assertEquals(180000, rule.getMonToHhmmss());
		User user = (User) cache.getRows(User.class.getName()).values().iterator().next();
		assertEquals(2, user.getUserType());
		assertEquals("online", user.getLoginPwd());
	}

	@Test
	void insertReturnsTheGeneratedKeyAndCachesTheRow() throws Exception {
		Customer c = customerKey(null);
		c.setCustomerLastNm("Neu");
		TInsert t = new TInsert();
		t.setRow(c);
		Customer inserted = (Customer) run(t);
		assertNotNull(inserted.getCustomerId());
		// The insert also wrote the generated id into the transaction's own row.
		assertEquals(inserted.getCustomerId(), ((Customer) t.getRow()).getCustomerId());
		assertTrue(t.isNotify());
		assertEquals("Neu", ((Customer) cache.getRow(Customer.class.getName(), inserted.getKey())).getCustomerLastNm());
		Customer second = customerKey(null);
		second.setCustomerLastNm("Neu2");
		TInsert t2 = new TInsert();
		t2.setRow(second);
		// A second insert gets another generated id.
		assertNotEquals(inserted.getCustomerId(), ((Customer) run(t2)).getCustomerId());
	}

	@Test
	void readUpdateModifyAndDeleteChangeDatabaseAndCache() throws Exception {
		Customer c = customerKey(null);
		c.setCustomerLastNm("Alt");
		c.setCustomerCity("Bonn");
		TInsert ti = new TInsert();
		ti.setRow(c);
		Customer key = customerKey(((Customer) run(ti)).getCustomerId());
		TRead read = new TRead();
		read.setKey(key);

		// The change goes into a clone, so c stays unchanged as the old row of the update.
		Customer changed = (Customer) c.clone();
		changed.setCustomerLastNm("Neu");
		TUpdate tu = new TUpdate();
		tu.setOldRow(c);
		tu.setRow(changed);
		run(tu);
		// Each check reads both the database and the cache.
		assertEquals("Neu", ((Customer) read.executeSQL(con, cache)).getCustomerLastNm());
		assertEquals("Neu", ((Customer) read.executeCache(cache)).getCustomerLastNm());

		TModify tm = new TModify();
		tm.setKey(key);
		// The set list maps property names to new values; the unset list names properties to
		// clear, and customerLastNm is left as it was.
		tm.setSetList(new HashMap<String, Object>());
		tm.getSetList().put("customerFirstNm", "Eva");
		tm.setUnSetList(new HashSet<String>());
		tm.getUnSetList().add("customerCity");
		run(tm);
		for (Serializable r : new Serializable[] { read.executeSQL(con, cache), read.executeCache(cache) }) {
			assertEquals("Eva", ((Customer) r).getCustomerFirstNm());
			assertNull(((Customer) r).getCustomerCity());
			assertEquals("Neu", ((Customer) r).getCustomerLastNm());
		}

		TDelete td = new TDelete();
		td.setKey(key);
		// A successful delete returns a non-null result; afterwards both reads give null.
		assertNotNull(run(td));
		assertNull(read.executeSQL(con, cache));
		assertNull(read.executeCache(cache));
	}

	@Test
	void bulkRunsNestedChildrenAndNotifiesWhenAChildDoes() throws Exception {
		Customer c = customerKey(null);
		c.setCustomerLastNm("Bulk");
		TInsert ti = new TInsert();
		ti.setRow(c);
		TBulk inner = new TBulk();
		inner.addTransaction(ti);
		TBulk bulk = new TBulk();
		bulk.addTransaction(inner);
		// Before the run, the child insert has not executed, so the bulk does not notify yet.
		assertFalse(bulk.isNotify());
		run(bulk);
		assertNotNull(cache.getRow(Customer.class.getName(), c.getKey()));
		// A subclass may run a child itself and add it afterwards, without running the bulk's own loop.
		TBulk added = new TBulk();
		added.addTransaction(ti);
		// ti already ran inside bulk above, so a bulk that merely holds it reports notify.
		assertTrue(added.isNotify());
	}

	@Test
	void errorPaths() throws Exception {
		TRead nullKey = new TRead();
		// A read without a key fails with code 14.
		assertEquals(14, assertThrows(TransactException.class, () -> run(nullKey)).getCode());

		TRead missing = new TRead();
		missing.setKey(customerKey(999));
		// A key that matches no row gives null rather than an exception.
		assertNull(run(missing));

		Salutation duplicate = new Salutation();
		duplicate.setClientNo(1);
		duplicate.setSalutationNo(1);
		duplicate.setSalutationNm("Doppelt");
		duplicate.setSalutationValue("Doppelt");
		TInsert ti = new TInsert();
		ti.setRow(duplicate);
		// Salutation 1 of tenant 1 already exists, so the insert fails and is rolled back.
		assertThrows(TransactException.class, () -> run(ti));
		// The failed insert does not notify, and the cache still holds the original row.
		assertFalse(ti.isNotify());
		assertEquals("Frau", ((Salutation) cache.getRow(Salutation.class.getName(), "1;1")).getSalutationNm());
	}
}

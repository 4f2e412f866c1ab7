/*
 * Checks that each login transaction returns the row it was keyed with, and that the init and
 * token transactions describe the session's user. Rows are first stored through the fixture's
 * insert. A read transaction is then keyed with the same bean through read and run with execute.
 * Refusals are caught as TransactException and compared only by their code.
 */
package net.mibetix.crs.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;

import net.mibetix.crs.beans.CustomerLogin;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.RegistrationRequest;
import net.mibetix.crs.beans.User;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * The logins and session bootstrap that other CRS clients (reports, employee app, online portal)
 * run on the CRS server.
 */
class LoginsTest extends CrsClientFixture {

	/**
	 * Keys a read transaction with the given row and returns the same transaction, so a login can
	 * be built and run in one expression. The type parameter keeps the concrete transaction class
	 * for the caller.
	 */
	private static <T extends TRead> T read(T t, TRow key) {
		t.setKey(key);
		return t;
	}

	/**
	 * Returns the middle part of a JSON Web Token as text. The token is split on dots, and part 1
	 * is decoded with the URL-safe Base64 alphabet into UTF-8, so callers can search it for the
	 * subject claim without parsing it.
	 */
	private static String payload(String jwt) {
		return new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
	}

	@Test
	void loginsFindTheirUserAndInitGivesTheSessionUsersToken() throws Exception {
		User user = new User();
		user.setClientNo(1);
		user.setUserType(2);
		user.setLoginNm("online");
		user.setLoginPwd("online");
		// The online user is keyed by plain login name and password, and the returned User carries
		// its display name.
		assertEquals("online", ((User) execute(read(new TUserLogin(), user))).getUserNm());

		Employee employee = new Employee();
		employee.setClientNo(1);
		employee.setEmployeeNm("Carla");
		employee.setEmployeeLoginNm("carla");
		employee.setEmployeeLoginPwdMd5("e1");
		// insert hands back the stored bean, and its generated id is what the employee login must
		// give back.
		Integer employeeId = insert(employee).getEmployeeId();
		assertEquals(employeeId, ((Employee) execute(read(new TEmployeeLogin(), employee))).getEmployeeId());

		User reports = new User();
		reports.setClientNo(1);
		reports.setUserType(1);
		reports.setUserNm("Reports");
		reports.setLoginNm("reports");
		reports.setLoginPwdMd5("r1");
		Integer reportsId = insert(reports).getUserId();
		assertEquals(reportsId, ((User) execute(read(new TReportsLogin(), reports))).getUserId());

		CustomerLogin login = new CustomerLogin();
		login.setClientNo(1);
		login.setLoginNm("Erika@Example.com");
		login.setLoginPwdMd5("c1");
		login.setCustomerId(1);
		login.setCustomerLastNm("Muster");
		insert(login);
		// The name is lowered only after the insert, so this lookup succeeds only if the online
		// login and its validation ignore letter case.
		login.setLoginNm("erika@example.com");
		assertEquals(1, ((CustomerLogin) execute(read(new TOnlineLogin(), login))).getCustomerId());
		assertEquals("Muster", ((CustomerLogin) execute(read(new TOnlineValidateLogin(), login))).getCustomerLastNm());

		RegistrationRequest request = new RegistrationRequest();
		request.setClientNo(1);
		request.setLoginNm("neu@example.com");
		request.setLoginPwd("n1");
		request.setConfirmTs(new Date());
		request.setConfirmCode("K1-CONFIRM");
		request.setCustomerLastNm("Neu");
		insert(request);
		// A second request bean holding only the client and the confirm code is the key, so the
		// request must be found by its code alone.
		RegistrationRequest code = new RegistrationRequest();
		code.setClientNo(1);
		code.setConfirmCode("K1-CONFIRM");
		assertEquals("neu@example.com",
				((RegistrationRequest) execute(read(new TReadRegistrationRequest(), code))).getLoginNm());

		// SNS names the sign-in service, which signs a token for the session's user.
		TGetInit init = new TGetInit();
		init.setClientNo(1);
		// Init is keyed only by client 1 and still returns a token whose subject is the online
		// user, together with the sign-in service zone and base URL.
		VRInit vr = (VRInit) execute(init);
		assertTrue(payload(vr.getJwt()).contains("\"sub\":\"online\""));
		assertEquals(1, vr.getClientNo());
		assertEquals("production", vr.getSnsServiceZone());
		// The token, URL and zone transactions each repeat one part of what init returned, so
		// their results are checked against it.
		TGetJwt jwt = new TGetJwt();
		jwt.setClientNo(1);
		assertTrue(payload((String) execute(jwt)).contains("\"sub\":\"online\""));
		assertEquals(vr.getSnsBaseUrl(), execute(new TGetSnsUrl()));
		assertTrue(vr.getSnsBaseUrl().endsWith("/sns/api/"));
		assertEquals("production", execute(new TGetSnsZone()));
	}

	@Test
	void wrongLockedOrUnknownLoginsAreRefused() throws Exception {
		User user = new User();
		user.setClientNo(1);
		user.setUserType(2);
		user.setLoginNm("online");
		user.setLoginPwd("wrong");
		// A wrong password is refused with code 11, the same code given below to the locked
		// account and to the unknown confirm code. A login run with no key set is refused with 14.
		assertCode(11, read(new TUserLogin(), user));
		assertCode(14, new TUserLogin());

		CustomerLogin locked = new CustomerLogin();
		locked.setClientNo(1);
		locked.setLoginNm("locked@example.com");
		locked.setLoginPwdMd5("l1");
		// The locked flag alone makes both online logins refuse this account, although its name
		// and password match.
		locked.setAccountLocked(1);
		locked.setCustomerId(1);
		locked.setCustomerLastNm("Muster");
		insert(locked);
		assertCode(11, read(new TOnlineLogin(), locked));
		assertCode(11, read(new TOnlineValidateLogin(), locked));

		RegistrationRequest code = new RegistrationRequest();
		code.setClientNo(1);
		code.setConfirmCode("no such code");
		assertCode(11, read(new TReadRegistrationRequest(), code));
		// TGetInit with no client number set is refused with 14, like the keyless login.
		assertCode(14, new TGetInit());
	}

	/**
	 * Runs the transaction, requires it to throw TransactException and compares that exception's
	 * code with the expected one.
	 */
	private static void assertCode(int code, Transaction t) {
		assertEquals(code, assertThrows(TransactException.class, () -> execute(t)).getCode());
	}
}

/*
 * Tests the data store helpers against an in-memory Derby database built once from the installed
 * script. They cover getting connections with retries, JNDI lookups of data sources, integers and
 * the profile, and checking that the event tables and their map are present. A JDK proxy over the
 * DataSource interface plays the server's pool: it throws queued SQLExceptions first and then
 * forwards to the real database, so each retry path can be driven exactly. Tests share the static
 * data source and the JNDI context, and each one rebinds the names it needs instead of relying on
 * test order.
 */
package com.ibm.events.datastore.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.events.EventsException;
import com.ibm.events.bus.EventBusLocal;
import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.BadConnectionException;
import com.ibm.events.datastore.ConnectionTimeoutException;
import com.ibm.events.datastore.DataStoreException;
import com.ibm.events.datastore.DataStoreNamingException;
import com.ibm.events.datastore.DataStoreSqlException;
import com.ibm.websphere.ce.cm.ConnectionWaitTimeoutException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataStoreUtilitiesTest {

	private static final String BUS = "java:comp/env/ejb/com/ibm/events/bus/EventBus";

	/**
	 * A profile whose only method returns 2. With it, one stale failure is retried into a working
	 * connection, while three failures in a row exhaust the retries.
	 */
	private static final DataStoreProfile TWO_RETRIES = () -> 2;

	private static DataSource installed;

	@BeforeClass
	public static void install() throws Exception {
		// Built once for the whole class, so no test may change its tables; the checkDatabase
		// failure test creates its own databases instead.
		installed = EventDatabase.create("utilities", EventDatabase.INSTALLED);
	}

	/** The server's pool: throws the given errors, one a call, then hands out real connections. */
	private static DataSource pool(SQLException... failures) {
		// The iterator is captured by the handler and shared by all calls, so each call to any
		// DataSource method uses up the next failure. With pool(stale, stale), the first two calls
		// throw and the third reaches the installed database.
		Iterator<SQLException> pending = Arrays.asList(failures).iterator();
		return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class[] { DataSource.class },
				(proxy, method, args) -> {
					if (pending.hasNext()) {
						throw pending.next();
					}
					// Once the failures run out, the call is forwarded by reflection to the real
					// data source with the same arguments.
					return method.invoke(installed, args);
				});
	}

	@Test
	public void getConnectionReturnsAWorkingConnection() throws Exception {
		// Try-with-resources returns the connection to Derby; isValid(1) waits at most one second
		// for the check.
		try (Connection connection = DataStoreUtilities.getConnection(installed, TWO_RETRIES)) {
			assertTrue(connection.isValid(1));
		}
	}

	@Test
	public void getConnectionRetriesAStaleConnection() throws Exception {
		// One stale failure is within the two retries, so the second attempt is forwarded and must
		// yield a valid connection.
		try (Connection connection = DataStoreUtilities.getConnection(pool(new StaleConnectionException("stale")), TWO_RETRIES)) {
			assertTrue(connection.isValid(1));
		}
	}

	@Test
	public void getConnectionGivesUpAfterTheLastRetry() throws Exception {
		// One instance is queued three times, so the first attempt and both retries fail; the
		// helper must then give up with a BadConnectionException under key CEIDS0008.
		StaleConnectionException stale = new StaleConnectionException("stale");
		try {
			DataStoreUtilities.getConnection(pool(stale, stale, stale), TWO_RETRIES);
			fail();
		}
		catch (BadConnectionException expected) {
			assertTrue(expected.getMessage().startsWith("CEIDS0008"));
		}
		// A timeout must surface as ConnectionTimeoutException carrying the pool's own exception
		// as its cause.
		ConnectionWaitTimeoutException timeout = new ConnectionWaitTimeoutException("busy");
		try {
			DataStoreUtilities.getConnection(pool(timeout, timeout, timeout), TWO_RETRIES);
			fail();
		}
		catch (ConnectionTimeoutException expected) {
			assertSame(timeout, expected.getCause());
		}
		// Only one plain SQLException is queued, yet a failure is still expected, so this kind is
		// not retried; a retry would reach the real database and hit fail().
		SQLException down = new SQLException("down");
		try {
			DataStoreUtilities.getConnection(pool(down), TWO_RETRIES);
			fail();
		}
		catch (DataStoreSqlException expected) {
			assertSame(down, expected.getCause());
		}
	}

	@Test
	public void getDataSourceLooksUpJndi() throws Exception {
		// rebind, not bind, so the test works whether or not the name is already bound.
		new InitialContext().rebind("java:comp/env/jdbc/events", installed);
		assertSame(installed, DataStoreUtilities.getDataSource("java:comp/env/jdbc/events"));
		try {
			DataStoreUtilities.getDataSource("java:comp/env/jdbc/unbound");
			fail();
		}
		catch (DataStoreNamingException expected) {
			assertTrue(expected.getMessage().startsWith("CEIDS0011"));
		}
	}

	@Test
	public void readIntegerEnvironmentVariableFallsBackToTheDefault() throws Exception {
		new InitialContext().rebind("java:comp/env/maxEvents", Integer.valueOf(42));
		// The value is bound under java:comp/env but asked for as just maxEvents, so the helper
		// must add the environment prefix itself.
		assertEquals(42, DataStoreUtilities.readIntegerEnvironmentVariable("maxEvents", 7));
		// An unbound name returns the given default, 7, instead of throwing.
		assertEquals(7, DataStoreUtilities.readIntegerEnvironmentVariable("unbound", 7));
	}

	@Test
	public void getDataStoreProfileAsksTheEventBus() throws Exception {
		// The bus lambda returns the profile object, and assertSame proves the helper hands back
		// that same instance.
		EventBusLocal eventBus = () -> TWO_RETRIES;
		new InitialContext().rebind(BUS, eventBus);
		assertSame(TWO_RETRIES, DataStoreUtilities.getDataStoreProfile());
	}

	@Test
	public void getDataStoreProfileReportsAFailingEventBus() throws Exception {
		EventBusLocal failing = () -> {
			throw new EventsException("CEIES0010", "com.ibm.events.messages.CeiEventServerMessages", new Object[] { BUS });
		};
		InitialContext context = new InitialContext();
		context.rebind(BUS, failing);
		try {
			DataStoreUtilities.getDataStoreProfile();
			fail();
		}
		catch (DataStoreNamingException expected) {
			// A bus that throws is reported as a DataStoreNamingException under key CEIES0053.
			assertTrue(expected.getMessage().startsWith("CEIES0053"));
		}
		// With nothing bound, the lookup itself fails; the test only checks that the message
		// contains CEIES0010, the key EventBusFactory throws for a failed JNDI lookup.
		context.unbind(BUS);
		try {
			DataStoreUtilities.getDataStoreProfile();
			fail();
		}
		catch (DataStoreNamingException expected) {
			assertTrue(expected.getMessage().contains("CEIES0010"));
		}
	}

	@Test
	public void checkDatabaseAcceptsTheInstalledDatabase() throws Exception {
		try (Connection connection = installed.getConnection()) {
			DataStoreUtilities.checkDatabase(connection, "CEI", "jdbc/events");
		}
	}

	@Test
	public void checkDatabaseReportsMissingTablesAndAnEmptyMap() throws Exception {
		// bare runs no script, so it has no tables; emptyMap has every installed table, but its
		// map table's rows are deleted.
		DataSource bare = EventDatabase.create("bare", null);
		DataSource emptyMap = EventDatabase.create("emptymap", EventDatabase.INSTALLED, "DELETE FROM CEI.cei_t_cbe_map");
		// Each case has its own key: missing tables give 58 with a schema and 59 without, and an
		// empty map gives 60 and 61.
		assertCheckFails(bare, "CEI", "CEIDS0058");
		assertCheckFails(bare, null, "CEIDS0059");
		assertCheckFails(emptyMap, "CEI", "CEIDS0060");
		assertCheckFails(emptyMap, null, "CEIDS0061");
	}

	/**
	 * The try also covers fail(), but the AssertionError it throws is not a DataStoreException, so
	 * a check that wrongly passes is not swallowed; the message is given to assertTrue so a wrong
	 * key shows the actual text.
	 */
	private static void assertCheckFails(DataSource dataSource, String schema, String messageKey) throws SQLException {
		try (Connection connection = dataSource.getConnection()) {
			DataStoreUtilities.checkDatabase(connection, schema, "jdbc/events");
			fail(messageKey);
		}
		catch (DataStoreException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith(messageKey));
		}
	}
}

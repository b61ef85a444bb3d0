/*
 * Tests how the factory picks a database-specific implementation from a connection's reported
 * product and driver names. It caches the result for the JNDI name until cleared, and it refuses
 * unknown products and wrong schema versions; reading integer properties from the properties table
 * is tested too. Two nested JDK proxies make one real Derby database report any product and driver
 * name. The @After method clears the static cache, so an instance cached by one test cannot reach
 * the next.
 */
package com.ibm.events.datastore.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.DataStoreSqlException;
import com.ibm.events.datastore.DatabaseSpecificsImplCreationException;
import com.ibm.events.datastore.IncompatibleSchemaVersionException;
import com.ibm.events.datastore.RdbmsNotSupportedException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseSpecificsFactoryTest {

	/**
	 * Every factory call in these tests passes this name, so repeated calls can share the cached
	 * instance.
	 */
	private static final String JNDI_NAME = "java:comp/env/jdbc/factory";

	/**
	 * A profile whose only method returns 0.
	 */
	private static final DataStoreProfile PROFILE = () -> 0;

	private static EmbeddedDataSource installed;

	/** A data source of DB2 on AS/400, whose resource adapter names the library that holds the tables. */
	public static class LibraryDataSource extends EmbeddedDataSource {
		/**
		 * Fixed to CEI, the schema that the installed script creates its tables in.
		 */
		public String getLibraries() {
			return "CEI";
		}
	}

	@BeforeClass
	public static void install() throws Exception {
		// The three extra rows serve the property-reading test: a non-number, a number above the
		// range 0 to 5, and a number padded with spaces.
		installed = EventDatabase.create("factory", EventDatabase.INSTALLED,
				"INSERT INTO CEI.cei_t_properties VALUES ('Word', 'six'), ('Big', '9'), ('Good', ' 1 ')");
		LibraryDataSource library = new LibraryDataSource();
		// Uses the same in-memory name as installed, so this source opens the database created
		// above rather than a new, empty one.
		library.setDatabaseName("memory:factory");
		new InitialContext().rebind(JNDI_NAME, library);
	}

	@After
	public void clearCache() {
		DatabaseSpecificsFactory.clearCache();
	}

	/** A connection to the installed database whose metadata reports another product and driver. */
	private static Connection reporting(Connection connection, String product, String driver) throws Exception {
		// The real metadata is fetched once and captured; every metadata method except the two
		// overridden names is forwarded to it.
		DatabaseMetaData metaData = connection.getMetaData();
		DatabaseMetaData reported = (DatabaseMetaData) Proxy.newProxyInstance(getLoader(), new Class[] { DatabaseMetaData.class },
				(proxy, method, args) -> method.getName().equals("getDatabaseProductName") ? product
						: method.getName().equals("getDriverName") ? driver : method.invoke(metaData, args));
		// Only getMetaData is intercepted, so queries made through this connection still run
		// against Derby.
		return (Connection) Proxy.newProxyInstance(getLoader(), new Class[] { Connection.class },
				(proxy, method, args) -> method.getName().equals("getMetaData") ? reported : method.invoke(connection, args));
	}

	private static ClassLoader getLoader() {
		return DatabaseSpecificsFactoryTest.class.getClassLoader();
	}

	@Test
	public void derbyGivesTheDerbyImplementationCachedUntilCleared() throws Exception {
		try (Connection connection = installed.getConnection()) {
			DatabaseSpecifics first = DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME, connection, PROFILE);
			assertEquals(DerbyDatabaseSpecificsImpl.class, first.getClass());
			// A second call with the same name must return the cached instance itself, not an
			// equal copy.
			assertSame(first, DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME, connection, PROFILE));
			DatabaseSpecificsFactory.clearCache();
			assertNotSame(first, DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME, connection, PROFILE));
		}
	}

	@Test
	public void eachProductGivesItsImplementation() throws Exception {
		// Each row gives the reported product name, the reported driver name and the expected
		// class under the impl package. The first and third rows share a product name, so the
		// driver name alone decides between those two classes.
		String[][] cases = {
			{ "DB2/LINUXX8664", "Derby", "Db2DatabaseSpecificsImpl" },
			{ "DB2 UDB for AS/400", "Derby", "Db2iSeriesDatabaseSpecificsImpl" },
			{ "DB2/LINUXX8664", "DB2 JDBC Universal Driver Architecture", "Db2UniveralDriverImpl" },
			{ "Oracle", "Oracle JDBC driver", "OracleDatabaseSpecificsImpl" },
			{ "Informix Dynamic Server", "Informix JDBC Driver", "InformixDatabaseSpecificsImpl" },
			{ "Microsoft SQL Server", "SQL Server JDBC Driver", "SqlServerDatabaseSpecificsImpl" },
			{ "Adaptive Server Enterprise", "jConnect", "sybase.SybaseDatabaseSpecificsImpl" },
		};
		try (Connection connection = installed.getConnection()) {
			for (String[] product : cases) {
				// Cleared for each row because the JNDI name never changes; otherwise every row
				// would get the first row's cached instance.
				DatabaseSpecificsFactory.clearCache();
				DatabaseSpecifics databaseSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME,
						reporting(connection, product[0], product[1]), PROFILE);
				// The product name is the assertion message, so a failure names its row.
				assertEquals(product[0], "com.ibm.events.datastore.impl." + product[2], databaseSpecifics.getClass().getName());
			}
		}
	}

	@Test
	public void anUnsupportedProductIsRefused() throws Exception {
		try (Connection connection = installed.getConnection()) {
			// An unknown product gives RdbmsNotSupportedException under key CEIDS0001.
			DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME, reporting(connection, "PostgreSQL", "pgjdbc"), PROFILE);
			fail();
		}
		catch (RdbmsNotSupportedException expected) {
			assertTrue(expected.getMessage().startsWith("CEIDS0001"));
		}
	}

	@Test
	public void aWrongSchemaVersionIsRefused() throws Exception {
		// Raising SchemaMinorVersion to 1 makes the stored version differ from the one the factory
		// accepts; the cause's message is expected to name 6.1.0.
		EmbeddedDataSource newer = EventDatabase.create("newer", EventDatabase.INSTALLED,
				"UPDATE CEI.cei_t_properties SET property_value = '1' WHERE property_name = 'SchemaMinorVersion'");
		try (Connection connection = newer.getConnection()) {
			DatabaseSpecificsFactory.getDatabaseSpecifics(JNDI_NAME, connection, PROFILE);
			fail();
		}
		catch (DatabaseSpecificsImplCreationException expected) {
			assertEquals(IncompatibleSchemaVersionException.class, expected.getCause().getClass());
			assertTrue(expected.getCause().getMessage().contains("6.1.0"));
		}
	}

	@Test
	public void anAbsentOrUnusablePropertyGivesTheDefault() throws Exception {
		try (Connection connection = installed.getConnection()) {
			DatabaseSpecifics cei = new DerbyDatabaseSpecificsImpl("CEI", connection.getMetaData(), PROFILE);
			// The arguments are connection, property name, default, minimum and maximum. ' 1 ' is
			// trimmed to 1, while an absent row, the word 'six' and 9, which is above 5, each fall
			// back to the default 7.
			assertEquals(1, cei.readIntegerPropertyFromDatabase(connection, "Good", 7, 0, 5));
			assertEquals(7, cei.readIntegerPropertyFromDatabase(connection, "Absent", 7, 0, 5));
			assertEquals(7, cei.readIntegerPropertyFromDatabase(connection, "Word", 7, 0, 5));
			assertEquals(7, cei.readIntegerPropertyFromDatabase(connection, "Big", 7, 0, 5));
			// With a null schema, the property is still found through the user's default schema
			// CEI; the installed major version, 6, lies within 5 to 6.
			DatabaseSpecifics defaultSchema = new InformixDatabaseSpecificsImpl(null, connection.getMetaData(), PROFILE);
			assertEquals(6, defaultSchema.readIntegerPropertyFromDatabase(connection, "SchemaMajorVersion", 0, 5, 6));
			try {
				// A missing table is an error (CEIDS0002), unlike a missing row, which gives the
				// default.
				new DerbyDatabaseSpecificsImpl("NOSUCH", connection.getMetaData(), PROFILE)
						.readIntegerPropertyFromDatabase(connection, "Good", 7, 0, 5);
				fail();
			}
			catch (DataStoreSqlException expected) {
				assertTrue(expected.getMessage().startsWith("CEIDS0002"));
			}
		}
	}
}

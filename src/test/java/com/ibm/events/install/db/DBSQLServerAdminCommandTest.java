/*
 * Tests the admin command that fills script templates into dbScriptDir. The tests use action 0
 * when configuring and 1 when removing, and cover parameter checks, the driver chosen from the
 * provider type and the default data directory. Each command is built from one base set of
 * parameters with changes applied by name, inside a fresh temporary folder.
 */
package com.ibm.events.install.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBSQLServerAdminCommandTest {

	/**
	 * A new folder for each test, so scripts written by one test cannot satisfy another test's
	 * check that a file exists or not.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A command with the parameters that configuring takes, changed by name-value pairs: a null value removes the
	 * parameter.
	 */
	private DBSQLServerAdminCommand command(int action, Object... changes) throws Exception {
		AbstractAdminCommand cmd = new AbstractAdminCommand();
		// The base parameters are enough for configuring; dbPath is given with forward slashes and
		// a trailing slash.
		Object[] parameters = { "dbScriptDir", folder.getRoot().getPath(), "jdbcClassPath", "/opt/mssql/jdbc",
			"dbHostName", "localhost", "dbPort", Integer.valueOf(1433), "dbUser", "ceiuser", "dbPassword", "secret",
			"dbPath", folder.getRoot().getPath() + "/data/" };
		for (Object[] pairs : new Object[][] { parameters, changes }) {
			// Changes come after the base pairs and so override them; a null value is stored, and
			// getParameter then returns null just as for a missing name.
			for (int i = 0; i < pairs.length; i += 2) {
				cmd.setParameter((String) pairs[i], pairs[i + 1]);
			}
		}
		return new DBSQLServerAdminCommand(cmd, new CommandProviderHelper(), action);
	}

	/**
	 * fail() inside the try throws an AssertionError, which the DBConfigException catch does not
	 * swallow.
	 */
	private static void assertRefused(String messageKey, DBSQLServerAdminCommand command) throws Exception {
		try {
			command.execute();
			fail(messageKey);
		}
		catch (DBConfigException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith(messageKey));
		}
	}

	private String script(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "UTF-8");
	}

	@Test
	public void configureGeneratesTheScripts() throws Exception {
		command(0).execute();

		String[] scripts = { "cr_db.mssql", "cr_tbl.mssql", "ins_metadata.mssql", "catalogSeed.mssql",
			"cr_tbl_catalog.mssql", "cr_stored_procedure.mssql", "cr_event_mssql.bat", "rm_event_mssql.bat" };
		for (String name : scripts) {
			// A leftover ${ would mean a template placeholder was not replaced.
			assertFalse(name, script(name).contains("${"));
		}
		// The expected text uses this system's separator and exactly one separator before each
		// file name, unlike the dbPath given.
		String data = folder.getRoot().getPath() + File.separator + "data" + File.separator;
		String createDatabase = script("cr_db.mssql");
		assertTrue(createDatabase.contains("FILENAME = '" + data + "EVENT_BASE.ndf', SIZE = 20MB"));
		assertTrue(createDatabase.contains("FILENAME = '" + data + "EVENT_LOG3.ldf', SIZE = 20MB, MAXSIZE = 30MB"));
		// The schema and its owner are both named after dbUser.
		assertTrue(createDatabase.contains("CREATE SCHEMA ceiuser AUTHORIZATION ceiuser"));
		assertTrue(script("cr_tbl.mssql").contains("CREATE TABLE ceiuser.cei_t_properties"));
	}

	@Test
	public void createAndRemoveNeedWindowsToRunTheScripts() throws Exception {
		// Skipped on Windows, where the scripts would really run.
		Assume.assumeFalse(OSInfo.isWindows());
		// Refused with CEIIN0719E, yet the batch file exists afterwards, so scripts are written
		// before the refusal; an empty saPassword does not count as missing.
		assertRefused("CEIIN0719E", command(0, "createDB", Boolean.TRUE, "saUser", "sa", "saPassword", "",
				"dbServerName", "sqlhost"));
		assertTrue(new File(folder.getRoot(), "cr_event_mssql.bat").exists());
		assertRefused("CEIIN0719E", command(1, "removeDB", Boolean.TRUE, "saUser", "sa", "saPassword", "",
				"dbServerName", "sqlhost"));
	}

	@Test
	public void configureRefusesWrongParameters() throws Exception {
		// A blank dbUser or an empty jdbcClassPath gives CEIIN0739E, a missing value CEIIN0702E,
		// and an unknown provider type or a port of 65536 CEIIN0701E; createDB without saUser
		// counts as missing.
		assertRefused("CEIIN0739E", command(0, "dbUser", " "));
		assertRefused("CEIIN0739E", command(0, "jdbcClassPath", ""));
		assertRefused("CEIIN0702E", command(0, "dbPassword", null));
		assertRefused("CEIIN0701E", command(0, "jdbcProviderType", "odbc"));
		assertRefused("CEIIN0701E", command(0, "dbPort", Integer.valueOf(65536)));
		assertRefused("CEIIN0702E", command(0, "dbPort", null));
		assertRefused("CEIIN0702E", command(0, "createDB", Boolean.TRUE, "dbServerName", "sqlhost"));
		// No refused case writes a script.
		assertFalse(new File(folder.getRoot(), "cr_db.mssql").exists());
	}

	@Test
	public void removeRefusesMissingParameters() throws Exception {
		// Removing needs dbUser, and dbServerName as well, even when sa credentials are given.
		assertRefused("CEIIN0702E", command(1, "removeDB", Boolean.TRUE, "saUser", "sa", "saPassword", "",
				"dbServerName", "sqlhost", "dbUser", null));
		assertRefused("CEIIN0702E", command(1, "removeDB", Boolean.TRUE, "saUser", "sa", "saPassword", ""));
	}

	@Test
	public void theProviderTypeChoosesTheDriver() throws Exception {
		DBSQLServerAdminCommand dataDirect = command(0, "jdbcProviderType", "datadirectjdbc");
		dataDirect.execute();
		String driver = "DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)";
		// The provider type sets the same driver name in both the parameters and the provider
		// command; spaces around the type are ignored.
		assertEquals(driver, dataDirect.getParameters().get("JDBC_PROVIDER"));
		assertEquals(driver, dataDirect.getDBJdbcProviderAdminCmd().getJdbcProviderTemplate());
		DBSQLServerAdminCommand padded = command(0, "jdbcProviderType", " datadirectjdbc ");
		padded.execute();
		assertEquals(driver, padded.getParameters().get("JDBC_PROVIDER"));
		assertEquals(driver, padded.getDBJdbcProviderAdminCmd().getJdbcProviderTemplate());
		DBSQLServerAdminCommand microsoft = command(0);
		microsoft.execute();
		// Without a provider type, the other driver's template is chosen.
		assertEquals("Microsoft SQL Server JDBC Driver (XA)", microsoft.getDBJdbcProviderAdminCmd().getJdbcProviderTemplate());
	}

	@Test
	public void theDataDirectoryDefaultsFromTheInstancePrefix() throws Exception {
		// With no dbPath, the data directory comes from the instance prefix, and EVENT_BASE_PATH
		// is placed inside it.
		DBSQLServerAdminCommand command = command(0, "dbPath", null, "ceiInstancePrefix", "ceiinst2");
		command.execute();
		String data = File.separator + "ceiinst2" + File.separator + "sqlserver_data";
		assertTrue(((String) command.getParameters().get("DB_SYSTEM_DIR")).endsWith(data));
		assertTrue(((String) command.getParameters().get("EVENT_BASE_PATH")).endsWith(data + File.separator + "EVENT_BASE"));
	}
}

/*
 * Sets up an embedded Derby database and a JNDI context the way a host server would, then runs the
 * event server's data store code against them and prints what it finds. The host part creates the
 * database, runs a SQL file into it and binds the data source and a stub event bus. The server
 * part looks these up, opens a connection, picks the database specifics and describes one table.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.bus.EventBusLocal;
import com.ibm.events.configuration.spi.DataStoreProfile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.tools.ij;

/**
 * Runs the data store's jobs on an embedded Derby database, as the event server
 * does inside the application server.
 *
 * Arguments: database-name sql-file table-name cbeElementPath=column...
 * (every column of the table needs at least one pair).
 */
public class DataStoreExample {

	public static void main(String[] args) {
		try {
			// The host's part: the installed database, the data source and the event bus in JNDI.
			EmbeddedDataSource installed = new EmbeddedDataSource();
			installed.setDatabaseName(args[0]);
			// Derby creates the database on the first connection if it does not exist yet.
			installed.setCreateDatabase("create");
			try (Connection connection = installed.getConnection()) {
				runScript(connection, args[1]);
			}
			// The profile's only method, getMaxConnectionRetries, answers 3, and the bus stub
			// hands out that profile.
			DataStoreProfile profile = () -> 3;
			EventBusLocal eventBus = () -> profile;
			InitialContext context = new InitialContext();
			// Bound under the same name that is later passed to getDataSource and
			// getDatabaseSpecifics.
			context.rebind("java:comp/env/EventDataSourceReference", installed);
			context.rebind("java:comp/env/ejb/com/ibm/events/bus/EventBus", eventBus);

			// The event server's part.
			DataStoreProfile dataStoreProfile = DataStoreUtilities.getDataStoreProfile();
			DataSource dataSource = DataStoreUtilities.getDataSource("java:comp/env/EventDataSourceReference");
			try (Connection connection = DataStoreUtilities.getConnection(dataSource, dataStoreProfile)) {
				DatabaseSpecifics databaseSpecifics = DatabaseSpecificsFactory.getDatabaseSpecifics(
						"java:comp/env/EventDataSourceReference", connection, dataStoreProfile);
				System.out.println("Database specifics: " + databaseSpecifics.getClass().getName());

				// Maps each column to the element paths stored in it, e.g. a=x and b=x give x ->
				// [a, b]; the split limit of 2 means only the first '=' divides, and an argument
				// with no '=' throws.
				Map<String, List<String>> columnCbeMap = new HashMap<>();
				for (int i = 3; i < args.length; i++) {
					String[] pair = args[i].split("=", 2);
					columnCbeMap.computeIfAbsent(pair[1], column -> new ArrayList<>()).add(pair[0]);
				}
				TableImpl table = new TableImpl("CEI", args[2], null, connection.getMetaData(), columnCbeMap);
				System.out.println("Table: " + table.getFullyQualifiedTableName());
				System.out.println("Columns: " + table.getTableColumnListString());
				System.out.println("Parameters: " + table.getParameterList());
				List<String> keyNames = new ArrayList<>();
				for (Object keyColumn : table.getPrimaryKeyColumns()) {
					keyNames.add(((TableColumn) keyColumn).getColumnName());
				}
				System.out.println("Primary key: " + keyNames);
				for (int i = 3; i < args.length; i++) {
					String path = args[i].split("=", 2)[0];
					System.out.println(path + " -> " + table.getTableColumn(path).getColumnName());
				}
			}
		}
		catch (Exception e) {
			// Any failure, a malformed argument included, prints only its message and exits with
			// status 1.
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Run the statements of a SQL file.
	 */
	static void runScript(Connection connection, String sqlFile) throws Exception {
		try (InputStream sql = new FileInputStream(sqlFile)) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// ij.runScript returns the number of failed statements, and the captured output
			// becomes the exception's message.
			if (ij.runScript(connection, sql, "UTF-8", output, "UTF-8") != 0) {
				throw new IllegalStateException(sqlFile + " failed:\n" + output);
			}
		}
	}
}

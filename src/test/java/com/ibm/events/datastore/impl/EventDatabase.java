package com.ibm.events.datastore.impl;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * In-memory Derby databases for the tests, connected as the user CEI, whose default schema is CEI.
 */
public final class EventDatabase {

	/** The example's installed event database. */
	public static final String INSTALLED = "example/event.sql";

	private EventDatabase() {
	}

	/**
	 * @param name       - the database's name, new for each database.
	 * @param sqlFile    - a script to run first, or null.
	 * @param statements - statements to run after it.
	 */
	public static EmbeddedDataSource create(String name, String sqlFile, String... statements) throws Exception {
		EmbeddedDataSource dataSource = new EmbeddedDataSource();
		// Each name must be new: an in-memory database lives on after its connection closes, so a
		// reused name reaches the database already created under it.
		dataSource.setDatabaseName("memory:" + name);
		// Derby takes the user's name as the default schema, so unqualified names resolve in CEI.
		dataSource.setUser("CEI");
		dataSource.setCreateDatabase("create");
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			if (sqlFile != null) {
				// The script runs first so the statements can change the installed data.
				DataStoreExample.runScript(connection, sqlFile);
			}
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
		return dataSource;
	}
}

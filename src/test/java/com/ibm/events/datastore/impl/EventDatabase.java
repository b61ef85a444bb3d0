package com.ibm.events.datastore.impl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.tools.ij;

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
		dataSource.setDatabaseName("memory:" + name);
		dataSource.setUser("CEI");
		dataSource.setCreateDatabase("create");
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
			if (sqlFile != null) {
				try (InputStream sql = new FileInputStream(sqlFile)) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					if (ij.runScript(connection, sql, "UTF-8", output, "UTF-8") != 0) {
						throw new IllegalStateException(output.toString());
					}
				}
			}
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
		return dataSource;
	}
}

package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.DataStoreException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The work shared by the DatabaseSpecifics implementations of all database
 * products.
 */
public abstract class DatabaseSpecificsImpl implements DatabaseSpecifics {

	private final String schema;

	/**
	 * Null until setDataSourceJndiName is called; error messages then show null for the data
	 * source.
	 */
	private String dataSourceJndiName = null;

	/**
	 * @param schema           - the schema that holds the tables, or null for the connection's default.
	 * @param metaData         - the metadata of the database.
	 * @param dataStoreProfile - the data store's configuration.
	 */
	protected DatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		this.schema = schema;
	}

	public void setDataSourceJndiName(String dataSourceJndiName) {
		this.dataSourceJndiName = dataSourceJndiName;
	}

	public int readIntegerPropertyFromDatabase(Connection connection, String name, int defaultValue, int minValue, int maxValue)
			throws DataStoreException {
		int result = defaultValue;
		// With a null schema the name is unqualified and the connection's default schema applies;
		// schema "CEI" gives "CEI.cei_t_properties".
		String tableName = (schema == null) ? "cei_t_properties" : schema + ".cei_t_properties";
		try {
			PreparedStatement stmt = connection.prepareStatement(
					"SELECT property_value FROM " + tableName + " WHERE property_name = ?");
			try {
				stmt.setString(1, name);
				ResultSet rs = stmt.executeQuery();
				// Only the first row counts, and a SQL NULL value counts as absent.
				String value = rs.next() ? rs.getString(1) : null;
				if (value != null) {
					// Trimmed so that " 42 " parses.
					int intValue = Integer.parseInt(value.trim());
					// Both bounds are inclusive: with 1 to 10, 10 is taken and 0 keeps the
					// default.
					if (intValue >= minValue && intValue <= maxValue) {
						result = intValue;
					}
				}
			}
			catch (NumberFormatException notAnInteger) {
				// The default is kept.
			}
			finally {
				// Closed in finally, so the statement is closed even when the value is not an
				// integer; its ResultSet closes with it.
				stmt.close();
			}
		}
		catch (SQLException sqlException) {
			// The handler always throws, so the result is returned only when the read succeeded.
			Utilities.defaultSqlExceptionHandler(dataSourceJndiName, sqlException,
					"readIntegerPropertyFromDatabase(Connection, String, int, int, int)");
		}
		return result;
	}
}

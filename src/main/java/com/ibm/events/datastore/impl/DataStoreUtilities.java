package com.ibm.events.datastore.impl;

import com.ibm.events.EventsException;
import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.BadConnectionException;
import com.ibm.events.datastore.ConnectionTimeoutException;
import com.ibm.events.datastore.DataStoreException;
import com.ibm.events.datastore.DataStoreNamingException;
import com.ibm.events.datastore.DataStoreSqlException;
import com.ibm.events.server.EventBusFactory;
import com.ibm.websphere.ce.cm.ConnectionWaitTimeoutException;
import com.ibm.websphere.ce.cm.StaleConnectionException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * This class contains utility methods used elsewhere in the data store
 * implementation.
 */
public abstract class DataStoreUtilities {

	// Class-related constants. ----------------------------------------------
	private static final String COPYRIGHT =
		"\nExample Confidential OCO Source Material"
	+ "\n5724-I63, 5724-H88, 5655-N02, 5733-W70 (C) COPYRIGHT Example Vendor Ltd. 2003, 2004, 2005"
	+ "\nThe source code for this program is not published or otherwise divested"
	+ "\nof its trade secrets, irrespective of what has been deposited with the"
	+ "\nU.S. Copyright Office"
	;
	private final static String CLASS_NAME = DataStoreUtilities.class.getName();

	// Tracing and messaging objects.
	private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);
	private static final Logger msgLogger = Logger.getLogger(CLASS_NAME,
			"com.ibm.events.messages.CeiDataStoreMessages");

	/**
	 * Retrieve/read the value of an integer environment variable from the
	 * component's JNDI environment (java:comp/env).
	 *
	 * @param variableName   - name of the variable to retrieve
	 * @param defaultValue   - value returned if the variable cannot be read/found
	 * @return The int that corresponds to the environment variable.
	 */
	public static int readIntegerEnvironmentVariable(String variableName, int defaultValue) {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "readIntegerEnvironmentVariable(String, int)", new Object[] {variableName, new Integer(defaultValue)});
		}

		// Preset so every path that does not throw returns defaultValue.
		int result = defaultValue;

		// Build the JNDI name.
		String jndiName = "java:comp/env/" + variableName;

		try {
			Context ctx = new InitialContext();
			// The entry must be bound as an Integer. A value of another type throws
			// ClassCastException, which the NamingException catch does not handle.
			result = ((Integer) ctx.lookup(jndiName)).intValue();
		}
		catch (NamingException namingException) {
			if (trcLogger.isLoggable(Level.FINE)) {
				trcLogger.logp(Level.FINE, CLASS_NAME, "readIntegerEnvironmentVariable(String, int)", "NamingException when looking up environment variable named " + jndiName, namingException);
			}
			msgLogger.throwing(CLASS_NAME, "readIntegerEnvironmentVariable(String, int)", namingException);
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "readIntegerEnvironmentVariable(String, int)",
					new Integer(result));
		}

		return result;
	}

	/**
	 * Get a database connection from the underlying container.
	 *
	 * @return The database connection retrieved from the data source.
	 * @throws DataStoreSqlException If there is a problem getting the connection.
	 */
	public static Connection getConnection(DataSource dataSource, DataStoreProfile dataStoreProfile)
	throws DataStoreSqlException, BadConnectionException, ConnectionTimeoutException, DataStoreNamingException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "getConnection()");
		}

		// Get the number of times that we should retry the connection.
		Connection connection = null;
		int maxRetries = dataStoreProfile.getMaxConnectionRetries();

		// in the odd error case, we have a broken connection back, try up to x times to get one that isn't broken
		for (int attempt = 0; connection==null && attempt <= maxRetries; attempt++) {
			try {
				connection = dataSource.getConnection();

				// Get the transaction isolation level for tracing.
				if (trcLogger.isLoggable(Level.FINEST)) {
					String isolationLevel = null;
					// The isolation level is queried only when FINEST tracing is on, so normal
					// runs make no extra driver call.
					switch (connection.getTransactionIsolation()) {
						case Connection.TRANSACTION_NONE:
							isolationLevel = "NONE";
							break;
						case Connection.TRANSACTION_READ_COMMITTED:
							isolationLevel = "READ COMMITTED";
							break;
						case Connection.TRANSACTION_READ_UNCOMMITTED:
							isolationLevel = "READ UNCOMMITTED";
							break;
						case Connection.TRANSACTION_REPEATABLE_READ:
							isolationLevel = "REPEATABLE READ";
							break;
						case Connection.TRANSACTION_SERIALIZABLE:
							isolationLevel = "SERIALIZABLE";
							break;
						// Unknown driver values leave isolationLevel null, so the trace line below
						// prints "null".
						default:
							if (trcLogger.isLoggable(Level.FINEST)) {
								trcLogger.logp(Level.FINEST, CLASS_NAME, "getConnection()", "Unknown transaction isolation value: " + connection.getTransactionIsolation());
							}
					}
					trcLogger.logp(Level.FINEST, CLASS_NAME, "getConnection()", "Transaction isolation level: " + isolationLevel);
				}
			}
			catch (StaleConnectionException staleConnectionException) {
				// A connection whose isolation-level query failed is closed before it is dropped.
				closeFailedConnection(connection);
				// A stale connection is only reported on the last attempt. Earlier attempts
				// discard it and try again.
				if (attempt == maxRetries) {
					// time to give up and report the error
					Object[] parms = {"java:comp/env/EventDataSourceReference"};
					if (trcLogger.isLoggable(Level.FINE)) {
						trcLogger.throwing(CLASS_NAME, "getConnection()", staleConnectionException);
					}
					msgLogger.logp(Level.SEVERE, CLASS_NAME, "getConnection()", "CEIDS0008", parms);
					throw new BadConnectionException("CEIDS0008", "com.ibm.events.messages.CeiDataStoreMessages", parms, staleConnectionException);
				}
				// sometimes the error refuses to go away, we have to throw the bad connection away
				connection = null;
			}
			catch (ConnectionWaitTimeoutException timeoutException) {
				// A wait timeout is only reported on the last attempt. Before that, the loop tries
				// again, because connection is still null.
				if (attempt == maxRetries) {
					// time to give up and report the error
					Object[] parms = {new Integer(maxRetries),"java:comp/env/EventDataSourceReference"};
					if (trcLogger.isLoggable(Level.FINE)) {
						trcLogger.throwing(CLASS_NAME, "getConnection()", timeoutException);
					}
					msgLogger.logp(Level.SEVERE, CLASS_NAME, "getConnection()", "CEIDS0009", parms);
					throw new ConnectionTimeoutException("CEIDS0009", "com.ibm.events.messages.CeiDataStoreMessages", parms, timeoutException);
				}
				// sometimes the error refuses to go away, will likely try up to maxretries times before giving up
			}
			catch (SQLException sqlException) {
				closeFailedConnection(connection);
				// Handle and rethrow as internal event service exception.
				Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference", sqlException, "getConnection()");
			}
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "getConnection()", connection);
		}
		// Can be null if maxRetries is negative, or if the handler returns without throwing.
		return connection;
	}

	/**
	 * Close a connection that getConnection() drops after a call on it failed; null is ignored.
	 */
	private static void closeFailedConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			}
			catch (SQLException closeException) {
				// The connection failed already; the first error is the one that counts.
			}
		}
	}

	/**
	 * Check/retrieve the DataStoreProfile using a reference to the EventBus EJB on the local host.
	 *
	 * @return data store profile from EventBus local EJB component
	 * @throws DataStoreException if there was a problem retrieving the profile
	 */
	public static DataStoreProfile getDataStoreProfile() throws DataStoreException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "getDataStoreProfile()");
		}

		DataStoreProfile dataStoreProfile = null;

		try {
			// Get a reference to the event bus EJB and ask it for the data store profile currently in use.
			dataStoreProfile = EventBusFactory.getEventBusLocal("java:comp/env/ejb/com/ibm/events/bus/EventBus").getDataStoreProfile();
		}
		catch (EventsException ee) {
			if (trcLogger.isLoggable(Level.FINE)) {
				trcLogger.logp(Level.FINE, CLASS_NAME, "getDataStoreProfile()", "EventsException when retreiving data store profile from the event bus", ee);
			}
			Object[] parms = { DataStoreProfile.class.getName(), ee.getLocalizedMessage() };
			msgLogger.logp(Level.SEVERE, CLASS_NAME, "getDataStoreProfile()", "CEIES0053", parms); // EventBus.getDataStoreProfile
			throw new DataStoreNamingException("CEIES0053", "com.ibm.events.messages.CeiEventServerMessages", parms, ee);
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "getDataStoreProfile()", dataStoreProfile);
		}
		return dataStoreProfile;
	}

	/**
	 * Retreive a data source from JNDI.
	 *
	 * @return The data source with the specified name.
	 * @throws DataStoreNamingException If the data source cannot be obtained.
	 */
	public static DataSource getDataSource(String jndiName)
			throws DataStoreNamingException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "getDataSource(String)", jndiName);
		}

		// Get a data source from JNDI using the given name.
		DataSource ceiDataSource = null;
		try {
			InitialContext initCtx = new InitialContext();
			Object objref = initCtx.lookup(jndiName);
			// narrow is used so that the lookup result, local or remote, is cast as a DataSource.
			ceiDataSource = (DataSource) PortableRemoteObject.narrow(objref,
					DataSource.class);
		}
		catch (NamingException namingException) {
			Object[] parms = { jndiName };
			if (trcLogger.isLoggable(Level.FINE)) {
				trcLogger.throwing(CLASS_NAME, "getDataSource(String)", namingException);
			}
			msgLogger.logp(Level.SEVERE, CLASS_NAME, "getDataSource(String)", "CEIDS0011", parms);
			throw new DataStoreNamingException("CEIDS0011", "com.ibm.events.messages.CeiDataStoreMessages", parms, namingException);
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "getDataSource(String)", ceiDataSource);
		}
		return ceiDataSource;
	}

	/**
	 * Verify that a database table with a given name exists in the database.
	 *
	 * @param metaData     - the metadata associated with the database.
	 * @param schemaName     - the schema name associated with the table.
	 * @param tableName    - the name of the database table.
	 * @return flag indicating whether the table exists (true) or not.
	 * @throws DataStoreSqlException If table checking cannot be performed.
	 */
	protected static boolean tableExists(final DatabaseMetaData metaData,
			final String schemaName, final String tableName) throws DataStoreSqlException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "tableExists(DatabaseMetaData,String,String)", new Object[] { metaData, schemaName, tableName });
		}
		boolean result = false;
		ResultSet resultSet = null;

		try {
			// Names are upper-cased before the metadata lookup when the database stores unquoted
			// identifiers in upper case. Otherwise "cei_t_properties" would not match
			// "CEI_T_PROPERTIES".
			boolean mustUpper = metaData.storesUpperCaseIdentifiers();
			String schema = schemaName;
			String table = tableName;

			if (mustUpper) {
				// A null schema means "any schema" to getTables, so it is passed through
				// unchanged. tableName must not be null.
				if (schema != null) {
			 		// Locale.ENGLISH keeps the case mapping the same on every platform locale.
			 		// Under a Turkish default, "i" would otherwise become a dotted capital I.
			 		schema = schemaName.toUpperCase(Locale.ENGLISH);
			 	}
				table = tableName.toUpperCase(Locale.ENGLISH);
			}

			try {
				// The table name is used as a LIKE-style pattern, so "_" matches any single
				// character. Any matching row counts as existing.
				resultSet = metaData.getTables(null, schema, table, null);
				result = resultSet.next();
			}
			finally {
				if (resultSet != null) {
					resultSet.close();
					resultSet = null;
				}
			}
		}
		catch (SQLException sqlException) {
			// Handle and rethrow as internal event service exception.
			Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference", sqlException, "tableExists(DatabaseMetaData, String, String)");
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "tableExists(DatabaseMetaData, String, String)", Boolean.valueOf(result));
		}
		return result;
	}

	/**
	 * Retreive the row count associated with a given database table.
	 *
	 * @param metaData     - the metadata associated with the database.
	 * @param schemaName     - the schema name associated with the table.
	 * @param tableName    - the name of the database table.
	 * @return The row count for the database table with the specified name.
	 * @throws DataStoreSqlException If row count cannot be retreived.
	 */
	protected static int getTableRowCount(DatabaseMetaData metaData, String schemaName,
			String tableName) throws DataStoreSqlException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "getTableRowCount(DatabaseMetaData,String,String)", new Object[] { metaData, schemaName, tableName });
		}
		int result = 0;
		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			String schema = schemaName;
			String table = tableName;
			boolean mustUpper = metaData.storesUpperCaseIdentifiers();
			// The same case rule as in tableExists is applied, so the COUNT query names the table
			// the way it is stored.
			if (mustUpper) {
				if (schema != null) {
					schema = schema.toUpperCase(Locale.ENGLISH);
				}
				table = table.toUpperCase(Locale.ENGLISH);
			}
			// Table names cannot be bound as parameters, so the statement text is built directly
			String sql =
				" SELECT  COUNT (*) FROM ";
			if (schema != null) {
				// With a schema, the query becomes " SELECT  COUNT (*) FROM CEI.CEI_T_CBE_MAP".
				// Without one, the connection's default schema is used.
				sql = sql + schema + ".";
			}
			sql = sql + table;

			if (trcLogger.isLoggable(Level.FINEST)) {
				trcLogger.logp(Level.FINEST, CLASS_NAME, "getTableRowCount(DatabaseMetaData,String,String))", "SQL: " + sql);
			}

			// The statement runs on the connection that owns metaData. This method closes only the
			// statement and result set, never the connection.
			stmt = metaData.getConnection().prepareStatement(sql);
			try {
				rs = stmt.executeQuery();
				// An empty result leaves the count at 0.
				if (rs.next()) {
					result = rs.getInt(1);
				}
			}
			finally {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			}
		}
		catch (SQLException sqlException) {
			// Handle and rethrow as internal event service exception.
			Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference", sqlException, "getTableRowCount(DatabaseMetaData, String, String)");
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "getTableRowCount(DatabaseMetaData, String, String)", new Integer(result));
		}
		return result;
	}

	/**
	 * Verify that the required data base tables exist, and that
	 * the metadata table is not empty.
	 *
	 * @param connection         - the connection to the database.
	 * @param schema             - the schema name associated with the tables.
	 * @param dataSourceJndiName - the JNDI name of the data source, used in messages.
	 * @throws DataStoreException If a table is missing or the metadata table is empty.
	 */
	protected static void checkDatabase(Connection connection, String schema, String dataSourceJndiName) throws DataStoreException {
		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.entering(CLASS_NAME, "checkDatabase(Connection,String,String)", new Object[] { connection, schema, dataSourceJndiName });
		}

		DatabaseMetaData metaData = null;

		try {
			// If getting the metadata fails, the handler is expected to throw. Otherwise metaData
			// stays null and tableExists fails below.
			metaData = connection.getMetaData();
		}
		catch (SQLException sqlException) {
			// Handle and rethrow as internal event service exception.
			Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference", sqlException, "checkDatabase(Connection, String, String)");
		}

		// Make sure both required tables still exist.
		String metaDataTableName = "cei_t_cbe_map";
		String propertyTableName = "cei_t_properties";

		// The tables are checked in this order, so a missing properties table is reported before a
		// missing map table. The first missing table ends the check.
		String[] tableNames = { propertyTableName, metaDataTableName };

		for (int ii=0; ii < tableNames.length; ii++) {
			if (!tableExists(metaData, schema, tableNames[ii])) {
				// Different messages are used depending on whether a schema was given: CEIDS0058
				// with a schema, CEIDS0059 without.
				if (schema != null) {
					Object[] parms = { tableNames[ii], schema, dataSourceJndiName };
					msgLogger.logp(Level.SEVERE, CLASS_NAME, "checkDatabase(Connection,String,String)", "CEIDS0058", parms);
					throw new DataStoreException("CEIDS0058", "com.ibm.events.messages.CeiDataStoreMessages", parms);
				}
				else {
					Object[] parms = { tableNames[ii], dataSourceJndiName };
					msgLogger.logp(Level.SEVERE, CLASS_NAME, "checkDatabase(Connection,String,String)", "CEIDS0059", parms);
					throw new DataStoreException("CEIDS0059", "com.ibm.events.messages.CeiDataStoreMessages", parms);
				}
			}
		}

		// Make sure the metadata table is not empty.
		int rowCount = getTableRowCount(metaData, schema, metaDataTableName);

		// An existing but empty map table counts as an unusable database: CEIDS0060 with a schema,
		// CEIDS0061 without.
		if (rowCount == 0) {
			if (schema != null) {
				Object[] parms = { schema, metaDataTableName, dataSourceJndiName };
				msgLogger.logp(Level.SEVERE, CLASS_NAME, "checkDatabase(Connection,String,String)", "CEIDS0060", parms);
				throw new DataStoreException("CEIDS0060", "com.ibm.events.messages.CeiDataStoreMessages", parms);
			}
			else {
				Object[] parms = { metaDataTableName, dataSourceJndiName };
				msgLogger.logp(Level.SEVERE, CLASS_NAME, "checkDatabase(Connection,String,String)", "CEIDS0061", parms);
				throw new DataStoreException("CEIDS0061", "com.ibm.events.messages.CeiDataStoreMessages", parms);
			}
		}

		if (trcLogger.isLoggable(Level.FINER)) {
			trcLogger.exiting(CLASS_NAME, "checkDatabase(Connection, String, String)");
		}
	}

}

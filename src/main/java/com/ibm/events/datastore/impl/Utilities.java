package com.ibm.events.datastore.impl;

import com.ibm.events.datastore.DataStoreSqlException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared handling of errors in the data store implementation.
 */
public abstract class Utilities {

	private final static String CLASS_NAME = Utilities.class.getName();

	/**
	 * With a resource bundle attached, "CEIDS0002" below is a message key resolved in that bundle.
	 */
	private static final Logger msgLogger = Logger.getLogger(CLASS_NAME,
			"com.ibm.events.messages.CeiDataStoreMessages");

	/**
	 * Log an SQLException and rethrow it as the data store's own exception.
	 *
	 * @param dataSourceJndiName - the JNDI name of the data source the error came from.
	 * @param sqlException       - the error.
	 * @param methodName         - the method in which it happened.
	 * @throws DataStoreSqlException always, with the SQLException as its cause.
	 */
	public static void defaultSqlExceptionHandler(String dataSourceJndiName, SQLException sqlException, String methodName)
			throws DataStoreSqlException {
		// The order is fixed: method, JNDI name, message, SQLState, vendor code. The message fills
		// {0} to {4} in this order.
		Object[] parms = { methodName, dataSourceJndiName, sqlException.getMessage(), sqlException.getSQLState(),
				new Integer(sqlException.getErrorCode()) };
		// The same parms array goes to the log and the exception, so both read alike.
		msgLogger.logp(Level.SEVERE, CLASS_NAME, methodName, "CEIDS0002", parms);
		// Always thrown, so code after a call to this method runs only when no SQLException
		// occurred.
		throw new DataStoreSqlException("CEIDS0002", "com.ibm.events.messages.CeiDataStoreMessages", parms, sqlException);
	}
}

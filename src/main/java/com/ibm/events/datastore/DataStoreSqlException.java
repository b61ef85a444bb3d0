package com.ibm.events.datastore;

/**
 * A database call of the data store failed.
 */
public class DataStoreSqlException extends DataStoreException {

	/**
	 * The cause is the SQLException, as Utilities sets it.
	 */
	public DataStoreSqlException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

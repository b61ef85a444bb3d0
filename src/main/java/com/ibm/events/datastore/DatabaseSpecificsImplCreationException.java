package com.ibm.events.datastore;

/**
 * The implementation for the database could not be created.
 */
public class DatabaseSpecificsImplCreationException extends DataStoreException {

	/**
	 * The cause is handed on and can be read with getCause().
	 */
	public DatabaseSpecificsImplCreationException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

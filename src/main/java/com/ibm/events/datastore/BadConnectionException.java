package com.ibm.events.datastore;

/**
 * The data source kept handing out stale connections.
 */
public class BadConnectionException extends DataStoreException {

	/**
	 * The cause is handed on and can be read with getCause().
	 */
	public BadConnectionException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

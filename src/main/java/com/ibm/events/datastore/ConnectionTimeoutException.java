package com.ibm.events.datastore;

/**
 * The data source had no free connection in time.
 */
public class ConnectionTimeoutException extends DataStoreException {

	/**
	 * The cause is handed on and can be read with getCause().
	 */
	public ConnectionTimeoutException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

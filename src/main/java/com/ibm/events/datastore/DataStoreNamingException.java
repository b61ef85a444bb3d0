package com.ibm.events.datastore;

/**
 * Something the data store needs could not be looked up in JNDI.
 */
public class DataStoreNamingException extends DataStoreException {

	/**
	 * The cause is handed on and can be read with getCause().
	 */
	public DataStoreNamingException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

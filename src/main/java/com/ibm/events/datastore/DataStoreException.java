/*
 * Groups the data store's failures under one EventsException subtype; both constructors pass the
 * message key, bundle and parameters up, the second also keeping the cause.
 */
package com.ibm.events.datastore;

import com.ibm.events.EventsException;

/**
 * A failure of the data store.
 */
public class DataStoreException extends EventsException {

	public DataStoreException(String messageKey, String bundleName, Object[] parameters) {
		super(messageKey, bundleName, parameters);
	}

	public DataStoreException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		super(messageKey, bundleName, parameters, cause);
	}
}

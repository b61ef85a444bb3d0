package com.ibm.events.datastore;

/**
 * The database schema has a version the data store does not work with.
 */
public class IncompatibleSchemaVersionException extends DataStoreException {

	/**
	 * Takes no cause, so the exception carries only its formatted message.
	 */
	public IncompatibleSchemaVersionException(String messageKey, String bundleName, Object[] parameters) {
		super(messageKey, bundleName, parameters);
	}
}

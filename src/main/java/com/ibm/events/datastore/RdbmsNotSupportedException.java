package com.ibm.events.datastore;

/**
 * The database product is not supported.
 */
public class RdbmsNotSupportedException extends DataStoreException {

	/**
	 * Takes no cause, so the exception carries only its formatted message.
	 */
	public RdbmsNotSupportedException(String messageKey, String bundleName, Object[] parameters) {
		super(messageKey, bundleName, parameters);
	}
}

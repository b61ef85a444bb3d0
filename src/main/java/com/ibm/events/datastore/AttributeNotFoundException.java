package com.ibm.events.datastore;

/**
 * A table has no column for a CBE element.
 */
public class AttributeNotFoundException extends DataStoreException {

	/**
	 * Takes no cause, so the exception carries only its formatted message.
	 */
	public AttributeNotFoundException(String messageKey, String bundleName, Object[] parameters) {
		super(messageKey, bundleName, parameters);
	}
}

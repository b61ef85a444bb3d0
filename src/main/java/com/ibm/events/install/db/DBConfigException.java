package com.ibm.events.install.db;

import com.ibm.events.EventsException;

/**
 * A database configuration command cannot go on: a parameter is wrong, or a
 * script cannot be made or run.
 */
public class DBConfigException extends EventsException {

	/**
	 * Takes no cause; the message is the key's text in the named bundle.
	 */
	public DBConfigException(String messageKey, String bundleName, Object[] parameters) {
		super(messageKey, bundleName, parameters);
	}
}

package com.ibm.events;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The base of the event server's exceptions. Its message is the text of a
 * message key in a resource bundle, formatted with the message parameters.
 */
public class EventsException extends Exception {

	/**
	 * @param messageKey - the key of the message in the bundle.
	 * @param bundleName - the name of the resource bundle holding the message.
	 * @param parameters - the values for the message's {n} parameters.
	 */
	public EventsException(String messageKey, String bundleName, Object[] parameters) {
		// No cause; getCause() returns null.
		this(messageKey, bundleName, parameters, null);
	}

	/**
	 * @param messageKey - the key of the message in the bundle.
	 * @param bundleName - the name of the resource bundle holding the message.
	 * @param parameters - the values for the message's {n} parameters.
	 * @param cause      - the exception that caused this one.
	 */
	public EventsException(String messageKey, String bundleName, Object[] parameters, Throwable cause) {
		// The message is formatted once, here. A missing bundle or key throws
		// MissingResourceException from the constructor itself.
		super(MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(messageKey), parameters), cause);
	}
}

package com.ibm.events.server;

import com.ibm.events.EventsException;
import com.ibm.events.bus.EventBusLocal;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Gives access to the event bus bound in JNDI.
 */
public abstract class EventBusFactory {

	/**
	 * Look the event bus up in JNDI.
	 *
	 * @param jndiName - the name the event bus is bound at.
	 * @return the event bus.
	 * @throws EventsException if the name cannot be looked up.
	 */
	public static EventBusLocal getEventBusLocal(String jndiName) throws EventsException {
		try {
			// A new context per call. An object of another type bound there throws
			// ClassCastException, not EventsException.
			return (EventBusLocal) new InitialContext().lookup(jndiName);
		}
		catch (NamingException namingException) {
			// The JNDI name is the message's only argument; the naming failure stays as the cause.
			throw new EventsException("CEIES0010", "com.ibm.events.messages.CeiEventServerMessages", new Object[] { jndiName }, namingException);
		}
	}
}

/*
 * Stand-in for the application server (the host), which is not part of this project:
 * the admin command framework's command, here a plain holder of the command's typed parameters.
 * Whoever plays the host sets them; the command reads them.
 */
package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;

import java.util.HashMap;
import java.util.Map;

public class AbstractAdminCommand {

	private final Map parameters = new HashMap();

	/**
	 * @return the parameter's value, or null when it was not given
	 */
	public Object getParameter(String name) throws InvalidParameterNameException {
		return parameters.get(name);
	}

	public void setParameter(String name, Object value) throws InvalidParameterNameException {
		// Takes any name; the host refuses undefined ones.
		parameters.put(name, value);
	}
}

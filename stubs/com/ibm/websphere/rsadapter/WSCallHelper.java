/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its helper for calling a vendor-specific method on a JDBC object the server wraps.
 */
package com.ibm.websphere.rsadapter;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public final class WSCallHelper {

	private WSCallHelper() {
	}

	/**
	 * Invokes the named public method on the object by reflection and returns its result.
	 *
	 * @param clazz      the type that declares the method, or null for the object's own class
	 * @param obj        the object to call
	 * @param methodName the method's name
	 * @param args       the arguments, or null for none
	 * @param argTypes   the parameter types, or null for none
	 * @throws SQLException if the method cannot be found or called, or fails
	 */
	public static Object jdbcCall(Class clazz, Object obj, String methodName, Object[] args, Class[] argTypes)
			throws SQLException {
		try {
			// Calls the given object itself; the host unwraps its JDBC wrapper first.
			return (clazz != null ? clazz : obj.getClass()).getMethod(methodName, argTypes).invoke(obj, args);
		}
		catch (InvocationTargetException e) {
			throw new SQLException(methodName + " failed", e.getCause());
		}
		catch (ReflectiveOperationException e) {
			throw new SQLException(methodName + " cannot be called", e);
		}
	}
}

package com.ibm.events.install.db;

/**
 * Checks of the parameters that the database configuration commands of
 * several database types share.
 */
public class DBCommonParametersVerifier {

	/**
	 * @param dbAdminCmd - the command whose parameters are checked.
	 */
	public DBCommonParametersVerifier(DBAbstractAdminCommand dbAdminCmd) {
	}

	/**
	 * @param portObj - the dbPort parameter.
	 * @throws DBConfigException if the port is missing, or not a whole number from 1 to 65535.
	 */
	public void verifyDBPort(Object portObj) throws DBConfigException {
		// A missing port gets the same CEIIN0702E as other missing parameters.
		if (portObj == null) {
			throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages",
					new Object[] { "dbPort" });
		}
		int port = 0;
		try {
			// String.valueOf takes an Integer or a String alike; trimming lets " 1433 " pass.
			port = Integer.parseInt(String.valueOf(portObj).trim());
		}
		catch (NumberFormatException notANumber) {
			// Stays 0, which is out of range.
		}
		// Inclusive range: 0 and 65536 are rejected. The message shows the value as it was given.
		if (port < 1 || port > 65535) {
			throw new DBConfigException("CEIIN0701E", "com.ibm.events.messages.CeiConfigDBMessages",
					new Object[] { "dbPort", portObj, "1-65535" });
		}
	}
}

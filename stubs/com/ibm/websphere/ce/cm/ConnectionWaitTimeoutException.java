/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its connection pool throws this from getConnection when no connection became free in time.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class ConnectionWaitTimeoutException extends SQLException {

	public ConnectionWaitTimeoutException(String reason) {
		super(reason);
	}
}

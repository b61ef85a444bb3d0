/*
 * Stand-in for the application server (the host), which is not part of this project:
 * its connection pool throws this from getConnection when the connection it hands out is stale.
 */
package com.ibm.websphere.ce.cm;

import java.sql.SQLException;

public class StaleConnectionException extends SQLException {

	public StaleConnectionException(String reason) {
		super(reason);
	}
}

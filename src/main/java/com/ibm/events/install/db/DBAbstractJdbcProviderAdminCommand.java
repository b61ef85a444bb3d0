package com.ibm.events.install.db;

/**
 * The command that creates the JDBC provider for the event database in the
 * application server. It holds the JDBC provider template to create it from.
 */
public abstract class DBAbstractJdbcProviderAdminCommand {

	/** the name of the JDBC provider template */
	protected String jdbcProviderTemplate = null;

	/**
	 * @return the name of the JDBC provider template
	 */
	public String getJdbcProviderTemplate() {
		// Null until a subclass sets it; the SQL Server command has a setter for it.
		return jdbcProviderTemplate;
	}
}

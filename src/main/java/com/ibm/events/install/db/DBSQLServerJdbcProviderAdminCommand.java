package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

/**
 * The JDBC provider command for SQL Server, whose template depends on the
 * JDBC driver chosen.
 */
public class DBSQLServerJdbcProviderAdminCommand extends DBAbstractJdbcProviderAdminCommand {

	/**
	 * @param helper     - the host's helper for admin tasks.
	 * @param dbAdminCmd - the database command this command belongs to.
	 */
	public DBSQLServerJdbcProviderAdminCommand(CommandProviderHelper helper, DBAbstractAdminCommand dbAdminCmd) {
	}

	/**
	 * @param jdbcProviderTemplate - the name of the JDBC provider template
	 */
	public void setJdbcProviderTemplate(String jdbcProviderTemplate) {
		// The base class only has a getter, so this setter lets the template be chosen after the
		// command is constructed.
		this.jdbcProviderTemplate = jdbcProviderTemplate;
	}
}

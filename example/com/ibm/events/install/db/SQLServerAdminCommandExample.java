package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;

import java.io.File;
import java.util.Arrays;

/**
 * Runs the SQL Server database command as the application server's admin
 * command framework does.
 *
 * Arguments: create|remove -name value...
 */
public class SQLServerAdminCommandExample {

	public static void main(String[] args) throws Exception {
		// The host's part: the command's parameters, typed as the framework types them.
		AbstractAdminCommand cmd = new AbstractAdminCommand();
		// Arguments after the action come as -name value pairs; a last name without a value is
		// ignored.
		for (int i = 1; i + 1 < args.length; i += 2) {
			String name = args[i].substring(1);
			String value = args[i + 1];
			// The command reads createDB and removeDB with Boolean.TRUE.equals, so the string
			// "true" would count as false; they must be Booleans.
			if (name.equals("dbPort")) {
				cmd.setParameter(name, Integer.valueOf(value));
			} else if (name.equals("createDB") || name.equals("removeDB")) {
				cmd.setParameter(name, Boolean.valueOf(value));
			} else {
				cmd.setParameter(name, value);
			}
		}
		// Any action other than "create" removes the database.
		int action = args[0].equals("create") ? 0 : 1;
		try {
			new DBSQLServerAdminCommand(cmd, new CommandProviderHelper(), action).execute();
		}
		catch (DBConfigException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
		String[] scripts = new File((String) cmd.getParameter("dbScriptDir")).list();
		Arrays.sort(scripts);
		System.out.println("Scripts in " + cmd.getParameter("dbScriptDir") + ": " + String.join(" ", scripts));
	}
}

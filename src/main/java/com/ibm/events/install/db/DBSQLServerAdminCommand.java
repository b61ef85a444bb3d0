/*
 * SQL Server variant of the database admin command: it reads and checks the command's parameters,
 * fills the shared parameter map used to expand SQL and batch templates, writes those scripts, and
 * runs the create or remove batch file. For the create action (value 0), getInputParameters
 * validates the connection inputs and sets dbSystemDir; setupDBParameters later reads that field
 * to build one file path per filegroup and log. The verify methods check the sa credentials and
 * the JDBC provider type, and record the type that setupDBParameters uses to pick the provider
 * template. dbAction assumes generate has already written the batch files into getDBScriptDir().
 */
package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class creates or removes or generates the create database scripts for
 * SQLSERVER
 * 
 */
public class DBSQLServerAdminCommand extends DBAbstractAdminCommand {
	private static final String COPYRIGHT = "\nExampleCorp Confidential OCO Source Material\n5724-I63, 5724-H88, " +
			"5655-N02, 5733-W70 " +
			"(C) COPYRIGHT ExampleCorp 2003, 2004, 2005" +
			"\nThe source code for this program is not published or otherwise divested" +
			"\nof its trade secrets, irrespective of what has been deposited " +
			"with the\nU.S. Copyright Office\n";
	
	// The class name static variable for logging 
	private static final String CLASS_NAME = DBSQLServerAdminCommand.class.
    getName();
	
	/** the logger to use */
	private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);
	
	/** the directory of the database */
	private String dbSystemDir = null;
	
	/**
	 * The default constructor. Just pass the arguments down to the superclass
	 * constructor.
	 * 
	 * @param cmd
	 * @param helper
	 * @param action
	 * @throws InvalidParameterNameException
	 * @throws DBConfigException
	 */
    public DBSQLServerAdminCommand(AbstractAdminCommand cmd,
    		CommandProviderHelper helper, int action)
    	throws InvalidParameterNameException, DBConfigException {
    	super(cmd, helper, action);
    }
    /**
     * @return the SQL Server database type
     */
    protected int getDBType() {
        return 7;
    }
    
    protected String getDBTypeName() { 
        return "SQLServer"; 
    }
    /**
     * @return DBSQLServer JdbcProvider Admin command
     */
    protected DBAbstractJdbcProviderAdminCommand createDBJdbcProviderAdminCmd() 
    throws DBConfigException {
        // Passes this command to the provider command, which lets it share this command's
        // settings; setupDBParameters later casts the result back to the SQL Server type to set
        // its template.
        return new DBSQLServerJdbcProviderAdminCommand(getCeiAdminTaskUtil(), this);
    }
    /**
     * @return HashMap of parameter for SQLServer database
     * @throws InvalidParameterNameException
     * @throws DBConfigException
     */
	protected HashMap getInputParameters() throws InvalidParameterNameException, DBConfigException {
		final String methodName = "getInputParameters";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName); 
        }
		
		// Starts from the parameters shared by all database types and adds the SQL Server keys to
		// that same map.
		HashMap parameters = getCommonInputParameters();
		
		// Action 0 is create. Each required input is checked the same way: blank after trimming
		// gives CEIIN0739E with the parameter name, and a missing value gives CEIIN0702E where the
		// code tests for null.
		if (getAdminCmdAction() == 0) {
			String jdbcClassPath = 
				(String)getAdminCmd().getParameter(
						"jdbcClassPath");
			if (jdbcClassPath.trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"jdbcClassPath"});
			}

			parameters.put(
					"JDBC_CLASSPATH", jdbcClassPath);
			
			Object dbHostNameObj =
				getAdminCmd().getParameter(
						"dbHostName");
			if (((String)dbHostNameObj).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbHostName"});
			}

			parameters.put(
					"DB_HOST_NAME", dbHostNameObj);
			
			Object portObj =
				getAdminCmd().getParameter(
						"dbPort");
			
			// The shared verifier checks the port, so the String.valueOf below only turns a
			// checked value into text, for example the number 1433 into "1433".
			new DBCommonParametersVerifier(
					this).verifyDBPort(
							portObj);
			
			// Set specified port number.
			parameters.put(
					"DB_INSTANCE_PORT", String.valueOf(portObj));
			
			Object instancePrefixObj = getAdminCmd().getParameter(
					"ceiInstancePrefix");
			// An absent prefix falls back to "ceiinst1", but a prefix given as blanks is rejected
			// rather than replaced.
			if (instancePrefixObj == null) {
				// If null, set default value, and continue.
				instancePrefixObj = "ceiinst1";
			} else {
				// If not null, must not be zero length.
				if (((String)instancePrefixObj).trim().length() == 0) {
					throw new DBConfigException(
							"CEIIN0739E",
							"com.ibm.events.messages.CeiConfigDBMessages",
							new Object[]{"ceiInstancePrefix"});
				}
			}
			parameters.put(
					"ceiInstancePrefix", instancePrefixObj);
			final String ceiInstancePrefix = (String)parameters.get(
					"ceiInstancePrefix");
			
				// dbPath, if given, must not be empty; otherwise a default is derived
				// from the instance prefix.
				Object dbPathObj =
					getAdminCmd().getParameter(
							"dbPath");
				if ((dbPathObj != null) && 
						(((String)dbPathObj).trim().length() == 0)) {
					throw new DBConfigException(
							"CEIIN0739E", 
							"com.ibm.events.messages.CeiConfigDBMessages", 
							new Object[]{"dbPath"});
				}
				// A given dbPath is trimmed and normalised by FileUtils.fixFilePath. Otherwise the
				// path is the fixed root plus the prefix plus "sqlserver_data": with no prefix on
				// Windows it ends in "\event\ceiinst1\sqlserver_data".
				dbSystemDir = (dbPathObj != null && ((String)dbPathObj).trim().
			        length() > 0) ? 
			        FileUtils.fixFilePath(((String)dbPathObj).trim()) :
				        "c:\\program files\\ExampleCorp\\event" + 
						File.separator + ceiInstancePrefix + File.separator + "sqlserver_data";
				
				// Set dbSystemDir as DB_SYSTEM_DIR.
				parameters.put("DB_SYSTEM_DIR", 
						dbSystemDir);				

			// Set dbUser and schema to the value provided.
			Object dbUserObj =
				getAdminCmd().getParameter(
						"dbUser");
			if (((String)dbUserObj).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbUser"});
			}

			// The same user value is stored as the schema, so the tables are created under the
			// login that owns them.
			parameters.put(
					"dbUser", dbUserObj);
			parameters.put(
					"schema", dbUserObj);
			// Set dbPassword
			Object dbPasswdObj = getAdminCmd().getParameter(
					"dbPassword");
			// Unlike the other inputs, a missing password and a blank password both raise
			// CEIIN0702E.
			if (dbPasswdObj == null || ((String)dbPasswdObj).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0702E",
						"com.ibm.events.messages.CeiConfigDBMessages",
						new Object[]{"dbPassword"});
			}
			parameters.put(
					"dbPassword", dbPasswdObj);
			
			// Microsoft or DataDirect
			
			if (getAdminCmd().getParameter(
					"jdbcProviderType") != null) {
				// Stored already trimmed, so the exact string comparisons in setupDBParameters and
				// verifyDBConfigParameters see the bare value.
				parameters.put(
						"jdbcProviderType", 
						((String)getAdminCmd().getParameter(
								"jdbcProviderType")).trim());
			}
			
		} else {
			
			// Remove
			
			parameters.put("dbUser",  
					getAdminCmd().getParameter("dbUser"));
		}
		
		// The create/remove-database parameters.
		
		if (isCreateDatabase() || isRemoveDatabase()) {
			
			Object serverNameObj =
				getAdminCmd().getParameter(
						"dbServerName");
			// The server name is needed only when a database is actually created or removed, not
			// when scripts are only generated.
			if (serverNameObj == null) {
				throw new DBConfigException(
						"CEIIN0702E",
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbServerName"});
			} else if (((String)serverNameObj).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbServerName"});
			}
			parameters.put(
					"dbServerName", serverNameObj);
		}
		// The sa credentials are copied for every action without checks here;
		// verifySaUserAndPassword checks them in the verify methods.
		parameters.put("saUser", 
				getAdminCmd().getParameter("saUser"));
		parameters.put("saPassword", 
				getAdminCmd().getParameter("saPassword"));
				
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.exiting(CLASS_NAME, methodName); 
        }
		return parameters;
	}

	/**
	 * This method defines sql parameters.
	 * @throws ConfigServiceException
	 * @throws DBConfigException
	 * @throws ConnectorException
	 * @throws IOException
	 */
	protected void setupDBParameters() 
	throws ConfigServiceException, DBConfigException, 
	ConnectorException, IOException {
		final String methodName = "setupDBParameters";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName); 
        }
		
		// The template keys below are needed only for create, since the remove scripts need no
		// sizes or file paths.
		if (getAdminCmdAction() == 0) {
			
			// The logical names are upper-cased with Locale.ENGLISH so that a default locale such
			// as Turkish cannot change letters like "i"; "event_system" always becomes
			// "EVENT_SYSTEM".
			getParameters().put(
					"EVENT_SYSTEM_NAME", 
					"event_system".toUpperCase(Locale.ENGLISH));
			
			getParameters().put(
					"EVENT_BASE_NAME", 
					"event_base".toUpperCase(Locale.ENGLISH));
			// Sizes are stored as strings because they are put straight into the script templates.
			getParameters().put(
					"EVENT_BASE_SIZE", 
					"20");
			
			getParameters().put(
					"EVENT_EXTENDED_NAME", 
					"event_extended".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"EVENT_EXTENDED_SIZE", 
					"50");
			
			getParameters().put(
					"EVENT_INDEXES_NAME", 
					"event_indexes".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"EVENT_INDEXES_SIZE", 
					"5");
			
			getParameters().put(
					"EVENT_TEXT_NAME", 
					"event_text".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"EVENT_TEXT_SIZE", 
					"20");
			
			getParameters().put(
					"EVENT_CATALOG_NAME", 
					"event_catalog".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"EVENT_CATALOG_SIZE", 
					"10");

			getParameters().put(
					"LOG1_NAME", 
					"event_log1".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"LOG2_NAME", 
					"event_log2".toUpperCase(Locale.ENGLISH));
			getParameters().put(
					"LOG3_NAME", 
					"event_log3".toUpperCase(Locale.ENGLISH));
			
			getParameters().put(
					"LOG_INITIAL_SIZE", 
					"20");
			getParameters().put(
					"LOG_MAXIMUM_SIZE", 
					"30");
			// This reads the trimmed value from getInputParameters. Only the second accepted value
			// selects the alternate driver text, and a missing or any other value falls back to
			// the default driver.
			if ((getParameters().get("jdbcProviderType") != null) && 
					((String)getParameters().get("jdbcProviderType")).equals("datadirectjdbc")) {
				
				getParameters().put(
						"JDBC_PROVIDER", 
						"DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)");
			} else { 
				getParameters().put(
						"JDBC_PROVIDER", 
						"Microsoft SQL Server JDBC Driver (XA)");
			}
			
				// Every path is dbSystemDir, the platform separator and the upper-cased name; with
				// dbSystemDir "D:\cei", this gives "D:\cei\EVENT_SYSTEM", and the log entries
				// below follow the same pattern, for example "D:\cei\EVENT_LOG1".
				String eventSystemPath =
					dbSystemDir + 
	            File.separator +
	            getParameters().get("EVENT_SYSTEM_NAME");
				getParameters().put("EVENT_SYSTEM_PATH", eventSystemPath);
				
				String eventBasePath =
					dbSystemDir + 
	            File.separator +
			getParameters().get("EVENT_BASE_NAME");
				getParameters().put("EVENT_BASE_PATH", eventBasePath);
				
				String eventExtendedPath =
					dbSystemDir + 
	                  File.separator +
	                  getParameters().get("EVENT_EXTENDED_NAME");
				getParameters().put("EVENT_EXTENDED_PATH", eventExtendedPath);
				
				String eventIndexesPath =
					dbSystemDir + 
	                  File.separator +
	                  getParameters().get("EVENT_INDEXES_NAME");
				getParameters().put("EVENT_INDEXES_PATH", eventIndexesPath);
				
				String eventTextPath =
					dbSystemDir + 
	               File.separator +
			getParameters().get("EVENT_TEXT_NAME");
				getParameters().put("EVENT_TEXT_PATH", eventTextPath);
				
				String eventCatalogPath =
					dbSystemDir+ 
	                 File.separator +
	                 getParameters().get("EVENT_CATALOG_NAME");
				getParameters().put("EVENT_CATALOG_PATH", eventCatalogPath);
	
				String log1Path =
					dbSystemDir + 
						File.separator +
						getParameters().get("LOG1_NAME");
				getParameters().put("LOG1_PATH", log1Path);
				
				String log2Path =
					dbSystemDir + 
						File.separator +
						getParameters().get("LOG2_NAME");
				getParameters().put("LOG2_PATH", log2Path);
				
				String log3Path =
					dbSystemDir + 
						File.separator +
						getParameters().get("LOG3_NAME");
				getParameters().put("LOG3_PATH", log3Path);		
	
			// Creates the output folder and any missing parents before generate writes into it;
			// the result of mkdirs is not checked.
			new File(getDBScriptDir()).mkdirs();
		} 
		
		// The provider template is chosen from the type recorded by verifyDBConfigParameters, not
		// from the map, and it is set for every action, not only for create.
		DBAbstractJdbcProviderAdminCommand jdbcAdmCmd = getDBJdbcProviderAdminCmd();
		if (getJdbcProviderType() != null && getJdbcProviderType().equals(
				"datadirectjdbc")) {
			((DBSQLServerJdbcProviderAdminCommand)jdbcAdmCmd).setJdbcProviderTemplate(
					"DataDirect ConnectJDBC type 4 driver for MS SQL Server (XA)");
		} else {	// either null or microsoftjdbc
			((DBSQLServerJdbcProviderAdminCommand)jdbcAdmCmd).setJdbcProviderTemplate(
					"Microsoft SQL Server JDBC Driver (XA)");
		}

		
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.logp(Level.FINER, CLASS_NAME, methodName, 
            		"The JDBC provider was set to: " + jdbcAdmCmd.getJdbcProviderTemplate());
        }
		if (trcLogger.isLoggable(Level.FINE)) { 
            trcLogger.logp(Level.FINE, CLASS_NAME, methodName, 
            		"JDBC Provider/datasource output dir for sqlServer is "+
            getDBScriptDir());
            trcLogger.exiting(CLASS_NAME, methodName); 
        }
	}
	
	/**
	 * Verifies the parameters to ensure that the SQLSERVER 
	 * specific parameters are set as expected before proceeding with the DB
	 * creation.
	 * 
	 * @throws DBConfigException
	 * @see	DBAbstractAdminCommand#setupDBParameters()
	 */
	protected void verifyDBConfigParameters() 
	throws DBConfigException {
		final String methodName = "verifyDBConfigParameters";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName); 
        }
		// The sa credentials are checked only when a database is actually created; script-only
		// generation skips the check.
		if (isCreateDatabase()) {
			verifySaUserAndPassword();
		}
		
		// If run without jdbcProviderType specified, default will be 
		// the Microsoft JDBC driver.
		Object jdbcProviderType = getParameters().get("jdbcProviderType");
		// With no type given, the driver version is set to the default and the provider type field
		// is left unchanged.
		if (jdbcProviderType == null) {
			setJdbcDriverVersion("microsoftjdbc");
		} else {
			if (((String)jdbcProviderType).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"jdbcProviderType"});
			}
			// The raw value is compared after trimming, and since it was trimmed when read, the
			// value stored is the same as the one compared.
			if (((String)jdbcProviderType).trim().equals(
					"microsoftjdbc") || 
					((String)jdbcProviderType).trim().equals(
							"datadirectjdbc")) {
				// The value was trimmed when it was read, so the later comparisons match it.
				setJdbcProviderType((String)jdbcProviderType);
			} else {
				StringBuffer validValuesString = new StringBuffer();
				String[] validValues = new String[]{
					"microsoftjdbc", 
					"datadirectjdbc"};
				
				// Joins the accepted values with single spaces, giving "microsoftjdbc
				// datadirectjdbc", for the CEIIN0701E message together with the rejected value.
				for (int i=0; i < validValues.length; i++) {
					if (i == 0) {
						validValuesString.append(validValues[i]);
					} else {
						validValuesString.append(" ");
						validValuesString.append(validValues[i]);
					}
				}
				throw new DBConfigException(
						"CEIIN0701E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"jdbcProviderType", 
								jdbcProviderType, validValuesString.toString()});
			}
		}

		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.exiting(CLASS_NAME, methodName); 
        }
	}
	
	/**
	 * Verifies the parameters to ensure that the SQLSERVER specific parameters
	 * are set as expected before proceeding with the DB removal.
	 * 
	 * @throws DBConfigException
	 * @see	DBAbstractAdminCommand#setupDBParameters()
	 */
	protected void verifyDBRemoveParameters() throws DBConfigException {
		final String methodName = "verifyDBRemoveParameters";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName); 
        }
		// Checks run only when the database is actually removed; for remove, getInputParameters
		// copied dbUser without checking it.
		if (isRemoveDatabase()) {
			verifySaUserAndPassword();

			Object obj = getParameters().get("dbUser");
			if (obj == null) {
				throw new DBConfigException(
						"CEIIN0702E", 
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbUser"});
			} else if (((String)obj).trim().length() == 0) {
				throw new DBConfigException(
						"CEIIN0739E",
						"com.ibm.events.messages.CeiConfigDBMessages", 
						new Object[]{"dbUser"});
			}
			// The checked value is written back under the same key, which leaves the map
			// unchanged.
			getParameters().put("dbUser", obj);

		}
		
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.exiting(CLASS_NAME, methodName); 
        }
	}
	
    /**
     * This method generates the DB creation and removal scripts for SQLSERVER
     * 
     * @throws ConfigServiceException
     * @throws DBConfigException
     * @throws ConnectorException
     * @throws IOException
     */
	protected void generate() 
	throws ConfigServiceException, DBConfigException, 
	ConnectorException, IOException {
		final String methodName = "generate";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName); 
        }
		if (trcLogger.isLoggable(Level.FINE)) { 
            trcLogger.logp(Level.FINE, CLASS_NAME, methodName,
            		"generating SQLSERVER dll scripts");
        }
		
		// scriptsToSetExec is never added to, so setExecutable below receives an empty list.
		ArrayList scriptsToGenerate = new ArrayList();
		ArrayList scriptsToSetExec = new ArrayList();
		// Templates are read from a fixed relative folder, and each name below is expanded from
		// "dbconfig/sqltemplates/sqlserver/<name>" into the script folder made in
		// setupDBParameters.
		String dbTemplatePath = 
			"dbconfig/sqltemplates/" + 
    			"sqlserver" + "/";
		String dbDestDir = getDBScriptDir() + File.separator;
		
		// Six SQL scripts: database, tables, metadata inserts, catalog seed, catalog tables and
		// stored procedures.
		scriptsToGenerate.add("cr_db.mssql");
		scriptsToGenerate.add("cr_tbl.mssql");
		scriptsToGenerate.add("ins_metadata.mssql");
		scriptsToGenerate.add("catalogSeed.mssql");
		scriptsToGenerate.add("cr_tbl_catalog.mssql");
		// Stored procedure script.
		scriptsToGenerate.add("cr_stored_procedure.mssql");
			
		// BAT scripts to create and remove the database.
		if (trcLogger.isLoggable(Level.FINE)) {
			trcLogger.logp(Level.FINE, CLASS_NAME, methodName, "generating bat scripts");
		}
		// The two batch files that dbAction runs for create and for remove; they must be
		// generated, or dbAction fails with CEIIN0719E.
		scriptsToGenerate.add("cr_event_mssql.bat");
		scriptsToGenerate.add("rm_event_mssql.bat");
		
		generateScripts(scriptsToGenerate, true, dbTemplatePath, dbDestDir);
		
		// A false result is reported as CEIIN0707E with the database type name.
		if (!FileUtils.setExecutable(scriptsToSetExec)) {
			throw new DBConfigException(
					"CEIIN0707E", "com.ibm.events.messages.CeiConfigDBMessages", 
					new Object[] { "SQLServer" });
		}
		
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.exiting(CLASS_NAME, methodName); 
        }
	}
	
	/**
	 * Executes the database create/remove DBMS specific scripts. 
	 * 
	 * @param action	the action to perform - 0 to create the database, 
	 * any other value to remove it
	 * @param stdOut
	 * @param stdErr
	 * @return int returncode
	 * @throws DBConfigException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	protected int dbAction(int action, StringBuffer stdOut, StringBuffer stdErr) 
	throws DBConfigException, IOException, InterruptedException {
		final String methodName = "dbAction";
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.entering(CLASS_NAME, methodName, new Object[]{new Integer(action)});
        }
		
		int rc = 0;
    
		String tempCmd = null;
		    
		String filePath = null;

		String[] echoValues = null;

		String[] argValues = null;

		// The values come from the map that getInputParameters filled; dbPassword is kept as an
		// Object and turned into text only when quoted.
		String server = (String)getParameters().get("dbServerName");
		String dbUser = (String)getParameters().get("dbUser");
		String saUser = (String)getParameters().get("saUser");
		String saPassword = (String)getParameters().get("saPassword");
		Object dbPassword = getParameters().get("dbPassword");
		
		// filePath, tempCmd and argValues are set only on Windows. The script path is quoted so
		// that a folder with spaces, such as one under "c:\program files", stays a single
		// argument.
		if (OSInfo.isWindows()) {
			filePath = (action == 0) ?
					getDBScriptDir() + File.separator + 
					"cr_event_mssql.bat" :
					getDBScriptDir() + File.separator + 
					"rm_event_mssql.bat";
		
			tempCmd = "\"" + filePath + "\"";

			if (trcLogger.isLoggable(Level.FINE)) { 
				trcLogger.logp(Level.FINE,
						CLASS_NAME, methodName, "Run command: "+tempCmd);
			}
			Collator collator = Collator.getInstance();
			// Four cases come from two tests: whether the trimmed sa password compares equal to
			// the empty string under the default collator, and whether the action is create.
			// Example: create with no sa password gives {user, "\"pw\"", "server=host",
			// "sauser=sa"}.
			if (collator.equals("", saPassword.trim()) && 
					(action == 0)) {
				argValues = new String[] { dbUser, "\"" + dbPassword + "\"", 
			"server=" + server, "sauser=" + saUser}; 
			} else if (collator.equals("", saPassword.trim()) && 
					(action != 0)){
				// No sa password, and the database password is only passed 
				// to the create script.
				argValues = new String[] {dbUser, "server=" + server, 
				"sauser=" + saUser}; 
			} else if ((!collator.equals("", saPassword.trim())) && 
					(action == 0)) {
				// The database password is only passed to the create script.
				argValues = new String[] { dbUser, "\"" + dbPassword + "\"", 
						"server=" + server, "sauser=" + saUser, "sapassword=\"" + 
						saPassword + "\""}; 
			} else if ((!collator.equals("", saPassword.trim())) && 
					(action != 0)) {
				// Not a create database command, so the database password 
				// is not included.
				argValues = new String[] {dbUser, "server=" + server, 
				"sauser=" + saUser, "sapassword=\"" + saPassword + "\""}; 
			}
		}
		
		// Checks that the script exists first, so a missing file raises CEIIN0719E with its path
		// instead of failing inside the process launch.
		if (!FileUtils.exists(filePath)) {
			throw new DBConfigException(
					"CEIIN0719E", "com.ibm.events.messages.CeiConfigDBMessages", 
					new Object[] { filePath });
		}
		// echoValues stays null, so arguments are passed only through argValues; the exit code
		// from execCommand is returned unchanged to the caller.
		rc = execCommand(tempCmd, echoValues, argValues, stdOut, stdErr);
		
		if (trcLogger.isLoggable(Level.FINER)) { 
            trcLogger.exiting(CLASS_NAME, methodName, new Integer(rc)); 
        }
		return rc;
	}
}

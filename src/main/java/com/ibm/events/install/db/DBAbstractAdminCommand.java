package com.ibm.events.install.db;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;
import com.ibm.websphere.management.cmdframework.provider.AbstractAdminCommand;
import com.ibm.websphere.management.cmdframework.provider.CommandProviderHelper;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of the commands that configure the event database of one database
 * type: they check the command's parameters, generate the database scripts
 * and, when asked, create or remove the database with them.
 */
public abstract class DBAbstractAdminCommand {

	private final AbstractAdminCommand adminCmd;

	private final CommandProviderHelper ceiAdminTaskUtil;

	private final int adminCmdAction;

	private final boolean createDatabase;

	private final boolean removeDatabase;

	private final DBAbstractJdbcProviderAdminCommand dbJdbcProviderAdminCmd;

	/**
	 * Null until execute runs. getParameters, getDBScriptDir, verifySaUserAndPassword and
	 * generateScripts all need execute to have set it.
	 */
	private HashMap parameters = null;

	private String jdbcProviderType = null;

	private String jdbcDriverVersion = null;

	/**
	 * @param cmd    - the admin command, which holds the parameters.
	 * @param helper - the host's helper for admin tasks.
	 * @param action - 0 to configure the database, any other value to remove it.
	 * @throws InvalidParameterNameException
	 * @throws DBConfigException
	 */
	protected DBAbstractAdminCommand(AbstractAdminCommand cmd, CommandProviderHelper helper, int action)
			throws InvalidParameterNameException, DBConfigException {
		this.adminCmd = cmd;
		this.ceiAdminTaskUtil = helper;
		this.adminCmdAction = action;
		// Only a Boolean TRUE counts. A missing parameter, null or the string "true" all mean
		// false, and the value is read once, here.
		this.createDatabase = Boolean.TRUE.equals(cmd.getParameter("createDB"));
		this.removeDatabase = Boolean.TRUE.equals(cmd.getParameter("removeDB"));
		// This abstract method runs from the constructor, before the subclass's own fields are
		// initialized. Implementations must not rely on those fields.
		this.dbJdbcProviderAdminCmd = createDBJdbcProviderAdminCmd();
	}

	protected abstract String getDBTypeName();

	protected abstract DBAbstractJdbcProviderAdminCommand createDBJdbcProviderAdminCmd() throws DBConfigException;

	protected abstract HashMap getInputParameters() throws InvalidParameterNameException, DBConfigException;

	protected abstract void setupDBParameters()
			throws ConfigServiceException, DBConfigException, ConnectorException, IOException;

	protected abstract void verifyDBConfigParameters() throws DBConfigException;

	protected abstract void verifyDBRemoveParameters() throws DBConfigException;

	protected abstract void generate() throws ConfigServiceException, DBConfigException, ConnectorException, IOException;

	protected abstract int dbAction(int action, StringBuffer stdOut, StringBuffer stdErr)
			throws DBConfigException, IOException, InterruptedException;

	/**
	 * Run the command: configure (action 0) or remove the database.
	 *
	 * @throws DBConfigException if a parameter is wrong, or a script cannot be made or fails.
	 */
	public void execute() throws InvalidParameterNameException, DBConfigException, ConfigServiceException,
			ConnectorException, IOException, InterruptedException {
		// Read first, because the verify, setup and generate steps all read the parameters.
		parameters = getInputParameters();
		StringBuffer stdOut = new StringBuffer();
		StringBuffer stdErr = new StringBuffer();
		int rc = 0;
		// The scripts are generated before dbAction can run them. Removing generates no scripts.
		if (adminCmdAction == 0) {
			verifyDBConfigParameters();
			setupDBParameters();
			generate();
			// Without createDB only the scripts are written, and rc stays 0.
			if (createDatabase) {
				rc = dbAction(0, stdOut, stdErr);
			}
		} else {
			verifyDBRemoveParameters();
			setupDBParameters();
			if (removeDatabase) {
				// The action is passed on as given, so any non-zero value reaches dbAction
				// unchanged.
				rc = dbAction(adminCmdAction, stdOut, stdErr);
			}
		}
		// A non-zero exit code from the database command becomes CEIIN0708E. It carries the type
		// name, the code and the command's error output.
		if (rc != 0) {
			throw new DBConfigException("CEIIN0708E", "com.ibm.events.messages.CeiConfigDBMessages",
					new Object[] { getDBTypeName(), new Integer(rc), stdErr.toString() });
		}
	}

	/**
	 * @return the parameters every database type takes: dbScriptDir.
	 */
	protected HashMap getCommonInputParameters() throws InvalidParameterNameException, DBConfigException {
		Object dbScriptDir = adminCmd.getParameter("dbScriptDir");
		// The value must be a String; verifyNotBlank and the line below cast it.
		verifyNotBlank("dbScriptDir", dbScriptDir);
		HashMap common = new HashMap();
		// Trimmed before FileUtils.fixFilePath sees it.
		common.put("dbScriptDir", FileUtils.fixFilePath(((String) dbScriptDir).trim()));
		return common;
	}

	/**
	 * @throws DBConfigException if the parameter's value is missing (CEIIN0702E) or blank (CEIIN0739E).
	 */
	private void verifyNotBlank(String name, Object value) throws DBConfigException {
		if (value == null) {
			throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { name });
		}
		// A value of only whitespace counts as blank.
		if (((String) value).trim().length() == 0) {
			throw new DBConfigException("CEIIN0739E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { name });
		}
	}

	/**
	 * Check the database administrator's user and password: the password may be blank.
	 */
	protected void verifySaUserAndPassword() throws DBConfigException {
		// The user must be non-blank, but the password need only be present, so an empty password
		// passes.
		verifyNotBlank("saUser", parameters.get("saUser"));
		if (parameters.get("saPassword") == null) {
			throw new DBConfigException("CEIIN0702E", "com.ibm.events.messages.CeiConfigDBMessages", new Object[] { "saPassword" });
		}
	}

	/**
	 * Write each script from its template on the class path, with each ${KEY}
	 * replaced by the value of the parameter KEY.
	 *
	 * @param scriptNames - the names of the scripts.
	 * @param overwrite   - whether an existing script is replaced.
	 * @param templateDir - the class path folder of the templates, ending in "/".
	 * @param destDir     - the folder the scripts are written to, ending in a separator.
	 * @throws DBConfigException if a template is missing.
	 * @throws IOException if a script cannot be written.
	 */
	protected void generateScripts(ArrayList scriptNames, boolean overwrite, String templateDir, String destDir)
			throws DBConfigException, IOException {
		for (Object scriptName : scriptNames) {
			// destDir is joined to the name as is, so it must end in a separator.
			File script = new File(destDir + scriptName);
			// Without overwrite, an existing script is left alone, so edits to it survive a rerun.
			if (script.exists() && !overwrite) {
				continue;
			}
			// Class loader resource names take "/" and no leading slash, so templateDir must be
			// given in that form.
			InputStream template = DBAbstractAdminCommand.class.getClassLoader().getResourceAsStream(templateDir + scriptName);
			if (template == null) {
				throw new DBConfigException("CEIIN0704E", "com.ibm.events.messages.CeiConfigDBMessages",
						new Object[] { templateDir + scriptName });
			}
			String text;
			try {
				// Templates are read as UTF-8, and the scripts are written as UTF-8 below.
				text = new String(template.readAllBytes(), StandardCharsets.UTF_8);
			}
			finally {
				template.close();
			}
			// Every occurrence of each ${KEY} is replaced, and a null value becomes the text
			// "null". A placeholder with no matching parameter stays as is. HashMap order is
			// unspecified, so a value that itself contains another ${KEY} may or may not be
			// replaced.
			for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
				Map.Entry parameter = (Map.Entry) it.next();
				text = text.replace("${" + parameter.getKey() + "}", String.valueOf(parameter.getValue()));
			}
			Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Run a command and wait for it to end.
	 *
	 * @param command    - the program to run.
	 * @param echoValues - lines written to the command's input, or null.
	 * @param argValues  - the command's arguments, or null.
	 * @param stdOut     - receives the command's output.
	 * @param stdErr     - receives the command's error output.
	 * @return the command's exit code.
	 */
	protected int execCommand(String command, String[] echoValues, String[] argValues, StringBuffer stdOut,
			StringBuffer stdErr) throws IOException, InterruptedException {
		// No shell is involved, so each argument reaches the program as given, with no quoting or
		// wildcard expansion.
		List commandLine = new ArrayList();
		commandLine.add(command);
		if (argValues != null) {
			commandLine.addAll(Arrays.asList(argValues));
		}
		// Error output goes to a file, so reading standard output to its end cannot block on a
		// full error pipe.
		File errorFile = File.createTempFile("dbcommand", ".err");
		try {
			Process process = new ProcessBuilder(commandLine).redirectError(errorFile).start();
			OutputStream input = process.getOutputStream();
			if (echoValues != null) {
				for (int i = 0; i < echoValues.length; i++) {
					// Written in the platform's default charset, one line per value, each ending
					// in the system's line separator.
					input.write((echoValues[i] + System.lineSeparator()).getBytes());
				}
			}
			// Closing input tells the command its input has ended; a command reading standard
			// input would otherwise wait forever.
			input.close();
			// Reads until the command closes its output, which happens before waitFor returns.
			stdOut.append(new String(process.getInputStream().readAllBytes()));
			int rc = process.waitFor();
			// The file is read after waitFor, once the command has finished writing it.
			stdErr.append(new String(Files.readAllBytes(errorFile.toPath())));
			return rc;
		}
		finally {
			// The temporary file is deleted whether the command ran, failed or could not start.
			errorFile.delete();
		}
	}

	protected AbstractAdminCommand getAdminCmd() {
		return adminCmd;
	}

	/**
	 * @return 0 to configure the database, any other value to remove it.
	 */
	protected int getAdminCmdAction() {
		return adminCmdAction;
	}

	/**
	 * @return the parameters that the scripts are generated and run with.
	 */
	protected HashMap getParameters() {
		return parameters;
	}

	/**
	 * @return whether the createDB parameter asks to create the database.
	 */
	protected boolean isCreateDatabase() {
		return createDatabase;
	}

	/**
	 * @return whether the removeDB parameter asks to remove the database.
	 */
	protected boolean isRemoveDatabase() {
		return removeDatabase;
	}

	/**
	 * @return the folder the scripts are written to.
	 */
	protected String getDBScriptDir() {
		return (String) parameters.get("dbScriptDir");
	}

	protected DBAbstractJdbcProviderAdminCommand getDBJdbcProviderAdminCmd() {
		return dbJdbcProviderAdminCmd;
	}

	/**
	 * @return the host's helper for admin tasks.
	 */
	protected CommandProviderHelper getCeiAdminTaskUtil() {
		return ceiAdminTaskUtil;
	}

	protected String getJdbcProviderType() {
		return jdbcProviderType;
	}

	protected void setJdbcProviderType(String jdbcProviderType) {
		this.jdbcProviderType = jdbcProviderType;
	}

	protected void setJdbcDriverVersion(String jdbcDriverVersion) {
		this.jdbcDriverVersion = jdbcDriverVersion;
	}
}

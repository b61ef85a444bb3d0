package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.DataStoreException;
import com.ibm.events.datastore.DatabaseSpecificsImplCreationException;
import com.ibm.events.datastore.IncompatibleSchemaVersionException;
import com.ibm.events.datastore.RdbmsNotSupportedException;
import com.ibm.websphere.rsadapter.WSCallHelper;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * This class is used to get the DatabaseSpecifics implementation for the database.
 * The implementation is chosen from the database product and the JDBC driver,
 * and is cached per driver name and driver version.
 * 
 * For databases that can support multiple schemas, we need to discover the 
 * schema that we are to use to store data.  In some cases we read the
 * schema from the connection.  In other cases we retrieve the schema from
 * the resource adapter or from the metadata of a query.
 * 
 */
abstract class DatabaseSpecificsFactory
{
    private static final String COPYRIGHT = "\nAcme Confidential OCO Source Material\n"
		+ "5724-I63, 5724-H88, 5655-N02, 5733-W70 (C) COPYRIGHT Acme Software Ltd. 2003, 2004, 2005\n"
		+ "The source code for this program is not published or otherwise divested\n"
		+ "of its trade secrets, irrespective of what has been deposited with the\n" + "U.S. Copyright Office\n";
    
	// Fields	
	private static final String CLASS_NAME = DatabaseSpecificsFactory.class.getName();
	private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);
    private static final Logger msgLogger = Logger.getLogger(CLASS_NAME, "com.ibm.events.messages.CeiDataStoreMessages");
    private static final Map factoryMap = new HashMap();

    
    /*
     * If an exception occurs when creating an instance of a
     * DatabaseSpecifics implementation, the error is written to
     * trace and to the message log.
     * 
     * In trace, we include the exception trace back of the exception.
     * 
     * The new Exception we throw will include the message parameters
     * above plus the exception that was caught in this method. 
     * 
     */
    protected static void handleCreateException(String databaseName, String databaseVersion, String implementationclassName,
    	Exception exception) throws DataStoreException {
    	
    	// Always throws DatabaseSpecificsImplCreationException; callers rely on this to skip
    	// caching after a failed creation.
    	if (trcLogger.isLoggable(Level.FINER)) trcLogger.entering(CLASS_NAME, "handleCreateException(String, String, String, Exception)", new Object[] {
            databaseName,
            databaseVersion,
            implementationclassName,
            exception
        });

        if (trcLogger.isLoggable(Level.FINE)) trcLogger.throwing(CLASS_NAME, "handleCreateException(String, String, String, Exception)", exception);
        
        Object[] parms = new Object[] { implementationclassName, databaseName, databaseVersion };              
        // The message logger records the throw regardless of trace level, while the trace logger
        // does so only at FINE.
        msgLogger.throwing(CLASS_NAME, "handleCreateException(String, String, String, Exception)", exception);
        msgLogger.logp(Level.SEVERE, CLASS_NAME, "handleCreateException(String, String, String, Exception)", "CEIDS0035", parms);

        if (trcLogger.isLoggable(Level.FINER))  trcLogger.exiting(CLASS_NAME, "handleCreateException(String, String, String, Exception)");
        // Parameters are ordered class name, product, version to match message CEIDS0035; the
        // caught exception is kept as the cause.
        throw new DatabaseSpecificsImplCreationException("CEIDS0035", "com.ibm.events.messages.CeiDataStoreMessages", parms, exception);
    }

    /**
     * Return the correct DatabaseSpecifics implementation based on the product
     * of the database and the JDBC driver.
     * 
     * @param connection
     *            This is the connection which can be used
     *            to create statements and perform database operations.
     */
    public static DatabaseSpecifics getDatabaseSpecifics(String dataSourceJndiName, Connection connection, DataStoreProfile dataStoreProfile)
        throws DataStoreException {
    	
		final String methodName = "getDatabaseSpecifics(String, Connection, DataStoreProfile)";
        if (trcLogger.isLoggable(Level.FINER)) trcLogger.entering(CLASS_NAME, methodName, new Object[] { dataSourceJndiName, connection,
            dataStoreProfile });

        DatabaseSpecifics databaseSpecifics = null;
        // A null connection yields a null result without touching the cache.
        if (connection != null) {
			try {
				DatabaseMetaData metaData = connection.getMetaData();
				String databaseProduct = metaData.getDatabaseProductName();
				String databaseVersion = metaData.getDatabaseProductVersion();
				String driverName = metaData.getDriverName();
				String driverVersion = metaData.getDriverVersion();
				
				if (trcLogger.isLoggable(Level.FINEST)) {
					trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Database Product: " + databaseProduct);
					trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Database Version: " + databaseVersion);
					trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Driver Name: " + driverName);
					trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Driver Version: " + driverVersion);
				}
				
				// The cache key is driver name and version only, so two data sources of different
				// products or schemas behind the same driver share one instance; clearCache is the
				// only way to force a new lookup.
				String mapKey = driverName + ":" + driverVersion;
	            // Lookup, schema discovery, construction and put all run under one lock, so
	            // concurrent first calls build at most one instance per key, at the cost of
	            // serialising database round trips.
	            synchronized (factoryMap) {
	                databaseSpecifics = (DatabaseSpecifics)factoryMap.get(mapKey);    			
	                String databaseSpecificsImplClassName = null;
	                if (databaseSpecifics == null) {
	                	//By default the schema equals the database user name.
	     
	                	String schema = metaData.getUserName();
	                    // Derby is tested first because its product name may also contain DB2
	                    // text; the later DB2 branch additionally excludes "DBMS:DB2J" for the
	                    // same reason.
	                    if (databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("DERBY") != -1) {
	                        databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.DerbyDatabaseSpecificsImpl";
	                        //Derby uses the fixed CEI schema.
	                        schema = "CEI";
	                    }
	                    else if ((databaseProduct.indexOf("DB2") != -1)
	                        && ((databaseProduct.toUpperCase(Locale.ENGLISH)).indexOf("DBMS:DB2J") == -1)) {
	                        if (databaseProduct.indexOf("AS/400") != -1) {
	                            databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.Db2iSeriesDatabaseSpecificsImpl";
	                            
	                            /*
	                             * For iSeries, the schema name equals the database library,
	                             * which is obtained from the resource adapter.
	                             */
	                              DataSource ds = DataStoreUtilities.getDataSource(dataSourceJndiName);
	                              // The iSeries schema comes from the resource adapter's library
	                              // setting via a WebSphere-specific call, not from the connection
	                              // user.
	                              schema = (String)WSCallHelper.jdbcCall(null, ds, "getLibraries", null, null);
            					
	                              trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Schema: " + schema);
	                            
	                        }
	                        else if ((driverName.indexOf("Universal") != -1) || (driverName.indexOf("IBM Data Server") != -1)){                        	
	                        	
	                            databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.Db2UniveralDriverImpl";
	                            
	                            //For the Universal driver, the schema is read from the metadata
	                            //of a query on the CEI map table.
	                            schema = null;
	                            
	                            Statement stat = null;
	                            try{
	                            	stat = connection.createStatement();
	                            	// The result set is not closed separately; closing the
	                            	// statement in the finally block releases it.
	                            	ResultSet result = stat.executeQuery("select * from cei_t_cbe_map");
	                            	trcLogger.logp(Level.FINEST, CLASS_NAME, methodName, "Schema: " + result.getMetaData().getSchemaName(1));
	                            	
	                            	// Takes the schema of the first column of the CEI map table,
	                            	// so the table must exist and be visible through the default
	                            	// path; the name is trimmed, and a blank one becomes null.
	                            	schema = result.getMetaData().getSchemaName(1);
	                            	if (schema != null) schema = schema.trim().equals("") ? null : schema.trim();
	                            	
	                            } finally {
	                            	try {
										if (stat != null) stat.close();
									} catch (SQLException e) {
										// A failure to close the statement is passed to the shared
										// SQL handler instead of escaping the finally block, so it
										// cannot mask an exception from the query.
										Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference",
												e, methodName);
									}
	                            }
	                            
	                        }
	                        else {
	                            databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.Db2DatabaseSpecificsImpl";
	                        }
	                    }
	                    else if (databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("ORACLE") != -1) {
	                        databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.OracleDatabaseSpecificsImpl";
	                    }
	                    else if ((databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("INFORMIX") != -1)
	                        || (databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("IDS") != -1)) {
	                        databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.InformixDatabaseSpecificsImpl";
	                        // Informix gets a null schema, so the checker and the implementation
	                        // work without a schema qualifier.
	                        schema = null;
	                    }
	                    else if (databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("SQL SERVER") != -1) {
	                        databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.SqlServerDatabaseSpecificsImpl";
	                    }
	                    else if (databaseProduct.toUpperCase(Locale.ENGLISH).indexOf("ADAPTIVE SERVER ENTERPRISE") != -1) {
	                        databaseSpecificsImplClassName = "com.ibm.events.datastore.impl.sybase.SybaseDatabaseSpecificsImpl";
	                    }
	                    else {
	                        //throw exception :  RDBMS not supported
	                        Object[] params = new Object[2];
	                        params[0] = databaseProduct;
	                        params[1] = databaseVersion;
	                        // The unsupported product is logged as SEVERE before throwing, so the
	                        // message log records it even if the caller swallows the exception.
	                        msgLogger.logp(Level.SEVERE, CLASS_NAME, "getDatabaseSpecifics(String, DataStoreProfile)", "CEIDS0001", params);
	                        if (trcLogger.isLoggable(Level.FINE)) trcLogger.logp(Level.FINE, CLASS_NAME, methodName, "RDBMS "
	                            + databaseProduct + " version " + databaseVersion + " is not supported.");
	                        throw new RdbmsNotSupportedException("CEIDS0001", "com.ibm.events.messages.CeiDataStoreMessages", params);
	                    }
	                    
	                    //Call the schema checker before creating the DatabaseSpecifics instance
	                    DataStoreUtilities.checkDatabase(connection, schema, dataSourceJndiName);
	                    
	                    Class databaseSpecificsImplClass = null;
	                    try {
	                        // Implementations are loaded by name and must expose a public
	                        // constructor taking (String schema, DatabaseMetaData,
	                        // DataStoreProfile) in that order.
	                        databaseSpecificsImplClass = Class.forName(databaseSpecificsImplClassName);
	
	                        Class[] parameterTypes = new Class[3];
	                        parameterTypes[0] = String.class;
	                        parameterTypes[1] = DatabaseMetaData.class;
	                        parameterTypes[2] = DataStoreProfile.class;
	                        Constructor databaseSpecificsConstructor = databaseSpecificsImplClass.getConstructor(parameterTypes);
	                        if (trcLogger.isLoggable(Level.FINEST)) trcLogger.logp(Level.FINEST, CLASS_NAME, methodName,
	                            "Constructing an instance of the " + databaseSpecificsImplClassName + " class.");
	                        databaseSpecifics = (DatabaseSpecifics)databaseSpecificsConstructor.newInstance(schema, metaData, dataStoreProfile);
	                        databaseSpecifics.setDataSourceJndiName(dataSourceJndiName);
	                        
	                        //Verify schema version only after having checked the schema and initialized
	                        //the databaseSpecifics object
	                        verifySchemaVersion(connection, databaseSpecifics);
	                        
	                    } catch (Exception createException) {
	                        // handleCreateException always throws, so the code below is reached
	                        // only after a successful construction and version check.
	                        handleCreateException(databaseProduct, databaseVersion, databaseSpecificsImplClassName, createException);
	                    }
	        
	                    Object[] parms = new Object[] { databaseProduct, databaseVersion };              
	                    msgLogger.logp(Level.INFO, CLASS_NAME, methodName, "CEIDS0004", parms);
	                    // Only instances that passed the schema check and the version check are
	                    // cached; on any failure the next call retries from the start.
	                    factoryMap.put(mapKey, databaseSpecifics);
	                } //end if (databaseSpecifics == null)
	            } //end sync
			} catch (SQLException e) {
				// SQL errors from metadata or the query go to the shared handler; if it returns,
				// the method returns whatever databaseSpecifics holds, possibly null.
				Utilities.defaultSqlExceptionHandler("java:comp/env/EventDataSourceReference",
						e, methodName);		
			}
		}
        if (trcLogger.isLoggable(Level.FINER))  trcLogger.exiting(CLASS_NAME, methodName, databaseSpecifics);
        return databaseSpecifics;
    }
    
    public static void clearCache () {
    	if (trcLogger.isLoggable(Level.FINER))  trcLogger.entering(CLASS_NAME, "clearCache()");
        synchronized (factoryMap) {
        	// Existing instances held by callers are unaffected; only later lookups rebuild and
        	// recheck the schema.
        	factoryMap.clear();        	
        }        
        if (trcLogger.isLoggable(Level.FINER))  trcLogger.exiting(CLASS_NAME, "clearCache()");
    }
    
    /**
     * Check if the database schema version is the same as the version
     * required.
     * @param connection the JDBC connection
     * @param databaseSpecifics the properties of the database
     */
    public static void verifySchemaVersion (Connection connection, DatabaseSpecifics databaseSpecifics) throws DataStoreException {
    	if (trcLogger.isLoggable(Level.FINER))  trcLogger.entering(CLASS_NAME, "verifySchemaVersion(Connection, DatabaseSpecifics)",
            new Object[] {connection, databaseSpecifics});
    	
    	// Each property is read with its bounds, e.g. major version default 0 within 5..6; an
    	// absent or unreadable value falls back per the implementation.
    	int schemaMajorVersion = databaseSpecifics.readIntegerPropertyFromDatabase (connection, "SchemaMajorVersion", 0, 5, 6);
       	int schemaMinorVersion = databaseSpecifics.readIntegerPropertyFromDatabase (connection, "SchemaMinorVersion", 0, 0, 1);
    	int schemaPtfLevel = databaseSpecifics.readIntegerPropertyFromDatabase (connection, "SchemaPtfLevel", 0, 0, 1);
    	
    	// For example major 6, minor 0, PTF 0 gives "6.0.0", the only version accepted below.
    	String actualSchemaVersion = schemaMajorVersion + "." + schemaMinorVersion + "." + schemaPtfLevel;
    	
    	if (trcLogger.isLoggable(Level.FINE))  trcLogger.logp (Level.FINE, CLASS_NAME, "verifySchemaVersion(Connection, DatabaseSpecifics)", "The database schema version is " + actualSchemaVersion);
    	msgLogger.logp (Level.INFO, CLASS_NAME, "verifySchemaVersion(Connection, DatabaseSpecifics)", "CEIDS0056", actualSchemaVersion);
    	
    	// An exact match is required; a newer or older schema such as 6.0.1 or 5.1.0 is rejected.
    	if ((schemaMajorVersion == 6) &&
    			(schemaMinorVersion == 0) &&
    			(schemaPtfLevel == 0)){

    		if (trcLogger.isLoggable(Level.FINER))  trcLogger.exiting(CLASS_NAME, "verifySchemaVersion(Connection, DatabaseSpecifics)");
    		return;		
    	} else {    		
    		// Parameters are actual then required version, matching message CEIDS0055.
    		Object[] params = new Object[] { actualSchemaVersion, "6.0.0" };
    		msgLogger.logp(Level.SEVERE, CLASS_NAME, "getDatabaseSpecifics(String, DataStoreProfile)", "CEIDS0055", params);
    		throw new IncompatibleSchemaVersionException("CEIDS0055", "com.ibm.events.messages.CeiDataStoreMessages", params);
    	}
    	
    }
}

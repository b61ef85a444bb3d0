package com.ibm.events.datastore.impl.sybase;

import com.ibm.events.datastore.DataStoreSqlException;
import com.ibm.events.datastore.impl.TableColumn;
import com.ibm.events.datastore.impl.TableColumnImpl;
import com.ibm.events.datastore.impl.TableImpl;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* This class implements the table interface for the database.
*
*/
public final class SybaseTableImpl extends TableImpl {

    private static final String COPYRIGHT =
	"\nExample Systems Confidential OCO Source Material"+
	"\n5724-I63, 5724-H88, 5655-N02, 5733-W70 (C) COPYRIGHT Example Systems Ltd. 2003, 2004, 2005"+
	"\nThe source code for this program is not published or otherwise divested"+
	"\nof its trade secrets, irrespective of what has been deposited with the"+
	"\nU.S. Copyright Office"+
	"\n";

    private static final String CLASS_NAME = SybaseTableImpl.class.getName();
    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);
    // Logger for messages
    private static final Logger msgLogger = Logger.getLogger(CLASS_NAME,
        "com.ibm.events.messages.CeiDataStoreMessages");

    /**
     * The columns are returned in colid order, so the column list is built in table order. The
     * type is found by joining on usertype, so a user-defined type is reported by its own name and
     * then maps to Types.OTHER.
     */
    private final String CATALOG_COLUMN_QUERY =
	" SELECT sc.colid,sc.name,st.name,sc.length,sc.status"+
	" FROM sysobjects so,syscolumns sc,systypes st"+
	" WHERE so.id=sc.id AND so.name=?"+
	" AND sc.usertype=st.usertype"+
	" ORDER BY sc.colid";

    /**
     * Each branch matches one of the key1..key8 slots of the primary key row (type 1) and tags it
     * with its slot number, so ORDER BY 1 returns the key columns in key order. Keys with more
     * than eight columns are not covered.
     */
    private final String CATALOG_PK_QUERY =
	" SELECT 1,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key1=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 2,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key2=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 3,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key3=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 4,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key4=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 5,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key5=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 6,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key6=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 7,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key7=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" UNION  ALL "+
	" SELECT 8,sc.name"+
	" FROM syskeys sk,sysobjects so,syscolumns sc"+
	" WHERE sk.id=so.id AND sc.id=so.id AND sk.key8=sc.colid"+
	" AND sk.type=1 AND so.name = ?"+
	" ORDER BY 1";

/**
* Create a table object for the database.
*
* @param schema The schema qualifier.
* @param tableName The table name.
* @param tableNameSuffix The table name suffix.
* @param metaData The database metadata.
* @param columnCbeMap A map of column names to lists of CommonBaseEvent keys.
*/
public SybaseTableImpl(String schema, String tableName,
    String tableNameSuffix, DatabaseMetaData metaData, Map columnCbeMap)
    throws DataStoreSqlException, SQLException {

    super(schema, tableName, tableNameSuffix, metaData, columnCbeMap);
    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.entering(CLASS_NAME,
	    "SybaseTableImpl(String,String,String,DatabaseMetaData,Map)",
	    new Object[]{schema, tableName, tableNameSuffix, metaData, columnCbeMap});
    }
    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.exiting(CLASS_NAME,
	    "SybaseTableImpl(String,String,String,DatabaseMetaData,Map)");
    }

}

 /*
  * This routine converts the Sybase data type to the JDBC SQL type.
  */
protected short getSqlType(String sybaseTypeName) {

    // Any type name not listed below, or a null name, is reported as Types.OTHER.
    short result = Types.OTHER;

    if (sybaseTypeName != null) {
	if (sybaseTypeName.equals("varchar")) {
            result = Types.VARCHAR;
	} else if (sybaseTypeName.equals("char")) {
            result = Types.CHAR;
	} else if (sybaseTypeName.equals("numeric")) {
            // numeric columns are reported as BIGINT whatever their precision or scale.
            result = Types.BIGINT;
	} else if (sybaseTypeName.equals("int")) {
            result = Types.INTEGER;
	} else if (sybaseTypeName.equals("smallint")) {
            result = Types.SMALLINT;
	} else if (sybaseTypeName.equals("tinyint")) {
            result = Types.TINYINT;
	} else if (sybaseTypeName.equals("bit")) {
            result = Types.BIT;
	} else if (sybaseTypeName.equals("float")) {
            result = Types.FLOAT;
	} else if (sybaseTypeName.equals("text")) {
            result = Types.LONGVARCHAR;
	} else if (sybaseTypeName.equals("image")) {
            result = Types.LONGVARBINARY;
	} else if (sybaseTypeName.equals("varbinary")) {
            result = Types.VARBINARY;
	}

    }

    return result;

}

/**
* Retrieve the table columns from the metadata for the database.
*
* @param metaData The database metadata.
* @param columnCbeMap A map of column names to lists of CommonBaseEvent keys.
* @param tableNameSuffix The table name suffix.
*
* @exception SQLException An SQL exception occurred reading the table metadata.
*/
@Override
protected void readTableColumnMetaData(DatabaseMetaData metaData, 
    Map columnCbeMap, String tableNameSuffix) throws SQLException {

    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.entering(CLASS_NAME,
	    "readTableColumnMetaData(DatabaseMetaData, Map, String)",
	    new Object[]{metaData, columnCbeMap, tableNameSuffix});
    }

    List columnList = getColumns();
    Map columnMap = getColumnMap();
    Map columnNameMap = getColumnNameMap();

    ResultSet rs = null;
    PreparedStatement stmt = null;

    try {
        String schema = getSchema();
        String tableName = getTableName();
        if (tableNameSuffix != null) {
            // The suffix is appended before any case change, so it is uppercased along with the
            // base name.
            tableName = getTableName() + tableNameSuffix;
        }

        // If the metadata column names are uppercase then
        // translate the schema and table name to uppercase
        if (metaData.storesUpperCaseIdentifiers()) {
            if (schema != null) {
                schema = schema.toUpperCase(Locale.ENGLISH);
            }
            // The catalog queries filter on the table name alone. The uppercased schema is never
            // used afterwards, so tables that share a name in different schemas are not told
            // apart.
            tableName = tableName.toUpperCase(Locale.ENGLISH);
        }

        // Get the columns using the table name
        stmt = metaData.getConnection().prepareStatement(CATALOG_COLUMN_QUERY);
        stmt.setString(1, tableName);
        rs = stmt.executeQuery();

        // A result set is returned with the column information.
        // It contains the following columns:
        // 1 column ordinal position
        // 2 column name
        // 3 data type name
        // 4 column size
        // 5 status, used to determine if the column can be null
        while (rs.next()) {

            // Names are lowercased with the default locale, while the table name above uses
            // Locale.ENGLISH; columnCbeMap and columnNameMap lookups both rely on this lowercase
            // form.
            String columnName = rs.getString(2).toLowerCase();
	    String dataTypeName = rs.getString(3);
	    short dataType = getSqlType(dataTypeName);
	    int ordinalPosition = rs.getInt(1);
            // Bit 0x08 of the status value marks a column that allows nulls; for example a status
            // of 8 gives true and a status of 0 gives false.
            boolean isNullable = (rs.getInt(5) & 0x08) == 0x08;

	    List cbeMapList = (List) columnCbeMap.get(columnName);

	    if (trcLogger.isLoggable(Level.FINEST)) {
		trcLogger.logp(Level.FINEST, CLASS_NAME,
		    "readTableColumnMetaData(DatabaseMetaData, Map)",
		    "Column Name: "+ columnName +
		    " Data Type: " + dataType +
		    " Data Type Name: " + dataTypeName +
		    " Ordinal Position: " + ordinalPosition +
		    " Is Nullable: " + isNullable);
	    }

	    TableColumnImpl impl = new TableColumnImpl(cbeMapList, columnName,
		ordinalPosition, dataType, isNullable, dataTypeName, this);
	    // The column is recorded in three places, the ordered list, the name map and the event-key
	    // map, which other code reads.
	    columnList.add(impl);
	    columnNameMap.put(columnName, impl);

	    // Every column the query returns needs an entry in columnCbeMap; a column without one
	    // leaves cbeMapList null and this call throws. Each key in the list is mapped to this same
	    // column object.
	    int numberMappings = cbeMapList.size();
	    for (int i=0; i<numberMappings; i++) {
		columnMap.put(cbeMapList.get(i), impl);
            }
        }
    } finally {
        // The statement is closed before its result set; both are closed even when the query or a
        // row read fails.
        if (stmt != null) {
	    stmt.close();
	    stmt = null;
        }
        if (rs != null) {
	    rs.close();
	    rs = null;
        }
    }

    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.exiting(CLASS_NAME,
	    "readTableColumnMetaData(DatabaseMetaData, Map, String)");
    }

}

/**
* Retrieve the primary key columns from the metadata for the database.
*
* @param metaData The database metadata.
* @param tableNameSuffix The table name suffix.
*
* @exception SQLException An SQL exception occurred reading the table metadata.
*/
@Override
protected void readPrimaryKeyColumns(DatabaseMetaData metaData, 
    String tableNameSuffix) throws SQLException {

    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.entering(CLASS_NAME,
	    "readPrimaryKeyColumns(DatabaseMetaData, String)",
	    new Object[]{metaData, tableNameSuffix});
    }

    ResultSet rs = null;
    PreparedStatement stmt = null;

    String schema = getSchema();
    String tableName = getTableName();
    Map columnNameMap = getColumnNameMap();
    List primaryKeyColumns = getPrimaryKeyColumns();

    try {

        if (tableNameSuffix != null) {
            tableName = getTableName() + tableNameSuffix;
        }

        // If the metadata column names are uppercase then
        // translate the schema and table name to uppercase
        if (metaData.storesUpperCaseIdentifiers()) {
            if (schema != null) {
                schema = schema.toUpperCase(Locale.ENGLISH);
            }
            tableName = tableName.toUpperCase(Locale.ENGLISH);
        }

	stmt = metaData.getConnection().prepareStatement(CATALOG_PK_QUERY);
	// The query repeats the same table-name placeholder once per branch, eight in all, so every
	// one of them must be bound; adding or removing a branch means changing this bound too.
	for (int ii=1; ii<=8; ii++) {
	    stmt.setString(ii, tableName);
	}
	rs = stmt.executeQuery();

        // A result set is returned with the column information.
        // It contains the following columns:
        // 1 key sequence position
        // 2 column name
        while (rs.next()) {

	    int keySequence = rs.getInt(1);
            String columnName = rs.getString(2).toLowerCase();
	    if (trcLogger.isLoggable(Level.FINEST)) {
		trcLogger.logp(Level.FINEST, CLASS_NAME,
		    "readPrimaryKeyColumns(DatabaseMetaData, String)",
		    "Column Name: "+ columnName +
		    " Key Sequence Position: " + keySequence);
	    }
	    // This lookup depends on readTableColumnMetaData having filled columnNameMap first, using
	    // the same lowercased names. A key column missing from that map is added to the list as
	    // null.
	    TableColumn tableColumn = (TableColumn)
	        columnNameMap.get(columnName);
	    primaryKeyColumns.add(tableColumn);

        }
    } finally {
        if (stmt != null) {
	    stmt.close();
	    stmt = null;
        }
        if (rs != null) {
	    rs.close();
	    rs = null;
        }
    }

    if (trcLogger.isLoggable(Level.FINER)) {
        trcLogger.exiting(CLASS_NAME,
	    "readPrimaryKeyColumns(DatabaseMetaData, String)");
    }

}

}

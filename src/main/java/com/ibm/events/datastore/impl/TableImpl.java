package com.ibm.events.datastore.impl;

import com.ibm.events.datastore.AttributeNotFoundException;
import com.ibm.events.datastore.DataStoreSqlException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The TableImpl class represents a DataBase Table on which the CEI event
 * emission data will be stored.
 */
public class TableImpl implements Table {

    private static final String COPYRIGHT = "\nNorthwind Confidential OCO Source Material\n5724-I63, 5724-H88, 5655-N02, 5733-W70 (C) COPYRIGHT Northwind Systems Ltd. 2003, 2004, 2005\nThe source code for this program is not published or otherwise divested\nof its trade secrets, irrespective of what has been deposited with the\nU.S. Copyright Office\n";

    private String _schema = null;

    private String _tableName = null;

    private String _fullyQualifiedTableName = null;

    private List _columnList = null;

    private List _primaryKeyColumnList = null;

    private static final String CLASS_NAME = TableImpl.class.getName();

    private Map _columnMap = null;

    private Map _columnNameMap = null;

    private static final Logger trcLogger = Logger.getLogger(CLASS_NAME);

    private static final Logger msgLogger = Logger.getLogger(CLASS_NAME, "com.ibm.events.messages.CeiDataStoreMessages");

    /**
     * Creates an instance of the TableImpl Class.
     * 
     * @param schema
     *            The table schema name.
     * @param tableName
     *            The table name.
     * @param tableNameSuffix
     *            The suffix name that should be used during database
     *            calls.
     * @param metaData
     *            The database metaData from the configuration.
     * @param columnCbeMap
     *            The CBE mapping for the table.
     * @throws DataStoreSqlException
     * @throws SQLException
     */
    public TableImpl(String schema, String tableName, String tableNameSuffix, DatabaseMetaData metaData, Map columnCbeMap) throws DataStoreSqlException, SQLException {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "TableImpl(String,String,String,DatabaseMetaData,Map)", new Object[] {schema, tableName, tableNameSuffix, metaData, columnCbeMap});

        this._schema = schema;

        this._tableName = tableName;

        // A null or blank schema leaves the name unqualified, for example "EVENTS". Otherwise the
        // result is, for example, "CEI.EVENTS".
        if (this._schema == null || this._schema.trim().length() == 0)
            this._fullyQualifiedTableName = tableName;
        else
            this._fullyQualifiedTableName = this._schema + "." + tableName;

        this._columnMap = new HashMap();

        this._columnNameMap = new HashMap();

        this._columnList = new ArrayList(10);

        this._primaryKeyColumnList = new ArrayList(2);

        /*
         * Retrieve and read in the metaData for the Table.
         */
        readTableColumnMetaData(metaData, columnCbeMap, tableNameSuffix);

        /*
         * Read in the primary key metaData for the Table.
         */
        readPrimaryKeyColumns(metaData, tableNameSuffix);

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "TableImpl(String,String,String,DatabaseMetaData,Map)");

    }

    /**
     * Returns the table name.
     * 
     * @return String of the table name.
     */
    public String getTableName() {

        return this._tableName;

    }

    /**
     * Returns the column map.
     * 
     * @return Map The table's column map.
     */
    public Map getColumnMap() {

        return this._columnMap;

    }

    /**
     * Returns the column name map.
     * 
     * @return Map The table's column name map.
     */
    public Map getColumnNameMap() {

        return this._columnNameMap;

    }

    /**
     * Returns the fully qualfied table name i.e schema + name
     * 
     * @return String The table's fully qualified name.
     */
    public String getFullyQualifiedTableName() {

        return this._fullyQualifiedTableName;

    }

    /**
     * Returns the table schema.
     * 
     * @return String The table's schema.
     */
    public String getSchema() {

        return this._schema;

    }

    /**
     * Returns a List object of TableColums that represent all of the
     * columns in the table.
     * 
     * @return List A list of all of the table columns.
     */
    public List getColumns() {

        return this._columnList;

    }

    /**
     * Returns a TableColumn object for the given CBE property name. A
     * CEIDS0003 exception will be thrown if the CBE property name is
     * not found.
     * 
     * @param cbeElementPath
     *            The CBE element path of an attribute or extended data
     *            element.
     * @return TableColumn A table column that maps to the CBE field
     *         named on the method.
     * @throws AttributeNotFoundException
     */
    public TableColumn getTableColumn(String cbeElementPath) throws AttributeNotFoundException {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "getTableColumn(String)", cbeElementPath);

        // A null path, or a path not present in the map, is reported as CEIDS0003 and thrown,
        // never returned as null.
        TableColumn result = (TableColumn) this._columnMap.get(cbeElementPath);

        if (result == null) {

            Object[] parms = new Object[] {cbeElementPath};

            if (trcLogger.isLoggable(Level.FINE))
                trcLogger.logp(Level.FINE, CLASS_NAME, "getTableColumn(String)", "CBE element " + cbeElementPath + " not found in the table " + getTableName());

            msgLogger.logp(Level.SEVERE, CLASS_NAME, "getTableColumn(String)", "CEIDS0003", parms);

            throw new AttributeNotFoundException("CEIDS0003", "com.ibm.events.messages.CeiDataStoreMessages", parms);

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "getTableColumn(String)", result);

        return result;

    }

    /**
     * Reads in the meta data for the columns of the table and creates a
     * representation that can be used to populate the table. This
     * method assumes that the database supports the getColumns method
     * with a return value of type ResultSet and that the returned
     * ResultSet contains the details of the columns present in the
     * table.
     * <p>
     * This information will be stored in a List and Map object.
     * 
     * @param metaData
     *            The meta data/configuration for the Datastore.
     * @param columnCbeMap
     *            A map that represents the CBE mapping for the table.
     * @param tableNameSuffix
     *            The suffix name that should be used during database
     *            calls.
     * @throws SQLException
     */
    protected void readTableColumnMetaData(final DatabaseMetaData metaData, final Map columnCbeMap, String tableNameSuffix) throws SQLException {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "readTableColumnMetaData(DatabaseMetaData, Map, String)", new Object[] {metaData, columnCbeMap, tableNameSuffix});

        List columnList = getColumns();

        Map columnMap = getColumnMap();

        Map columnNameMap = getColumnNameMap();

        ResultSet rs = null;

        try {

            String schema = getSchema();

            String tableName = getTableName();

            // The suffix is only used for the metadata lookup. The stored table name and fully
            // qualified name keep the unsuffixed form.
            if (tableNameSuffix != null)
                tableName = getTableName() + tableNameSuffix;

            // Unquoted identifiers are folded to upper case on such databases, and the metadata
            // lookup compares names exactly. Locale.ENGLISH keeps locale-specific case mappings
            // from changing letters such as 'i'.
            if (metaData.storesUpperCaseIdentifiers()) {

                if (schema != null)
                    schema = schema.toUpperCase(Locale.ENGLISH);

                tableName = tableName.toUpperCase(Locale.ENGLISH);

            }

            /*
             * These variables are for the anonymous class down below.
             */
            final String schemaPrivleged = schema;
            final String tableNamePrivileged = tableName;

            // The metadata call runs with this class's own permissions, so callers further up the
            // stack do not also need them.
            Object privilegedActionResult = AccessController.doPrivileged(new PrivilegedAction() {

                @Override
                public Object run() {

                    try {
                        /*
                         * Retrieve the column meta data for the
                         * specific Schema and Table name.
                         */
                        return metaData.getColumns(null, schemaPrivleged, tableNamePrivileged, null);
                    } catch (SQLException sqlException) {

                        return sqlException;

                    }

                }

            });

            // The privileged action cannot throw a checked exception, so it hands back the
            // SQLException as its result. Anything that is not a ResultSet is rethrown here as the
            // original SQLException.
            if (!(privilegedActionResult instanceof ResultSet))
                throw (SQLException) privilegedActionResult;

            rs = (ResultSet) privilegedActionResult;

            /*
             * Read through the returned ResultSet which will contain
             * columns for various returned values. We are only
             * interested in columns 4-6 and 17-18.
             */
            while (rs.next()) {

                // Column 4 of DatabaseMetaData.getColumns is COLUMN_NAME. It is lowercased so that
                // lookups in columnCbeMap and the column name map are case-insensitive relative to
                // how the database stores identifiers. A null name fails here with a
                // NullPointerException.
                String columnName = rs.getString(4).toLowerCase(Locale.ENGLISH);

                /*
                 * Data Type of the column.
                 */
                short dataType = rs.getShort(5);

                /*
                 * Data Type Name is required so that we can make some
                 * assumptions on whether it's a BLOB or CLOB column.
                 */
                String sqlTypeName = rs.getString(6);

                /*
                 * BLOB and CLOB columns reported with Types.OTHER are
                 * mapped to Types.BLOB and Types.CLOB using their type
                 * name.
                 */
                if (dataType == Types.OTHER) {

                    // The comparison is exact and case-sensitive. Any other type name reported as
                    // Types.OTHER keeps Types.OTHER.
                    if (sqlTypeName.equals("BLOB")) {

                        dataType = Types.BLOB;

                    } else if (sqlTypeName.equals("CLOB")) {

                        dataType = Types.CLOB;

                    }

                }

                /*
                 * Ordinal Position is stored to maintain the ordering
                 * of the columns.
                 */
                int ordinalPosition = rs.getInt(17);

                /*
                 * If Is Nullable is TRUE or FALSE.
                 */
                boolean isNullable = rs.getString(18).equals("YES");

                /*
                 * Retrieve a list of all the CBE mappings for the
                 * TableColumn.
                 */
                List cbeMapList = (List) columnCbeMap.get(columnName);

                if (trcLogger.isLoggable(Level.FINEST))
                    trcLogger.logp(Level.FINEST, CLASS_NAME, "readTableColumnMetaData(DatabaseMetaData, Map)", "Column Name: " + columnName + " Data Type: " + dataType + " Data Type Name: " + sqlTypeName + " Ordinal Position: " + ordinalPosition +
                            " Is Nullable: " + isNullable);

                TableColumnImpl impl = new TableColumnImpl(cbeMapList, columnName, ordinalPosition, dataType, isNullable, sqlTypeName, this);

                // Columns are listed in the order the driver returns them, not sorted by
                // ordinalPosition. The column list string and parameter list both depend on this
                // single order.
                columnList.add(impl);

                // Keys are lowercased column names, which is why getTableColumnByName, comparing
                // with case-sensitive equals, needs the lowercase form.
                columnNameMap.put(columnName, impl);

                // Every column must have an entry in columnCbeMap, even an empty list. A column
                // with no entry causes a NullPointerException here after the column has already
                // been added to the list and name map.
                int numberMappings = cbeMapList.size();

                for (int i = 0; i < numberMappings; i++)
                    columnMap.put(cbeMapList.get(i), impl);

            }

        } finally {

            // The result set is closed whether reading succeeds or throws.
            if (rs != null) {

                rs.close();

                rs = null;

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "readTableColumnMetaData(DatabaseMetaData, Map, String)");

    }

    /**
     * This method will return a String containing the columns of the
     * table. The column list is built programmatically from the column
     * list. The value returned will be of the format:
     * 
     * Column1, Column2, Column3...
     * 
     * @return String The list of columns in the table.
     */
    public String getTableColumnListString() {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "getTableColumnListString()");

        StringBuffer buf = new StringBuffer(512);

        List columnList = getColumns();

        // An empty or absent column list yields an empty string rather than null.
        if (columnList != null && columnList.size() > 0) {

            int numberColumns = columnList.size();

            // The first column goes in without a separator, so there is no leading comma. For
            // example, three columns give "a, b, c".
            buf.append(((TableColumnImpl) columnList.get(0)).getColumnName());

            for (int i = 1; i < numberColumns; i++) {

                buf.append(",");

                buf.append(" ");

                buf.append(((TableColumnImpl) columnList.get(i)).getColumnName());

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "getTableColumnListString()", buf.toString());

        return buf.toString();

    }

    /**
     * This method will return a String containing the columns of the
     * table. The column list is built programmatically from the column
     * list. The value returned will be of the format:
     * 
     * Column1, Column2, Column3...
     * 
     * with the qualifer prepended to the columns:
     * 
     * Qualifier.Column1, Qualifier.Column2, Qualifier.Column3...
     * 
     * @param qualifier
     *            A qualifier to be prepended to the column names(i.e.
     *            A.col1, A.col2).
     * @return String The list of columns in the table.
     */
    public String getTableColumnListString(String qualifier) {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "getTableColumnListString(String)", qualifier);

        StringBuffer buf = new StringBuffer(512);

        List columnList = getColumns();

        if (columnList != null && columnList.size() > 0) {

            String tableQualifier = "";

            // A null or blank qualifier gives unqualified names. "A" gives "A.a, A.b".
            if (qualifier != null && qualifier.trim().length() > 0)
                tableQualifier = qualifier + ".";

            int numberColumns = columnList.size();

            buf.append(tableQualifier);

            buf.append(((TableColumnImpl) columnList.get(0)).getColumnName());

            for (int i = 1; i < numberColumns; i++) {

                buf.append(",");

                buf.append(" ");

                buf.append(tableQualifier);

                buf.append(((TableColumnImpl) columnList.get(i)).getColumnName());

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "getTableColumnListString(String)", buf.toString());

        return buf.toString();

    }

    /**
     * This method will return a String of the form "?, ?, ?" that
     * represents a preparedStatement object for
     * all of the columns of the table.
     * 
     * @return String The list of "?" as a comma separated list for
     *         PreparedStatements.
     */
    public String getParameterList() {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "getParameterList()");

        StringBuffer buf = new StringBuffer(512);

        // This produces one placeholder per column in column list order, for example "?, ?, ?" for
        // three columns, so that it lines up with getTableColumnListString.
        if (_columnList != null && _columnList.size() > 0) {

            int numberColumns = _columnList.size();

            buf.append("?");

            for (int i = 1; i < numberColumns; i++) {

                buf.append(",");

                buf.append(" ");

                buf.append("?");

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "getParameterList()", buf.toString());

        return buf.toString();

    }

    /**
     * Reads in the meta data for the primary key columns of the table
     * and creates a representation that can be placed into a List
     * object. This method will update the same List that is associated
     * with the table.
     * 
     * @param metaData
     *            The meta data/configuration for the Datastore.
     * @param tableNameSuffix
     *            The suffix name that should be used during database
     *            calls.
     * @throws SQLException
     */
    protected void readPrimaryKeyColumns(final DatabaseMetaData metaData, String tableNameSuffix) throws SQLException {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "readPrimaryKeyColumns(DatabaseMetaData, String)", new Object[] {metaData, tableNameSuffix});

        ResultSet rs = null;

        String schema = getSchema();

        String tableName = getTableName();

        Map columnNameMap = getColumnNameMap();

        List primaryKeyColumns = getPrimaryKeyColumns();

        try {

            if (tableNameSuffix != null)
                tableName = getTableName() + tableNameSuffix;

            // This is the same identifier case folding as in readTableColumnMetaData, so that both
            // lookups target the same table.
            if (metaData.storesUpperCaseIdentifiers()) {

                if (schema != null)
                    schema = schema.toUpperCase(Locale.ENGLISH);

                tableName = tableName.toUpperCase(Locale.ENGLISH);

            }

            /*
             * These variables are for the anonymous class down below.
             */
            final String schemaPrivleged = schema;
            final String tableNamePrivileged = tableName;

            Object privilegedActionResult = AccessController.doPrivileged(new PrivilegedAction() {

                @Override
                public Object run() {

                    try {

                        /*
                         * Retrieve the primary key meta data for the
                         * specific Schema and Table name.
                         */
                        return metaData.getPrimaryKeys(null, schemaPrivleged, tableNamePrivileged);
                    } catch (SQLException sqlException) {

                        return sqlException;

                    }

                }

            });

            // The SQLException returned from the privileged action is rethrown here, just as it is
            // for the column metadata.
            if (!(privilegedActionResult instanceof ResultSet))
                throw (SQLException) privilegedActionResult;

            rs = (ResultSet) privilegedActionResult;

            int numberKeyColumns = 0;

            /*
             * Instead of building and re-sorting a list we build this
             * array large enough to hold every column of the table and
             * place each key column at its sequence position.
             */
            TableColumn[] keyColumns = new TableColumn[getColumns().size()];

            /*
             * This time we need to take each column and find out
             * where the sequence no for each column. This is done
             * since we cannot guarantee that they will be returned in
             * any order at all.
             */
            while (rs.next()) {

                /*
                 * Column corresponding to the following is Column Name
                 * and what we are only interested in.
                 */
                String columnName = rs.getString(4).toLowerCase(Locale.ENGLISH);

                /*
                 * Sequence No of the primary key column within a
                 * composite primary key
                 */
                short keySequence = rs.getShort(5);

                if (trcLogger.isLoggable(Level.FINEST))
                    trcLogger.logp(Level.FINEST, CLASS_NAME, "readPrimaryKeyColumns(DatabaseMetaData, String)", "Column Name: " + columnName + " Key Sequence Position: " + keySequence);

                /*
                 * primary key columns into proper order
                 */
                TableColumn tableColumn = (TableColumn) columnNameMap.get(columnName);

                /*
                 * Add the TableColumn to it's proper order in the
                 * Array
                 */
                if (tableColumn != null)
                    keyColumns[keySequence - 1] = tableColumn;

                // The count grows for every key row, even when the column name is not in the
                // column name map. An unmatched key column leaves a null slot, and that null is
                // copied into the primary key list below.
                numberKeyColumns++;

            }

            /*
             * Copy the leading entries, one per key column read, into
             * the primary key list.
             */
            for (int i = 0; i < numberKeyColumns; i++)
                primaryKeyColumns.add(keyColumns[i]);

        } finally {

            if (rs != null) {

                rs.close();

                rs = null;

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "readPrimaryKeyColumns(DatabaseMetaData, String)");

    }

    /**
     * Returns a List object of TableColums that represent all of the
     * primary columns in the table.
     * 
     * @return List A list of all of the table primary columns.
     */
    public List getPrimaryKeyColumns() {

        return this._primaryKeyColumnList;

    }

    /**
     * This method will return a TableColumn implementation/object for
     * the given column name. The name is in reference to column name
     * of the underlying database that can be retrieved by calling
     * TableColumn.getColumnName().
     * 
     * @param columnName
     *            The name of the column in reference to the
     *            underlying database(i.e. If you are looking for the
     *            column that is named CREATION_TIME enter
     *            CREATION_TIME).
     * @return The TableColumn implementation or Null if one is not
     *         found.
     */
    public TableColumn getTableColumnByName(String columnName) {

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.entering(CLASS_NAME, "getTableColumnByName(String)", columnName);

        TableColumn result = null;

        if (columnName != null) {

            List columns = getColumns();

            int numberColumns = columns.size();

            int index = 0;

            // This is a linear scan that stops at the first match. Because stored names are
            // lowercase, an uppercase argument finds nothing and returns null.
            while (result == null && index < numberColumns) {

                TableColumn column = (TableColumn) columns.get(index);

                if (column.getColumnName().equals(columnName))
                    result = column;
                else
                    index++;

            }

        }

        if (trcLogger.isLoggable(Level.FINER))
            trcLogger.exiting(CLASS_NAME, "getTableColumnByName(String)", result);

        return result;

    }

}

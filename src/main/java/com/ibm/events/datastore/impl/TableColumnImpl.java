package com.ibm.events.datastore.impl;

import java.util.List;

/**
 * A column of a table, as read from the database's metadata.
 */
public class TableColumnImpl implements TableColumn {

	/**
	 * Kept as given and never changed in case, so the caller must pass it lower-cased.
	 */
	private final String columnName;

	/**
	 * A java.sql.Types constant held as a short; for example Types.VARCHAR is 12.
	 */
	private final short dataType;

	/**
	 * Set from isNullable; true only when the column allows nulls.
	 */
	private final boolean nullable;

	/**
	 * @param cbeMapList      - the CBE element paths stored in the column.
	 * @param columnName      - the column's name, in lower case.
	 * @param ordinalPosition - the column's position in the table.
	 * @param dataType        - the column's type, one of java.sql.Types.
	 * @param isNullable      - whether the column allows nulls.
	 * @param sqlTypeName     - the database's name for the column's type.
	 * @param table           - the table the column belongs to.
	 */
	public TableColumnImpl(List cbeMapList, String columnName, int ordinalPosition, short dataType, boolean isNullable,
			String sqlTypeName, TableImpl table) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.nullable = isNullable;
	}

	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return the column's type, one of java.sql.Types.
	 */
	public short getDataType() {
		return dataType;
	}

	/**
	 * @return whether the column allows nulls.
	 */
	public boolean isNullable() {
		return nullable;
	}
}

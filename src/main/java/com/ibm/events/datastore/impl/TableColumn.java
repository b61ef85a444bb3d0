package com.ibm.events.datastore.impl;

/**
 * A column of a database table in which the event data is stored.
 */
public interface TableColumn {

	/**
	 * @return the column's name, in lower case.
	 */
	String getColumnName();
}

package com.ibm.events.datastore.impl;

import com.ibm.events.datastore.DataStoreException;

import java.sql.Connection;

/**
 * What the data store does differently for each database product.
 * DatabaseSpecificsFactory chooses the implementation.
 */
public interface DatabaseSpecifics {

	/**
	 * @param dataSourceJndiName - the JNDI name of the data source, used in messages.
	 */
	void setDataSourceJndiName(String dataSourceJndiName);

	/**
	 * Read an integer property from the properties table.
	 *
	 * @param connection   - the connection to the database.
	 * @param name         - the property's name.
	 * @param defaultValue - returned when the property is absent, not an integer or out of bounds.
	 * @param minValue     - the smallest value accepted.
	 * @param maxValue     - the largest value accepted.
	 * @return the property's value, or the default.
	 * @throws DataStoreException if the database cannot be read.
	 */
	int readIntegerPropertyFromDatabase(Connection connection, String name, int defaultValue, int minValue, int maxValue)
			throws DataStoreException;
}

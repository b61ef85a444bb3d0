package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for DB2 through the Universal driver.
 */
public class Db2UniveralDriverImpl extends DatabaseSpecificsImpl {

	/**
	 * All behaviour comes from DatabaseSpecificsImpl; this class adds nothing of its own.
	 */
	public Db2UniveralDriverImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

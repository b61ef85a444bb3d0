/*
 * Serves Derby with the inherited DatabaseSpecificsImpl methods alone; its constructor only hands
 * its three arguments to the superclass.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for Derby.
 */
public class DerbyDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public DerbyDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

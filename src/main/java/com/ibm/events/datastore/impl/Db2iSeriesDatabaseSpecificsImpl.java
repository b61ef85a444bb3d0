/*
 * Uses the shared DatabaseSpecificsImpl code for DB2 on iSeries as it stands, so properties come
 * from schema.cei_t_properties, or the unqualified table when schema is null.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for DB2 on iSeries (AS/400).
 */
public class Db2iSeriesDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public Db2iSeriesDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

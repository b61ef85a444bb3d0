/*
 * Maps Oracle onto the shared DatabaseSpecificsImpl code unchanged, so any SQLException while
 * reading properties is logged and rethrown as DataStoreSqlException.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for Oracle.
 */
public class OracleDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public OracleDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

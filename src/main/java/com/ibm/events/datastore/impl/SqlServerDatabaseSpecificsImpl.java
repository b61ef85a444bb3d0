/*
 * Covers SQL Server through the inherited DatabaseSpecificsImpl behaviour only; the constructor's
 * schema argument decides which properties table is queried.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for SQL Server.
 */
public class SqlServerDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public SqlServerDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

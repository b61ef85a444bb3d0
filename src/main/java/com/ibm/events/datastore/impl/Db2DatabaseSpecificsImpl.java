/*
 * Gives DB2 the shared DatabaseSpecificsImpl behaviour without overriding any of it; the
 * constructor forwards schema, metadata and profile unchanged.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for DB2.
 */
public class Db2DatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public Db2DatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

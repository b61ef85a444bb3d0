/*
 * Lets Informix run on the common DatabaseSpecificsImpl logic, overriding nothing; out-of-range or
 * non-numeric property values therefore fall back to the caller's default.
 */
package com.ibm.events.datastore.impl;

import com.ibm.events.configuration.spi.DataStoreProfile;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for Informix.
 */
public class InformixDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public InformixDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

/*
 * Gives Sybase the shared DatabaseSpecificsImpl behaviour unchanged from a separate sybase
 * package, which is why it imports its superclass; the constructor only forwards schema, metadata
 * and profile.
 */
package com.ibm.events.datastore.impl.sybase;

import com.ibm.events.configuration.spi.DataStoreProfile;
import com.ibm.events.datastore.impl.DatabaseSpecificsImpl;

import java.sql.DatabaseMetaData;

/**
 * The DatabaseSpecifics implementation for Sybase Adaptive Server Enterprise.
 */
public class SybaseDatabaseSpecificsImpl extends DatabaseSpecificsImpl {

	public SybaseDatabaseSpecificsImpl(String schema, DatabaseMetaData metaData, DataStoreProfile dataStoreProfile) {
		super(schema, metaData, dataStoreProfile);
	}
}

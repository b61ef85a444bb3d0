package com.ibm.events.configuration.spi;

/**
 * The data store's configuration, as the event bus holds it.
 */
public interface DataStoreProfile {

	/**
	 * @return how many more times a connection is asked for after a stale connection or a wait time-out.
	 */
	int getMaxConnectionRetries();
}

package com.ibm.events.bus;

import com.ibm.events.EventsException;
import com.ibm.events.configuration.spi.DataStoreProfile;

/**
 * The local view of the event bus.
 */
public interface EventBusLocal {

	/**
	 * @return the data store profile the event bus currently uses.
	 * @throws EventsException if the profile cannot be had.
	 */
	DataStoreProfile getDataStoreProfile() throws EventsException;
}

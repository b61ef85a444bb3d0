package com.ibm.events.datastore.impl;

/**
 * A database table in which the event data is stored.
 */
public interface Table {
}

/*
 * Tests how TableImpl reads a table's columns and primary key from JDBC metadata and maps element
 * paths to its columns. It also tests the SQL fragments it builds: the column list, with or
 * without a qualifier, and one placeholder per column. One Derby connection is opened for the
 * class and closed after it. A suffix makes the columns come from another table while the name
 * stays the same.
 */
package com.ibm.events.datastore.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.events.datastore.AttributeNotFoundException;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableImplTest {

	private static Connection connection;

	private static TableImpl events;

	@BeforeClass
	public static void readTable() throws Exception {
		// The extra one-column table is only for the suffix test.
		connection = EventDatabase.create("table", EventDatabase.INSTALLED,
				"CREATE TABLE CEI.cei_t_event_old (old_id INTEGER NOT NULL PRIMARY KEY)").getConnection();
		Map<String, List<String>> columnCbeMap = new HashMap<>();
		columnCbeMap.put("global_instance_id", Arrays.asList("CommonBaseEvent/@globalInstanceId"));
		// Two paths for one column: both must resolve to the very same TableColumn.
		columnCbeMap.put("creation_time", Arrays.asList("CommonBaseEvent/@creationTime", "CommonBaseEvent/@elapsedTime"));
		// An empty list keeps severity in the column list but maps no path to it, so looking up
		// severity's path must fail.
		columnCbeMap.put("severity", Collections.emptyList());
		columnCbeMap.put("msg", Arrays.asList("CommonBaseEvent/@msg"));
		events = new TableImpl("CEI", "cei_t_event", null, connection.getMetaData(), columnCbeMap);
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
	}

	/**
	 * Joins the names with single spaces and trims the last one; an empty list gives "".
	 */
	private static String names(List columns) {
		StringBuilder names = new StringBuilder();
		for (Object column : columns) {
			names.append(((TableColumn) column).getColumnName()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void tableIsReadFromTheMetadata() throws Exception {
		assertEquals("CEI.cei_t_event", events.getFullyQualifiedTableName());
		assertEquals("global_instance_id, creation_time, severity, msg", events.getTableColumnListString());
		// One placeholder for each of the four listed columns.
		assertEquals("?, ?, ?, ?", events.getParameterList());
		assertEquals("creation_time global_instance_id", names(events.getPrimaryKeyColumns()));
		TableColumn creationTime = events.getTableColumnByName("creation_time");
		assertSame(creationTime, events.getTableColumn("CommonBaseEvent/@creationTime"));
		assertSame(creationTime, events.getTableColumn("CommonBaseEvent/@elapsedTime"));
		assertEquals("msg", events.getTableColumn("CommonBaseEvent/@msg").getColumnName());
	}

	@Test
	public void anUnmappedElementIsNotFound() {
		try {
			events.getTableColumn("CommonBaseEvent/@severity");
			fail();
		}
		catch (AttributeNotFoundException expected) {
			assertTrue(expected.getMessage().startsWith("CEIDS0003"));
		}
	}

	@Test
	public void theColumnListTakesAQualifier() {
		assertEquals("e.global_instance_id, e.creation_time, e.severity, e.msg", events.getTableColumnListString("e"));
		// A blank qualifier yields the same list as no qualifier.
		assertEquals(events.getTableColumnListString(), events.getTableColumnListString(" "));
	}

	@Test
	public void theSuffixNamesTheTableRead() throws Exception {
		// With the suffix _old, the columns and key come from cei_t_event_old, yet the qualified
		// name still names cei_t_event.
		TableImpl old = new TableImpl("CEI", "cei_t_event", "_old", connection.getMetaData(),
				Collections.singletonMap("old_id", Collections.emptyList()));
		assertEquals("CEI.cei_t_event", old.getFullyQualifiedTableName());
		assertEquals("old_id", old.getTableColumnListString());
		assertEquals("old_id", names(old.getPrimaryKeyColumns()));
	}
}

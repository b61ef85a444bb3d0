/*
 * Tests that SybaseTableImpl builds a table's columns, types, nullability and primary key from
 * rows in four catalog tables, created here in Derby. The table name is given in lower case while
 * the catalog holds upper case, and the expected lower-case column names show that matching
 * ignores case.
 */
package com.ibm.events.datastore.impl.sybase;

import static org.junit.Assert.assertEquals;

import com.ibm.events.datastore.impl.EventDatabase;
import com.ibm.events.datastore.impl.TableColumn;
import com.ibm.events.datastore.impl.TableColumnImpl;

import java.sql.Connection;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Runs against Derby tables that stand in for Sybase's catalog tables.
 */
public class SybaseTableImplTest {

	@Test
	public void tableIsReadFromTheCatalog() throws Exception {
		// Object 1 is a distractor: its column and key row belong to another id and must be
		// ignored. Object 2's columns are inserted out of colid order, and its status 8 marks MSG
		// and AMOUNT, the two columns expected to be nullable.
		try (Connection connection = EventDatabase.create("sybase", null,
				"CREATE TABLE sysobjects (id INTEGER, name VARCHAR(255))",
				"CREATE TABLE syscolumns (id INTEGER, colid INTEGER, name VARCHAR(255), usertype INTEGER, length INTEGER, status INTEGER)",
				"CREATE TABLE systypes (usertype INTEGER, name VARCHAR(255))",
				"CREATE TABLE syskeys (id INTEGER, type INTEGER, key1 INTEGER, key2 INTEGER, key3 INTEGER, key4 INTEGER,"
						+ " key5 INTEGER, key6 INTEGER, key7 INTEGER, key8 INTEGER)",
				"INSERT INTO sysobjects VALUES (1, 'OTHER'), (2, 'CEI_T_EVENT')",
				"INSERT INTO systypes VALUES (7, 'int'), (2, 'varchar'), (10, 'numeric'), (100, 'event_id')",
				"INSERT INTO syscolumns VALUES (1, 1, 'OTHER_ID', 7, 4, 0),"
						+ " (2, 3, 'AMOUNT', 10, 9, 8), (2, 1, 'GLOBAL_INSTANCE_ID', 100, 64, 0),"
						+ " (2, 2, 'MSG', 2, 1024, 8), (2, 4, 'SEQUENCE', 7, 4, 0)",
				"INSERT INTO syskeys VALUES (1, 1, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL),"
						+ " (2, 1, 4, 1, NULL, NULL, NULL, NULL, NULL, NULL)").getConnection()) {
			Map<String, List<String>> columnCbeMap = new HashMap<>();
			// Each lower-case column name maps to a path equal to itself.
			for (String column : new String[] { "global_instance_id", "msg", "amount", "sequence" }) {
				columnCbeMap.put(column, Collections.singletonList(column));
			}
			SybaseTableImpl table = new SybaseTableImpl(null, "cei_t_event", null, connection.getMetaData(), columnCbeMap);

			// The list follows colid, 1 to 4, and not the order the rows were inserted.
			assertEquals("global_instance_id, msg, amount, sequence", table.getTableColumnListString());
			// The expected types: user type event_id comes back as OTHER, numeric as BIGINT,
			// varchar as VARCHAR and int as INTEGER.
			int[] types = { Types.OTHER, Types.VARCHAR, Types.BIGINT, Types.INTEGER };
			boolean[] nullable = { false, true, true, false };
			for (int i = 0; i < types.length; i++) {
				TableColumnImpl column = (TableColumnImpl) table.getColumns().get(i);
				assertEquals(column.getColumnName(), types[i], column.getDataType());
				assertEquals(column.getColumnName(), nullable[i], column.isNullable());
			}
			// The key row lists colid 4 in key1 and colid 1 in key2, so sequence comes before
			// global_instance_id: key order follows key1, key2, not colid.
			List keys = table.getPrimaryKeyColumns();
			assertEquals(2, keys.size());
			assertEquals("sequence", ((TableColumn) keys.get(0)).getColumnName());
			assertEquals("global_instance_id", ((TableColumn) keys.get(1)).getColumnName());
		}
	}
}

/*
 * Before each test, recreates the MySQL tables, builds the model and inserts households Smith and
 * O'Brien with keys 1 and 2, persons Ann and Bob in household 1, and a nameless person in
 * household 2. The tests build SELECTs with joins, aggregates, grouping, ordering and limits,
 * WHERE in each comparison, and UPDATE and DELETE on a caller's connection. Other tests check that
 * failed statements close their connections, that statements serialize and that an unread result
 * closes after a timeout.
 */
package com.zalmevel.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmevel.Databases;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.util.JDBCManager;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/** Building and running SELECT, INSERT, UPDATE and DELETE on MariaDB through the MySQL translator. */
public class SQLQueryTest {
	private static DataSource dataSource = Databases.mysql();
	private Table household;
	private Table person;

	@Before
	public void rows() throws Exception {
		// Dropping and recreating the tables restarts the keys at 1, which the literal ids in each
		// test rely on.
		Databases.execute(dataSource, Databases.MYSQL_SCHEMA);
		Server server = JDBCManager.buildServer("mariadb", dataSource, new String[] { "zalmevel" }, null);
		household = server.getTable("zalmevel.household");
		person = server.getTable("zalmevel.person");
		SQLInsert insert = new SQLInsert(household);
		insert.setColumns(new Column[] { household.getColumn("name") });
		insert.addRow(new String[] { "Smith" });
		insert.addRow(new String[] { "O'Brien" });
		// One insert holds both rows, so execute reports 2.
		assertEquals(2, insert.execute());
		insert = new SQLInsert(person);
		insert.setColumns(person.getColumns(new String[] { "householdid", "name" }));
		insert.addRow(new String[] { "1", "Ann" });
		insert.addRow(new String[] { "1", "Bob" });
		// The null value becomes NULL; this is the row that name IS NULL finds later.
		insert.addRow(new String[] { "2", null });
		insert.execute();
	}

	/**
	 * Reads to the end without closing; reaching the end is what closes the result's own
	 * connection, as the first select test asserts.
	 */
	private int count(SQLQuery query) throws Exception {
		ManagedResultSet results = query.execute();
		int rows = 0;
		while (results.next()) {
			rows++;
		}
		return rows;
	}

	@Test
	public void selectWithModifiersAliasJoinGroupOrderAndLimit() throws Exception {
		// Grouped by household name, Smith has persons 1 and 2 (count 2, max 2) and O'Brien has
		// person 3 (count 1, max 3); descending order puts Smith first, and the limit of 1 gives
		// the single row Smith,2,2.
		SQLQuery query = new SQLQuery(household, "h");
		query.addJoin(household.getColumn("householdid"), person.getColumn("householdid"), "p", Join.INNER_JOIN);
		query.addColumn(household.getColumn("name"));
		query.addColumn(person.getColumn("personid"), ColumnQuery.COUNT);
		query.addColumn(person.getColumn("personid"), ColumnQuery.MAX);
		query.addGroup(household.getColumn("name"));
		query.addOrder(household.getColumn("name"), OrderBy.DESC);
		query.setLimit(1);
		ManagedResultSet results = query.execute();
		assertTrue(results.next());
		assertEquals("Smith,2,2", results.getRowAsCSV());
		assertEquals("Smith", results.getRowAsHashMap().get("name"));
		assertEquals(Integer.valueOf(2), results.getInteger(2));
		assertTrue(!results.next());
		assertTrue(results.getConnection().isClosed());

		query = new SQLQuery(household);
		query.addJoin(household.getColumn("householdid"), person.getColumn("householdid"), "p", Join.INNER_JOIN);
		query.addColumn(household.getColumn("name"));
		query.addColumn(person.getColumn("name"));
		// Ordering names descending gives Bob first in household Smith; this result is not read to
		// the end, so it is closed by hand.
		query.addOrder(person.getColumn("name"), OrderBy.DESC);
		results = query.execute();
		assertTrue(results.next());
		assertEquals("Smith,Bob", results.getRowAsCSV());
		results.close();
	}

	@Test
	public void whereTakesEachComparisonInLikeAndRawText() throws Exception {
		Column id = person.getColumn("personid");
		// With person keys 1, 2 and 3: = 1 gives 1 row, <> 1 gives 2, < 2 gives 1, > 2 gives 1, <=
		// 2 and >= 2 give 2 each, and IN (1, 3) gives 2. The IN value is passed as raw
		// parenthesised text.
		int[] types = { Where.EQUAL, Where.NOT_EQUAL, Where.LESS_THAN, Where.GREATER_THAN, Where.LESS_THAN_OR_EQUAL, Where.GREATER_THAN_OR_EQUAL, Where.IN };
		String[] values = { "1", "1", "2", "2", "2", "2", "(1, 3)" };
		int[] rows = { 1, 2, 1, 1, 2, 2, 2 };
		for (int i = 0; i < types.length; i++) {
			SQLQuery query = new SQLQuery(person);
			query.addWhere(id, types[i], values[i]);
			assertEquals(query.getWhere().toString(), rows[i], count(query));
		}
		SQLQuery query = new SQLQuery(household);
		// The pattern's quote must be escaped for the statement to run and match O'Brien.
		query.addWhere(household.getColumn("name"), Where.LIKE, "O'B%");
		assertEquals(1, count(query));
		query = new SQLQuery(person);
		query.addWhere("name IS NULL");
		ManagedResultSet results = query.execute();
		assertTrue(results.next());
		assertNull(results.getString(person.getColumn("name")));
		// The nameless row belongs to household 2, read here as a Long.
		assertEquals(Long.valueOf(2), results.getLong(person.getColumn("householdid")));
		results.close();
	}

	@Test
	public void updateAndDeleteEscapeQuotesOnAGivenConnection() throws Exception {
		// Statements run on a caller's connection must leave it open, as the check after the first
		// read shows.
		Connection connection = dataSource.getConnection();
		SQLUpdate update = new SQLUpdate(household);
		update.addSet(household.getColumn("name"), "O'Neil");
		update.addWhere(household.getColumn("name"), "O'Brien");
		assertEquals(1, update.execute(connection));
		SQLQuery query = new SQLQuery(household);
		query.addWhere(household.getColumn("name"), "O'Neil");
		ManagedResultSet results = query.execute(connection);
		assertTrue(results.next());
		// O'Brien holds key 2, and householdid is the first column of the SELECT *.
		assertEquals("2", results.getRowAsStrings()[0]);
		results.close();
		assertTrue(!connection.isClosed());

		update = new SQLUpdate(person);
		// Setting null writes NULL, so after this update Bob and the nameless row make two null
		// names.
		update.addSet(person.getColumn("name"), null);
		update.addWhere("householdid = 1");
		update.addWhere(person.getColumn("name"), "Bob");
		assertEquals(1, update.execute(connection));
		query = new SQLQuery(person);
		query.addWhere("name IS NULL");
		assertEquals(2, count(query));

		SQLDelete delete = new SQLDelete(person);
		// Only Ann still has a listed name, so one row goes, showing the two conditions are joined
		// with AND: an OR would also take Bob through householdid = 1.
		delete.addWhere("householdid = 1");
		delete.addWhere(person.getColumn("name"), Where.IN, "('Ann', 'Bob')");
		assertEquals(1, delete.execute(connection));
		connection.close();
		assertEquals(2, count(new SQLQuery(person)));
	}

	@Test
	public void aFailedStatementClosesItsConnection() throws Exception {
		List connections = new ArrayList();
		// A second model through a tracked source, so that every connection it hands out can be
		// checked afterwards.
		Table tracked = JDBCManager.buildServer("mariadb", Databases.tracked(dataSource, connections), new String[] { "zalmevel" }, null).getTable("zalmevel.person");
		SQLQuery query = new SQLQuery(tracked);
		query.addWhere("nosuchcolumn = 1");
		SQLInsert insert = new SQLInsert(tracked);
		insert.setColumns(tracked.getColumns(new String[] { "householdid" }));
		// Text in an INT column, like the unknown column in the query and delete, makes each
		// statement fail.
		insert.addRow(new String[] { "one" });
		SQLUpdate update = new SQLUpdate(tracked);
		update.addSet(tracked.getColumn("householdid"), "one");
		SQLDelete delete = new SQLDelete(tracked);
		delete.addWhere("nosuchcolumn = 1");
		for (int i = 0; i < 4; i++) {
			try {
				if (i == 0) query.execute();
				if (i == 1) insert.execute();
				if (i == 2) update.execute();
				if (i == 3) delete.execute();
				fail("statement " + i + " fails");
			} catch (SQLException e) {
			}
		}
		// Five connections in all are handed out while the model is built and the four statements
		// fail, and each must be closed.
		assertEquals(5, connections.size());
		Databases.assertClosed(connections);
	}

	@Test
	public void statementsSerialize() throws Exception {
		SQLQuery query = new SQLQuery(household);
		query.addJoin(household.getColumn("householdid"), person.getColumn("householdid"), "p", Join.INNER_JOIN);
		query.addColumn(household.getColumn("name"));
		query.addWhere(household.getColumn("name"), "Smith");
		query.addGroup(household.getColumn("name"));
		query.addOrder(household.getColumn("name"));
		SQLUpdate update = new SQLUpdate(household);
		update.addSet(household.getColumn("name"), "Jones");
		update.addWhere(household.getColumn("name"), "Smith");
		// Writing succeeds only if every object reached from the statements, such as the tables
		// and columns of the model, is Serializable.
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
		out.writeObject(query);
		out.writeObject(update);
	}

	@Test
	public void resultSetClosesAfterTheTimeout() throws Exception {
		// The timeout is a global setting, so it is restored in finally for the other tests.
		long timeout = ManagedResultSet.getTimeout();
		ManagedResultSet.setTimeout(1);
		try {
			// The result is never read; after the sleep, the timeout must have closed both it and
			// its connection.
			ManagedResultSet results = new SQLQuery(person).execute();
			Thread.sleep(6000);
			assertTrue(results.getResultSet().isClosed());
			assertTrue(results.getConnection().isClosed());
		} finally {
			ManagedResultSet.setTimeout(timeout);
		}
	}
}

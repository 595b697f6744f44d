/*
 * Runs the ORM against the MySQL data source through one shared model: the schema is rebuilt and
 * the model built once per class, and tests do not clear rows between them, so each uses its own
 * household and person names. Every connection the model's source hands out is recorded, and
 * sessions are made on demand with or without auto-commit. The tests cover the link types found
 * for each bean field, persist with each kind of link, SQL and script conditions, refresh, delete,
 * transactions with savepoints and connection release on failure.
 */
package com.zalmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalmevel.orm.ClassMap;
import com.zalmevel.orm.FieldMap;
import com.zalmevel.orm.ORMManager;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.util.JDBCManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ORM jobs on MariaDB through the MySQL translator. */
public class SessionTest {
	private static Server server;
	/**
	 * Filled by the tracked source; the failure test clears it first so that only its own
	 * connections are checked.
	 */
	private static List connections = new ArrayList();

	@BeforeClass
	public static void buildModel() throws Exception {
		Databases.execute(Databases.mysql(), Databases.MYSQL_SCHEMA);
		// The schema is created through a plain source; only the source given to the model is
		// tracked.
		server = JDBCManager.buildServer("mariadb", Databases.tracked(Databases.mysql(), connections), new String[] { "zalmevel" }, null);
		JDBCManager.buildDynamicLinks(server);
	}

	private static Session session(boolean autoCommit) {
		return Session.getSession(server, new Class[] { Household.class, Person.class, Club.class }, autoCommit);
	}

	private static Household household(String name, String[] people) {
		Household household = new Household();
		household.setName(name);
		for (int i = 0; i < people.length; i++) {
			Person person = new Person();
			person.setName(people[i]);
			person.setHousehold(household);
			household.getPersons().add(person);
		}
		return household;
	}

	/**
	 * Gives the first person with that name, or null when there is none, which the transaction
	 * test relies on.
	 */
	private static Person find(Session session, String name) throws Exception {
		Query query = new Query(Person.class);
		query.addSQLWhere("name = '" + name + "'");
		return (Person) session.getFirstResult(query);
	}

	@Test
	public void mapsFieldsAndEachKindOfLink() {
		// The session is made only so that the classes get mapped before ORMManager is asked for
		// them.
		session(true);
		ClassMap person = ORMManager.getInstance().get(Person.class);
		Table table = server.getTable("zalmevel.person");
		assertSame(table, person.getTable());
		assertSame(table.getColumn("personid"), person.getPrimary().getColumn());
		int household = 0, clubs = 0, persons = 0;
		FieldMap[] fields = person.getFieldMaps();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals("household")) household = fields[i].getLinkType();
			if (fields[i].getName().equals("clubs")) clubs = fields[i].getLinkType();
		}
		fields = ORMManager.getInstance().get(Household.class).getFieldMaps();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals("persons")) persons = fields[i].getLinkType();
		}
		assertEquals(FieldMap.MANY_TO_ONE, household);
		assertEquals(FieldMap.MANY_TO_MANY, clubs);
		assertEquals(FieldMap.ONE_TO_MANY, persons);
	}

	@Test
	public void persistInsertsNewObjectsWithLinksThenUpdatesKnownOnes() throws Exception {
		Session session = session(true);
		Household smith = household("Smith", new String[] { "Ann", "Bob" });
		Person ann = (Person) smith.getPersons().get(0);
		Club chess = new Club();
		chess.setName("Chess");
		// The club is reachable from the household only through Ann's clubs list, yet the
		// assertion below needs a key on it after persisting the household.
		chess.getPersons().add(ann);
		ann.getClubs().add(chess);
		session.persist(smith);
		assertTrue(smith.getId() > 0 && ann.getId() > 0 && chess.getId() > 0);

		Person read = (Person) session.getObjectByID(Person.class, String.valueOf(ann.getId()));
		assertEquals("Ann", read.getName());
		assertEquals(smith.getId(), read.getHousehold().getId());
		assertEquals(2, read.getHousehold().getPersons().size());
		assertEquals("Chess", ((Club) read.getClubs().get(0)).getName());

		ann.setName("Anne");
		// UPDATE_TO_DATABASE writes the bean to its row; the refresh test below calls update
		// without a mode to read a row into a bean.
		session.update(ann, Session.UPDATE_TO_DATABASE);
		assertEquals("Anne", find(session, "Anne").getName());
		assertEquals(ann.getId(), find(session, "Anne").getId());

		Household jones = household("Jones", new String[0]);
		// Jones is new and has no key, so persisting Ann must insert it first for the link to be
		// stored.
		ann.setHousehold(jones);
		session.persist(ann);
		assertEquals(jones.getId(), find(session, "Anne").getHousehold().getId());

		// Null fields are written as NULL, so the read-back has no name and no household.
		ann.setName(null);
		ann.setHousehold(null);
		session.persist(ann);
		read = (Person) session.getObjectByID(Person.class, String.valueOf(ann.getId()));
		assertNull(read.getName());
		assertNull(read.getHousehold());
	}

	@Test
	public void aFailedPersistReleasesItsConnection() throws Exception {
		connections.clear();
		try {
			// The name is longer than the column's 40 characters and the test expects a
			// SQLException; whatever the failure, every connection the source handed out must be
			// closed afterwards.
			session(true).persist(household("A name longer than the forty characters of its column", new String[0]));
			fail("the name does not fit");
		} catch (SQLException e) {
		}
		Databases.assertClosed(connections);
	}

	@Test
	public void queryTakesSqlAndScriptConditionsAndALimit() throws Exception {
		Session session = session(true);
		session.persist(household("Query", new String[] { "Carl", "Cora", "Dina" }));

		Query query = new Query(Person.class);
		query.addSQLWhere("name LIKE 'C%'");
		// Both conditions apply: the SQL keeps Carl and Cora, and the script then keeps only names
		// ending in a, so Cora alone comes back and a second next gives false.
		query.addWhere("object.getName().endsWith(\"a\")");
		ObjectResultSet results = session.execute(query);
		assertTrue(results.next());
		Person cora = (Person) results.getObject();
		assertEquals("Cora", cora.getName());
		assertEquals("Query", cora.getHousehold().getName());
		assertEquals(3, cora.getHousehold().getPersons().size());
		assertTrue(!results.next());

		results = session.execute(query);
		assertTrue(results.next());
		// With its connection closed under an open result set, next must throw instead of
		// reporting the end of the rows; removeConnection comes before the next query runs.
		session.getConnection().close();
		try {
			results.next();
			fail("a lost connection is no end of the rows");
		} catch (RuntimeException e) {
		}
		session.removeConnection();

		query = new Query(Person.class);
		query.addSQLWhere("name LIKE 'C%'");
		// The script calls a method Person lacks, and the test still expects one row: the limit of
		// 1 stops after the first of the two C names.
		query.addWhere("object.noSuchMethod()");
		query.setLimit(1);
		results = session.execute(query);
		assertTrue(results.next());
		assertTrue(!results.next());

		try {
			// Building a query for a class the session has not mapped throws at once.
			new Query(String.class);
			fail("an unmapped class makes no query");
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void updateFromDatabaseRefreshesAnObject() throws Exception {
		Session session = session(true);
		Household household = household("Refresh", new String[0]);
		session.persist(household);
		// The row is changed outside the session so that update can only get the new name by
		// reading the database.
		SQLUpdate update = new SQLUpdate(server.getTable("zalmevel.household"));
		update.addSet(server.getColumn("zalmevel.household.name"), "Refreshed");
		update.addWhere(server.getColumn("zalmevel.household.householdid"), String.valueOf(household.getId()));
		update.execute();
		session.update(household);
		assertEquals("Refreshed", household.getName());
	}

	@Test
	public void deleteRemovesTheRow() throws Exception {
		Session session = session(true);
		Household household = household("Gone", new String[] { "Eve" });
		session.persist(household);
		Person eve = (Person) household.getPersons().get(0);
		session.delete(eve);
		assertNull(session.getObjectByID(Person.class, String.valueOf(eve.getId())));
	}

	@Test
	public void transactionsCommitRollBackAndKeepWhatCameBeforeASavepoint() throws Exception {
		Session session = session(false);
		session.persist(household("Rolled", new String[] { "Fay" }));
		// While auto-commit is off, the statements are held as uncommitted, and their scripts
		// start with the INSERT for the household.
		List uncommitted = session.getUncommitted();
		assertTrue(uncommitted.size() > 0);
		assertTrue(session.getUncommittedScripts()[0].startsWith("INSERT INTO"));
		session.rollback();
		assertEquals(0, session.getUncommitted().size());

		session.persist(household("Kept", new String[] { "Gus" }));
		// The savepoint sits after Kept, so rolling back to it drops only Dropped and the commit
		// keeps Kept, which a separate auto-commit session then checks.
		session.savepoint("before");
		session.persist(household("Dropped", new String[] { "Hal" }));
		session.rollback("before");
		session.commit();

		Session reader = session(true);
		assertNull(find(reader, "Fay"));
		assertEquals("Kept", find(reader, "Gus").getHousehold().getName());
		assertNull(find(reader, "Hal"));
	}

	@Test
	public void aScriptConditionPassesOverManyRejectedRows() throws Exception {
		Session session = session(true);
		// Two thousand rows go in through one SQLInsert without the session; only name is given,
		// so each row's householdid stays NULL.
		SQLInsert insert = new SQLInsert(server.getTable("zalmevel.person"));
		insert.setColumns(server.getTable("zalmevel.person").getColumns(new String[] { "name" }));
		for (int i = 0; i < 2000; i++) {
			insert.addRow(new String[] { "Many" });
		}
		insert.execute();
		Query query = new Query(Person.class);
		query.addSQLWhere("name = 'Many'");
		// The script rejects every row, so the query must pass over all two thousand and return
		// null.
		query.addWhere("object == null");
		Object[] found = new Object[1];
		// The reader runs with a 262144-byte stack; a StackOverflowError or any other Throwable is
		// stored in found[0], so the null check passes only when no row is returned and nothing
		// was thrown.
		Thread reader = new Thread(null, () -> {
			try {
				found[0] = session.getFirstResult(query);
			} catch (Throwable e) {
				found[0] = e;
			}
		}, "reader", 256 * 1024);
		reader.start();
		reader.join();
		assertNull(found[0]);
	}
}

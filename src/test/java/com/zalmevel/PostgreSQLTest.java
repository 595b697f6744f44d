/*
 * Drops and recreates a zalmevel schema on PostgreSQL with identity keys marked by an
 * auto_increment column comment, checks that the PostgreSQL translator is picked, and persists a
 * person with a new household. It reads the person back with its household, then renames it,
 * persists again and checks the stored name.
 */
package com.zalmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.translator.PostgreSQLTranslator;
import com.zalmevel.util.JDBCManager;

import javax.sql.DataSource;

import org.junit.Test;

/** Persisting on PostgreSQL, with the translator that JDBCManager picks for it. */
public class PostgreSQLTest {

	@Test
	public void persistInsertsAndUpdatesWithAManyToOneLink() throws Exception {
		DataSource dataSource = Databases.postgres();
		// CASCADE drops the whole schema with its tables, so each run starts from empty tables.
		Databases.execute(dataSource, new String[] {
			"DROP SCHEMA IF EXISTS zalmevel CASCADE",
			"CREATE SCHEMA zalmevel",
			"CREATE TABLE zalmevel.household (householdid INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY, name VARCHAR(40))",
			"COMMENT ON COLUMN zalmevel.household.householdid IS 'auto_increment'",
			"CREATE TABLE zalmevel.person (personid INTEGER GENERATED ALWAYS AS IDENTITY PRIMARY KEY, householdid INTEGER, name VARCHAR(40))",
			"COMMENT ON COLUMN zalmevel.person.personid IS 'auto_increment'"
		});
		Server server = JDBCManager.buildServer("postgres", dataSource, new String[] { "zalmevel" }, null);
		assertTrue(server.getTranslator() instanceof PostgreSQLTranslator);
		JDBCManager.buildDynamicLinks(server);
		Session session = Session.getSession(server, new Class[] { Household.class, Person.class });

		Person ann = new Person();
		ann.setName("Ann");
		ann.setHousehold(new Household());
		ann.getHousehold().setName("Smith");
		// Persist starts from the person and must reach the new household through the many-to-one
		// link; the next assertion needs keys on both.
		ann.getHousehold().getPersons().add(ann);
		session.persist(ann);
		assertTrue(ann.getId() > 0 && ann.getHousehold().getId() > 0);

		Person read = (Person) session.getObjectByID(Person.class, String.valueOf(ann.getId()));
		assertEquals("Ann", read.getName());
		assertEquals(ann.getHousehold().getId(), read.getHousehold().getId());
		assertEquals("Smith", read.getHousehold().getName());

		// The second persist runs on a bean that already has a key, and the read-back must show
		// the new name.
		ann.setName("Anne");
		session.persist(ann);
		assertEquals("Anne", ((Person) session.getObjectByID(Person.class, String.valueOf(ann.getId()))).getName());
	}
}

/*
 * Creates two identity-keyed tables in Derby's in-memory database, builds the model and checks
 * that Derby gets its own translator and that the identity column counts as primary. It persists a
 * household with Ann and Bob, then reads both back by key.
 */
package com.zalmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.translator.DerbySQLTranslator;
import com.zalmevel.util.JDBCManager;

import javax.sql.DataSource;

import org.junit.Test;

/** A persist round trip on embedded Derby, whose identity columns are the keys. */
public class DerbyTest {

	@Test
	public void persistGivesIdentityKeysAndReadsBack() throws Exception {
		DataSource dataSource = Databases.derby();
		Databases.execute(dataSource, new String[] {
			"CREATE TABLE household (householdid INTEGER GENERATED ALWAYS AS IDENTITY, name VARCHAR(40))",
			"CREATE TABLE person (personid INTEGER GENERATED ALWAYS AS IDENTITY, householdid INTEGER, name VARCHAR(40))"
		});
		Server server = JDBCManager.buildServer("derby", dataSource, new String[] { "APP" }, null);
		assertTrue(server.getTranslator() instanceof DerbySQLTranslator);
		// The DDL declares no PRIMARY KEY, so this checks that the identity column alone makes the
		// key.
		assertTrue(server.getColumn("APP.person.personid").isPrimary());
		JDBCManager.buildDynamicLinks(server);
		Session session = Session.getSession(server, new Class[] { Household.class, Person.class });

		Household household = new Household();
		household.setName("Smith");
		for (int i = 0; i < 2; i++) {
			Person person = new Person();
			person.setName(i == 0 ? "Ann" : "Bob");
			person.setHousehold(household);
			household.getPersons().add(person);
		}
		session.persist(household);
		Person bob = (Person) household.getPersons().get(1);
		// Fixed values hold because the database is new: the household takes identity 1, and Ann
		// is inserted before Bob, so Bob takes 2.
		assertEquals(1, household.getId());
		assertEquals(2, bob.getId());

		// Reading the household back must also load its two persons through the one-to-many link.
		Household read = (Household) session.getObjectByID(Household.class, "1");
		assertEquals("Smith", read.getName());
		assertEquals(2, read.getPersons().size());
		Person readBob = (Person) session.getObjectByID(Person.class, "2");
		assertEquals("Bob", readBob.getName());
		assertEquals(1, readBob.getHousehold().getId());
	}
}

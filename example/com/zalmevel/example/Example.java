/*
 * Creates a new embedded Derby database on disk with household and person tables keyed by identity
 * columns, builds a server model from its APP schema, adds column links and opens a session that
 * maps the two example beans. It then persists a household with two persons, finds persons with a
 * SQL condition and with a script condition, reads by key, updates one person and deletes the
 * other, printing each result. Finally it saves the model to XML, loads it back against the same
 * data source and prints where person.householdid links.
 */
package com.zalmevel.example;

import com.zalmevel.Query;
import com.zalmevel.Session;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.util.JDBCManager;
import com.zalmevel.util.SQLUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * ZalmeVel end to end on an embedded Derby database made fresh under target/:
 * mvn -B -q -Pexample test-compile exec:java
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File folder = new File("target/example-db");
		// The old folder is removed first so that setCreateDatabase makes an empty database;
		// against a kept database the CREATE TABLE statements would fail because the tables
		// already exist.
		delete(folder);
		EmbeddedDataSource dataSource = new EmbeddedDataSource();
		dataSource.setDatabaseName(folder.getPath());
		dataSource.setCreateDatabase("create");
		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		// The tables must exist before buildServer runs, since the model built from the APP schema
		// is later asked for APP.person.householdid.
		statement.execute("CREATE TABLE household (householdid INTEGER GENERATED ALWAYS AS IDENTITY, name VARCHAR(40))");
		statement.execute("CREATE TABLE person (personid INTEGER GENERATED ALWAYS AS IDENTITY, householdid INTEGER, name VARCHAR(40))");
		connection.close();

		// The model, its links, and the beans mapped onto it
		Server server = JDBCManager.buildServer("example", dataSource, new String[] { "APP" }, null);
		// Links are added before the session maps the beans; the link printed at the end comes
		// from this model after it is saved and loaded again.
		JDBCManager.buildDynamicLinks(server);
		Session session = Session.getSession(server, new Class[] { Household.class, Person.class });

		Household household = new Household();
		household.setName("Smith");
		Person ann = new Person();
		ann.setName("Ann");
		Person bob = new Person();
		bob.setName("Bob");
		// Each person points to the household and the household's list holds each person, and only
		// the household goes to persist; the print afterwards reads the keys of all three beans.
		ann.setHousehold(household);
		bob.setHousehold(household);
		household.getPersons().add(ann);
		household.getPersons().add(bob);
		session.persist(household);
		System.out.println("Persisted household " + household.getId() + " with persons " + ann.getId() + " and " + bob.getId());

		Query query = new Query(Person.class);
		query.addSQLWhere("name = 'Ann'");
		System.out.println("SQL condition name = 'Ann': " + session.getFirstResult(query));
		query = new Query(Person.class);
		// The condition is script text in which object stands for the mapped Person, unlike the
		// raw SQL condition above.
		query.addWhere("object.getName().startsWith(\"B\")");
		System.out.println("Script condition on the name: " + session.getFirstResult(query));
		// Keys are passed as strings, so the int id goes through String.valueOf.
		Household read = (Household) session.getObjectByID(Household.class, String.valueOf(household.getId()));
		System.out.println("Household " + read.getId() + " by its key: " + read.getName() + ", persons " + read.getPersons());

		bob.setName("Robert");
		session.persist(bob);
		System.out.println("Changed and read back: " + session.getObjectByID(Person.class, String.valueOf(bob.getId())));
		session.delete(ann);
		// After the delete, ann still holds its old id, which is used to try reading the row back.
		System.out.println("Deleted person " + ann.getId() + ", read back: " + session.getObjectByID(Person.class, String.valueOf(ann.getId())));

		File xml = new File("target/example-model.xml");
		SQLUtils.saveXML(server, xml);
		Server loaded = SQLUtils.loadXML(dataSource, xml);
		Column link = loaded.getColumn("APP.person.householdid").getLink();
		System.out.println("Saved " + xml + " and loaded it back: person.householdid links to " + link.getFullyQualifiedName());
	}

	/**
	 * Depth first: children are deleted before their directory, because File.delete does not
	 * remove a directory that still has entries. listFiles gives null for a plain file or a
	 * missing path, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}

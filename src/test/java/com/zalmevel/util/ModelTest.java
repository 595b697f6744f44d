/*
 * Integration tests for the SQL model layer, run against one live data source. The schema is
 * loaded once, then each test reads the zalmevel database into a Server model through JDBCManager
 * or JDBCBuilder. The model is then checked directly, after dynamic linking, after an XML save and
 * load, as a Swing tree, and after creating and dropping a table. All tests share the same
 * database state, so a table left behind by one test would change the table counts that the others
 * expect.
 */
package com.zalmevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmevel.Databases;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.sql.management.SQLTableCreate;
import com.zalmevel.sql.management.SQLTableDrop;
import com.zalmevel.sql.translator.MySQLTranslator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The model jobs on MariaDB: read the structure, link it, save and load it, show it, create and drop a table. */
public class ModelTest {
	private static DataSource dataSource = Databases.mysql();

	/**
	 * JUnit gives each test a new directory and deletes it afterwards, so the saved model.xml
	 * never outlives its test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This runs once before any test, not before each one, so tests must not leave extra tables
	 * behind.
	 */
	@BeforeClass
	public static void schema() throws Exception {
		Databases.execute(dataSource, Databases.MYSQL_SCHEMA);
	}

	private static Server linkedServer() throws Exception {
		// The null table filter reads every table of zalmevel; the linking tests depend on
		// household and person both being present.
		Server server = JDBCManager.buildServer("mariadb", dataSource, new String[] { "zalmevel" }, null);
		// Links are derived from the structure that was already read, so this call must follow
		// buildServer.
		JDBCManager.buildDynamicLinks(server);
		return server;
	}

	@Test
	public void buildServerReadsTheStructureWithTheTranslatorOfTheProduct() throws Exception {
		// The table filter narrows the read to person alone, which is why exactly one table is
		// expected.
		Server server = JDBCManager.buildServer("mariadb", dataSource, new String[] { "zalmevel" }, new String[] { "person" });
		assertTrue(server.getTranslator() instanceof MySQLTranslator);
		assertEquals(1, server.getDatabases().length);
		assertEquals(1, server.getDatabase("zalmevel").getTables().length);
		Table person = server.getTable("zalmevel.person");
		assertEquals(3, person.getColumns().length);
		assertSame(person.getColumn("personid"), person.getPrimary());
		assertEquals(Column.CHARACTER_VARYING, person.getColumn("name").getType());
		assertTrue(person.getColumn("householdid").isConstant());
	}

	@Test
	public void jdbcBuilderUsesItsTranslatorAndKeepsTheServerByName() throws Exception {
		// The name "built" is the key that the static getServer lookup uses below.
		JDBCBuilder builder = new JDBCBuilder("built", dataSource, MySQLTranslator.getInstance());
		builder.buildServer("zalmevel", (String[]) null);
		Server server = builder.getServer();
		assertSame(server, JDBCBuilder.getServer("built"));
		assertEquals(4, server.getDatabase("zalmevel").getTables().length);
		JDBCBuilder.buildDynamicLinks(server);
		assertSame(server.getColumn("zalmevel.household.householdid"), server.getColumn("zalmevel.person.householdid").getLink());

		// Rebuilding through the same builder replaces its server, so the filter for household
		// leaves one table in zalmevel.
		builder.buildServer((String) null, "household");
		assertEquals(1, builder.getServer().getDatabase("zalmevel").getTables().length);
	}

	@Test
	public void buildDynamicLinksLinksColumnsNamedAfterAKey() throws Exception {
		Server server = linkedServer();
		Column key = server.getColumn("zalmevel.household.householdid");
		Column linked = server.getColumn("zalmevel.person.householdid");
		// person.householdid carries the name of household's primary key, so it is expected to
		// point at that key.
		assertSame(key, linked.getLink());
		// The key also records the column linked to it, so links can be followed in both
		// directions.
		assertEquals(1, key.getPrimaryLinks().size());
		assertSame(linked, key.getPrimaryLinks().get(0));
		// The primary key itself links nowhere.
		assertNull(key.getLink());
		assertTrue(!server.getColumn("zalmevel.person.name").isLinked());
		assertTrue(server.getTable("zalmevel.clubperson").isLinkingTable());
		assertTrue(!server.getTable("zalmevel.person").isLinkingTable());
	}

	@Test
	public void saveXMLAndLoadXMLKeepTheModelAndItsLinks() throws Exception {
		File file = folder.newFile("model.xml");
		SQLUtils.saveXML(linkedServer(), file);
		// Loading takes the data source again, and the translator is expected to be restored as
		// MySQL even though only the file is read.
		Server loaded = SQLUtils.loadXML(dataSource, file);
		assertTrue(loaded.getTranslator() instanceof MySQLTranslator);
		assertEquals("mariadb", loaded.getName());
		Table person = loaded.getTable("zalmevel.person");
		assertEquals(3, person.getColumns().length);
		assertTrue(person.getColumn("personid").isPrimary());
		assertTrue(!person.getColumn("name").isPrimary());
		assertNull(person.getColumn("name").getDefaultValue());
		assertSame(loaded.getColumn("zalmevel.household.householdid"), person.getColumn("householdid").getLink());
		assertSame(person.getColumn("householdid"), loaded.getColumn("zalmevel.household.householdid").getPrimaryLinks().get(0));
	}

	@Test
	public void serverJTreeShowsDatabasesTablesAndColumns() throws Exception {
		Server server = linkedServer();
		JTree tree = SQLVisualizer.getServerJTree(server);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertSame(server, root.getUserObject());
		DefaultMutableTreeNode database = (DefaultMutableTreeNode) root.getChildAt(0);
		assertSame(server.getDatabase("zalmevel"), database.getUserObject());
		assertEquals(4, database.getChildCount());
		// getLeafCount counts every node without children below the root, so any table with no
		// column nodes would also add to it.
		assertEquals(9, root.getLeafCount());
	}

	@Test
	public void tableCreateAndDrop() throws Exception {
		Server server = linkedServer();
		SQLTableCreate create = new SQLTableCreate(server.getDatabase("zalmevel"), "widget");
		create.addColumn(new Column(null, true, "widgetid", Column.INTEGER, "INT", 0, null, -1, -1, 10, 0, false));
		Column label = new Column(null, false, "label", Column.CHARACTER_VARYING, "VARCHAR", 30, "'none'", -1, -1, 30, 0, false);
		// This checks the generated column clause on its own, before the table is created.
		assertEquals("label VARCHAR(30) DEFAULT 'none' NOT NULL", server.getTranslator().translateColumn(label));
		create.addColumn(label);
		// The table exists in the database only after this call; the read below relies on it.
		create.create();

		// The tracked data source records each connection it hands out in this raw list, so they
		// can be checked at the end.
		List connections = new ArrayList();
		Table widget = JDBCManager.buildServer("mariadb", Databases.tracked(dataSource, connections), new String[] { "zalmevel" }, new String[] { "widget" }).getTable("zalmevel.widget");
		assertNotNull(widget.getColumn("widgetid"));
		assertEquals(Column.CHARACTER_VARYING, widget.getColumn("label").getType());
		assertTrue(!widget.getColumn("label").isAllowNulls());

		new SQLTableDrop(widget).drop();
		// This covers the connections used to read widget and any that the drop opened through the
		// same tracked source.
		Databases.assertClosed(connections);
		// A fresh read filtered to widget is expected to find no table, which confirms the drop
		// ran in the database.
		assertNull(JDBCManager.buildServer("mariadb", dataSource, new String[] { "zalmevel" }, new String[] { "widget" }).getTable("zalmevel.widget"));
	}
}

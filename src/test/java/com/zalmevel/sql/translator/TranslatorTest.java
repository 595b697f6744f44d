/*
 * Builds a small model by hand for a given translator, a server with a null data source, and
 * compares the SQL text each dialect produces, so no database connection is used. Also checks
 * calendar text in several dialects, that a column link survives saving and loading the model as
 * XML, and which translator the manager gives for each product name.
 */
package com.zalmevel.sql.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.Where;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.util.SQLUtils;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The SQL text of each dialect, on a model built by hand: no server runs for MS SQL, Oracle or AS/400. */
public class TranslatorTest {

	private static Table person(SQLTranslator translator) {
		Server server = new Server("server", null, translator);
		// The database name goes through the translator, which is why the MS SQL text shows
		// zv.dbo.person and the others zv.person.
		Database database = new Database(server, translator.translateDatabaseName("zv"), "zv", 1.0);
		server.addDatabase(database);
		Table table = new Table(database, "person", true);
		database.addTable(table);
		table.addColumn(new Column(table, true, "personid", Column.INTEGER, "int", 0, null, -1, -1, 10, 0, false));
		table.addColumn(new Column(table, false, "name", Column.CHARACTER_VARYING, "varchar", 40, null, -1, -1, 40, 0, true));
		table.addColumn(new Column(table, false, "active", Column.BIT, "bit", 1, null, -1, -1, 1, 0, true));
		table.addColumn(new Column(table, false, "flag", Column.CHARACTER, "char", 1, null, -1, -1, 1, 0, true));
		return table;
	}

	private static SQLInsert insert(Table table) {
		SQLInsert insert = new SQLInsert(table);
		insert.setColumns(table.getColumns(new String[] { "name", "active", "flag" }));
		// One row has a quote and boolean text for a bit and a char column; the other is all
		// nulls.
		insert.addRow(new String[] { "O'Brien", "true", "false" });
		insert.addRow(new String[] { null, null, null });
		return insert;
	}

	@Test
	public void limitIsTopOnMSSQLAndLimitOnMySQL() {
		SQLQuery query = new SQLQuery(person(MSSQLTranslator.getInstance()));
		query.setLimit(5);
		String sql = query.getTable().getTable().getDatabase().getServer().getTranslator().getString(query);
		assertEquals("SELECT TOP 5\n\t*\nFROM\n\tzv.dbo.person\n", sql);
		query = new SQLQuery(person(MySQLTranslator.getInstance()));
		query.setLimit(5);
		assertEquals("SELECT\n\t*\nFROM\n\tzv.person\n\nLIMIT\n\t5", MySQLTranslator.getInstance().getString(query));
		// A negative limit removes the LIMIT clause, so the text ends after the FROM block.
		query.setLimit(-1);
		assertEquals("SELECT\n\t*\nFROM\n\tzv.person\n", MySQLTranslator.getInstance().getString(query));
	}

	@Test
	public void oracleComparesLikeInLowerCase() {
		Table table = person(OracleSQLTranslator.getInstance());
		SQLQuery query = new SQLQuery(table);
		// For LIKE, Oracle lower-cases both the column and the pattern and doubles the quote; the
		// EQUAL condition is left as written.
		query.addWhere(table.getColumn("name"), Where.LIKE, "O'Br%");
		query.addWhere(table.getColumn("name"), Where.EQUAL, "Ann");
		assertEquals("SELECT\n\t*\nFROM\n\tzv.person\nWHERE\n\t\tLOWER(zv.person.name) LIKE 'o''br%'\nAND\n\tzv.person.name = 'Ann'\n",
				OracleSQLTranslator.getInstance().getString(query));
	}

	@Test
	public void valuesAreEscapedAndBooleansAndNullsWritten() {
		Table table = person(MySQLTranslator.getInstance());
		// Both rows go into one statement; true on the bit column becomes 1, false on the char
		// column becomes the quoted '0', and nulls become NULL without quotes.
		assertEquals("INSERT INTO\n\tzv.person (zv.person.name, zv.person.active, zv.person.flag)\nVALUES\n\t"
				+ "('O''Brien', 1, '0'), (NULL, NULL, NULL)\n", MySQLTranslator.getInstance().getString(insert(table))[0]);

		SQLUpdate update = new SQLUpdate(table);
		// The Java literal holds one backslash, which the MySQL text doubles.
		update.addSet(table.getColumn("name"), "a\\b");
		update.addSet(table.getColumn("active"), "false");
		update.addSet(table.getColumn("flag"), "true");
		update.addWhere(table.getColumn("personid"), Where.IN, "('1','2')");
		assertEquals("UPDATE\n\tzv.person\nSET\n\tzv.person.name = 'a\\\\b',\n\tzv.person.active = 0,\n\tzv.person.flag = '1'\n"
				+ "WHERE\nzv.person.personid IN ('1','2')\n", MySQLTranslator.getInstance().getString(update));
	}

	@Test
	public void as400WritesOneInsertARowWithBareColumnNames() {
		// AS/400 writes one statement per row, with bare column names and no trailing newline.
		String[] inserts = AS400SQLTranslator.getInstance().getString(insert(person(AS400SQLTranslator.getInstance())));
		assertEquals(2, inserts.length);
		assertEquals("INSERT INTO\n\tzv.person (name, active, flag)\nVALUES\n\t('O''Brien', 1, '0')", inserts[0]);
		assertEquals("INSERT INTO\n\tzv.person (name, active, flag)\nVALUES\n\t(NULL, NULL, NULL)", inserts[1]);
	}

	@Test
	public void datesInEachDialect() {
		// Calendar months count from zero, so month 1 is February and every expected text shows
		// month 2.
		GregorianCalendar date = new GregorianCalendar(2024, 1, 3, 4, 5, 6);
		assertEquals("2024-02-03 04:05:06", MySQLTranslator.getInstance().translateCalendar(date));
		assertEquals("2024-02-03", AS400SQLTranslator.getInstance().translateCalendar(date));
		assertEquals("2-3-2024 4:5:6", MSSQLTranslator.getInstance().translateCalendar(date));
		GregorianCalendar read = MySQLTranslator.getInstance().translateCalendar("2024-02-03 04:05:06.0");
		assertEquals(date.get(GregorianCalendar.DAY_OF_YEAR), read.get(GregorianCalendar.DAY_OF_YEAR));
		assertEquals(6, read.get(GregorianCalendar.SECOND));
		// A string with no time part cannot be read and gives null.
		assertNull(MySQLTranslator.getInstance().translateCalendar("2024-02-03"));
		date.set(GregorianCalendar.MILLISECOND, 7);
		assertEquals("2024-02-03 04:05:06.007", DerbySQLTranslator.getInstance().translateCalendar(date));
	}

	@Test
	public void msSQLModelKeepsItsLinksThroughXML() throws Exception {
		Table person = person(MSSQLTranslator.getInstance());
		Table household = new Table(person.getDatabase(), "household", true);
		person.getDatabase().addTable(household);
		household.addColumn(new Column(household, true, "householdid", Column.INTEGER, "int", 0, null, -1, -1, 10, 0, false));
		Column linked = new Column(person, false, "householdid", Column.INTEGER, "int", 0, null, -1, -1, 10, 0, true);
		// Person's householdid links to the household key, and loadXML is given a null data
		// source.
		linked.setLink(household.getColumn("householdid"));
		person.addColumn(linked);
		File file = File.createTempFile("mssql", ".xml");
		file.deleteOnExit();
		SQLUtils.saveXML(person.getDatabase().getServer(), file);
		Server loaded = SQLUtils.loadXML(null, file);
		// assertSame requires the loaded link to be the very column object of the loaded
		// household, not an equal copy.
		assertSame(loaded.getColumn("zv.household.householdid"), loaded.getColumn("zv.person.householdid").getLink());
	}

	@Test
	public void managerFindsTranslatorsByName() {
		SQLTranslatorManager manager = SQLTranslatorManager.getInstance();
		assertSame(AS400SQLTranslator.getInstance(), manager.getSQLTranslator("prms"));
		assertSame(AS400SQLTranslator.getInstance(), manager.getSQLTranslator("DB2 UDB for AS/400"));
		assertSame(MSSQLTranslator.getInstance(), manager.getSQLTranslator("Microsoft SQL Server"));
		assertSame(OracleSQLTranslator.getInstance(), manager.getSQLTranslator("oracle"));
		assertSame(PostgreSQLTranslator.getInstance(), manager.getSQLTranslator("PostgreSQL"));
		assertSame(DerbySQLTranslator.getInstance(), manager.getSQLTranslator("Apache Derby"));
		// MySQL is checked only by type, not as the shared instance; an unknown product name gives
		// null.
		assertTrue(manager.getSQLTranslator("MySQL") instanceof MySQLTranslator);
		assertNull(manager.getSQLTranslator("sybase"));
	}
}

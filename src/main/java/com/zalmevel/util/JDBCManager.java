/*
 * Builds a Server, Database, Table and Column tree from a data source's JDBC metadata through
 * static methods, choosing the SQL translator from the database product name the driver reports.
 * Each builder fills its node before attaching it to its parent: columns go into a table, then the
 * table into its database, then the database into the server. The Server is returned to the caller
 * rather than stored. buildDynamicLinks runs afterwards on a finished tree to join columns to
 * primary columns of the same name.
 */
package com.zalmevel.util;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.sql.translator.SQLTranslator;
import com.zalmevel.sql.translator.SQLTranslatorManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

/**
 * JDBCManager
 * 
 * The JDBCManager builds an object hierarchy for relational databases based on database
 * metadata retrieved using the JDBC API. The JDBCManager builds a Server, Database, Table, and Column object for use within the
 * Object Relational (ORM) Manager.
 *
 */
public class JDBCManager {

	private static final boolean debug = false;
	
	/**
	 * Builds every schema or catalog and every table, with no name filters.
	 */
	public static Server buildServer(String name, DataSource dataSource) throws SQLException {
		return buildServer(name, dataSource, null, null);
	}

	/**
	 * Null lists mean no filter; otherwise schema/catalog and table names match ignoring case. The
	 * connection is closed whether or not building throws.
	 */
	public static Server buildServer(String name, DataSource dataSource, String[] databaseList, String[] tableList) throws SQLException {
		ResultSet results;
		Connection connection = dataSource.getConnection();
		Server server;
		try {
			DatabaseMetaData dmd = connection.getMetaData();

			// The translator decides whether schemas or catalogs act as databases, and it maps
			// database names, key status and column types.
			SQLTranslator translator = SQLTranslatorManager.getInstance().getSQLTranslator(dmd.getDatabaseProductName());
		
			server = new Server(name, dataSource, translator);

			// Schema-primary products pass a null catalog to buildDatabase and the others pass a
			// null schema, so exactly one of the two names the Database.
			if (translator.isSchemaPrimary()) {
				results = dmd.getSchemas();
				while (results.next()) {
					if (databaseList == null || arrayContains(databaseList, results.getString("TABLE_SCHEM"))) {
						buildDatabase(server, results.getString("TABLE_SCHEM"), null, dmd, tableList);
					}
				}
			} else {
				results = dmd.getCatalogs();
				while (results.next()) {
					if (databaseList == null || arrayContains(databaseList, results.getString("TABLE_CAT"))) {
						buildDatabase(server, null, results.getString("TABLE_CAT"), dmd, tableList);
					}
				}
			}

			results.close();
		} finally {
			connection.close();
		}

		return server;
	}

	private static void buildDatabase(Server server, String schema, String catalog, DatabaseMetaData dmd, String[] tableList) throws SQLException {
		String name;
		if (schema != null) {
			name = schema;
		} else {
			name = catalog;
		}
		System.out.println("Building database: " + name);
		// The translator is reached through the server, so the server must be constructed with it
		// before any database is built.
		Database database = new Database(server, server.getTranslator().translateDatabaseName(name), name, 1.0);

		// Only TABLE entries are read; other types such as VIEW are skipped.
		ResultSet results = dmd.getTables(catalog, schema, null, new String[] { "TABLE" });
		while (results.next()) {
			if (tableList == null || arrayContains(tableList, results.getString("TABLE_NAME"))) {
				buildTable(database, schema, catalog, results.getString("TABLE_NAME"), dmd);
			}
		}
		results.close();
		
		// Added last, so the server receives the database with all its matched tables already in
		// place.
		server.addDatabase(database);
	}

	private static void buildTable(Database database, String schema, String catalog, String name, DatabaseMetaData dmd) throws SQLException {
		Table table = new Table(database, name, true);

		ResultSet results = dmd.getColumns(catalog, schema, name, null);
		ResultSetMetaData meta = results.getMetaData();
		while (results.next()) {
			HashMap values = new HashMap();
			// Copies each metadata row into a map keyed by the result's column names, with values
			// as strings, so the translator can inspect every field the driver returns.
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				values.put(meta.getColumnName(i), results.getString(meta.getColumnName(i)));
			}
			buildColumn(table, values);
		}
		results.close();
		
		database.addTable(table);
	}

	/**
	 * Absent numeric fields default to 0 and non-numeric text throws NumberFormatException; e.g.
	 * COLUMN_SIZE "10" with DECIMAL_DIGITS "2" gives precision 10 and scale 2. Only "NO" in
	 * IS_NULLABLE, in any case, marks the column non-nullable.
	 */
	private static void buildColumn(Table table, HashMap values) {
		boolean primary = table.getDatabase().getServer().getTranslator().isPrimaryKey(values);
		int type = table.getDatabase().getServer().getTranslator().getColumnType((String) values.get("TYPE_NAME"));

		boolean nullable = true;
		if (values.get("IS_NULLABLE") != null) {
			if (((String) values.get("IS_NULLABLE")).equalsIgnoreCase("NO")) nullable = false;
		}

		long length = 0;
		if (values.get("CHAR_OCTET_LENGTH") != null) {
			length = Long.parseLong((String) values.get("CHAR_OCTET_LENGTH"));
		}

		long precision = 0;
		if (values.get("COLUMN_SIZE") != null) {
			precision = Long.parseLong((String) values.get("COLUMN_SIZE"));
		}

		long scale = 0;
		if (values.get("DECIMAL_DIGITS") != null) {
			scale = Long.parseLong((String) values.get("DECIMAL_DIGITS"));
		}

		Column column = new Column(table, primary, (String) values.get("COLUMN_NAME"), type, (String) values.get("TYPE_NAME"), length, (String) values.get("COLUMN_DEF"), -1, -1, precision, scale, nullable);

		table.addColumn(column);
	}

	/**
	 * Case-insensitive match; a null name never matches.
	 */
	private static boolean arrayContains(String[] list, String name) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	public static void buildDynamicLinks(Server server) {
		Database[] databases = server.getDatabases();
		for (int i = 0; i < databases.length; i++) {
			buildDynamicLinks(databases[i]);
		}
	}

	public static void buildDynamicLinks(Database database) {
		Table[] tables = database.getTables();
		for (int i = 0; i < tables.length; i++) {
			buildDynamicLinks(tables[i]);
		}
	}

	public static void buildDynamicLinks(Table table) {
		Column[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			// Only non-primary constant columns whose names have more than two characters are
			// linked, which excludes a name like "id".
			if (!columns[i].isPrimary() && columns[i].isConstant() && columns[i].getName().length() > 2) {
				buildDynamicLink(columns[i]);
			}
		}
	}

	public static void buildDynamicLink(Column column) {
		Column identity = findIdentityLink(column);
		if (identity != null) {
			// The link is recorded on both sides so the key can list the columns that refer to it.
			column.setLink(identity);
			identity.addPrimaryLink(column);
		}
	}

	/**
	 * Returns the primary column of the first table, in the database's order, that shares this
	 * column's name ignoring case; null if none.
	 */
	public static Column findIdentityLink(Column column) {
		Table[] tables = column.getTable().getDatabase().getTables();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].getPrimary() != null && column.getName().equalsIgnoreCase(tables[i].getPrimary().getName())) return tables[i].getPrimary();
		}
		return null;
	}
}

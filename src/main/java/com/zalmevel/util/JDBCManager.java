package com.zalmevel.util;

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
	
	public static com.zalmevel.sql.bean.Server buildServer(String name, DataSource dataSource) throws SQLException {
		return buildServer(name, dataSource, null, null);
	}

	public static com.zalmevel.sql.bean.Server buildServer(String name, DataSource dataSource, String[] databaseList, String[] tableList) throws SQLException {
		ResultSet results;
		Connection connection = dataSource.getConnection();
		com.zalmevel.sql.bean.Server server;
		try {
			DatabaseMetaData dmd = connection.getMetaData();

			SQLTranslator translator = SQLTranslatorManager.getInstance().getSQLTranslator(dmd.getDatabaseProductName());
		
			server = new com.zalmevel.sql.bean.Server(name, dataSource, translator);

			if (translator.isSchemaPrimary()) {
				results = dmd.getSchemas();
				ResultSetMetaData meta = results.getMetaData();
				while (results.next()) {
					if (databaseList == null || arrayContains(databaseList, results.getString("TABLE_SCHEM"))) {
						buildDatabase(server, results.getString("TABLE_SCHEM"), null, dmd, tableList);
					}
				}
			} else {
				results = dmd.getCatalogs();
				ResultSetMetaData meta = results.getMetaData();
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

	private static void buildDatabase(com.zalmevel.sql.bean.Server server, String schema, String catalog, DatabaseMetaData dmd, String[] tableList) throws SQLException {
		String name;
		if (schema != null) {
			name = schema;
		} else {
			name = catalog;
		}
		System.out.println("Building database: " + name);
		com.zalmevel.sql.bean.Database database = new com.zalmevel.sql.bean.Database(server, server.getTranslator().translateDatabaseName(name), name, 1.0);

		ResultSet results = dmd.getTables(catalog, schema, null, new String[] { "TABLE" });
		ResultSetMetaData meta = results.getMetaData();
		while (results.next()) {
			if (tableList == null || arrayContains(tableList, results.getString("TABLE_NAME"))) {
				buildTable(database, schema, catalog, results.getString("TABLE_NAME"), dmd);
			}
		}
		results.close();
		
		server.addDatabase(database);
	}

	private static void buildTable(com.zalmevel.sql.bean.Database database, String schema, String catalog, String name, DatabaseMetaData dmd) throws SQLException {
		com.zalmevel.sql.bean.Table table = new com.zalmevel.sql.bean.Table(database, name, true);

		ResultSet results = dmd.getColumns(catalog, schema, name, null);
		ResultSetMetaData meta = results.getMetaData();
		while (results.next()) {
			HashMap values = new HashMap();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				values.put(meta.getColumnName(i), results.getString(meta.getColumnName(i)));
			}
			buildColumn(table, values);
		}
		results.close();
		
		database.addTable(table);
	}

	private static void buildColumn(com.zalmevel.sql.bean.Table table, HashMap values) {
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

		com.zalmevel.sql.bean.Column column = new com.zalmevel.sql.bean.Column(table, primary, (String) values.get("COLUMN_NAME"), type, (String) values.get("TYPE_NAME"), length, (String) values.get("COLUMN_DEF"), -1, -1, precision, scale, nullable);

		table.addColumn(column);
	}

	private static boolean arrayContains(String[] list, String name) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	public static void buildDynamicLinks(com.zalmevel.sql.bean.Server server) {
		com.zalmevel.sql.bean.Database[] databases = server.getDatabases();
		for (int i = 0; i < databases.length; i++) {
			buildDynamicLinks(databases[i]);
		}
	}

	public static void buildDynamicLinks(com.zalmevel.sql.bean.Database database) {
		com.zalmevel.sql.bean.Table[] tables = database.getTables();
		for (int i = 0; i < tables.length; i++) {
			buildDynamicLinks(tables[i]);
		}
	}

	public static void buildDynamicLinks(com.zalmevel.sql.bean.Table table) {
		com.zalmevel.sql.bean.Column[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (!columns[i].isPrimary() && columns[i].isConstant() && columns[i].getName().length() > 2) {
				buildDynamicLink(columns[i]);
			}
		}
	}

	public static void buildDynamicLink(com.zalmevel.sql.bean.Column column) {
		com.zalmevel.sql.bean.Column identity = findIdentityLink(column);
		if (identity != null) {
			column.setLink(identity);
			identity.addPrimaryLink(column);
		}
	}

	public static com.zalmevel.sql.bean.Column findIdentityLink(com.zalmevel.sql.bean.Column column) {
		com.zalmevel.sql.bean.Table[] tables = column.getTable().getDatabase().getTables();
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].getPrimary() != null && column.getName().equalsIgnoreCase(tables[i].getPrimary().getName())) return tables[i].getPrimary();
		}
		return null;
	}
}

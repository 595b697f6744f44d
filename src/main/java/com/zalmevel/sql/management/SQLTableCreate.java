/*
 * Collects column definitions in the order they are added, then issues one CREATE TABLE statement
 * for the given database and table name. Each column is rendered through the server's translator,
 * and the statement runs on a new data-source connection that is closed afterwards.
 */
package com.zalmevel.sql.management;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.translator.SQLTranslator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class SQLTableCreate {

	private Database database;
	private String name;
	private ArrayList columns;

	public SQLTableCreate(Database database, String name) {

		this.database = database;
		this.name = name;
		columns = new ArrayList();
	}

	public void addColumn(Column column) {

		columns.add(column);
	}

	public void create() throws SQLException {

		SQLTranslator t = database.getServer().getTranslator();
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE " + database.getFullyQualifiedName() 
			+ "." + name + " (\n");
		// Columns are tab-indented and separated by a comma and newline, e.g. two columns give
		// CREATE TABLE D.T (\n\t<def a>,\n\t<def b>\n). With no columns the parentheses hold only
		// blank lines.
		for(int i=0; i<columns.size(); i++) {
		    Column column = (Column) columns.get(i);
		    if(i > 0) {
		        buffer.append(",\n");
		    }
		    buffer.append("\t" + t.translateColumn(column));
		}
		buffer.append("\n)");
		Connection connection = database.getServer().getDataSource().getConnection();
		try {
			connection.createStatement().executeUpdate(buffer.toString());
		} finally {
			connection.close();
		}
	}
}

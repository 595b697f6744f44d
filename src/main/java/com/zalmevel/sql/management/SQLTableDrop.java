/*
 * Drops the wrapped table by its fully qualified name, reaching the data source through the
 * table's database and server; the connection is closed even when the statement fails.
 */
package com.zalmevel.sql.management;

import com.zalmevel.sql.bean.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLTableDrop {

	private Table table;

	public SQLTableDrop(Table table) {

		this.table = table;
	}

	public void drop() throws SQLException {

		Connection connection = 
			table.getDatabase().getServer().getDataSource().getConnection();
		try {
			Statement s = connection.createStatement();
			s.executeUpdate("DROP TABLE " + table.getFullyQualifiedName());
		} finally {
			connection.close();
		}
	}
}

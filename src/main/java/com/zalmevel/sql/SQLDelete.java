/*
 * Collects a target table and a list of conditions for a DELETE. It then hands itself to the
 * SQLTranslator of the table's server, which builds and runs the statement.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.sql.translator.SQLTranslator;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLDelete implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Table table;
	/**
	 * Holds Where objects and raw condition strings side by side.
	 */
	private List wheres;
	
	public SQLDelete(Table table) {
		this.table = table;
		wheres = new ArrayList();
	}
	
	public Table getTable() {
		return table;
	}
	
	public void addWhere(Column column, String value) {
		addWhere(column, Where.EQUAL, value);
	}
	
	/**
	 * Values of every type except IN pass through SQLQuery.fixString; an IN value is stored as
	 * given.
	 */
	public void addWhere(Column column, int type, String value) {
		if (type != Where.IN) {
			value = SQLQuery.fixString(value);
		}
		wheres.add(new Where(column, null, type, value));
	}
	
	/**
	 * The raw condition string is stored without passing through fixString.
	 */
	public void addWhere(String value) {
		wheres.add(value);
	}
	
	public List getWhere() {
		return wheres;
	}
	
	/**
	 * Looks up the translator again on each call; the overload that takes a Connection runs on
	 * that connection.
	 */
	public int execute() throws SQLException {
		SQLTranslator translator = table.getDatabase().getServer().getTranslator();
		return translator.execute(this);
	}
	
	public int execute(Connection c) throws SQLException {
		SQLTranslator translator = table.getDatabase().getServer().getTranslator();
		return translator.execute(c,this);
	}
}

/*
 * Gathers a table, a column array and rows of string values for an INSERT, then passes itself to
 * the server's SQLTranslator to run. Columns are set separately with setColumns, and rows are
 * added one array at a time. clearRows lets the same object be reused for another batch.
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

public class SQLInsert implements Serializable {
	private static final long serialVersionUID = 1L;

	private Table table;
	private Column[] columns;
	private List rows;
	/**
	 * Resolved on the first execute and reused after that.
	 */
	private SQLTranslator translator;
	
	public SQLInsert(Table table) {
		this.table = table;
		rows = new ArrayList();
	}
	
	public Table getTable() {
		return table;
	}
	public void setColumns(Column[] columns) {
		this.columns = columns;
	}
	public Column[] getColumns() {
		return columns;
	}
	
	/**
	 * Rewrites the caller's array in place with SQLQuery.fixString before storing it, so adding
	 * the same array twice applies fixString to it twice. Row length is not checked against the
	 * columns.
	 */
	public void addRow(String[] row) {
		for (int i = 0; i < row.length; i++) {
			row[i] = SQLQuery.fixString(row[i]);
		}
		rows.add(row);
	}
	public void clearRows() {
		rows.clear();
	}
	
	public List getRows() {
		return rows;
	}
	public boolean hasRows() {
		if (rows.size() > 0) {
			return true;
		}
		return false;
	}
	
	public int execute() throws SQLException {
		if (translator == null) {
			translator = table.getDatabase().getServer().getTranslator();
		}
		return translator.execute(this);
	}

	public int execute(Connection c) throws SQLException {
		if (translator == null) {
			translator = table.getDatabase().getServer().getTranslator();
		}
		return translator.execute(c, this);
	}
}

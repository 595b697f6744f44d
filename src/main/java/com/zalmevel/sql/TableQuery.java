package com.zalmevel.sql;

import com.zalmevel.sql.bean.Table;

import java.io.Serializable;

/**
 * A table as it appears in one query, with the alias it goes by there.
 */
public class TableQuery implements Serializable {
	private static final long serialVersionUID = 1L;

	private Table table;
	private String name;

	public TableQuery(Table table, String name) {
		this.table = table;
		this.name = name;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * The table's alias in the query, or null when it has none.
	 */
	public String getName() {
		return name;
	}
}

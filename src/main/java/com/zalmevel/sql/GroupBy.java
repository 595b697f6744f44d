/*
 * Pairs a column with the name of its table to form one grouping term; it has no setters.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.Serializable;

public class GroupBy implements Serializable {
	private static final long serialVersionUID = 1L;
	private Column column;
	private String tableName;
	
	public GroupBy(Column column, String tableName) {
		this.column = column;
		this.tableName = tableName;
	}
	
	public Column getColumn() {
		return column;
	}
	public String getTableName() {
		return tableName;
	}
}

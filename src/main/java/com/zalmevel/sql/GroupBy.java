package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

public class GroupBy {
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

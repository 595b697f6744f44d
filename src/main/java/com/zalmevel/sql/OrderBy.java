/*
 * Pairs a column and its table name with a sort direction code.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.Serializable;

public class OrderBy implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ASCENDING = 1;
	public static final int DESCENDING = 2;
	/**
	 * Short aliases that carry the same codes as ASCENDING and DESCENDING.
	 */
	public static final int ASC = 1;
	public static final int DESC = 2;
	
	private Column column;
	private String tableName;
	private int type;
	
	public OrderBy(Column column, String tableName, int type) {
		this.column = column;
		this.tableName = tableName;
		this.type = type;
	}
	public Column getColumn() {
		return column;
	}
	public String getTableName() {
		return tableName;
	}
	public int getType() {
		return type;
	}
	/**
	 * Only the ASC code gives ASC; any other value, including undefined ones such as 0, gives
	 * DESC.
	 */
	public static String getTypeAsString(int type) {
		if (type == ASC) {
			return "ASC";
		}
		return "DESC";
	}
}

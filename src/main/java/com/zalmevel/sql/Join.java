/*
 * Describes one join between two tables, with a column and table name on each side plus a join
 * type code. It turns that code into the SQL keyword text.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.Serializable;

public class Join implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int INNER_JOIN = 1;
	public static final int OUTER_JOIN = 2;
	public static final int LEFT_OUTER_JOIN = 3;
	public static final int RIGHT_OUTER_JOIN = 4;
	public static final int FULL_JOIN = 5;
	public static final int FULL_OUTER_JOIN = 7;
	
	private Column column1;
	private Column column2;
	private String tableName1;
	private String tableName2;
	
	/**
	 * Should hold one of the join constants; the constructor does not check it.
	 */
	private int type;
	public Join(Column column1, String tableName1, Column column2, String tableName2, int type) {
		this.column1 = column1;
		this.tableName1 = tableName1;
		this.column2 = column2;
		this.tableName2 = tableName2;
		this.type = type;
	}
	/**
	 * Returns column1, the left side as passed to the constructor; getJoinColumn returns column2.
	 */
	public Column getPrimaryColumn() {
		return column1;
	}
	public Column getJoinColumn() {
		return column2;
	}
	public String getTableName1() {
		return tableName1;
	}
	public String getTableName2() {
		return tableName2;
	}
	public int getType() {
		return type;
	}
	/**
	 * Returns the SQL keywords for type, so 3 gives LEFT OUTER JOIN. A code that matches no
	 * constant gives null.
	 */
	public String getTypeName() {
		if (type == INNER_JOIN) {
			return "INNER JOIN";
		}
		else if (type == OUTER_JOIN) {
			return "OUTER JOIN";
		}
		else if (type == LEFT_OUTER_JOIN) {
			return "LEFT OUTER JOIN";
		}
		else if (type == RIGHT_OUTER_JOIN) {
			return "RIGHT OUTER JOIN";
		}
		else if (type == FULL_JOIN) {
			return "FULL JOIN";
		}
		else if (type == FULL_OUTER_JOIN) {
			return "FULL OUTER JOIN";
		}
		return null;
	}
}

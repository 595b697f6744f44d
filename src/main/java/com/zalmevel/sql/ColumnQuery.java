/*
 * Value object naming a column, its table name and an aggregate modifier for a select term.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;

import java.io.Serializable;

public class ColumnQuery implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int NONE = -1;
	public static final int MAX = 1;
	public static final int MIN = 2;
	public static final int SUM = 3;
	public static final int COUNT = 4;
	private Column column;
	private String tableName;
	/**
	 * One of the constants above; the constructor does not check it.
	 */
	private int modifier;
	
	public ColumnQuery(Column column, String tableName, int modifier) {
		this.column = column;
		this.tableName = tableName;
		this.modifier = modifier;
	}
	public Column getColumn() {
		return column;
	}
	public String getTableName() {
		return tableName;
	}
	public int getModifier() {
		return modifier;
	}
	/**
	 * Maps a modifier code to its SQL function name. For example, 3 gives SUM, while NONE (-1) or
	 * any unknown code gives null.
	 */
	public static String getModifierString(int modifier) {
		if (modifier == MAX) {
			return "MAX";
		}
		else if (modifier == MIN) {
			return "MIN";
		}
		else if (modifier == SUM) {
			return "SUM";
		}
		else if (modifier == COUNT) {
			return "COUNT";
		}
		return null;
	}
}

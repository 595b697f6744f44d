/*
 * Adapts the default translator to a dialect that takes one row per INSERT, bare column names in
 * INSERT column lists, a fixed set of catalog type names and a date-only literal format. A single
 * shared instance is available through getInstance, and all other SQL text comes from the
 * inherited builders.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.ColumnQuery;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.bean.Column;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

public class AS400SQLTranslator extends DefaultSQLTranslator {

	static private final long serialVersionUID = 1L;

	private static AS400SQLTranslator translator = null;

	/**
	 * Returning false makes the inherited INSERT builder emit one statement per row, which the
	 * inherited execute then runs one by one.
	 */
	public boolean supportsMultipleInsert() {

		return false;
	}

	/**
	 * Inside INSERT column lists the bare column name is used, with no table qualifier or
	 * modifier; every other query type keeps the inherited form.
	 */
	public String getColumn(ColumnQuery column, Class queryType) {

		if (queryType == SQLInsert.class) {
			return column.getColumn().getName();
		
		} else{			
			return super.getColumn(column, queryType);
		}
	}

	/**
	 * Ignores the given values and always reports false.
	 */
	public boolean isPrimaryKey(HashMap values) {

		return false;
	}

	/**
	 * Names are matched exactly and case-sensitively; any other name is printed to standard output
	 * and mapped to Column.UNKNOWN.
	 */
	public int getColumnType(String typeName) {

		if (typeName.equals("CHAR")) {
			return Column.CHARACTER;
	
		} else if (typeName.equals("DECIMAL")) {
			return Column.DECIMAL;
		
		} else if (typeName.equals("DATE")) {
			return Column.DATE;
			
		} else if (typeName.equals("NUMERIC")) {
			return Column.NUMERIC;

		} else if (typeName.equals("TIME")) {
			return Column.TIME;

		} else {
			System.out.println("Unknown Column Type: " + typeName);
			return Column.UNKNOWN;
		}
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AS400SQLTranslator getInstance() {

		if (translator == null) {
			translator = new AS400SQLTranslator();
		}
		return translator;
	}

	public boolean isSchemaPrimary() {

		return true;
	}

	public String getDatabaseType() {

		return "as400";
	}

	/**
	 * Writes only the date as year-month-day, with a four-digit year and two-digit month and day,
	 * and drops the time of day. A year of 7 prints as 0007, and the zero-based month 2 prints as
	 * 03. The formatter is reused, so its minimum is lowered from four digits to two before the
	 * month and day.
	 */
	public String translateCalendar(Calendar calendar) {

		StringBuffer buffer = new StringBuffer();

		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setGroupingUsed( false );
		formatter.setMinimumIntegerDigits( 4 );
		buffer.append(formatter.format( calendar.get( Calendar.YEAR )) );
		buffer.append("-");
		formatter.setMinimumIntegerDigits( 2 );
		buffer.append( formatter.format( calendar.get( Calendar.MONTH ) + 1 ) );
		buffer.append("-");
		buffer.append( formatter.format( calendar.get( Calendar.DATE ) ) );

		return buffer.toString();
	}
}

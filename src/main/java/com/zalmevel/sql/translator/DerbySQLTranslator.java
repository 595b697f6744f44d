/*
 * Adapts the shared behaviour of DefaultSQLTranslator to Apache Derby. Schemas are reported as
 * primary, and a column is treated as a key when its default text contains AUTOINCREMENT. Derby
 * type names are mapped to Column codes, and Calendar values are written as timestamp text with
 * milliseconds. The last generated key is read with IDENTITY_VAL_LOCAL. getInstance hands out one
 * lazily created instance, kept in the static translator field.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.bean.Column;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

public class DerbySQLTranslator extends DefaultSQLTranslator {

private static final long serialVersionUID = 1;

	public boolean isSchemaPrimary(){
		return true;
	}

	/**
	 * Takes a row of JDBC column metadata keyed by column name; a null COLUMN_DEF, or one without
	 * AUTOINCREMENT, gives false.
	 */
	public boolean isPrimaryKey(HashMap values){
		String columnDef = (String)values.get("COLUMN_DEF");

		if((columnDef != null) && (columnDef.indexOf("AUTOINCREMENT") > -1)){
			return true;
		}else{
			return false;
		}//if

	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equalsIgnoreCase("VARCHAR")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("INTEGER")){
			return Column.INTEGER;
		} else if (typeName.equalsIgnoreCase("BLOB")){
			return Column.BIT_VARYING;
		} else if (typeName.equalsIgnoreCase("TIMESTAMP")){
			return Column.TIMESTAMP;
		} else if (typeName.equalsIgnoreCase("BIGINT")){
			return Column.NUMERIC;
		}else{
			// Matching ignores case; any unlisted name is logged to standard error and reported as
			// Column.UNKNOWN rather than throwing.
			System.err.println("Unknown column type: " + typeName);
			return Column.UNKNOWN;
		}//if
	}//method

	public String getDatabaseType(){
		return "Apache Derby";
	}

	/**
	 * Builds the instance on the first call and returns that same object on later calls.
	 */
	public static DerbySQLTranslator getInstance(){
		if(translator == null){
			translator = new DerbySQLTranslator();
	}//if
		return translator;
	}//method

	/**
	 * Builds year-month-day hour:minute:second.millis from the calendar's own fields and zone.
	 * Calendar.MONTH counts from 0, so a MONTH of 2 prints as 03; the year is appended unpadded.
	 */
	public String translateCalendar(Calendar calendar){
		if(calendar == null){
			return null;
	}//if
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMinimumIntegerDigits(2);
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		buffer.append(formatter.format(calendar.get(Calendar.MONTH) + 1));
		buffer.append("-");
		buffer.append(formatter.format(calendar.get(Calendar.DATE)));
		buffer.append(" ");
		buffer.append(formatter.format(calendar.get(Calendar.HOUR_OF_DAY)));
		buffer.append(":");
		buffer.append(formatter.format(calendar.get(Calendar.MINUTE)));
		buffer.append(":");
		buffer.append(formatter.format(calendar.get(Calendar.SECOND)));
		buffer.append(".");
		// Widens to three digits just before the milliseconds, so 45 prints as 045; the formatter
		// is local, so this affects nothing else.
		formatter.setMinimumIntegerDigits(3);
		buffer.append(formatter.format(calendar.get(Calendar.MILLISECOND)));
		return buffer.toString();
	}//method

	/**
	 * Delegates to the inherited two-argument getLastInsertID, passing Derby's query for the
	 * identity value last assigned on this connection.
	 */
	public String getLastInsertID(Connection c)
		throws SQLException{

		return getLastInsertID(c, "VALUES IDENTITY_VAL_LOCAL()");
	}//method

/**
 * Public and non-final, so other code can replace or clear the shared instance that getInstance
 * returns.
 */
public static DerbySQLTranslator translator;

}//class

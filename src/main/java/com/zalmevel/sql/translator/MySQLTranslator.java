/*
 * Adapts DefaultSQLTranslator to MySQL. Row limits are appended as a trailing LIMIT clause, and
 * keys are detected from a REMARKS value of auto_increment. MySQL type names, including unsigned
 * variants, map to Column codes. Calendar values are written as datetime text to the second,
 * schemas are reported as not primary, and getInstance keeps one lazily created instance in a
 * private static field.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.bean.Column;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MySQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	/**
	 * Appends the limit after the generic text instead of rewriting its start; for example, a
	 * limit of 25 adds a LIMIT line and then a tab-indented 25. When a limit is set, the finished
	 * text is also echoed to standard output.
	 */
	public String getString(SQLQuery query){
		String q= super.getString(query);
		if(query.hasLimit()){
			q += "\nLIMIT\n" + "\t" + query.getLimit();
			System.out.println("Query:" + q + ":");
	}//if

		return q;
	}//method

	public boolean isPrimaryKey(HashMap values){
		// The null check runs first, so a missing REMARKS value gives false instead of a
		// NullPointerException; the comparison with auto_increment ignores case.
		if((values.get("REMARKS") != null) && (values.get("REMARKS").toString().equalsIgnoreCase("auto_increment"))){
			return true;
	}//if
		return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equalsIgnoreCase("int unsigned")){
			return Column.INTEGER;
		} else if (typeName.equalsIgnoreCase("double")){
			return Column.DOUBLE_PRECISION;
		} else if (typeName.equalsIgnoreCase("float")){
			return Column.FLOAT;
		} else if (typeName.equalsIgnoreCase("float unsigned")){
			return Column.FLOAT;
		} else if (typeName.equalsIgnoreCase("varchar")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("char")){
			return Column.CHARACTER;
		} else if (typeName.equalsIgnoreCase("text")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("decimal")){
			return Column.DECIMAL;
		} else if (typeName.equalsIgnoreCase("timestamp")){
			return Column.TIMESTAMP;
		} else if (typeName.equalsIgnoreCase("time")){
			return Column.TIME;
		} else if (typeName.equalsIgnoreCase("datetime")){
			return Column.DATE;
		} else if (typeName.equalsIgnoreCase("date")){
			return Column.DATE;
		} else if (typeName.equalsIgnoreCase("tinyint")){
			return Column.SMALLINT;
		} else if (typeName.equalsIgnoreCase("tinyint unsigned")){
			return Column.SMALLINT;
		} else if (typeName.equalsIgnoreCase("int")){
			return Column.INTEGER;
		} else if (typeName.equalsIgnoreCase("year")){
			return Column.INTEGER;
		} else if (typeName.equalsIgnoreCase("smallint")){
			return Column.NUMERIC;
		} else if (typeName.equalsIgnoreCase("smallint unsigned")){
			return Column.NUMERIC;
		} else if (typeName.equalsIgnoreCase("mediumint unsigned")){
			return Column.NUMERIC;
		} else if (typeName.equalsIgnoreCase("bigint")){
			return Column.NUMERIC;
		} else if (typeName.equalsIgnoreCase("bigint unsigned")){
			return Column.NUMERIC;
		} else if (typeName.equalsIgnoreCase("longblob")){
			return Column.BIT_VARYING;
		} else if (typeName.equalsIgnoreCase("set")){
			// Assume MySQL Set.
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("enum")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("blob")){
			return Column.BIT_VARYING;
		} else if (typeName.equalsIgnoreCase("longtext")){
			return Column.CHARACTER_VARYING;
		}else{
			// Unknown names are logged to standard error, wrapped in colons, and yield
			// Column.UNKNOWN.
			System.err.println("Unknown column type (MySQLTranslator):" + typeName + ":");
			return Column.UNKNOWN;
		}//if
	}//method

	public static MySQLTranslator getInstance(){

		if(translator == null){
			translator = new MySQLTranslator();
	}//if
		return translator;
	}//method

	public boolean isSchemaPrimary(){
		return false;
	}//method

	/**
	 * Produces year-month-day hour:minute:second with no fractional part, so milliseconds are
	 * dropped. MONTH is zero-based, so 11 prints as 12, and a SECOND of 5 prints as 05.
	 */
	public String translateCalendar(Calendar calendar){
		if(calendar == null){
			return null;
	}//if
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMinimumIntegerDigits(2);
		StringBuffer buffer = new StringBuffer();
		// calendar.YEAR and the similar fields below reach Calendar's static constants through the
		// instance; they hold the same values as Calendar.YEAR.
		buffer.append(calendar.get(calendar.YEAR));
		buffer.append("-");
		buffer.append(formatter.format(calendar.get(calendar.MONTH) + 1));
		buffer.append("-");
		buffer.append(formatter.format(calendar.get(calendar.DATE)));
		buffer.append(" ");
		buffer.append(formatter.format(calendar.get(calendar.HOUR_OF_DAY)));
		buffer.append(":");
		buffer.append(formatter.format(calendar.get(calendar.MINUTE)));
		buffer.append(":");
		buffer.append(formatter.format(calendar.get(calendar.SECOND)));
		return buffer.toString();
	}//method

	public String getDatabaseType(){
		return "mysql";
	}//method

private static MySQLTranslator translator;

}//class

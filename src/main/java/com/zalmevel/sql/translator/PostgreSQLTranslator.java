/*
 * Adapts DefaultSQLTranslator to PostgreSQL. Keys are detected from a REMARKS value of
 * auto_increment, and three type names map to Column codes. INSERT and UPDATE statements use
 * unqualified column names, and lastval() supplies the last generated key. Calendar values are
 * written as unpadded date-time text, and getInstance keeps one lazily created instance in a
 * private static field.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.ColumnQuery;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.bean.Column;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;

public class PostgreSQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	/**
	 * Prints the whole metadata row to standard output on every call, then applies a null-checked,
	 * case-insensitive auto_increment test on REMARKS.
	 */
	public boolean isPrimaryKey(HashMap values){
		System.out.println("Values: " + values.toString());
		if((values.get("REMARKS") != null) && (values.get("REMARKS").toString().equalsIgnoreCase("auto_increment"))){
			return true;
	}//if
		return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equalsIgnoreCase("varchar")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equalsIgnoreCase("int4")){
			return Column.SMALLINT;
		} else if (typeName.equalsIgnoreCase("int8")){
			return Column.INTEGER;
		}else{
			System.err.println("Unknown column type: " + typeName);
			return Column.UNKNOWN;
		}//if
	}//method

	public String getColumn(ColumnQuery column, Class queryType){
		// PostgreSQL takes only bare column names in an INSERT's column list and an UPDATE's SET.
		if(queryType == SQLInsert.class || queryType == SQLUpdate.class){
			return column.getColumn().getName();
	}//if
		// Every other query class, including SELECT, keeps the parent's column rendering.
		return super.getColumn(column, queryType);
	}//method

	/**
	 * lastval() returns the value a sequence most recently produced in this session, so the insert
	 * must have run on the same connection passed here.
	 */
	public String getLastInsertID(Connection c)
		throws SQLException{

		return getLastInsertID(c, "SELECT lastval()");
	}//method

	public static PostgreSQLTranslator getInstance(){
		if(translator == null){
			translator = new PostgreSQLTranslator();
	}//if
		return translator;
	}//method

	public boolean isSchemaPrimary(){
		return false;
	}//method

	/**
	 * Fields are appended without padding, so a MONTH of 0, DATE 5, HOUR 9, MINUTE 3 and SECOND 7
	 * give -1-5 9:3:7 after the year. Milliseconds are dropped.
	 */
	public String translateCalendar(Calendar calendar){
		if(calendar == null){
			return null;
	}
		StringBuffer buffer = new StringBuffer();
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append("-");
		buffer.append(calendar.get(Calendar.MONTH) + 1);
		buffer.append("-");
		buffer.append(calendar.get(Calendar.DATE));
		buffer.append(" ");
		buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
		buffer.append(":");
		buffer.append(calendar.get(Calendar.MINUTE));
		buffer.append(":");
		buffer.append(calendar.get(Calendar.SECOND));
		return buffer.toString();
	}

	public String getDatabaseType(){
		return "postgresql";
	}

private static PostgreSQLTranslator translator;

}//class

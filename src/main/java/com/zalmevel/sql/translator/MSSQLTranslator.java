/*
 * Adapts DefaultSQLTranslator to Microsoft SQL Server. Row limits are written as SELECT TOP, and
 * identity columns are recognised as keys from their type name. SQL Server type names map to
 * Column codes, and database names get a .dbo suffix. Schemas are reported as not primary, and
 * getInstance keeps one lazily created instance in a private static field.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.bean.Column;

import java.util.HashMap;

public class MSSQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	public MSSQLTranslator(){
	}//constructor

	/**
	 * Builds the generic SELECT text first, then splices in the limit: substring(6) drops the
	 * six-letter SELECT keyword, and SELECT TOP n takes its place. For example, a limit of 10
	 * yields SELECT TOP 10 followed by the rest, so the parent's text must open with exactly
	 * SELECT.
	 */
	public String getString(SQLQuery query){
		String q = super.getString(query);
		if(query.hasLimit()){
			q = "SELECT TOP " + query.getLimit() + q.substring(6);
		}//if
		return q;
	}//method

	/**
	 * A column counts as a key when the JDBC TYPE_NAME contains identity, as in int identity or
	 * bigint identity; the match is case-sensitive.
	 */
	public boolean isPrimaryKey(HashMap values){
		String typeName = (String)values.get("TYPE_NAME");
		if(typeName.indexOf("identity") > -1){
			return true;
	}//if
		return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equals("int identity")){
			return Column.INTEGER;
		} else if (typeName.equals("int")){
			return Column.INTEGER;
		} else if (typeName.equals("varchar")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("nvarchar")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("image")){
			return Column.BIT_VARYING;
		} else if (typeName.equals("decimal")){
			return Column.DECIMAL;
		} else if (typeName.equals("char")){
			return Column.CHARACTER;
		} else if (typeName.equals("float")){
			return Column.FLOAT;
		} else if (typeName.equals("datetime")){
			return Column.DATE;
		} else if (typeName.equals("timestamp")){
			return Column.TIMESTAMP;
		} else if (typeName.equals("decimal() identity")){
			return Column.DECIMAL;
		} else if (typeName.equals("smalldatetime")){
			return Column.DATE;
		} else if (typeName.equals("numeric")){
			return Column.NUMERIC;
		} else if (typeName.equals("bit")){
			return Column.BIT;
		} else if (typeName.equals("bigint identity")){
			return Column.INTEGER;
		} else if (typeName.equals("text")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("sysname")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("tinyint")){
			return Column.SMALLINT;
		} else if (typeName.equals("smallint")){
			return Column.SMALLINT;
		} else if (typeName.equals("money")){
			return Column.DECIMAL;
		} else if (typeName.equals("tid")){
			return Column.INTEGER;
		} else if (typeName.equals("id")){
			return Column.INTEGER;
		} else if (typeName.equals("smallint identity")){
			return Column.SMALLINT;
		} else if (typeName.equals("empid")){
			return Column.INTEGER;
		} else if (typeName.equals("nchar")){
			return Column.CHARACTER;
		} else if (typeName.equals("ntext")){
			return Column.CHARACTER_VARYING;
		}  else if (typeName.equals("real")){
			return Column.REAL;
		}  else if (typeName.equals("uniqueidentifier")){
			return Column.INTEGER;
		}  else if (typeName.equals("varbinary")){
			return Column.BIT_VARYING;
		}  else if (typeName.equals("bigint")){
			return Column.INTEGER;
		}  else if (typeName.equals("binary")){
			return Column.BIT;
		}else{
			// Unlisted names go to standard output wrapped in colons, which makes stray spaces
			// visible, and map to Column.UNKNOWN.
			System.out.println("Unknown Type (MSSQLTranslator):" + typeName + ":");
			return Column.UNKNOWN;
		}//if
	}//method

	public static MSSQLTranslator getInstance(){
		if(translator == null){
			translator = new MSSQLTranslator();
	}//if
		return translator;
	}//method

	public boolean isSchemaPrimary(){
		return false;
	}//method

	/**
	 * Appends the dbo owner, so a database name sales becomes sales.dbo for use as a qualifying
	 * prefix.
	 */
	public String translateDatabaseName(String name){
		return name + ".dbo";
	}//method

	public String getDatabaseType(){
		return "mssql";
	}//method

private static MSSQLTranslator translator;

}//class

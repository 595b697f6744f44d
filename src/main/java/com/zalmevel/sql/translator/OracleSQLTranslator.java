package com.zalmevel.sql.translator;

import com.zalmevel.sql.Where;
import com.zalmevel.sql.bean.Column;

import java.util.HashMap;

public class OracleSQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	public String getWhere(Where where){
		// Case-insensitive comparison for LIKE.
		if(where.getType() == Where.LIKE){
			// The column is lowered in SQL and the pattern in Java, so a value of AbC% is compared
			// as 'abc%' against LOWER(column). Every other where type is rendered by the parent.
			return "\tLOWER(" + where.getColumn().getFullyQualifiedName() + ") " + where.getTypeString() + " '" + (where.getValue().toLowerCase()) + "'\n";
	}//if
		return super.getWhere(where);
	}//method


	/**
	 * Returns false for every metadata row, whatever it holds.
	 */
	public boolean isPrimaryKey(HashMap values){
			return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equals("NUMBER")){
			return Column.NUMERIC;
		} else if (typeName.equals("FLOAT")){
			return Column.FLOAT;
		} else if (typeName.equals("VARCHAR2")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("DATE")){
			return Column.DATE;
		} else if (typeName.equals("ROWID")){
			return Column.INTEGER;
		} else if (typeName.equals("RAW")){
			return Column.BIT;
		} else if (typeName.equals("LONG")){
			return Column.NUMERIC;
		} else if (typeName.equals("CLOB")){
			return Column.CHARACTER_VARYING;
		} else if (typeName.equals("BLOB")){
			return Column.BIT_VARYING;
		} else if (typeName.equals("NCLOB")){
			return Column.CHARACTER_VARYING;
		}  else if (typeName.equals("NCHAR")){
			return Column.CHARACTER;
		}  else if (typeName.equals("CHAR")){
			return Column.CHARACTER;
		}  else if (typeName.equals("NVARCHAR2")){
			return Column.CHARACTER_VARYING;
		}  else if (typeName.equals("LONG RAW")){
			return Column.NUMERIC;
		}else{
			System.err.println("Unknown type: " + typeName);
			return Column.UNKNOWN;
		}//if
	}//method

	public static OracleSQLTranslator getInstance(){
		if(translator == null){
			translator = new OracleSQLTranslator();
	}//if
		return translator;
	}//method

	public boolean isSchemaPrimary(){
		return true;
	}//method

	public String getDatabaseType(){
		return "oracle";
	}//method

private static OracleSQLTranslator translator;

}//class

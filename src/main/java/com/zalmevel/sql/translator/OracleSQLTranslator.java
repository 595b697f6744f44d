package com.zalmevel.sql.translator;

import com.zalmevel.sql.Where;

import java.util.HashMap;

public class OracleSQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	public String getWhere(Where where){
		// Case-insensitive comparison for LIKE.
		if(where.getType() == Where.LIKE){
			return "\tLOWER(" + where.getColumn().getFullyQualifiedName() + ") " + where.getTypeString() + " '" + (where.getValue().toLowerCase()) + "'\n";
	}//if
		return super.getWhere(where);
	}//method


	public boolean isPrimaryKey(HashMap values){
			return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equals("NUMBER")){
			return 5;
		} else if (typeName.equals("FLOAT")){
			return 9;
		} else if (typeName.equals("VARCHAR2")){
			return 2;
		} else if (typeName.equals("DATE")){
			return 12;
		} else if (typeName.equals("ROWID")){
			return 7;
		} else if (typeName.equals("RAW")){
			return 3;
		} else if (typeName.equals("LONG")){
			return 5;
		} else if (typeName.equals("CLOB")){
			return 2;
		} else if (typeName.equals("BLOB")){
			return 4;
		} else if (typeName.equals("NCLOB")){
			return 2;
		}  else if (typeName.equals("NCHAR")){
			return 1;
		}  else if (typeName.equals("CHAR")){
			return 1;
		}  else if (typeName.equals("NVARCHAR2")){
			return 2;
		}  else if (typeName.equals("LONG RAW")){
			return 5;
		}else{
			System.err.println("Unknown type: " + typeName);
			return -1;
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

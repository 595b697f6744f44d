package com.zalmevel.sql.translator;

import com.zalmevel.sql.SQLQuery;

import java.util.HashMap;

public class MSSQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	public MSSQLTranslator(){
	}//constructor

	public String getString(SQLQuery query){
		String q = super.getString(query);
		if(query.hasLimit()){
			q = "SELECT TOP " + query.getLimit() + q.substring(6);
		}//if
		return q;
	}//method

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
			return 7;
		} else if (typeName.equals("int")){
			return 7;
		} else if (typeName.equals("varchar")){
			return 2;
		} else if (typeName.equals("nvarchar")){
			return 2;
		} else if (typeName.equals("image")){
			return 4;
		} else if (typeName.equals("decimal")){
			return 6;
		} else if (typeName.equals("char")){
			return 1;
		} else if (typeName.equals("float")){
			return 9;
		} else if (typeName.equals("datetime")){
			return 12;
		} else if (typeName.equals("timestamp")){
			return 14;
		} else if (typeName.equals("decimal() identity")){
			return 6;
		} else if (typeName.equals("smalldatetime")){
			return 12;
		} else if (typeName.equals("numeric")){
			return 5;
		} else if (typeName.equals("bit")){
			return 3;
		} else if (typeName.equals("bigint identity")){
			return 7;
		} else if (typeName.equals("text")){
			return 2;
		} else if (typeName.equals("sysname")){
			return 2;
		} else if (typeName.equals("tinyint")){
			return 8;
		} else if (typeName.equals("smallint")){
			return 8;
		} else if (typeName.equals("money")){
			return 6;
		} else if (typeName.equals("tid")){
			return 7;
		} else if (typeName.equals("id")){
			return 7;
		} else if (typeName.equals("smallint identity")){
			return 8;
		} else if (typeName.equals("empid")){
			return 7;
		} else if (typeName.equals("nchar")){
			return 1;
		} else if (typeName.equals("ntext")){
			return 2;
		}  else if (typeName.equals("real")){
			return 10;
		}  else if (typeName.equals("uniqueidentifier")){
			return 7;
		}  else if (typeName.equals("varbinary")){
			return 4;
		}  else if (typeName.equals("bigint")){
			return 7;
		}  else if (typeName.equals("binary")){
			return 3;
		}else{
			System.out.println("Unknown Type (MSSQLTranslator):" + typeName + ":");
			return -1;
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

	public String translateDatabaseName(String name){
		return name + ".dbo";
	}//method

	public String getDatabaseType(){
		return "mssql";
	}//method

private static MSSQLTranslator translator;

}//class

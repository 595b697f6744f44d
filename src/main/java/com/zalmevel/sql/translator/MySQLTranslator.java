package com.zalmevel.sql.translator;

import com.zalmevel.sql.SQLQuery;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MySQLTranslator extends DefaultSQLTranslator {
private static final long serialVersionUID = 1;

	public String getString(SQLQuery query){
		String q= super.getString(query);
		if(query.hasLimit()){
			q += "\nLIMIT\n" + "\t" + query.getLimit();
			System.out.println("Query:" + q + ":");
	}//if

		return q;
	}//method

	public boolean isPrimaryKey(HashMap values){
		if((values.get("REMARKS") != null) && (values.get("REMARKS").toString().equalsIgnoreCase("auto_increment"))){
			return true;
	}//if
		return false;
	}//method

	public int getColumnType(String typeName){
		// Maps the database type name to the framework's column type code.
		if(typeName.equalsIgnoreCase("int unsigned")){
			return 7;
		} else if (typeName.equalsIgnoreCase("double")){
			return 11;
		} else if (typeName.equalsIgnoreCase("float")){
			return 9;
		} else if (typeName.equalsIgnoreCase("float unsigned")){
			return 9;
		} else if (typeName.equalsIgnoreCase("varchar")){
			return 2;
		} else if (typeName.equalsIgnoreCase("char")){
			return 1;
		} else if (typeName.equalsIgnoreCase("text")){
			return 2;
		} else if (typeName.equalsIgnoreCase("decimal")){
			return 6;
		} else if (typeName.equalsIgnoreCase("timestamp")){
			return 14;
		} else if (typeName.equalsIgnoreCase("time")){
			return 13;
		} else if (typeName.equalsIgnoreCase("datetime")){
			return 12;
		} else if (typeName.equalsIgnoreCase("date")){
			return 12;
		} else if (typeName.equalsIgnoreCase("tinyint")){
			return 8;
		} else if (typeName.equalsIgnoreCase("tinyint unsigned")){
			return 8;
		} else if (typeName.equalsIgnoreCase("int")){
			return 7;
		} else if (typeName.equalsIgnoreCase("year")){
			return 7;
		} else if (typeName.equalsIgnoreCase("smallint")){
			return 5;
		} else if (typeName.equalsIgnoreCase("smallint unsigned")){
			return 5;
		} else if (typeName.equalsIgnoreCase("mediumint unsigned")){
			return 5;
		} else if (typeName.equalsIgnoreCase("bigint")){
			return 5;
		} else if (typeName.equalsIgnoreCase("bigint unsigned")){
			return 5;
		} else if (typeName.equalsIgnoreCase("longblob")){
			return 4;
		} else if (typeName.equalsIgnoreCase("set")){
			// Assume MySQL Set.
			return 2;
		} else if (typeName.equalsIgnoreCase("enum")){
			return 2;
		} else if (typeName.equalsIgnoreCase("blob")){
			return 4;
		} else if (typeName.equalsIgnoreCase("longtext")){
			return 2;
		}else{
			System.err.println("Unknown column type (MySQLTranslator):" + typeName + ":");
			return -1;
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

	public String translateCalendar(Calendar calendar){
		if(calendar == null){
			return null;
	}//if
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMinimumIntegerDigits(2);
		StringBuffer buffer = new StringBuffer();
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

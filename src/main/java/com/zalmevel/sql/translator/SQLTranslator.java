/*
 * Declares what each database dialect supplies. It covers reading JDBC column metadata into key
 * flags and Column type codes, and rendering query objects into SQL text clause by clause. It also
 * covers running queries with or without a caller-supplied Connection, converting between Calendar
 * values and database text, and fetching the last generated key.
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.ColumnQuery;
import com.zalmevel.sql.Join;
import com.zalmevel.sql.ManagedResultSet;
import com.zalmevel.sql.OrderBy;
import com.zalmevel.sql.SQLDelete;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.Where;
import com.zalmevel.sql.bean.Column;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public interface SQLTranslator {

	boolean isSchemaPrimary();

	boolean isPrimaryKey(HashMap values);

	int getColumnType(String typeName);

	ManagedResultSet execute(SQLQuery query)
			throws SQLException;

	int execute(SQLInsert query)
			throws SQLException ;

	int execute(SQLUpdate query)
			throws SQLException ;

	int execute(SQLDelete query)
			throws SQLException ;

	/**
	 * These overloads run on the connection the caller passes; the four above take no connection
	 * and leave obtaining one to the implementation.
	 */
	ManagedResultSet execute(Connection connection, SQLQuery query)
			throws SQLException ;

	int execute(Connection connection, SQLInsert query)
			throws SQLException ;

	int execute(Connection connection, SQLUpdate query)
			throws SQLException ;

	int execute(Connection connection, SQLDelete query)
			throws SQLException ;

	String translateDatabaseName(String name);

	String translateCalendar(Calendar calendar);


/**
 * Converts in the other direction from the method above, turning a database text value into a
 * GregorianCalendar.
 */
public GregorianCalendar translateCalendar(String value);

	String getLastInsertID(Connection connection)
			throws SQLException ;

	String getColumn(ColumnQuery query, Class fields);

	String getJoin(Join join);

	String getWhere(Where where);

	String getOrderBy(OrderBy orderBy);

	String getString(SQLQuery query);

	/**
	 * Returns an array rather than one string, so a single insert object can be rendered as more
	 * than one statement.
	 */
	String[] getString(SQLInsert query);

	String getString(SQLUpdate query);

	String getString(SQLDelete query);

	String getDatabaseType();

	boolean supportsMultipleInsert();

	String translateColumn(Column column);

}//interface

/*
 * Turns the package's query objects into SQL text and runs that text over JDBC. Each getString
 * overload walks a SELECT, INSERT, UPDATE or DELETE object and delegates column, join, where,
 * group and order fragments to the smaller getters. Subclasses can override these getters along
 * with hooks such as supportsMultipleInsert. Each execute overload that receives a connection
 * builds the text, runs it and closes its statement. Each overload without a connection reaches
 * the Server two parents above the table, opens a connection from its data source and closes it
 * afterwards, except for SELECT, whose result set is flagged with setCloseConnection(true).
 */
package com.zalmevel.sql.translator;

import com.zalmevel.sql.ColumnQuery;
import com.zalmevel.sql.GroupBy;
import com.zalmevel.sql.Join;
import com.zalmevel.sql.ManagedResultSet;
import com.zalmevel.sql.OrderBy;
import com.zalmevel.sql.SQLDelete;
import com.zalmevel.sql.SQLInsert;
import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.SQLUpdate;
import com.zalmevel.sql.Where;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Server;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Default implementation of a working SQLTranslator.
 */
public abstract class DefaultSQLTranslator implements SQLTranslator,
        Serializable {

    private static final boolean debug = false;

    /**
     * The default implementation supports multiple inserts. If this is not the
     * case, a different implementation must be used.
     */
    public boolean supportsMultipleInsert() {

        // Hook read by getString(SQLInsert): true joins all rows into one VALUES list, while false
        // yields one statement per row.
        return true;
    }

    /**
     * Return the column name qualified by its table, wrapped in the column's
     * modifier if one is set.
     */
    public String getColumn(ColumnQuery column, Class queryType) {

        // The queryType argument is not used here; it lets subclasses render a column differently
        // for each statement kind. With table name a, column id and no modifier, the result is
        // a.id; with a modifier set, its string is written in front and the column is enclosed in
        // parentheses.
        StringBuffer buffer = new StringBuffer();
        if (column.getModifier() != ColumnQuery.NONE) {
            buffer.append(ColumnQuery.getModifierString(column.getModifier())
                    + "(");
        }
        if (column.getTableName() != null) {
            buffer
                    .append(column.getTableName()
                            + "."
                            + column.getColumn().getName());
        } else {
            buffer.append(column.getColumn().getFullyQualifiedName());
        }
        if (column.getModifier() != ColumnQuery.NONE) {
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * Convert a Join Object into a string
     */
    public String getJoin(Join join) {

        // Writes the join type line, then the table owning the join column with the optional alias
        // tableName2, then an ON line comparing the primary column with the join column.
        // tableName1 qualifies the primary column and tableName2 qualifies the join column. When
        // either name is null, the column's fully qualified name is used instead.
        StringBuffer buffer = new StringBuffer();
        buffer.append(join.getTypeName() + "\n");
        buffer
                .append("\t"
                        + join.getJoinColumn().getTable()
                                .getFullyQualifiedName());
        if (join.getTableName2() != null) {
            buffer.append(" " + join.getTableName2());
        }
        buffer.append("\n");
        buffer.append("ON\n");
        buffer.append("\t");
        if (join.getTableName1() != null) {
            buffer.append(join.getTableName1() + "."
                    + join.getPrimaryColumn().getName());
        } else {
            buffer.append(join.getPrimaryColumn().getFullyQualifiedName());
        }
        buffer.append(" = ");
        if (join.getTableName2() != null) {
            buffer.append(join.getTableName2() + "."
                    + join.getJoinColumn().getName());
        } else {
            buffer.append(join.getJoinColumn().getFullyQualifiedName());
        }
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Convert a GroupBy Object into a string
     */
    public String getGroupBy(GroupBy group) {

        // Returns a tab-indented column only; the caller adds the commas and newlines.
        if (group.getTableName() != null) {
            return "\t" + group.getTableName() + "."
                    + group.getColumn().getName();
        } else {
            return "\t" + group.getColumn().getFullyQualifiedName();
        }
    }

    /**
     * Convert a Where Object into a string
     */
    public String getWhere(Where where) {

        // The column is qualified by the where's table name when one is set, and otherwise by its
        // fully qualified name. Every returned form ends in a newline, which the statement
        // builders rely on between conditions.
        StringBuffer buffer = new StringBuffer();
        if (where.getTableName() != null) {
            buffer.append(where.getTableName() + "."
                    + where.getColumn().getName());
        } else {
            buffer.append(where.getColumn().getFullyQualifiedName());
        }
        // IN values are appended verbatim, so any list syntax comes from the value text itself.
        if (where.getType() == Where.IN) {
            return buffer.toString() + " " + where.getTypeString() + " "
                    + where.getValue() + "\n";
        }
        // Constant columns take the value unquoted, while other columns have it wrapped in single
        // quotes. For example, type string = with value abc gives t.c = 'abc'.
        if (where.getColumn().isConstant()) {
            return buffer.toString() + " " + where.getTypeString() + " "
                    + where.getValue() + "\n";
        } else {
            return buffer.toString() + " " + where.getTypeString() + " "
                    + '\'' + where.getValue() + '\'' + "\n";
        }
    }

    /**
     * Convert a OrderBy Object into a string
     */
    public String getOrderBy(OrderBy orderBy) {

        // The order type, as text from OrderBy.getTypeAsString, follows the qualified column; the
        // caller adds the separators.
        if (orderBy.getTableName() != null) {
            return "\t"
                    + orderBy.getTableName()
                    + "."
                    + orderBy.getColumn().getName()
                    + " "
                    + OrderBy.getTypeAsString(orderBy.getType());
        } else {
            return "\t"
                    + orderBy.getColumn().getFullyQualifiedName()
                    + " "
                    + OrderBy.getTypeAsString(orderBy.getType());
        }
    }

    /**
     * Return a formatted SQL statement. The String includes: SELECT, COLUMNS,
     * FROM, JOIN, WHERE, GROUP BY, ORDER BY
     */
    public String getString(SQLQuery query) {

        // Sections are emitted in SQL order, with each keyword on its own line and each item
        // tab-indented.
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT" + "\n");
        List returnColumns = query.getColumnQueries();
        // An empty column list selects every column with *.
        if (returnColumns.size() == 0) {
            buffer.append("\t*" + "\n");
        } else {
            for (int i = 0; i < returnColumns.size(); i++) {
                buffer
                        .append("\t"
                                + getColumn(
                                        (ColumnQuery) returnColumns
                                                .get(i),
                                        SQLQuery.class));
                // A comma follows every column except the last.
                if (i < returnColumns.size() - 1) {
                    buffer.append(",");
                }
                buffer.append("\n");
            }
        }

        // Build Table
        buffer.append("FROM" + "\n");
        // A non-null name on the query's table wrapper is written after the table as its alias.
        if (query.getTable().getName() != null) {
            buffer
                    .append("\t"
                            + query.getTable().getTable()
                                    .getFullyQualifiedName()
                            + " "
                            + query.getTable().getName() + "\n");
        } else {
            buffer.append("\t"
                    + query.getTable().getTable().getFullyQualifiedName()
                    + "\n");
        }

        // Build Joins
        List joins = query.getJoins();
        for (int i = 0; i < joins.size(); i++) {
            Join join = (Join) joins.get(i);
            // Joins without a type name are skipped, so they add nothing to the SQL.
            if (join.getTypeName() != null) {
                buffer.append(getJoin(join));
            }
        }

        // Build Where
        List wheres = query.getWhere();
        // Conditions are joined with AND only. Entries that are not Where objects are appended
        // through their string form as raw SQL.
        if (wheres.size() > 0) {
            buffer.append("WHERE" + "\n");
            for (int i = 0; i < wheres.size(); i++) {
                if (i > 0) {
                    buffer.append("AND" + "\n");
                }
                if (wheres.get(i) instanceof Where) {
                    Where where = (Where) wheres.get(i);
                    buffer.append("\t" + getWhere(where));
                } else {
                    buffer.append("\t" + wheres.get(i) + "\n");
                }
            }
        }

        // Build Group By
        List groups = query.getGroup();
        // The GROUP BY keyword is written only before the first item, so an empty list adds no
        // clause; ORDER BY below follows the same pattern.
        for (int i = 0; i < groups.size(); i++) {
            if (i == 0) {
                buffer.append("GROUP BY" + "\n");
            }
            GroupBy groupBy = (GroupBy) groups.get(i);
            buffer.append(getGroupBy(groupBy));
            if (i < groups.size() - 1) {
                buffer.append(",");
            }
            buffer.append("\n");
        }

        // Build Order By
        List orders = query.getOrder();
        for (int i = 0; i < orders.size(); i++) {
            if (i == 0) {
                buffer.append("ORDER BY" + "\n");
            }
            OrderBy orderBy = (OrderBy) orders.get(i);
            buffer.append(getOrderBy(orderBy));
            if (i < orders.size() - 1) {
                buffer.append(",");
            }
            buffer.append("\n");
        }

        return buffer.toString();
    }

    /**
     * Return a group of formatted INSERT statements: DEFAULT, single insert
     * With multiple values.
     */
    public String[] getString(SQLInsert insert) {

        // Builds the shared prefix of INSERT INTO, the table, the column list and VALUES, then
        // appends the rows. Value j of each row is paired with columns[j].
        StringBuffer buffer = new StringBuffer();
        buffer.append("INSERT INTO" + "\n");
        buffer.append("\t" + insert.getTable().getFullyQualifiedName() + " (");

        Column[] columns = insert.getColumns();

        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            // Columns are wrapped without a table name or modifier and tagged SQLInsert, which
            // lets subclasses render plain names.
            buffer
                    .append(getColumn(
                            new ColumnQuery(columns[i], null,
                                    ColumnQuery.NONE),
                            SQLInsert.class));
        }
        buffer.append(")\n");
        buffer.append("VALUES\n");
        buffer.append("\t");

        List rows = insert.getRows();
        // opener snapshots the prefix so that each separate statement can restart from it when
        // rows are not combined.
        String opener = buffer.toString();
        String[] inserts = new String[rows.size()];
        int i;
        for (i = 0; i < rows.size(); i++) {
            // Before each row after the first, the combined form adds a comma. The per-row form
            // instead stores the finished previous statement at index i - 1 and starts a fresh
            // buffer from the prefix. With rows r0 and r1, the combined form gives one string
            // ending VALUES\n\t(r0), (r1)\n, while the per-row form gives two strings with one row
            // each.
            if (i > 0) {
                // Some Databases do not support multiple values to insert
                // Need to overwrite this function if that is the case
                if (supportsMultipleInsert()) {
                    buffer.append(", ");
                } else {
                    inserts[i - 1] = buffer.toString();
                    buffer = new StringBuffer(opener);
                }
            }
            buffer.append("(");
            String[] values = (String[]) rows.get(i);
            for (int j = 0; j < values.length; j++) {
                if (j > 0) {
                    buffer.append(", ");
                }
                // Constant columns and columns of length two or less get boolean mapping: true and
                // false, in any case, become 1 and 0, quoted for non-constant columns, so a
                // length-1 column given TRUE receives '1'. A null value becomes the text NULL and
                // is written back into the row array.
                if (columns[j].isConstant()
                        || columns[j].getLength() <= 2) {
                    // if this value is null
                    if (values[j] == null) {
                        values[j] = "NULL";
                    }
                    if (values[j].equalsIgnoreCase("true")) {
                        if (columns[j].isConstant()) {
                            buffer.append("1");
                        } else {
                            buffer.append("'1'");
                        }
                    } else if (values[j].equalsIgnoreCase("false")) {
                        if (columns[j].isConstant()) {
                            buffer.append("0");
                        } else {
                            buffer.append("'0'");
                        }
                    } else if (columns[j].isConstant()) {
                        // Other constant values are written as given, without quotes.
                        buffer.append(values[j]);
                    } else {
                    	// For short non-constant columns, the text NULL, whether it came from a
                    	// null value or was passed literally, is written unquoted; other values
                    	// are quoted.
                    	if (values[j].equals("NULL"))
                    		buffer.append("NULL");
                    	else
                    		buffer.append("'" + values[j] + "'");
                    }
                } else {
                    // allow null values to be put into the value lists for SQL
                    if(values[j] == null) {
                        // Longer non-constant columns get no boolean mapping, so true stays the
                        // quoted text 'true'; only a real null becomes NULL.
                        buffer.append("NULL");
                    } else {
                        buffer.append("'" + values[j] + "'");
                    }
                }
            }
            buffer.append(")");
        }
        // The last row's statement is stored after the loop. The trailing newline added next
        // appears only in the combined form, whose single string is taken from the buffer after
        // that newline.
        inserts[i - 1] = buffer.toString();
        buffer.append("\n");

        if (supportsMultipleInsert()) {
            return new String[] { buffer.toString() };
        } else {
            return inserts;
        }
    }

    /**
     * Return a formatted UPDATE statement
     */
    public String getString(SQLUpdate update) {

        // Builds UPDATE, the table, a SET list of column = value pairs and then the where
        // conditions. columns and values are parallel lists matched by index.
        StringBuffer buffer = new StringBuffer();
        buffer.append("UPDATE" + "\n");
        buffer.append("\t" + update.getTable().getFullyQualifiedName() + "\n");
        List columns = update.getColumns();
        List values = update.getValues();
        for (int i = 0; i < columns.size(); i++) {
            Column column = (Column) columns.get(i);
            // SET precedes the first pair, and a comma line precedes each later pair.
            if (i == 0) {
                buffer.append("SET" + "\n");
            } else {
                buffer.append("," + "\n");
            }
            // Constant columns and columns of length two or less get the same boolean mapping as
            // INSERT. The value's string form is compared, with true and false in any case giving
            // 1 and 0, quoted when the column is not constant.
            if (column.isConstant()
                    || column.getLength() <= 2) {
                String value = String.valueOf(values.get(i));
                if (value.equalsIgnoreCase("true")) {
                    buffer
                            .append("\t"
                                    + getColumn(
                                            new ColumnQuery(
                                                    column, null, ColumnQuery.NONE),
                                            SQLUpdate.class)
                                    + " = ");
                    if (column.isConstant()) {
                        buffer.append("1");
                    } else {
                        buffer.append("'1'");
                    }
                } else if (value.equalsIgnoreCase("false")) {
                    buffer
                            .append("\t"
                                    + getColumn(
                                            new ColumnQuery(
                                                    column, null, ColumnQuery.NONE),
                                            SQLUpdate.class)
                                    + " = ");
                    if (column.isConstant()) {
                        buffer.append("0");
                    } else {
                        buffer.append("'0'");
                    }
                } else {
                    buffer
                            .append("\t"
                                    + getColumn(
                                            new ColumnQuery(
                                                    column, null, ColumnQuery.NONE),
                                            SQLUpdate.class)
                                    + " = ");
                    // Constant values are appended through their string form without quotes. For a
                    // non-constant column, a null value becomes NULL and any other value is
                    // quoted.
                    if (column.isConstant()) {
                        buffer.append(values.get(i));
                    } else if (values.get(i) == null) {
                        buffer.append("NULL");
                    } else {
                        buffer.append("'" + values.get(i) + "'");
                    }
                }
            } else {
                // Longer non-constant columns take the value quoted, or NULL when it is null, with
                // no boolean mapping.
                buffer
                        .append("\t"
                                + getColumn(
                                        new ColumnQuery(column,
                                                null, ColumnQuery.NONE),
                                        SQLUpdate.class)
                                + " = " + (values.get(i) == null ? "NULL" : "'" + values.get(i) + "'"));
            }
        }
        // The newline ending the SET list is written only when at least one column was set.
        if (columns.size() > 0) {
            buffer.append("\n");
        }
        List wheres = update.getWhere();
        // Unlike in SELECT, conditions here are not tab-indented. Entries that are not Where
        // objects are cast to String and appended as raw SQL, and each condition is joined to the
        // previous one with AND.
        for (int i = 0; i < wheres.size(); i++) {
            Where where;
            if (i == 0) {
                buffer.append("WHERE" + "\n");
            } else {
                buffer.append("AND" + "\n");
            }
            if (wheres.get(i) instanceof Where) {
                where = (Where) wheres.get(i);
                buffer.append(getWhere(where));
            } else {
                buffer.append((String) wheres.get(i) + "\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Return a formatted DELETE statement if given a SQLDelete Object.
     */
    public String getString(SQLDelete delete) {

        StringBuffer buffer = new StringBuffer();
        // Without where entries the statement has no WHERE clause and so applies to every row of
        // the table; conditions follow the same rules as in UPDATE.
        buffer.append("DELETE FROM" + "\n");
        buffer.append("\t" + delete.getTable().getFullyQualifiedName() + "\n");
        List wheres = delete.getWhere();
        for (int i = 0; i < wheres.size(); i++) {
            Where where;
            if (i == 0) {
                buffer.append("WHERE" + "\n");
            } else {
                buffer.append("AND" + "\n");
            }
            if (wheres.get(i) instanceof Where) {
                where = (Where) wheres.get(i);
                buffer.append(getWhere(where));
            } else {
                buffer.append((String) wheres.get(i) + "\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Execute a Query and return a ManagedResultSet.
     */
    public ManagedResultSet execute(Connection c, SQLQuery query)
            throws SQLException {

        // The statement is closed here only if the query fails; on success it passes into the
        // ManagedResultSet together with the caller's connection.
        String q = getString(query);
        Statement s = c.createStatement();
        ManagedResultSet mrs;
        try {
            mrs = new ManagedResultSet(c, s,
                    s.executeQuery(q));
        } catch (SQLException e) {
            s.close();
            throw e;
        }
        // The flag is false because the connection belongs to the caller; the overload without a
        // connection sets it to true.
        mrs.setCloseConnection(false);
        return mrs;
    }

    /**
     * Execute a SQLQuery on a new connection, which the returned result set
     * closes.
     */
    public ManagedResultSet execute(SQLQuery query) throws SQLException {

        // The query's table wrapper holds the table, and the table's grandparent is cast to Server
        // to reach the data source.
        Server server = (Server) query.getTable().getTable()
                .getParent().getParent();
        Connection connection = server.getDataSource().getConnection();
        ManagedResultSet mrs;
        // The connection is closed here only on failure; otherwise the returned result set is
        // flagged with setCloseConnection(true).
        try {
            mrs = execute(connection, query);
        } catch (SQLException e) {
            connection.close();
            throw e;
        }
        mrs.setCloseConnection(true);
        return mrs;
    }

    /**
     * Execute a INSERT statement.
     */
    public int execute(Connection c, SQLInsert insert) throws SQLException {

        // Runs every generated statement in order on one Statement and returns the update count of
        // the last one, or -1 when none ran. A failure stops the loop, leaving earlier inserts as
        // executed, and the Statement is closed either way.
        Statement s = c.createStatement();
        String[] inserts = getString(insert);
        int result = -1;
        try {
            for (int i = 0; i < inserts.length; i++) {
                result = s.executeUpdate(inserts[i]);
            }
        } finally {
            s.close();
        }
        return result;
    }

    /**
     * Generate the connection and then execute SQLInsert Object.
     *
     * @param insert
     *            SQLInsert Object to execute
     * @return the update count of the last statement executed
     */
    public int execute(SQLInsert insert) throws SQLException {

        // The insert's table has the Server as its grandparent. The connection opened from its
        // data source is closed after the insert, whether or not the insert succeeds.
        Server server = (Server) insert.getTable().getParent()
                .getParent();
        Connection connection = server.getDataSource().getConnection();
        int result;
        try {
            result = execute(connection, insert);
        } finally {
            connection.close();
        }
        return result;
    }

    /**
     * Execute a SQLUpdate Object given a connection.
     */
    public int execute(Connection c, SQLUpdate update) throws SQLException {

        // The statement is closed even when the update fails; the result is the update count
        // reported by the driver.
        Statement s = c.createStatement();
        int result;
        try {
            result = s.executeUpdate(getString(update));
        } finally {
            s.close();
        }
        return result;
    }

    /**
     * Generate the connection and then execute SQLUpdate Object.
     */
    public int execute(SQLUpdate update) throws SQLException {

        // Follows the same connection pattern as INSERT: the connection is opened from the table's
        // grandparent Server and closed in finally.
        Server server = (Server) update.getTable().getParent()
                .getParent();
        Connection connection = server.getDataSource().getConnection();
        int result;
        try {
            result = execute(connection, update);
        } finally {
            connection.close();
        }
        return result;
    }

    /**
     * Parse the SQLDelete Object into an SQL Statement, then execute it.
     */
    public int execute(Connection c, SQLDelete delete)
            throws SQLException {

        // The statement is closed even when the delete fails; the result is the update count
        // reported by the driver.
        Statement s = c.createStatement();
        int result;
        try {
            result = s.executeUpdate(getString(delete));
        } finally {
            s.close();
        }
        return result;
    }

    /**
     * Generate the connection and then execute SQLDelete Object.
     */
    public int execute(SQLDelete delete) throws SQLException {

        // Follows the same connection pattern as INSERT, closing the connection whether or not the
        // delete succeeds.
        Server server = (Server) delete.getTable().getParent()
                .getParent();
        Connection connection = server.getDataSource().getConnection();
        int result;
        try {
            result = execute(connection, delete);
        } finally {
            connection.close();
        }
        return result;
    }

    /**
     * Returns the name unchanged.
     */
    public String translateDatabaseName(String name) {

        return name;
    }

    /**
     * Default string implementation for a date/time. Date and time are
     * separated by a space.
     */
    public String translateCalendar(Calendar calendar) {

        // Fields are not zero-padded, and the order is month-day-year. For example, MONTH 2, DATE
        // 5, HOUR_OF_DAY 9, MINUTE 7 and SECOND 3 give 3-5-<year> 9:7:3. The month is shifted
        // because Calendar months start at zero.
        if (calendar == null) {
            return null;
        }
        return (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DATE) + "-"
                + calendar.get(Calendar.YEAR) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":"
                + calendar.get(Calendar.SECOND);
    }

    /**
     * Default Gregorian calendar implementation. Parses text of the form
     * year-month-day hour:minute:second, ignoring fractional seconds; returns
     * null unless date and time are separated by a single space.
     */
    public GregorianCalendar translateCalendar(String text) {

        String[] split = text.split(" ");
        // The calendar starts at the current time, so any part that is not parsed keeps the
        // current values. A date part without three pieces leaves today's date, and a time part
        // without three pieces leaves the current time, milliseconds included.
        GregorianCalendar calendar = new GregorianCalendar();

        if (split.length == 2) {
            String[] date = split[0].split("-");
            if (date.length == 3) {
                // Non-numeric pieces make Integer.parseInt throw NumberFormatException. Calendar
                // months are zero-based, so a text month of 3 is stored as 2.
                calendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
                calendar.set(Calendar.DATE, Integer.parseInt(date[2]));
            }
            String[] time = split[1].split(":");
            if (time.length == 3) {
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                // A fractional part is cut off, so seconds of 15.250 parse as 15, and milliseconds
                // are then set to 0.
                if (time[2].indexOf(".") > -1) {
                    time[2] = time[2].substring(0, time[2].indexOf("."));
                }
                calendar.set(Calendar.SECOND, Integer.parseInt(time[2]));
                calendar.set(Calendar.MILLISECOND, 0);
            }
        } else {
            return null;
        }

        return calendar;
    }

    /**
     * Return the identity generated by the last insert on this connection.
     */
    public String getLastInsertID(Connection c) throws SQLException {

        // Subclasses can call the two-argument form with their own identity query.
        return getLastInsertID(c, "SELECT @@IDENTITY");
    }

    /**
     * Return the first value of the dialect's query for the last identity.
     */
    String getLastInsertID(Connection c, String query) throws SQLException {

        // Only the first column of the first row is read, and with no rows the result is null. The
        // result set is closed before the statement, and the statement is closed even on failure.
        Statement s = c.createStatement();
        String identity = null;
        try {
            ResultSet results = s.executeQuery(query);
            if (results.next()) {
                identity = results.getString(1);
            }
            results.close();
        } finally {
            s.close();
        }
        return identity;
    }

    /**
     * Default column definition: the name, the type with the length of a
     * character type, the default value, NOT NULL and PRIMARY KEY.
     */
    public String translateColumn(Column column) {

        // The type string comes from the column, and a length is added only to character types
        // with a positive length. For example, a non-null primary CHARACTER column code of length
        // 10 gives code <type>(10) NOT NULL PRIMARY KEY. The default value is written verbatim, so
        // any quoting must be part of it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(column.getName() + " " + column.getTypeString());
        if ((column.getType() == Column.CHARACTER
                || column.getType() == Column.CHARACTER_VARYING)
                && column.getLength() > 0) {
            buffer.append("(" + column.getLength() + ")");
        }
        if (column.getDefaultValue() != null) {
            buffer.append(" DEFAULT " + column.getDefaultValue());
        }
        if (!column.isAllowNulls()) {
            buffer.append(" NOT NULL");
        }
        if (column.isPrimary()) {
            buffer.append(" PRIMARY KEY");
        }
        return buffer.toString();
    }

    /**
     * Prints a sample string before and after replaceAll. The Java literal \\\\@ is the
     * replacement text \\@, in which \\ stands for one literal backslash, so each @ gains a
     * backslash in front of it.
     */
    public static void main(String[] args) throws Exception {

        String test = "test@mail.example";
        System.out.println("Before:" + test + ":");
        test = test.replaceAll("@", "\\\\@");
        System.out.println("After:" + test + ":");
    }
}

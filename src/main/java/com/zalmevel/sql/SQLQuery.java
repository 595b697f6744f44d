/*
 * Builds a SELECT description in memory: a base table with an optional alias, plus selected
 * columns, joins, where conditions, group-by and order-by entries, and a row limit. All of these
 * are held in lists that a translator later reads through the getters. Each add method that takes
 * a column without an alias fills one in, from the base table's name or from a join already added
 * on the same table. Joins should therefore be added before the columns, conditions and orderings
 * that refer to joined tables. execute passes the whole object to the translator owned by the base
 * table's server.
 */
package com.zalmevel.sql;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.sql.translator.SQLTranslator;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLQuery implements Serializable{

    private static final long serialVersionUID = 1L;
    
    /**
     * Base table and its alias; its table is also the route to the server's translator in execute.
     */
    private TableQuery tableQuery;
    private List columns;
    /**
     * Holds Where objects and also raw strings from addWhere(String), so code that reads getWhere
     * sees both types.
     */
    private List where;
    private List group;
    private List order;
    private int limit;
    private List joins;
    /**
     * Set by addColumn whenever a modifier other than NONE is passed; the shown code never resets
     * it.
     */
    private boolean hasModifiers = false;
    
    public SQLQuery(Table table) {
        this(table, null);
    }

    public SQLQuery(Table table, String alias) {
        this.tableQuery = new TableQuery(table, alias);
        this.columns = new ArrayList();
        this.where = new ArrayList();
        this.joins = new ArrayList();
        this.group = new ArrayList();
        this.order = new ArrayList();
        // Starts with no limit; hasLimit reports false until setLimit is given 0 or more.
        this.limit = -1;
    }
    
    public TableQuery getTable()
    {
        return tableQuery;
    }

    public void addColumn(Column column) {
        addColumn(column, null, ColumnQuery.NONE);
    }

    public void addColumn(Column column, int modifier) {
        addColumn(column, null, modifier);
    }

    public void addColumn(Column column, String tableAlias) {
        addColumn(column, tableAlias, ColumnQuery.NONE);
    }

    public void addColumn(Column column, String tableAlias, int modifier) {
        if (modifier != ColumnQuery.NONE)
            hasModifiers = true;
        // Stops here because the alias lookup below dereferences column.getTable().
        if (column == null) {
            throw new NullPointerException("Attempting to add a null Column to an SQLQuery is not allowed.");
        }
        
        // Alias resolution: an explicit alias wins. Otherwise the base table's name is used when
        // the column belongs to the base table (compared by identity) and that name is not null.
        // Failing both, the joins are scanned.
        if (tableAlias == null)
        {
            if (tableQuery.getTable() == column.getTable() && tableQuery.getName() != null)
            {
                tableAlias = tableQuery.getName();
            }
            else
            {
                // There is no break, so if several joins have a join column on the column's table,
                // the last one added supplies the alias; if none match, the alias stays null.
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == column.getTable() && join.getTableName2() != null)
                    {
                        tableAlias = join.getTableName2();
                    }
                }
            }
        }
        
        columns.add(new ColumnQuery(column, tableAlias, modifier));
    }

    /**
     * Each column goes through the one-argument addColumn, so each gets no modifier and an alias
     * resolved as above; a null entry throws partway, leaving the earlier columns added.
     */
    public void addColumns(Column[] columns) {
        for (int i = 0; i < columns.length; i++) {
            addColumn(columns[i]);
        }
    }

    /**
     * Returns the live list, so changes the caller makes alter this query.
     */
    public List getColumnQueries() {
        return columns;
    }

    public void addJoin(Column joinColumn, Column table2JoinColumn, int type) {
        addJoin(joinColumn, table2JoinColumn, null, type);
    }

    public void addJoin(Column joinColumn, Column table2JoinColumn, String tableAlias2, int type) {
        addJoin(joinColumn, null, table2JoinColumn, tableAlias2, type);
    }

    /**
     * Resolves both sides' aliases the same way addColumn does, each against the joins added so
     * far. The new join is appended only after both lookups, so it never supplies an alias for
     * itself.
     */
    public void addJoin(Column joinColumn, String tableAlias1, Column table2JoinColumn, String tableAlias2,
            int type) {
        // When no alias is given, a null column fails with NullPointerException at getTable().
        if (tableAlias1 == null)
        {
            if (tableQuery.getTable() == joinColumn.getTable() && tableQuery.getName() != null)
            {
                tableAlias1 = tableQuery.getName();
            }
            else
            {
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == joinColumn.getTable() && join.getTableName2() != null)
                    {
                        tableAlias1 = join.getTableName2();
                    }
                }
            }
        }
        
        if (tableAlias2 == null)
        {
            if (tableQuery.getTable() == table2JoinColumn.getTable() && tableQuery.getName() != null)
            {
                tableAlias2 = tableQuery.getName();
            }
            else
            {
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == table2JoinColumn.getTable() && join.getTableName2() != null)
                    {
                        tableAlias2 = join.getTableName2();
                    }
                }
            }
        }
        
        // Order matters: later lookups by addColumn, addWhere, addGroup and addOrder scan this
        // list.
        joins.add(new Join(joinColumn, tableAlias1, table2JoinColumn, tableAlias2, type));
    }
    
    public List getJoins()
    {
        return joins;
    }

    public void addWhere(Column column, String alias, int equalityType, String value) {
        // Values for every type except IN are escaped by fixString; IN values go in unchanged.
        if (equalityType != Where.IN)
        {
            value = fixString(value);
        }
        
        // Same alias rules as addColumn, checked against the joins present at this call.
        if (alias == null)
        {
            if (tableQuery.getTable() == column.getTable() && tableQuery.getName() != null)
            {
                alias = tableQuery.getName();
            }
            else
            {
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == column.getTable() && join.getTableName2() != null)
                    {
                        alias = join.getTableName2();
                    }
                }
            }
        }
        
        where.add(new Where(column, alias, equalityType, value));
    }

    public void addWhere(Column column, int equalityType, String value) {
        addWhere(column, null, equalityType, value);
    }

    /**
     * Shorthand for an equality test with the alias resolved automatically.
     */
    public void addWhere(Column column, String value) {
        addWhere(column, null, Where.EQUAL, value);
    }

    /**
     * The string is stored verbatim, with no fixString escaping and no alias resolution.
     */
    public void addWhere(String where) {
        this.where.add(where);
    }

    public List getWhere() {
        return where;
    }
    
    /**
     * Removes both Where objects and raw strings; columns, joins, groups, order and limit are
     * kept.
     */
    public void clearWhere()
    {
        where.clear();
    }

    public void addGroup(Column column) {
        addGroup(column, null);
    }

    public List getGroup() {
        return group;
    }

    /**
     * Same alias rules as addColumn; a null column throws NullPointerException when no alias is
     * given.
     */
    public void addGroup(Column column, String tableAlias) {
        if (tableAlias == null)
        {
            if (tableQuery.getTable() == column.getTable() && tableQuery.getName() != null)
            {
                tableAlias = tableQuery.getName();
            }
            else
            {
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == column.getTable() && join.getTableName2() != null)
                    {
                        tableAlias = join.getTableName2();
                    }
                }
            }
        }
        
        group.add(new GroupBy(column, tableAlias));
    }

    /**
     * type goes to OrderBy unchanged; the one-argument overload uses OrderBy.ASCENDING.
     */
    public void addOrder(Column column, String tableAlias, int type) {
        if (tableAlias == null)
        {
            if (tableQuery.getTable() == column.getTable() && tableQuery.getName() != null)
            {
                tableAlias = tableQuery.getName();
            }
            else
            {
                for (int i = 0; i < joins.size(); i++)
                {
                    Join join = (Join) joins.get(i);
                    
                    if (join.getJoinColumn().getTable() == column.getTable() && join.getTableName2() != null)
                    {
                        tableAlias = join.getTableName2();
                    }
                }
            }
        }
        
        order.add(new OrderBy(column, tableAlias, type));
    }

    public void addOrder(Column column, int type) {
        addOrder(column, null, type);
    }

    public void addOrder(Column column) {
        addOrder(column, null, OrderBy.ASCENDING);
    }

    public List getOrder() {
        return order;
    }
    
    /**
     * Any value is stored; only values of 0 or more count as a limit in hasLimit.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
    
    public boolean hasLimit()
    {
        // True for limit >= 0, so setLimit(0) counts as a limit, while -1 or anything lower means
        // none.
        if (limit > -1)
            return true;
        else
            return false;
    }
    
    /**
     * Prepares a value for a quoted SQL literal by doubling each single quote and each backslash
     * and copying every other character. For example, O'Neil becomes O''Neil and a\b becomes a\\b.
     * Null gives null and an empty string gives an empty string.
     */
    public static String fixString(String oldString)
    {
        if (oldString != null)
        {
            StringBuffer newString = new StringBuffer();
            
            for (int i = 0; i < oldString.length(); i++)
            {
                char c = oldString.charAt(i);
                
                if (c == '\'')
                {
                    // The extra quote is written first and the original character after it, giving
                    // the doubled pair.
                    newString.append("'");
                }
                else if (c == '\\')
                {
                    newString.append("\\");
                }
                
                newString.append(c);
            }
            
            return newString.toString();
        }
        
        return null;
    }
    
    /**
     * Finds the translator through table, database and server, so the base table must belong to a
     * database attached to a server. Which connection is used is left to the translator.
     */
    public ManagedResultSet execute() throws SQLException
    {
        SQLTranslator translator = tableQuery.getTable().getDatabase().getServer().getTranslator();
        return translator.execute(this);
    }

    /**
     * Same translator lookup, but the caller's connection is passed through to the translator.
     */
    public ManagedResultSet execute(Connection connection) throws SQLException
    {
        SQLTranslator translator = tableQuery.getTable().getDatabase().getServer().getTranslator();
        return translator.execute(connection, this);
    }
}

/*
 * Collects an UPDATE for one table: SET pairs held in two parallel lists, plus WHERE conditions.
 * It then hands itself to the translator found through the table's database and server. The Where
 * entries it creates carry no table alias.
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

public class SQLUpdate implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private Table table;

    /**
     * columns and values are parallel: entry i of values is the new value for entry i of columns,
     * so the two are only appended together, in addSet.
     */
    private List columns;
    private List values;
    private List wheres;

    public SQLUpdate(Table table) {
        this.table = table;
        this.columns = new ArrayList();
        this.values = new ArrayList();
        this.wheres = new ArrayList();
    }

    public Table getTable() {
        return table;
    }

    public void addSet(Column column, String value) {
        // The value is always escaped by fixString; null stays null.
        value = SQLQuery.fixString(value);
        columns.add(column);
        values.add(value);
    }
    
    public List getColumns() {
        return columns;
    }
    
    public List getValues() {
        return values;
    }
    
    /**
     * As in SQLQuery, IN values skip escaping; the alias is left null.
     */
    public void addWhere(Column column, int equalityType, String value) {
        if (equalityType != Where.IN)
        {
            value = SQLQuery.fixString(value);
        }
        wheres.add(new Where(column, null, equalityType, value));
    }

    public void addWhere(Column column, String value) {
        addWhere(column, Where.EQUAL, value);
    }

    /**
     * Raw strings share the list with Where objects and are stored without escaping.
     */
    public void addWhere(String where) {
        this.wheres.add(where);
    }

    public List getWhere() {
        return wheres;
    }
    
    /**
     * Returns the int the translator gives back.
     */
    public int execute() throws SQLException
    {
        SQLTranslator translator = table.getDatabase().getServer().getTranslator();
        return translator.execute(this);
    }
    
    public int execute(Connection connection) throws SQLException
    {
        SQLTranslator translator = table.getDatabase().getServer().getTranslator();
        return translator.execute(connection, this);
    }
}

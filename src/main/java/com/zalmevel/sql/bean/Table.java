/*
 * Holds one table's columns keyed by lowercased name and answers questions about them: lookup by
 * name, the primary column, and whether it is a linking table. Those checks rely on each Column's
 * primary and link state. They give meaningful answers only after the columns have been added and
 * their links set.
 */
package com.zalmevel.sql.bean;

import java.util.HashMap;
import java.util.Iterator;

public class Table extends DatabaseComponent
{
    private static final long serialVersionUID = 1L;

    private boolean userTable;
    private HashMap columns;
    private String mappedClassName;

    public Table(Database database, String name, boolean userTable) {
        super(database, name);
        this.userTable = userTable;
        // userTable is only stored and read back through isUserTable.
        this.columns = new HashMap();
    }

    public Column getColumn(String name) {
        // A null name throws NullPointerException from toLowerCase.
        return (Column) columns.get(name.toLowerCase());
    }

    public Column get(String name) {
        return getColumn(name);
    }

    /**
     * Output keeps the input order; unknown names leave null at their index.
     */
    public Column[] getColumns(String[] names) {
        Column[] cols = new Column[names.length];
        for (int i = 0; i < names.length; i++) {
            cols[i] = getColumn(names[i]);
        }
        return cols;
    }

    public Column[] getColumns() {
        Column[] columnArray = new Column[columns.size()];
        int counter = 0;
        for (Iterator iterator = columns.values().iterator();iterator.hasNext();) {
            columnArray[counter++] = (Column) iterator.next();
        }
        return columnArray;
    }

    public void addColumn(Column column) {
        columns.put(column.getName().toLowerCase(), column);
    }

    public Database getDatabase() {
        return (Database) getParent();
    }
    
    public boolean isUserTable() {
        return userTable;
    }
    
    /**
     * True only for tables with 2 or 3 columns where each column is primary or linked. A table of
     * a primary id and two linked foreign-key columns qualifies, while a 4-column table never
     * does.
     */
    public boolean isLinkingTable() {
        Column[] cols = getColumns();
        if (cols.length != 3 && cols.length != 2)
            return false;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].isPrimary() == false && cols[i].isLinked() == false)
                return false;
        }
        return true;
    }

    /**
     * Returns the first non-primary linked column other than the one passed in, in HashMap order,
     * so with two candidates either may come back. Gives null when the column count is not 2 or 3
     * or no column qualifies.
     */
    public Column getLinkingColumn(Column column) {
        Column[] cols = getColumns();
        if (cols.length == 3 || cols.length == 2) {
            for (int i = 0; i < cols.length; i++) {
                if (cols[i].isPrimary() == false && column != cols[i] && cols[i].isLinked()) {
                    return cols[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the first primary column in HashMap order, so with several primary columns which one
     * comes back is not fixed; null when none is primary.
     */
    public Column getPrimary() {
        Column[] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].isPrimary()) {
                return columns[i];
            }
        }
        return null;
    }

    public void setMappedClassName(String mappedClassName) {
        this.mappedClassName = mappedClassName;
    }

    public String getMappedClassName() {
        return mappedClassName;
    }
}

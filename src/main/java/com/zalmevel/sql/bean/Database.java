/*
 * Holds the tables of one database under a Server, keyed by lowercased table name, and returns
 * them by case-insensitive name or as an array. Its proper name is the fqn passed in, which
 * DatabaseComponent uses instead of the name when building fully qualified names of its tables and
 * columns.
 */
package com.zalmevel.sql.bean;

import java.util.HashMap;
import java.util.Iterator;

public class Database extends DatabaseComponent {

    private static final long serialVersionUID = 1L;

    private String fqn;
    /**
     * Keys are lowercased table names, so adding a table whose name differs only in case replaces
     * the earlier entry.
     */
    private HashMap tables;
    private double version;
    
    public Database(Server server, String fqn, String name, double version) {
        super(server, name);
        this.fqn = fqn;
        this.version = version;
        this.tables = new HashMap();
    }

    public String getProperName()
    {
        return fqn;
    }

    public double getVersion()
    {
        return version;
    }

    public Table getTable(String name) {
        // Case-insensitive lookup by table name.
        Iterator tableIterator = tables.keySet().iterator();
        // A linear scan over the keys; a null name matches nothing and gives null.
        while (tableIterator.hasNext())
        {
            String tableName = (String) tableIterator.next();
            if (tableName.equalsIgnoreCase(name))
                return (Table) tables.get(tableName);
        }
        return null;
    }
    
    public Table get(String name) {
        return getTable(name);
    }

    public Table[] getTables() {
        // Array order follows HashMap iteration order, not insertion order.
        Table[] tableArray = new Table[tables.size()];
        int counter = 0;
        for (Iterator iterator = tables.values().iterator();iterator.hasNext();) {
            tableArray[counter++] = (Table) iterator.next();
        }
        return tableArray;
    }

    public void addTable(Table table) {
        tables.put(table.getName().toLowerCase(), table);
    }
    
    public Server getServer() {
        return (Server) getParent();
    }
}

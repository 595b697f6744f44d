/*
 * Forms the root of the metadata tree. It holds the DataSource, the SQLTranslator that SQLQuery
 * and SQLUpdate use to run, and the databases keyed by lowercased name. getTable and getColumn
 * split dotted names and walk down through getDatabase, Database.getTable and Table.getColumn,
 * returning null when any step finds nothing.
 */
package com.zalmevel.sql.bean;

import com.zalmevel.sql.translator.SQLTranslator;

import java.util.HashMap;
import java.util.Iterator;

import javax.sql.DataSource;

public class Server extends DatabaseComponent {

    private static final long serialVersionUID = 1L;
    
    /**
     * Transient, so it is not serialized and is null on a deserialized Server.
     */
    private transient DataSource dataSource;
    private HashMap databases;
    private SQLTranslator translator;
    
    public Server(String name, DataSource dataSource, SQLTranslator translator) {
        super(null, name);
        this.dataSource = dataSource;
        this.translator = translator;
        this.databases = new HashMap();
    }

    public SQLTranslator getTranslator() {
        return translator;
    }
    
    /**
     * Tries the exact lowercased key first. Failing that, it takes a database whose name begins
     * with the given name plus a dot, so "sales" finds "sales.dbo". If several match, the last one
     * in HashMap order wins. A null name throws.
     */
    public Database getDatabase(String name) {
        Database db = (Database) databases.get(name.toLowerCase());
        if (db == null)
        {
            Database[] dbs = getDatabases();
            for (int i = 0; i < dbs.length; i++)
            {
                if (dbs[i].getName().startsWith(name.toLowerCase()+"."))
                {
                    db = dbs[i];
                }
            }
        }
        return db;
    }

    public Database get(String name) {
        return getDatabase(name);
    }
    
    public Database[] getDatabases() {
        Database[] dbArray = new Database[databases.size()];
        int counter = 0;
        for (Iterator iterator = databases.values().iterator();iterator.hasNext();) {
            dbArray[counter++] = (Database) iterator.next();
        }
        return dbArray;
    }
    
    public void addDatabase(Database database) {
        databases.put(database.getName().toLowerCase(), database);
    }
    
    public DataSource getDataSource() {
        return dataSource;
    }
    
    /**
     * Needs exactly two parts, as in "sales.orders"; one part, or three or more, gives null.
     */
    public Table getTable(String fqn)
    {
        Table t = null;
        if (fqn != null)
        {
            String[] parts = fqn.split("\\.");
            if (parts.length == 2)
            {
                Database db = getDatabase(parts[0]);
                if (db != null)
                    t = db.getTable(parts[1]);
            }
        }
        return t;
    }
    
    /**
     * The first part picks the database and the last two pick the table and column; any middle
     * parts are skipped. Example: "sales.dbo.orders.id" looks up database "sales", table "orders",
     * column "id".
     */
    public Column getColumn(String fqn)
    {
        Column c = null;
        if (fqn != null)
        {
            String[] parts = fqn.split("\\.");
            if (parts.length >= 3)
            {
                Database db = getDatabase(parts[0]);
                if (db != null)
                {
                    Table t = db.getTable(parts[parts.length - 2]);
                    if (t != null)
                        c = t.getColumn(parts[parts.length - 1]);
                }
            }
        }
        return c;
    }
}

/*
 * Serves as the base of the Server, Database, Table and Column tree. Each node keeps its parent
 * and a lowercased name, and builds a dotted name by walking up its parents.
 */
package com.zalmevel.sql.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseComponent implements Serializable
{
    private static final long serialVersionUID = 1L;

    private DatabaseComponent parent;
    private String name;
    
    public DatabaseComponent(DatabaseComponent parent, String name) {
        this.parent = parent;
        // Names are lowercased here, so a null name throws NullPointerException and getName never
        // returns mixed case.
        this.name = name.toLowerCase();
    }

    public String getName() {
        return name;
    }

    /**
     * Database overrides this with its fqn; the default is the lowercased name.
     */
    public String getProperName()
    {
        return getName();
    }
    
    public DatabaseComponent getParent() {
        return parent;
    }

    public String toString() {
        return getName();
    }
    
    /**
     * Example: column id in table users, in a database with fqn Shop under a server, collects [id,
     * users, Shop, server]. Looping from the second-to-last entry then yields Shop.users.id. A
     * Server alone yields an empty string.
     */
    public String getFullyQualifiedName()
    {
        List parents = new ArrayList();
        parents.add(getName());
        DatabaseComponent parent = getParent();
        while (parent != null)
        {
            parents.add(parent.getProperName());
            parent = parent.getParent();
        }
        
        // The topmost ancestor (the server) is left out of the name.
        StringBuffer fqn = new StringBuffer();
        for (int i = parents.size()-2; i >= 0; i--)
        {
            fqn.append((String) parents.get(i));
            if (i != 0)
                fqn.append(".");
        }
        return fqn.toString();
    }
}

/*
 * Turns a server's schema into a Swing JTree with four levels: the server at the root, then its
 * databases, their tables, and each table's columns as leaves.
 */
package com.zalmevel.util;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SQLVisualizer {
    public static JTree getServerJTree(Server server) {
        // Each node holds the bean itself as its user object, so JTree's default renderer labels
        // it with that object's toString.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(server);
        Database[] databases = server.getDatabases();
        
        for(int i = 0; i < databases.length; i++) {
            DefaultMutableTreeNode dNode = new DefaultMutableTreeNode(databases[i]);
            Table[] tables = databases[i].getTables();
            
            for(int j = 0; j < tables.length; j++) {
                DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(tables[j]);
                Column[] columns = tables[j].getColumns();
                
                for(int k = 0; k < columns.length; k++) {
                    DefaultMutableTreeNode cNode = new DefaultMutableTreeNode(columns[k]);
                    tNode.add(cNode);
                }

                dNode.add(tNode);
            }

            root.add(dNode);
        }

        // The tree is built from the root node alone, so its levels follow the node nesting made
        // in the loops above.
        JTree tree = new JTree(root);
        return tree;
    }
}

/*
 * Writes a server's schema (databases, tables, columns and the links between columns) to an XML
 * file and rebuilds it from one. saveXML nests server, database, table and column elements, and
 * adds a link child under each linked non-primary column. loadXML reads the same layout back into
 * new Server, Database, Table and Column objects under a given DataSource. Links are stored by the
 * target column's fully qualified name, so loading has to finish building every column before it
 * can connect any of them.
 */
package com.zalmevel.util;

import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;
import com.zalmevel.sql.translator.SQLTranslator;
import com.zalmevel.sql.translator.SQLTranslatorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.DataSource;

import org.xjava.DOM;
import org.xjava.Document;
import org.xjava.Element;

public class SQLUtils {
    /**
     * Walks the server depth-first and adds each element to its parent only after that element's
     * own children are attached; the finished tree is written in one DOM.save call at the end.
     */
    public static void saveXML(Server server, File file) throws IOException {
        Element sElem = new Element();
        sElem.setName("server");
        sElem.setAttribute("name", server.getName());
        // The translator's database type is stored so that loadXML can ask SQLTranslatorManager
        // for a matching translator.
        sElem.setAttribute("type", server.getTranslator().getDatabaseType());

        Database[] databases = server.getDatabases();
        for(int i = 0; i < databases.length; i++) {
            Element dbElem = new Element();
            dbElem.setName("database");
            dbElem.setAttribute("name", databases[i].getName());
            dbElem.setAttribute("properName", databases[i].getProperName());
            // The version is written as text; loadXML parses it with Double.parseDouble, so it
            // must come back as a valid double.
            dbElem.setAttribute("version", String.valueOf(databases[i].getVersion()));

            Table[] tables = databases[i].getTables();
            for(int j = 0; j < tables.length; j++) {
                Element tElem = new Element();
                tElem.setName("table");
                tElem.setAttribute("name", tables[j].getName());
                tElem.setAttribute("userTable", String.valueOf(tables[j].isUserTable()));
                if(tables[j].getMappedClassName() != null)
                    tElem.setAttribute("map", tables[j].getMappedClassName());

                Column[] columns = tables[j].getColumns();
                for(int k = 0; k < columns.length; k++) {
                    Element cElem = new Element();
                    cElem.setName("column");
                    cElem.setAttribute("name", columns[k].getName());
                    // The primary attribute is written only when true; on load, a missing
                    // attribute counts as false.
                    if(columns[k].isPrimary())
                        cElem.setAttribute("primary", "true");
                    cElem.setAttribute("type", String.valueOf(columns[k].getType()));
                    cElem.setAttribute("typeString", columns[k].getTypeString());
                    cElem.setAttribute("length", String.valueOf(columns[k].getLength()));
                    cElem.setAttribute("defaultValue", columns[k].getDefaultValue());
                    cElem.setAttribute("increment", String.valueOf(columns[k].getIncrement()));
                    cElem.setAttribute("seed", String.valueOf(columns[k].getSeed()));
                    cElem.setAttribute("precision", String.valueOf(columns[k].getPrecision()));
                    cElem.setAttribute("scale", String.valueOf(columns[k].getScale()));
                    cElem.setAttribute("allowNulls", String.valueOf(columns[k].isAllowNulls()));

                    // The link holds the target's fully qualified name instead of the column
                    // itself; on load, Server.getColumn looks up that same string.
                    if(columns[k].isLinked() && !columns[k].isPrimary()) {
                        Element lElem = new Element();
                        lElem.setName("link");
                        lElem.setAttribute("column", columns[k].getLink().getFullyQualifiedName());
                        cElem.addChild(lElem);
                    }

                    if(columns[k].getMappedFieldName() != null)
                        cElem.setAttribute("map", columns[k].getMappedFieldName());

                    tElem.addChild(cElem);
                }

                dbElem.addChild(tElem);
            }

            sElem.addChild(dbElem);
        }

        Document doc = new Document(file, sElem);
        DOM.save(doc);
    }

    public static Server loadXML(DataSource dataSource, File file) throws IOException {
        Element sElem = DOM.getRoot(file);
        return loadXML(dataSource, sElem);
    }
    
    /**
     * Builds the objects top-down, treating every child of the server element as a database, every
     * database child as a table, and every table child as a column.
     */
    public static Server loadXML(DataSource dataSource, Element server) throws IOException {
        SQLTranslator tran = SQLTranslatorManager.getInstance().getSQLTranslator(server.getAttribute("type"));
        Server s = new Server(server.getAttribute("name"), dataSource, tran);
        ArrayList<Element> dbElems = server.getChildren();
        // Maps each linking column to the qualified name of its target, collected during the pass
        // and resolved after it.
        HashMap<Column, String> maps = new HashMap<Column, String>();
        for(int i = 0; i < dbElems.size(); i++) {
            Element dbElem = dbElems.get(i);
            // The numeric and boolean attributes here and on columns are parsed with the standard
            // Java parse methods; a number that does not parse throws NumberFormatException and
            // stops the load.
            Database db = new Database(s, dbElem.getAttribute("properName"), dbElem.getAttribute("name"), Double.parseDouble(dbElem.getAttribute("version")));

            ArrayList<Element> tElems = dbElem.getChildren();
            for(int j = 0; j < tElems.size(); j++) {
                Element tElem = tElems.get(j);
                Table table = new Table(db, tElem.getAttribute("name"), Boolean.parseBoolean(tElem.getAttribute("userTable")));
                table.setMappedClassName(tElem.getAttribute("map"));

                boolean primary;
                
                ArrayList<Element> cElems = tElem.getChildren();
                for(int k = 0; k < cElems.size(); k++) {
                    Element cElem = cElems.get(k);

                    // primary is declared outside the column loop, so it has to be reset here or
                    // one primary column would mark every later column as primary.
                    primary = false;
                    if(cElem.getAttribute("primary") != null && cElem.getAttribute("primary").equals("true"))
                        primary = true;

                    Column c = new Column(table, primary, cElem.getAttribute("name"), Integer.parseInt(cElem.getAttribute("type")), cElem.getAttribute("typeString"), Long.parseLong(cElem.getAttribute("length")), cElem.getAttribute("defaultValue"), Long.parseLong(cElem.getAttribute("increment")), Long.parseLong(cElem.getAttribute("seed")), Long.parseLong(cElem.getAttribute("precision")), Long.parseLong(cElem.getAttribute("scale")), Boolean.parseBoolean(cElem.getAttribute("allowNulls")));
                    c.setMappedFieldName(cElem.getAttribute("map"));
                    // Only the first child is read as the link, which matches the single link
                    // element that saveXML writes.
                    if(cElem.hasChildren())
                        maps.put(c, cElem.getFirstChild().getAttribute("column"));

                    table.addColumn(c);
                }

                db.addTable(table);
            }

            s.addDatabase(db);
        }

        // Links are resolved only after every column of the server has been loaded
        Iterator<Column> foreignColumns = maps.keySet().iterator();
        while(foreignColumns.hasNext()) {
            Column foreign = foreignColumns.next();
            String nameKey = maps.get(foreign);
            Column primary = s.getColumn(nameKey);
            // A name with no matching column is skipped, and that column stays unlinked.
            if(primary == null)
                continue;
            
            foreign.setLink(primary);
            // The link is recorded in both directions: the foreign column points to its target,
            // and the target lists the foreign column.
            primary.addPrimaryLink(foreign);
        }

        return s;
    }
}

/*
 * Keeps one process-wide registry of ClassMaps, looked up either by mapped Class or by Table.
 * getInstance creates it lazily under synchronization; add and get are not synchronized.
 */
package com.zalmevel.orm;

import com.zalmevel.sql.bean.Table;

import java.util.HashMap;

/**
 * The ORM Manager stores the Class and Table maps.
 */
public class ORMManager {
	// Singleton instance
	private static ORMManager manager;
	
	private HashMap classes;
	private HashMap tables;
	
	protected ORMManager() {
		classes = new HashMap();
		tables = new HashMap();
	}
	public static synchronized ORMManager getInstance() {
		if (manager == null) {
			manager = new ORMManager();
		}
		return manager;
	}
	/**
	 * A later map for the same class or table replaces the earlier entry in that index.
	 */
	public void add(ClassMap map) {
		classes.put(map.getMappedClass(), map);
		tables.put(map.getTable(), map);
	}
	public ClassMap get(Class c) {
		return (ClassMap) classes.get(c);
	}
	public ClassMap get(Table table) {
		return (ClassMap) tables.get(table);
	}
}

/*
 * Maps one Java class to one Table as a set of FieldMap entries keyed by field name. Callers fill
 * it with add. getPrimary then finds the field whose column is primary, and getID reads that
 * field's value from an object through its getter.
 */
package com.zalmevel.orm;

import com.zalmevel.sql.bean.Table;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

public class ClassMap {
	private Class c;
	private Table table;
	/**
	 * Keyed by FieldMap name, so adding a second map with the same name replaces the first.
	 */
	private HashMap maps;
	
	public ClassMap(Class c, Table table) {
		this.c = c;
		this.table = table;
		maps = new HashMap();
	}
	
	public void add(FieldMap fm) {
		maps.put(fm.getName(), fm);
	}
	
	public Class getMappedClass() {
		return c;
	}
	
	public Table getTable() {
		return table;
	}
	
	/**
	 * The array follows HashMap iteration order, which is unspecified.
	 */
	public FieldMap[] getFieldMaps() {
		int size = maps.size();
		FieldMap[] fms = new FieldMap[size];
		int i = 0;
		Iterator iterator = maps.values().iterator();
		while (iterator.hasNext()) {
			fms[i++] = (FieldMap) iterator.next();
		}
		return fms;
	}
	
	/**
	 * Returns null both when no field is primary and when the primary getter yields null; only the
	 * first case prints a warning.
	 */
	public String getID(Object o) throws InvocationTargetException, IllegalAccessException {
		FieldMap fm = getPrimary();
		if (fm != null) {
			Object id = fm.getGetter().invoke(o);
			if (id != null) {
				return id.toString();
			}
		
		} 
		if (fm == null) {
			System.err.println("CRITICAL WARNING: "+o.getClass().getName()+" does not have a primary key associated with it, this can cause unexpected results.");
		}
		return null;
	}
	
	/**
	 * If several columns are primary, the first one met in HashMap order wins.
	 */
	public FieldMap getPrimary() {
		Iterator iterator = maps.values().iterator();
		FieldMap fm;
		while (iterator.hasNext()) {
			fm = (FieldMap) iterator.next();
			if (fm.getColumn().isPrimary()) {
				return fm;
			}
		}
		return null;
	}
}

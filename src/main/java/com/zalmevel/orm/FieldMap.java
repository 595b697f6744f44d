/*
 * Describes how one property of a mapped class binds to a database column. It holds the property
 * name, the reflective getter and setter used to read and write it, the Column, and a link type
 * code. The parent ClassMap stores it under its name at add time, so renaming it afterwards leaves
 * the old key in that map.
 */
package com.zalmevel.orm;

import com.zalmevel.sql.bean.Column;

import java.lang.reflect.Method;

public class FieldMap {
	/**
	 * Values meant for linkType; neither the constructor nor setLinkType checks that a value is
	 * one of them.
	 */
	public static final int NO_LINK = 0;
	public static final int MANY_TO_MANY = 1;
	public static final int ONE_TO_ONE = 2;
	public static final int ONE_TO_MANY = 3;
	public static final int MANY_TO_ONE = 4;

	private ClassMap parent;
	private String name;
	private Method getter;
	private Method setter;
	private Column column;
	private int linkType;

	public FieldMap(ClassMap parent,String name,Method getter,Method setter,Column column, int linkType) {
		this.parent = parent;
		this.name = name;
		this.getter = getter;
		this.setter = setter;
		this.column = column;
		this.linkType = linkType;
	}

	public Column getColumn() {
		return column;
	}
	public void setColumn(Column column) {
		this.column = column;
	}
	public Method getGetter() {
		return getter;
	}
	public void setGetter(Method getter) {
		this.getter = getter;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ClassMap getParent() {
		return parent;
	}
	public void setParent(ClassMap parent) {
		this.parent = parent;
	}
	public Method getSetter() {
		return setter;
	}
	public void setSetter(Method setter) {
		this.setter = setter;
	}
	public int getLinkType() {
		return linkType;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
	
	/**
	 * Throws NullPointerException if the getter, setter or column is null.
	 */
	public String toString() {
		return getName()+", "+getter.getName()+", "+setter.getName()+", "+column.getFullyQualifiedName();
	}
}

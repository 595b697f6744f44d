/*
 * Maps a class onto a table read from database metadata. It matches the class to a table and each
 * column to a getter and an optional setter found by reflection, then registers the resulting
 * ClassMap with the ORMManager singleton. A table already marked with the class's canonical name
 * wins over one matched by simple class name, and building marks the table so later calls reuse
 * it. Each column becomes a FieldMap whose link kind comes from links already set on the columns,
 * such as by buildDynamicLinks.
 */
package com.zalmevel.util;

import com.zalmevel.orm.ClassMap;
import com.zalmevel.orm.FieldMap;
import com.zalmevel.orm.ORMManager;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.bean.Database;
import com.zalmevel.sql.bean.Server;
import com.zalmevel.sql.bean.Table;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * This ORMBuilder class provides a central dynamic location to build class maps from the database
 * structure and register them with the ORMManager.
 */
public class ORMBuilder {

	/**
	 * Tries each database in order and stops at the first one holding a matching table; returns
	 * false when none matches.
	 */
	public static boolean buildDynamicORM(Class c, Server server) {
		Database[] databases = server.getDatabases();
		for (int i = 0; i < databases.length; i++) {
			if (buildDynamicORM(c, databases[i])) return true;
		}
		return false;
	}

	public static boolean buildDynamicORM(Class c, Database database) {
		return buildDynamicORM(c, null, database);
	}

	private static boolean buildDynamicORM(Class c, Table table, Database database) {
		// Match Class to Table
		String name = c.getName();
		// Keeps only the simple name, e.g. com.shop.Order becomes Order.
		if (name.indexOf(".") > -1) name = name.substring(name.lastIndexOf(".") + 1);
		if (table == null) table = matchTableOnServer(c, database);
		if (table == null) table = matchTableForName(name, database);
		if (table == null) return false;

		ClassMap map = new ClassMap(c, table);
		// Recording the class on the table lets matchTableOnServer find this table on later calls.
		table.setMappedClassName(map.getMappedClass().getCanonicalName());

		// Match Fields to Columns
		Column[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			buildFieldMapForColumn(map, columns[i]);
		}

		ORMManager m = ORMManager.getInstance();
		m.add(map);
		return true;
	}

	private static Table matchTableOnServer(Class c, Database database) {
		Table[] tables = database.getTables();

		// Look for a table already mapped to this class
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].getMappedClassName() != null && tables[i].getMappedClassName().equals(c.getCanonicalName())) {
				return tables[i];
			}
		}
		return null;
	}

	private static Table matchTableForName(String name, Database database) {
		Table[] tables = database.getTables();

		// Examine table name
		for (int j = 0; j < tables.length; j++) {
			if (tables[j].getName().equalsIgnoreCase(name)) {
				return tables[j];
			}
		}
		return null;
	}

	/**
	 * The getter decides whether the column is mapped at all; the setter may be null. A column
	 * with no getter is only reported and gets no field.
	 */
	private static void buildFieldMapForColumn(ClassMap map, Column column) {
		Class c = map.getMappedClass();

		Method getter = getMethod(c, column, "get");

		if (getter != null) {
			Method setter = getMethod(c, column, "set");
			// Strip the accessor prefix ("get" or "is")
			String name = getter.getName().substring(getter.getName().toLowerCase().startsWith("is") ? 2 : 3).toLowerCase();
			if (column.isLinked()) {
				// A primary key first gets one field per column that refers to it: many-to-many
				// when the referring column sits in a linking table, one-to-many otherwise. Then
				// it gets a plain field for the key itself. A linked non-primary column becomes
				// many-to-one.
				if (column.isPrimary()) {
					List links = column.getPrimaryLinks();
					for (int i = 0; i < links.size(); i++) {
						Column link = (Column) links.get(i);
						if (link.getTable().isLinkingTable()) {
							buildFieldMapForLinkM2M(map, link);
						} else {
							buildFieldMapForLinkO2M(map, link);
						}
					}
					FieldMap fm = new FieldMap(map, name, getter, setter,column, FieldMap.NO_LINK);
					// Storing the field name lets getMethod try it first when this column is
					// mapped again.
					column.setMappedFieldName(fm.getName());
					map.add(fm);
				} else {
					FieldMap fm = new FieldMap(map, name, getter, setter, column, FieldMap.MANY_TO_ONE);
					column.setMappedFieldName(fm.getName());
					map.add(fm);
				}
			} else {
				FieldMap fm = new FieldMap(map, name, getter, setter, column, FieldMap.NO_LINK);
				column.setMappedFieldName(fm.getName());
				map.add(fm);
			}
		} else {
			System.out.println("Unable to match for " + column.getFullyQualifiedName());
		}
	}

	private static void buildFieldMapForLinkM2M(ClassMap map, Column column) {
		// Names the field after the table at the far end: the column that getLinkingColumn returns
		// for this one is followed through its link, and that target's table gives the name.
		String tableName = column.getTable().getLinkingColumn(column).getLink().getTable().getName();

		// Looks up a getter named after that table, such as getCourses for table course; with no
		// getter, no field is added.
		Method getter = getMethod(map.getMappedClass(), "get" + tableName);

		if (getter != null) {
			String name = getter.getName().substring(3).toLowerCase();
			Method setter = getMethod(map.getMappedClass(), "set" + tableName);

			FieldMap fm = new FieldMap(map, name, getter, setter, column, FieldMap.MANY_TO_MANY);
			map.add(fm);
		}
	}

	private static void buildFieldMapForLinkO2M(ClassMap map, Column column) {
		// One-to-many fields are named after the referring column's own table.
		String tableName = column.getTable().getName();

		Method getter = getMethod(map.getMappedClass(), "get" + tableName);

		if (getter != null) {
			String name = getter.getName().substring(3).toLowerCase();
			Method setter = getMethod(map.getMappedClass(), "set" + tableName);

			FieldMap fm = new FieldMap(map, name, getter, setter, column, FieldMap.ONE_TO_MANY);
			System.out.println(name + ", " + getter + ", " + setter + ", " + column.getFullyQualifiedName());
			map.add(fm);
		}
	}

	/**
	 * Name lookup ignoring case, in falling priority: the name plus "s", a "y" to "ies" plural,
	 * any method starting with the name, and finally the name without a trailing "id" as a prefix.
	 * E.g. getCategory fails "getcategorys", then retries with getcategories, whose prefix pass
	 * finds getCategories. Prefix matches return the first hit in getMethods order, which Java
	 * leaves unspecified.
	 */
	private static Method getMethod(Class c, String startsWith) {
		startsWith = startsWith.toLowerCase();
		Method[] methods = c.getMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().toLowerCase().equals(startsWith + "s")) {
				return methods[i];
			}
		}

		if (startsWith.endsWith("y")) {
			Method m = getMethod(c, startsWith.substring(0, startsWith.length() - 1) + "ies");
			if (m != null) return m;
		}

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().toLowerCase().startsWith(startsWith)) {
				return methods[i];
			}
		}

		if (startsWith.endsWith("id")) {
			startsWith = startsWith.substring(0, startsWith.length() - 2);
			System.out.println("Trying with: " + startsWith);
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().toLowerCase().startsWith(startsWith)) {
					return methods[i];
				}
			}
		}

		return null;
	}

	/**
	 * Finds a non-static method named prefix plus a column-derived name, ignoring case. It tries
	 * in turn the column's mapped field name, the column name, the name without the table name in
	 * front, and then without a trailing "id". The strips build on each other: column OrderTypeId
	 * in table Order tries getOrderTypeId, then getTypeId, then getType.
	 */
	private static Method getMethod(Class c, Column column, String startsWith) {
		Method[] methods = c.getMethods();
		
		if (column.getMappedFieldName() != null) {
			String name = column.getMappedFieldName();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equalsIgnoreCase(startsWith + name) && !Modifier.isStatic(methods[i].getModifiers())) {
					return methods[i];
				}
			}
		}

		String name = column.getName();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equalsIgnoreCase(startsWith + name) && !Modifier.isStatic(methods[i].getModifiers())) {
				return methods[i];
			}
		}

		if (column.getName().toLowerCase().startsWith(column.getTable().getName().toLowerCase())) {
			name = name.substring(column.getTable().getName().length());
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equalsIgnoreCase(startsWith + name) && !Modifier.isStatic(methods[i].getModifiers())) {
					return methods[i];
				}
			}
		}

		if (column.getName().toLowerCase().endsWith("id")) {
			name = name.substring(0, name.length() - 2);
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equalsIgnoreCase(startsWith + name) && !Modifier.isStatic(methods[i].getModifiers())) {
					return methods[i];
				}
			}
		}
		
		// A failed getter search repeats every step with "is" for boolean accessors; the "is" pass
		// ends here because its prefix is not "get".
		if (startsWith.equals("get")) {
			return getMethod(c, column, "is");
		}

		return null;
	}

}

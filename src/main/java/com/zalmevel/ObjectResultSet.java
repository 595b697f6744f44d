package com.zalmevel;

import com.zalmevel.orm.ClassMap;
import com.zalmevel.orm.FieldMap;
import com.zalmevel.orm.ORMManager;
import com.zalmevel.sql.Join;
import com.zalmevel.sql.ManagedResultSet;
import com.zalmevel.sql.SQLQuery;
import com.zalmevel.sql.bean.Column;
import com.zalmevel.sql.translator.SQLTranslator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * An Iterator of mapped objects returned from a query against a mapped
 * database.
 */
public class ObjectResultSet {
	
	private static final boolean debug = false;
	/**
	 * Per-thread cache keyed by ClassMap, then by object id string. It holds objects already built
	 * so that linked loads reuse them. Only a non-internal result set clears it on close.
	 */
	private static ThreadLocal cache = ThreadLocal.withInitial(HashMap::new);
	
	private Session session;
	private ClassMap map;
	private ManagedResultSet results;
	private String[] where;
	//whether this is an internal resultset for retrieving linked values
	private boolean internal;
	private boolean isClosed;
	private Object object;

	/**
     * Creates a new ObjectResultSet.
     * @param session the Session that owns the connection.
     * @param map ClassMap linked to table.
     * @param connection Connection to query.
     * @param query a SQLQuery.
     * @param where script conditions to filter resultset.
     * @exception SQLException if there's an error intializing reading resultset.
     */
	public ObjectResultSet(Session session, ClassMap map, Connection connection, SQLQuery query, String[] where) throws SQLException {
		this(session, map, connection, query, where, false);
	}
	
	protected ObjectResultSet(Session session, ClassMap map, Connection connection, SQLQuery query, String[] where, boolean internal) throws SQLException {
		this.session = session;
		this.map = map;
		results = map.getTable().getDatabase().getServer().getTranslator().execute(connection, query);
		this.where = where;
		this.internal = internal;
		// By default closing the results leaves the connection open; setCloseConnection can change
		// this.
		results.setCloseConnection(false);
	}
	
	public void setCloseConnection(boolean closeConnection) {
		results.setCloseConnection(closeConnection);
	}
	
	/**
	 * Moves to the next value in the ResultSet.
	 * @return true if the next value exists, false otherwise.
	 */
	public boolean next() {
		try {
			// Rows whose object fails a where script are skipped and reading goes on. The object
			// is still built, with links loaded and cached, before the check.
			while(results.next()) {
				buildObject();
				if(validResult()) {
					return true;
				}
			} 
		} catch(Exception e) {
			// Any failure closes this set and is rethrown unchecked, so callers need no checked
			// exception handling.
			close();
			throw new RuntimeException(e);
		}
		// Once the rows run out the set closes itself and getObject returns null.
		close();
		object = null;
		return false;		
	}

	/**
	 * Returns the current mapped object in the ResultSet.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * Plain fields are set first so the id that inCache and the link queries read from the object
	 * comes from this row.
	 */
	private void buildObject() throws SQLException, NoSuchMethodException, InstantiationException, InvocationTargetException, IllegalAccessException {
		//defines a new mapped object
		object = instantiateObject(map.getMappedClass());
		FieldMap[] fieldMaps = map.getFieldMaps();
		//set values of plain (unlinked) fields
		for(int i=0; i<fieldMaps.length; i++) {
			if(fieldMaps[i].getLinkType() == FieldMap.NO_LINK) {
				setValue(fieldMaps[i]);
			}
		}
		//will get more detailed fields if not in cache
		if(!inCache()) {
			for(int i=0; i<fieldMaps.length; i++) {
				if(fieldMaps[i].getLinkType() == FieldMap.MANY_TO_MANY) {
					//many to many
					setValueM2M(map.getID(object), fieldMaps[i]);
				} else if(fieldMaps[i].getLinkType() == FieldMap.MANY_TO_ONE) {
					//many to one
					setValueM2O(fieldMaps[i]);
				} else if(fieldMaps[i].getLinkType() == FieldMap.ONE_TO_MANY) {
					//one to many
					setValueO2M(map.getID(object), fieldMaps[i]);
				} else if(fieldMaps[i].getLinkType() == FieldMap.ONE_TO_ONE) {
					//one to one
					System.out.println("SkippingO2O: " + fieldMaps[i].getName());
				}
			}
		}
	}
	
	/*
	 * the cache is to make sure that if we are recursively dropping down into
	 * household - personperson - household we end up with the same household
	 * object that was originally retrieved (otherwise there would be more than three
	 * major objects created. once the original household object is completed
	 * recursive selection ends
	 */
	private boolean inCache() throws InvocationTargetException, IllegalAccessException {
		// The first object seen for a map creates that map's id table. After that an id already
		// present returns the stored instance and drops the fresh one.
		HashMap objectCache = (HashMap)((HashMap)cache.get()).get(map);
		String id = map.getID(object);
		if(objectCache == null) {
			objectCache = new HashMap();
			objectCache.put(id, object);
			((HashMap)cache.get()).put(map, objectCache);
		} else {
			if(objectCache.get(id) != null) {
				//if in the cache use old object
				object = objectCache.get(id);
				return true;
			} else {
				objectCache.put(id, object);
			}
		}
		return false;
	}

	private void setValue(FieldMap fieldMap)
		throws SQLException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException
	{
		//figure out what type of class we need to make this value
		Class type = fieldMap.getGetter().getReturnType();
		Method setter = fieldMap.getSetter();
		// Every column is read as a string and converted. A null column passes null to the setter,
		// which reflection rejects for a primitive parameter.
		Object value = convertValue(type, results.getString(fieldMap.getColumn()), map.getTable().getDatabase().getServer().getTranslator());
		setter.invoke(object, new Object[] { value });
	}

	private void setValueM2O(FieldMap fieldMap) throws SQLException, InvocationTargetException, IllegalAccessException {
		//many to one follows the column's link to a single object
		String id = results.getString(fieldMap.getColumn());
		// A null foreign key leaves the field untouched. Otherwise only the first matching row is
		// used.
		if(id != null) {
			SQLQuery query = new SQLQuery(fieldMap.getColumn().getLink().getTable());
			query.addWhere(fieldMap.getColumn().getLink(), id);
			// Marked internal so closing this nested set does not clear the thread cache while the
			// outer load is still running.
			ObjectResultSet results = new ObjectResultSet(session, ORMManager.getInstance().get(fieldMap.getColumn().getLink().getTable()), session.getConnection(), query, new String[0], true);
			if(results.next()) {
				fieldMap.getSetter().invoke(object, new Object[] { results.getObject() });
			}
			results.close();
		}
	}

	private void setValueM2M(String id, FieldMap fieldMap) throws SQLException, InvocationTargetException, IllegalAccessException {	
		//many to many goes through a third table (linking table) to return many objects
		SQLQuery query = new SQLQuery(fieldMap.getColumn().getTable());
		// The linking table joins to the target table, and rows are filtered by this object's id
		// and built as the link target's class.
		Column link = fieldMap.getColumn().getTable().getLinkingColumn(fieldMap.getColumn());
		query.addJoin(link, link.getLink(), Join.INNER_JOIN);
		query.addWhere(fieldMap.getColumn(), id);
		ObjectResultSet results = new ObjectResultSet(session, ORMManager.getInstance().get(link.getLink().getTable()), session.getConnection(), query, new String[0], true);
		ArrayList list = new ArrayList();
		while(results.next()) {
			list.add(results.getObject());
		}
		if(fieldMap.getGetter() == null) {
			System.err.println("Getter on " + fieldMap.getName() + " is null!");
		} else if(fieldMap.getSetter() == null) {
			System.err.println("Setter on " + fieldMap.getName() + " is null!");
		}
		Class type = fieldMap.getGetter().getReturnType();		
		// Unsupported collection types convert to null, so the setter receives null.
		Object value = convertList(type, list);
		fieldMap.getSetter().invoke(object, new Object[] { value });
	}

	private void setValueO2M(String id, FieldMap fieldMap) throws SQLException, IllegalAccessException, InvocationTargetException {		
		SQLQuery query = new SQLQuery(fieldMap.getColumn().getTable());
		query.addWhere(fieldMap.getColumn(), id);
		ObjectResultSet results = new ObjectResultSet(session, ORMManager.getInstance().get(fieldMap.getColumn().getTable()), session.getConnection(), query, new String[0], true);
		ArrayList list = new ArrayList();
		while(results.next()) {
			list.add(results.getObject());
		}
		Class type = fieldMap.getGetter().getReturnType();		
		Object value = convertList(type, list);
		fieldMap.getSetter().invoke(object, new Object[] { value });
	}

	private boolean validResult() {
		// Every script must pass. An empty array accepts every row.
		if(where.length > 0) {
			for(int i=0; i<where.length; i++) {
				if(!ScriptValidator.isValid(object, where[i])) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void close() {
		// Repeated calls do nothing. If closing throws, isClosed stays false and a later call
		// tries again.
		if(!isClosed) {
			try {
				if(!internal) {
					((HashMap)cache.get()).clear();
				}
				session.removeConnection();
				results.close();
				isClosed = true;
			} catch(Exception e) {
				// Close errors are printed, not thrown.
				e.printStackTrace();
			}
		}
	}	
		
	/**
	 * Instantiates new objects through reflection
	 */
	public static final Object instantiateObject(Class clazz) throws NoSuchMethodException, InstantiationException, InvocationTargetException, IllegalAccessException {
		// Needs a public no-argument constructor, otherwise NoSuchMethodException.
		Constructor constructor = clazz.getConstructor();
		return constructor.newInstance();
	}

	/**
	 * Wrapper types let convertValue find a String constructor, e.g. int becomes Integer, so "42"
	 * goes to new Integer("42"). Calendar maps to GregorianCalendar for date handling.
	 */
	public static final Class convertPrimitives(Class type) {
		if(type == boolean.class) {
			return Boolean.class;
		} else if(type == int.class) {
			return Integer.class;
		} else if(type == long.class) {
			return Long.class;
		} else if(type == float.class) {
			return Float.class;
		} else if(type == double.class) {
			return Double.class;
		} else if(type == byte.class) {
			return Byte.class;
		} else if(type == short.class) {
			return Short.class;
		} else if(type == Calendar.class) {
			return GregorianCalendar.class;
		}
		return type;
	}
	
	/**
	 * Converts a list to whatever type of list is assigned by the mapped class.
	 * ArrayList and List types get the list itself, Vector gets a copy; any
	 * other type is reported and yields null.
	 * @param type the data type.
	 */
	public static Object convertList(Class type, List list) {
		// ArrayList and List return the same list instance, not a copy.
		if(type == ArrayList.class) {
			return list;
		} else if(type == List.class) {
			return list;
		} else if(type == Vector.class) {
			return new Vector(list);
		} else {
			System.out.println("Can't convert: " + type.getName());
		}
		return null;
	}
	
	public static List convertList(Object collection) {
		if(collection instanceof List) {
			return (List)collection;
		} else {
			// A non-List yields null after printing. A null argument throws NullPointerException
			// here.
			System.out.println("Converting collection: " + collection.getClass().getName());
		}
		return null;
	}
	
	public static Object convertValue(Class type, String value, SQLTranslator translator) throws InstantiationException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		type = convertPrimitives(type);
		// A null column value returns null before any type lookup.
		if(value == null) {
			return null;
		} else if(type == GregorianCalendar.class) {
			return translator.translateCalendar(value);
		} else if(type == Boolean.class) {
			// Numeric booleans are rewritten first, e.g. "1" becomes "true" and so gives
			// Boolean.TRUE.
			if(value.equals("1")) {
				value = "true";
			} else if(value.equals("0")) {
				value = "false";
			}
		}
		// The target type must have a public String constructor, otherwise NoSuchMethodException.
		Constructor constructor = type.getConstructor(new Class[] { String.class });
		if(constructor != null) {
			return constructor.newInstance(new Object[] { value });
		}
		System.err.println("Unable to convert to value: " + type.getName());
		return null;
	}
}

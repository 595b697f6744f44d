package com.zalmevel;

import com.zalmevel.orm.ClassMap;
import com.zalmevel.orm.ORMManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A Query object is used by the Session to retrieve values from a persistence
 * layer.
 */
public class Query {
	
	private ClassMap map;
	private List whereList;
	private List sqlWhereList;
	
	/**
	 * -1 means no limit.
	 */
	private int limit = -1;
	
	/**
	 * Creates new Query.
	 * @param mappedClass a mapped class.
	 * @throws RuntimeException if the class isn't mapped through the ORMManager.
	 */
	public Query(Class mappedClass) {
		ORMManager manager = ORMManager.getInstance();
		// Only classes registered with ORMManager can be queried.
		map = manager.get(mappedClass);
		if(map == null) {
			throw new RuntimeException("Unmapped Class " + mappedClass.getName());
		}
		whereList = new ArrayList();
		sqlWhereList = new ArrayList();
	}
	
	/**
	 * Gets the ClassMap associated to this query.
	 * @return the ClassMap of this query.
	 */
	public ClassMap getClassMap() {
		return map;
	}

	/**
	 * Adds a mapping script conditional. Objects must pass this conditional
	 * script to be including in the ObjectResultSet.  This is different from
	 * SQL where clauses in that any operation supported by the scripting
	 * language can be used.
	 * @param where a scripting conditional.
	 */
	public void addWhere(String where) {
		// Script conditions are checked on each built object, not sent to SQL.
		whereList.add(where);
	}

	/**
	 * Gets an array of Strings that define the mapping script conditionals.
	 * @return an array of Strings that define the mapping script conditionals.
	 */
	public String[] getWhere() {
		// Returns a fresh array in insertion order. With no conditions it is empty.
		String[] wheres = new String[whereList.size()];
		for(int i=0; i<whereList.size(); i++) {
			wheres[i] = (String)whereList.get(i);
		}
		return wheres;
	}

	/**
	 * Adds a SQL conditional.  These are the primitive SQL where clauses.
	 * @param where a SQL clause.
	 */
	public void addSQLWhere(String where) {
		sqlWhereList.add(where);
	}

	/**
	 * Gets an array of Strings that defines the primitive SQL where clause.
	 * @return an array of Strings that define the primitive SQL where clause.
	 */	
	public String[] getSQLWhere() {
		// Returns a fresh array in insertion order.
		String[] wheres = new String[sqlWhereList.size()];
		for(int i=0; i<sqlWhereList.size(); i++) {
			wheres[i] = (String)sqlWhereList.get(i);
		}
		return wheres;
	}
	
	/**
	 * Sets a limit on the number of results to return. If this is 20 only 20
	 * objects will be returned.
	 * @param limit max number of objects should be returned.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Returns the limit on the number of results to return.
	 * @return the max limit on the number of results.
	 */
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Checks if this query has a limit value set.
	 * @return true if limit is set to 0 or larger.
	 */
	public boolean hasLimit() {
		// A limit of 0 still counts as set.
		if(limit > -1) {
			return true;
		}
		return false;
	}
}

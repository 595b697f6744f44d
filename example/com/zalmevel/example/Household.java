package com.zalmevel.example;

import java.util.ArrayList;
import java.util.List;

/** The example's household: its key and name, and the persons linked to it. */
public class Household {
	private int id;
	private String name;
	/**
	 * Starts as an empty list so persons can be added before the household is persisted.
	 */
	private List persons = new ArrayList();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List getPersons() { return persons; }
	public void setPersons(List persons) { this.persons = persons; }
}

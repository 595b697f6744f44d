package com.zalmevel;

import java.util.ArrayList;
import java.util.List;

/** A bean mapped to the club table, linked to persons through clubperson. */
public class Club {
	private int id;
	private String name;
	/**
	 * Starts empty so persons can be added before persisting; the other side is Person.getClubs.
	 */
	private List persons = new ArrayList();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List getPersons() { return persons; }
	public void setPersons(List persons) { this.persons = persons; }
}

package com.zalmevel;

import java.util.ArrayList;
import java.util.List;

/** A bean mapped to the person table: many-to-one to its household, many-to-many to clubs. */
public class Person {
	private int id;
	private String name;
	private Household household;
	private List clubs = new ArrayList();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Household getHousehold() { return household; }
	public void setHousehold(Household household) { this.household = household; }
	public List getClubs() { return clubs; }
	public void setClubs(List clubs) { this.clubs = clubs; }
}

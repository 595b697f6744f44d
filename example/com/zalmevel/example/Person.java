package com.zalmevel.example;

/** The example's person: its key and name, and the household it is linked to. */
public class Person {
	private int id;
	private String name;
	private Household household;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Household getHousehold() { return household; }
	public void setHousehold(Household household) { this.household = household; }

	public String toString() {
		// Prints the household's name rather than the object, or null when the person has no
		// household.
		return name + " (person " + id + ", household " + (household == null ? null : household.getName()) + ")";
	}
}

/*
 * Replacement for the XJava library's Element, which no registry serves:
 * an XML element with a name, attributes and child elements, holding only
 * the members that ZalmeVel's SQLUtils calls. DOM reads and writes it.
 */
package org.xjava;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Element {
	String name;
	LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	ArrayList<Element> children = new ArrayList<Element>();

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets an attribute; a null value writes no attribute.
	 */
	public void setAttribute(String name, String value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	/**
	 * Returns the attribute's value, or null when it is absent.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void addChild(Element child) {
		children.add(child);
	}

	public ArrayList<Element> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Element getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}
}

/*
 * Replacement for the XJava library's Document, which no registry serves:
 * a root Element and the file that DOM.save writes it to.
 */
package org.xjava;

import java.io.File;

public class Document {
	File file;
	Element root;

	public Document(File file, Element root) {
		this.file = file;
		this.root = root;
	}
}

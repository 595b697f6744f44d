/*
 * Replacement for the XJava library's DOM, which no registry serves: writes a
 * Document to its file and reads a file's root Element back, on the JDK's own
 * javax.xml parser and transformer. Failures are IOExceptions.
 */
package org.xjava;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DOM {

	public static void save(Document document) throws IOException {
		try {
			org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			xml.appendChild(toXML(xml, document.root));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(xml), new StreamResult(document.file));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	public static Element getRoot(File file) throws IOException {
		try {
			return fromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	private static org.w3c.dom.Element toXML(org.w3c.dom.Document xml, Element element) {
		org.w3c.dom.Element node = xml.createElement(element.name);
		for (Map.Entry<String, String> attribute : element.attributes.entrySet()) {
			node.setAttribute(attribute.getKey(), attribute.getValue());
		}
		for (Element child : element.children) {
			node.appendChild(toXML(xml, child));
		}
		return node;
	}

	private static Element fromXML(org.w3c.dom.Element node) {
		Element element = new Element();
		element.setName(node.getTagName());
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node attribute = node.getAttributes().item(i);
			element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof org.w3c.dom.Element) {
				element.addChild(fromXML((org.w3c.dom.Element) children.item(i)));
			}
		}
		return element;
	}
}

package com.jalreren.s40.viberapi;

import com.jalreren.s40.util.Logger;
import com.jalreren.s40.xml.tree.Element;
import com.jalreren.s40.xml.TreeBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Parses incoming XML into a tree of nodes.
 */
public final class XMLParser {

	/** Parsed document. */
	private Element document = null;

	/**
	 * Creates XML parser with incoming XML stream.
	 * 
	 * @param xmlStream input stream of XML to be parsed.
	 */
	public XMLParser(InputStream xmlStream) {
		try {
			// This decodes as UTF-8, matching the encoding declared by XMLCreator.
			InputStreamReader reader = new InputStreamReader(xmlStream, "UTF-8");
			TreeBuilder treeBuilder = new TreeBuilder();
			// Only an IOException is caught; on failure the document stays null and isParsed
			// returns false.
			document = treeBuilder.parse(reader);
		} catch (IOException e) {
			Logger.print("XMLParser: " + "failed to parse XML: " + e);
		}

	}

	/**
	 * Creates the instance of XML parser with the given input XML string.
	 * 
	 * @param xml XML string to be parsed.
	 */
	protected XMLParser(final String xml) {
		// A null or empty string leaves the document null.
		if (xml == null || xml.length() <= 0) {
			return;
		}
		try {
			// Encoded and decoded as UTF-8, so every character survives the round trip whatever
			// the platform default encoding.
			ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			InputStreamReader reader = new InputStreamReader(xmlStream, "UTF-8");
			TreeBuilder treeBuilder = new TreeBuilder();
			document = treeBuilder.parse(reader);
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to parse XML: " + e);
		}
	}

	/**
	 * Checks whether XML have been successfully parsed.
	 * 
	 * @return boolean true if XML has been successfully parsed by parser.
	 */
	protected boolean isParsed() {
		if (document != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the first element within document with the given name and extract
	 * text inside this element.
	 * 
	 * @param tagName name of element to find.
	 * @return String value of first tag with the given name found within parsed
	 *         document.
	 */
	protected String getSingleNodeValue(final String tagName) {

		String value = null;
		if ((document == null) || (tagName == null)) {
			return value;
		}
		try {
			// A missing tag throws out of elementAt(0); it is logged and null is returned, so
			// callers must handle null.
			Element element = (Element) document.getElementsByName(tagName)
					.elementAt(0);
			value = element.getText();
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to find tag " + tagName
					+ ": " + e);
		}
		return value;
	}

	/**
	 * Finds the last element within document with the given name and extract
	 * text inside this element.
	 * 
	 * @param tagName name of element to find.
	 * @return String value of last tag with the given name found within parsed
	 *         document.
	 */
	protected String getLastSingleNodeValue(final String tagName) {

		String value = null;
		if ((document == null) || (tagName == null)) {
			return value;
		}
		try {
			Vector nodes = document.getElementsByName(tagName);
			// An empty result makes the index -1 and throws; this also ends in a logged null.
			Element element = (Element) nodes.elementAt(nodes.size() - 1);
			value = element.getText();
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to find tag " + tagName
					+ ": " + e);
		}
		return value;
	}

	/**
	 * Finds the sub element of the given element with specified name and
	 * extract value of found element.
	 * 
	 * @param element to search subelements within.
	 * @param tagName name of subelement to search for.
	 * @return String value of found subelement.
	 */
	protected static String getSingleNodeValue(final Element element,
			final String tagName) {
		String value = null;
		if ((element == null) || (tagName == null)) {
			return value;
		}
		try {
			Element nodeElement = (Element) element.getElementsByName(tagName)
					.elementAt(0);
			value = nodeElement.getText();
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to find tag " + tagName
					+ ": " + e);
		}
		return value;
	}

	/**
	 * Finds all inner elements with the given name and returns their text
	 * values as array of string values.
	 * 
	 * @param element to search subelements within.
	 * @param tagName name of subelement to search for.
	 * @return String[] array of values of found subelements.
	 */
	protected static String[] getArrayValues(final Element element,
			final String tagName) {
		String[] values = null;
		if ((element == null) || (tagName == null)) {
			return values;
		}
		// This assumes getChildrenByName never returns null; if it did, the call would throw here
		// instead of returning null.
		Vector list = element.getElementsByName(tagName);
		values = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			try {
				Element childElement = (Element) list.elementAt(i);
				values[i] = childElement.getText();
			} catch (Exception e) {
				// if an exception occurs, the array element stays null.
				Logger.print("XMLParser: " + "failed to get value: " + e);
			}
		}
		return values;
	}

	/**
	 * Checks whether element with the given name is present within document
	 * root element.
	 * 
	 * @param tagName name of element to check.
	 * @return boolean true if node was found within document.
	 */
	protected boolean isNodeExists(final String tagName) {
		return isNodeExists(document, tagName);
	}

	/**
	 * Checks whether the specified element has the given name or contains an
	 * element with the given name.
	 * 
	 * @param element element to search subelements within.
	 * @param tagName name of element to check.
	 * @return boolean true if node was found within element specified.
	 */
	protected static boolean isNodeExists(final Element element,
			final String tagName) {
		boolean isExists = false;
		if (element != null) {
			// The element's own name counts as a match; tagName may be null and then simply fails
			// equals.
			if (element.getName().equals(tagName))
				isExists = true;
			else {
				Vector nodes = element.getElementsByName(tagName);
				if (nodes != null && nodes.size() > 0)
					isExists = true;
			}
		}
		return isExists;
	}

	/**
	 * Finds the first element within document with the given name.
	 * 
	 * @param tagName name of element to find.
	 * @return Element first tag with the given name found within parsed document.
	 */
	public Element getSingleNode(final String tagName) {
		Element nodeElement = null;
		if ((document == null) || (tagName == null)) {
			return null;
		}
		try {
			// Returns null both when the tag is missing and on any other failure, after logging.
			nodeElement = (Element) document.getElementsByName(tagName)
					.elementAt(0);
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to find tag " + tagName
					+ ": " + e);
		}
		return nodeElement;
	}

	/**
	 * Finds the element with specified name within the given element.
	 * 
	 * @param element element to search for subelement within.
	 * @param tagName name of subelement to search for.
	 * @return Element first tag with the given name found within the element.
	 */
	protected static Element getSingleNode(final Element element, final String tagName) {
		Element nodeElement = null;
		if ((element == null) || (tagName == null)) {
			return null;
		}
		try {
			nodeElement = (Element) element.getElementsByName(tagName)
					.elementAt(0);
		} catch (Exception e) {
			Logger.print("XMLParser: " + "failed to find tag " + tagName
					+ ": " + e);
		}
		return nodeElement;
	}

	/**
	 * Finds a number of elements with the given name within the given element
	 * and returns them into array of nodes.
	 * 
	 * @param element to search for subelement within.
	 * @param tagName name of subelement to search for.
	 * @return Element[] all tags with the given name found within the element.
	 */
	public static Element[] getArrayNodes(final Element element, final String tagName) {
		Element[] nodes = null;
		if ((element == null) || (tagName == null)) {
			return null;
		}
		// An absent tag gives an empty array, not null; null is returned only for null arguments.
		Vector list = element.getElementsByName(tagName);
		nodes = new Element[list.size()];
		for (int i = 0; i < list.size(); i++) {
			nodes[i] = (Element) list.elementAt(i);
		}
		return nodes;
	}
}

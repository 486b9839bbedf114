package com.jalreren.s40.xml.tree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Node of the parsed tree. It is attached to its parent on construction and collects its text.
 */
public final class Element
{
	private Vector children;
	private Element parent;
	
	private String name;
	private Hashtable attributes;
	
	private StringBuffer text;

	/**
	 * Constructs an element.
	 * Used only in XML parser
	 * @param parent element's parent
	 * @param name element's name
	 * @param atts element's attributes
	 */
	public Element(Element parent, String name, Hashtable atts) {
		this.name = name;
		this.attributes = atts;
		this.parent = parent;
		if (this.parent != null) {
			// Links this node into the parent's children in creation order, which matches document
			// order.
			parent.addChild(this);
		}
	}
	
	public final void appendText(String text) {
		if (this.text == null) {
			this.text = new StringBuffer();
		}
		// Text split around child elements is concatenated, so where it sat between the children
		// is lost.
		this.text.append(text);
	}
	
	/**
	 * Returns text inside the element (node)
	 * @return text inside the element
	 */
	public final String getText() {
		String text = "";
		if (this.text != null) {
			text = this.text.toString();
		}
		return text;
	}
	
    /**
     * Returns name of the element
     * @return name of the element
     */
	public final String getName() {
		return name;
	}
	
	/**
	 * Returns the value of the named attribute, or null when the element has no such attribute
	 */
	public final String getAttribute(String name) {
		return attributes == null ? null : (String) attributes.get(name);
	}

	/**
	 * Searches for all children with given name
	 * @param name of child to look for
	 * @return vector of children with given name
	 */
	public final Vector getElementsByName(String name) {
		Vector elements = new Vector();
		searchByName(name, elements);
		return elements;
	}

	private void searchByName(String name, Vector foundEls) {
		// A leaf has nothing to search. This check also means a childless root never matches
		// itself.
		if (children == null) {
			return;
		}

		try {
			synchronized(children) {
				// Only the root checks its own name. Every deeper node was already checked by its
				// parent's loop, so this prevents duplicates.
				if (parent == null) {
					if (getName().equals(name)) { // add itself to list
						foundEls.addElement(this);
					}
				}

				// add children
				for (Enumeration i = children.elements(); i.hasMoreElements();) {
					Element el = (Element)i.nextElement();
					if (el.getName().equals(name)) {
						foundEls.addElement(el);
					}
					el.searchByName(name, foundEls);
				}
			}
		} catch (NoSuchElementException e) {
			// ignored, the search stops here
		}
	}
	
	/**
	 * Returns parent of the element;
	 * @return parent of the element
	 */
	public final Element getParent() {
		return parent;
	}

	private void addChild(Element el) {
		if (children == null) {
			children = new Vector();
		}
		children.addElement(el);
	}
	
	/**
	 * Produces XML-like text with all text placed before the children. Attribute values and text
	 * are not escaped. The order of attributes follows the Hashtable's iteration order.
	 */
	public final String toString() {
		final char EQUALS = '=';
		final char SPACE = ' ';
		final char QUOTE = '\"';
		final String LESS = "<";
		final String MORE = ">";
		final String SLASH_AND_MORE = "/>";
		final String LESS_AND_SLASH = "</";
                
        Element el = this;
        StringBuffer elString = new StringBuffer(LESS);
		String name = el.getName();
		elString.append(name);
		
		if (el.attributes != null) {
			synchronized(el.attributes) {
		        for (Enumeration keys = el.attributes.keys(); keys.hasMoreElements();) {
			        String key = (String)keys.nextElement();
			        String value = (String)el.attributes.get(key);
			        elString.append(SPACE);
			        elString.append(key);
			        elString.append(EQUALS);
			        elString.append(QUOTE);
			        elString.append(value);
			        elString.append(QUOTE);
		        }
			}
		}
		
		// An element with no children and no text is written in short form, for example <a
		// x="1"/>.
		if (el.children == null || el.children.size() == 0) {
			if (el.text == null || el.text.length() == 0) {
				elString.append(SLASH_AND_MORE);
				return elString.toString();
			}
		}
			
		elString.append(MORE);
		
		if (el.text != null) {
			elString.append(el.text);
		}
		
        if (el.children != null) {
                synchronized(el.children) {
		        for (Enumeration i = el.children.elements(); i.hasMoreElements();) {
                    Element child = (Element)i.nextElement();
			        elString.append(child.toString());
		        }
            }
        }
		
		elString.append(LESS_AND_SLASH);
		elString.append(name);
		elString.append(MORE);
		
		return elString.toString();
	}

}

package com.jalreren.s40.xml;

import com.jalreren.s40.xml.tree.Element;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Receives parse events and links Elements into a tree, tracking the innermost open element as
 * current.
 */
public class TreeBuilder
{
	
    private Element current = null;
    private Element root;

    /**
     * The first start tag becomes the root. Later elements attach to the current element through
     * the Element constructor.
     */
    public void startElement(String name, Hashtable atts) {
    	Element next = new Element(current, name, atts);
    	if (current == null) {
    		root = next;
    	}
    	current = next;
    }
    
    public void addText(String text) {
    	if (current != null) {
    		current.appendText(text);
    	}
    }
    
    /**
     * A close tag whose name differs from the current element is ignored, so mismatched markup
     * leaves the nesting unchanged. A close tag before any start tag throws NullPointerException.
     */
    public void endElement(String name) {
    	String currentName = current.getName();
    	if (currentName.equals(name)) {
    		current = current.getParent();
    	}
    	
    }
    
    /**
     * Parses the document.
     * @param stream stream to be read from
     * @return parsed document
     * @exception java.io.IOException if exception in input stream happens
     */
    public Element parse(Reader stream) throws IOException {
        XmlParser xmlParser = new XmlParser(this);
        // Tag names keep their case here, so lookups by name must match the document exactly.
        xmlParser.setLowerCaseTags(false);
        xmlParser.parse(stream);
        // Null if the input held no start tag.
        return root;
    }
}

/*
 * Builds an XML document as text by appending to a buffer that starts with a UTF-8 declaration.
 * Callers must open and close tags in the right order themselves, and toXml returns the text
 * written so far.
 */
package com.jalreren.s40.api;

public final class XmlBuilder
{
	private StringBuffer xml = null;
	
	public XmlBuilder()
	{
		xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}
	
	public final void openTag(String tagName)
	{
		if (tagName != null && tagName.length() > 0)
		{
			xml.append("<");
			xml.append(tagName);
			xml.append(">");
		}
	}
	
	public final void closeTag(String tagName)
	{
		if (tagName != null && tagName.length() > 0)
		{
			xml.append("<");
			xml.append("/");
			xml.append(tagName);
			xml.append(">");
		}
	}
	
	public final void writeElement(String tagName, String value)
	{
		// A null value writes nothing, but an empty string still writes an empty open and close
		// pair.
		if (tagName != null && tagName.length() > 0 && value != null)
		{
			openTag(tagName);
			xml.append(value);
			closeTag(tagName);
		}
	}
	
	public final void writeCdataElement(String tagName, String value)
	{
		// Puts the value inside a CDATA section between the tags, and a null value writes nothing.
		if (tagName != null && tagName.length() > 0 && value != null)
		{
			openTag(tagName);
			xml.append("<![CDATA[");
			xml.append(value);
			xml.append("]]>");
			closeTag(tagName);
		}
	}
	
	public final String toXml()
	{
		return xml.toString();
	}
}

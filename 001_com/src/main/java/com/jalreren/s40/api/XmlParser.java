/*
 * Parses an XML response string into a tree once, in the constructor, and answers lookups by
 * element name against that tree. A null, empty or unparsable input leaves the root null, and
 * every instance lookup then returns null or false instead of throwing. The static variants take
 * any Element, so callers can search subtrees returned by getFirstNode or getNodeArray.
 */
package com.jalreren.s40.api;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.xml.TreeBuilder;
import com.jalreren.s40.xml.tree.Element;

public final class XmlParser
{
	/**
	 * This is null when the input was empty or parsing failed, and isValid reports that state.
	 */
	private Element root = null;
	
	protected XmlParser(String xml)
	{
		// Initializing DOM tree and build tree
		if (xml != null && xml.length() > 0)
		{
			try
			{
				// Encoded and decoded as UTF-8, so every character survives the round trip.
				ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
				TreeBuilder builder = new TreeBuilder();
				root = builder.parse(reader);	
			}
			catch (Exception exception)
			{
				Logger.describeError(exception, "XMLParser", "XMLParser 2");
			}		
		}
	}
	
	protected final boolean isValid()
	{
		if (root != null) return true;
		else return false;
	}
	
	protected final String getSingleNodeValue(String nodeName)
	{
		String string = null;
		if (root != null && nodeName != null)
		{
			// Checking the size first avoids the exception elementAt would throw on an empty
			// result.
			if (root.getElementsByName(nodeName).size() > 0)
			{
				try
				{
					string = ((Element)(root.getElementsByName(nodeName).elementAt(0))).getText();
				}
				catch (Exception exception)
				{
					Logger.describeError(exception, "XMLParser", "getSingleNodeValue 1");
				}
			}
		}
		return string;
	}
	
	/**
	 * Returns the text of the last match. With no matches, elementAt(-1) throws, and the exception
	 * is caught and logged, so null is returned.
	 */
	protected final String getLastNodeValue(String nodeName)
	{
		String string = null;
		if (root != null && nodeName != null)
		{
			try
			{
				Vector vector = root.getElementsByName(nodeName);
				string = ((Element)(vector.elementAt(vector.size() - 1))).getText();
			}
			catch (Exception exception)
			{
				Logger.describeError(exception, "XMLParser", "getLastSingleNodeValue");
			}
		}
		return string;
	}
	
	protected static String getNodeValue(Element root, String nodeName)
	{
		String string = null;
		if (root != null && nodeName != null)
		{
			if (root.getElementsByName(nodeName).size() > 0)
			{
				try
				{
					string = ((Element)(root.getElementsByName(nodeName).elementAt(0))).getText();
				}
				catch (Exception exception)
				{
					Logger.describeError(exception, "XMLParser", "getSingleNodeValue 2");
				}
			}	
		}
		return string;
	}
	
	protected static String[] getNodeValues(Element root, String nodeName)
	{
		String[] strings = null;
		if (root != null && nodeName != null)
		{
			Vector vector = root.getElementsByName(nodeName);
			// The array has one slot per match, and a slot whose text read fails stays null. Only
			// a null root or name gives null; otherwise the result may be an empty array.
			strings = new String[vector.size()];
			for (int i = 0; i < vector.size(); ++i)
			{
				try
				{
					strings[i] = ((Element)(vector.elementAt(i))).getText();
				}
				catch (Exception exception)
				{
					Logger.describeError(exception, "XMLParser", "getArrayValues");
				}
			}
		}
		return strings;
	}
	
	protected final boolean hasNode(String nodeName)
	{
		return hasNodeIn(root, nodeName);
	}
	
	/**
	 * Unlike the other lookups, this one first checks whether the root element itself has the name
	 * before it searches below.
	 */
	protected static boolean hasNodeIn(Element root, String nodeName)
	{
		boolean bool = false;
		if (root != null)
		{
			if (root.getName().equals(nodeName))
			{
				bool = true;
			}
			else
			{
				Vector vector = root.getElementsByName(nodeName);
				if (vector != null && vector.size() > 0)
				{
					bool = true;
				}
			}
		}
		return bool;
	}
	
	/**
	 * Returns the first match, or null when there is none, because elementAt(0) throws on an empty
	 * result and is caught.
	 */
	public final Element getFirstNode(String nodeName)
	{
		Element element = null;
		if (root != null && nodeName != null)
		{
			try
			{
				element = (Element)(root.getElementsByName(nodeName).elementAt(0));
			}
			catch (Exception exception)
			{
				Logger.describeError(exception, "XMLParser", "getSingleNode 4");
			}
		}
		return element;
	}
	
	protected static Element getFirstNodeOf(Element root, String nodeName)
	{
		Element element = null;
		if (root != null && nodeName != null)
		{
			try
			{
				element = (Element)(root.getElementsByName(nodeName).elementAt(0));
			}
			catch (Exception exception)
			{
				Logger.describeError(exception, "XMLParser", "getSingleNode 5");
			}
		}
		return element;
	}
	
	/**
	 * Returns null for null inputs, otherwise an array of every match in order. There is no
	 * per-element catch here.
	 */
	public static Element[] getNodeArray(Element root, String nodeName)
	{
		Element[] elements = null;
		if (root != null && nodeName != null)
		{
			Vector vector = root.getElementsByName(nodeName);
			elements = new Element[vector.size()];
			for (int i = 0; i < vector.size(); ++i)
			{
				elements[i] = (Element)(vector.elementAt(i));
			}
		}
		return elements;
	}
}

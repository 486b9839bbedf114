package com.jalreren.s40.viberapi;

/**
 * Utility class that implements basic needs in XML creation.
 * 
 */
public final class XMLCreator {

	/** Tag open brace: "<". */
	private final String XML_TAG_OPEN_BRACE = "<";

	/** Tag close brace: ">". */
	private final String XML_TAG_CLOSE_BRACE = ">";

	/** Slash used for designation of end tags: "/". */
	private final String XML_END_TAG_SLASH = "/";

	/** CDATA open brace: "<![CDATA[". */
	private final String XML_CDATA_OPEN_BRACE = "<![CDATA[";

	/** CDATA close brace: "]]>". */
	private final String XML_CDATA_CLOSE_BRACE = "]]>";

	/** Accumulated XML. */
	private String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Appends open tag to XML.
	 * 
	 * @param tagName name of tag to be added.
	 */
	public void addOpenTag(String tagName) {

		// A null or empty tag name appends nothing. The other tag methods behave the same way, so
		// an unmatched pair can result if only one call gets a bad name.
		if ((tagName == null) || (tagName.length() <= 0)) {
			return;
		}
		// Tag names are inserted as they are, with no escaping.
		xml = xml + XML_TAG_OPEN_BRACE + tagName + XML_TAG_CLOSE_BRACE;
	}

	/**
	 * Appends close tag to XML.
	 * 
	 * @param tagName name of tag to be added.
	 */
	public void addCloseTag(String tagName) {

		if ((tagName == null) || (tagName.length() <= 0)) {
			return;
		}
		xml = xml + XML_TAG_OPEN_BRACE + XML_END_TAG_SLASH + tagName
				+ XML_TAG_CLOSE_BRACE;
	}
	
	/**
	 * Appends empty tag to the XML.
	 * 
	 * @param tagName name of tag to be added.
	 */
	public void addEmptyTag(String tagName) {

		if ((tagName == null) || (tagName.length() <= 0)) {
			return;
		}
		xml = xml + XML_TAG_OPEN_BRACE + tagName + XML_END_TAG_SLASH + XML_TAG_CLOSE_BRACE;
	}

	/**
	 * Appends a simple text element into XML.
	 * 
	 * @param tagName name of element.
	 * @param value value of element.
	 */
	public void addTextElement(String tagName, String value) {

		if ((tagName == null) || (tagName.length() <= 0) || (value == null)) {
			return;
		}
		addOpenTag(tagName);
		// The value is appended raw, so text containing "<" or "&" produces invalid XML; use
		// addCDATAElement for arbitrary text.
		xml = xml + value;
		addCloseTag(tagName);
	}

	/**
	 * Appends an element of text type inclosed in CDATA tag.
	 * 
	 * @param tagName name of element.
	 * @param value value of element.
	 */
	public void addCDATAElement(String tagName, String value) {

		if ((tagName == null) || (tagName.length() <= 0) || (value == null)) {
			return;
		}
		addOpenTag(tagName);
		// The value is escaped first so that a "]]>" inside it cannot end the section early.
		xml = xml + XML_CDATA_OPEN_BRACE + escapeCData(value) + XML_CDATA_CLOSE_BRACE;
		addCloseTag(tagName);
	}

	/**
	 * Appends many values into one element being organized as array.
	 * 
	 * @param arrayTag name of array element.
	 * @param valueTag name of value subelement.
	 * @param values array of values to be added to array element.
	 */
	public void addArray(String arrayTag, String valueTag, String[] values) {

		if ((arrayTag == null) || (arrayTag.length() == 0)
				|| (valueTag == null) || (valueTag.length() == 0)
				|| (values == null)) {
			return;
		}
		addOpenTag(arrayTag);
		for (int i = 0; i < values.length; i++) {
			addOpenTag(valueTag);
			// A null entry passes through escapeCData unchanged and is appended as the text
			// "null".
			xml = xml + XML_CDATA_OPEN_BRACE + escapeCData(values[i]) + XML_CDATA_CLOSE_BRACE;
			addCloseTag(valueTag);
		}
		addCloseTag(arrayTag);
	}

	/**
	 * Splits any "]]>" inside the value so it cannot close the CDATA section.
	 * 
	 * @param value CDATA content, may be null.
	 * @return String content safe to place inside a CDATA section.
	 */
	private String escapeCData(String value) {

		if (value == null) {
			return value;
		}
		// Each "]]>" is split across two sections. For example, "a]]>b" becomes
		// "a]]]]><![CDATA[>b", which reads back as the original text.
		StringBuffer result = new StringBuffer();
		int start = 0;
		int index;
		while ((index = value.indexOf(XML_CDATA_CLOSE_BRACE, start)) >= 0) {
			result.append(value.substring(start, index)).append("]]]]><![CDATA[>");
			// The search resumes after the 3-character terminator, so overlapping matches are not
			// reprocessed.
			start = index + XML_CDATA_CLOSE_BRACE.length();
		}
		result.append(value.substring(start));
		return result.toString();
	}

	/**
	 * Returns assembled XML value.
	 * 
	 * @return String constructed XML string.
	 */
	public String getXMLString() {

		return xml;
	}
}

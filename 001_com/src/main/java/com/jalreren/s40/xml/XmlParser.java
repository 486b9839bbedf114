package com.jalreren.s40.xml;

import com.jalreren.s40.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * A simple XML parser that reports text and tags to a TreeBuilder.
 * It does not work with namespaces.
 */
public final class XmlParser
{

    private boolean lowerCaseTags;
    private TreeBuilder builder;

    public XmlParser(TreeBuilder treeBuilder) {
        builder = treeBuilder;
        // The buffer is created and dropped; nothing keeps it.
        new StringBuffer();
        lowerCaseTags = true;
    }
    
    /**
     * Sets whether reader should convert all tag names into lower case.
     * Default is yes.
     * @param value true if lower case
     */
    public final void setLowerCaseTags(boolean value) {
        this.lowerCaseTags = value;
    }
    
    private Reader reader;

    /** reads char from reader */
    private int readChar() throws IOException {
        int i;
        // Passes through the reader's result unchanged, with -1 meaning end of stream.
        if ((i = reader.read()) != -1) {
            return i;
        }
        return -1;
    }
    
    /**
     * Reads until character given as parameter or the end of the stream.
     * The stop character is kept unless it is &lt; or &gt;.
     * @param stopChar character to stop reading
     * @return read string
     * @throws StopParseException if the stream has already ended
     */
    private String readUntil(char stopChar) throws StopParseException, IOException {
        // Chars are collected as they are, so text already decoded by the Reader stays intact.
        StringBuffer stream = new StringBuffer();
        int ch;
        ch = readChar();
        if (ch == -1) {
            // Raised only when the stream is already exhausted at entry, which is how the main
            // loop learns that input ended.
            throw new StopParseException();
        }
        
        while (ch != -1 && ch != stopChar) {
            stream.append((char) ch);
            ch = readChar();
        }
        // At end of stream ch is -1, which is appended to the result as the char 0xFFFF.
        if ((ch != '<') && (ch != '>')) {
            stream.append((char) ch);
        }
        return stream.toString();
    }
    
    /** Checks whether character is whitespace character.
     * @param ch character to check
     * @return true whether characte is whitespace
     */
    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
    
    /**
     * Parses attributes of element
     * @param text attributes as one string, as in <tag a1="3" a2="v">
     */
    private Hashtable parseAttributes(String text) {
        Hashtable atts = new Hashtable();
    	int len = text.length();
    	char ch;
    	int pos;
    	
    	for (pos = 0; pos < len; ) {
    		StringBuffer name = new StringBuffer();
    		ch = text.charAt(pos);
    		
    		while (isWhitespace(ch)) {
    			pos++;
    			if (pos < len) {
    				ch = text.charAt(pos);
    			} else {
    				break;
    			}
    		}
    		
    		// A stray '>' or trailing whitespace ends the scan with no further attributes.
    		if (ch == '>' || pos == len) {
    			break;
    		}
    		
    		while (ch != '=') {
    			name.append(ch);
    			pos++;
    			if (pos != len) {
	    			ch = text.charAt(pos);
    			} else {
    				break; // incorrect string detected
    			}
    		}
    		
    		// A name with no '=' after it is dropped.
    		if (pos == len) {
    			break;
            }
    		
            String nameAsString = name.toString();
    		pos++; // skip =
    		// Text ending right after '=' makes charAt(len) throw StringIndexOutOfBoundsException.
    		ch = text.charAt(pos);
    		while (isWhitespace(ch)) {
                pos++;
    			if (pos != len) {
	    			ch = text.charAt(pos);
    			} else {
    				break; // incorrect string detected
    			}
    		}
    		
            short state = 0;

			switch (ch) {
			case '\"':
				state = 1;
				break;
			case '\'':
				state = 2;
				break;
			}
			
			StringBuffer value = new StringBuffer();
			if (state == 0) {
                // An unquoted value starts at ch, so its first char is kept here instead of being
                // skipped like a quote.
                value.append(ch);
            }
			pos++;
							
			while (pos < len) {
				ch = text.charAt(pos);
				pos++;
				if (state == 0 && isWhitespace(ch)) {
					break;
				}
				if (state == 1 && ch == '\"') {
					break;
				}
				if (state == 2 && ch == '\'') {
					break;
				}
				value.append(ch);
			}
			atts.put(nameAsString, value.toString());
    	} // for
        return atts;
    }
    
    /**
     * Name of the first start tag. Closing this element at the outermost level ends the whole parse.
     */
    private String rootName = null;
    /** Number of currently open elements. */
    private int depth = 0;
    /**
     * Parses an input stream.
     * @param stream stream to be read from
     * @exception java.io.IOException if exception in input stream happens
     */
    public final void parse(Reader stream) throws IOException {
            this.reader = stream;
            try {
                while (true) {
                	// Text before a '<' is passed on as is, with no entity decoding.
                	String text = readUntil('<');
                	builder.addText(text);
                    // A bare '>' inside text or attribute values cuts the tag short.
                    String tagBody = readUntil('>');
                    
                    // comments
                    if (tagBody.startsWith("!--")) {
                        Logger.log("INFO", "XML_PARSER: " + "handleTag(): comment exist");

	                    // A comment may span several '>' chars. Reading continues until a chunk
	                    // ends with "--". For example, "!-- a > b --" needs two reads.
	                    while(!tagBody.endsWith("--")) {
	                    	tagBody = readUntil('>');
	                    }
                    	continue;
	                }
	
	                // service tags
	                if (tagBody.startsWith("?") || tagBody.toUpperCase().startsWith("!DOCTYPE")) {
	                    continue;
	                }
	                
	                // CDATA
	                if (tagBody.startsWith("![CDATA[")) {
	                	// The '>' chars consumed by readUntil inside the CDATA are put back so the
	                	// content stays intact. The 8-char prefix "![CDATA[" and the trailing "]]"
	                	// are then cut off.
	                	while(!tagBody.endsWith("]]")) {
	                		tagBody += '>' + readUntil('>');
	                	}
	                	tagBody = tagBody.substring(8, tagBody.length() - 2);
	                	builder.addText(tagBody);
	                	continue;
	                }

	                // real tags
	                boolean startTag = true;
                    boolean endTag = false;
	                int pos = 0;
	                int len = tagBody.length();

                    if (tagBody.startsWith("/")) {
                        startTag = false;
	                    pos++;
	                }
	                // "name/" is both a start and an end, so it opens and closes an empty element
	                // in one step.
	                if (tagBody.endsWith("/")) {
	                    endTag = true;
	                    len--;
	                }
	
	                tagBody = tagBody.substring(pos, len);
	                int i = 0;
	                for (i = 0; i < tagBody.length(); i++) {
	                    if (isWhitespace(tagBody.charAt(i))) {
	                    	break;
	                    }
	                }
	                String name = tagBody.substring(0, i);
	                if (lowerCaseTags) {
	                	name = name.toLowerCase();
	                }
	                
	                Hashtable params = null;
	                if (i != tagBody.length()) {
	                    // Everything after the first whitespace char goes to parseAttributes.
	                    // Without attributes, params stays null.
	                    params = parseAttributes(tagBody.substring(i + 1));
	                }
	               	// rootName == null means that it's first element
	               	// XML document must have only one root element, so it's ok
	               	if (startTag) {
	                	if (rootName == null) {
	                		rootName = name;
	                	}	               		
	               		depth++;
	               		builder.startElement(name, params);
	                }
	                // Only closing the outermost element stops the parse; nested elements with the
	                // same name as the root do not.
	                if (endTag || !startTag) {
	                	builder.endElement(name);
	                	depth--;
	                    if (rootName != null && name.equals(rootName) && depth <= 0) {
	                    	throw new StopParseException();
	                    }
	                }
	            } // while
	        } catch (StopParseException e) {
	            // root element closed or input ended
	        }
    }
}

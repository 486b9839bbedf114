/*
 * Declares KML parsing from a path or an InputStream, each either returning the Document or
 * reporting it to a KMLParserListener, and hands out one shared implementation.
 */
package com.nokia.maps.kml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.KMLManagerImpl;
import unnamed.Services;

public abstract class KMLManager {
    
    public abstract Document parseKML(String path) throws SAXException, ParserConfigurationException, IOException;
    
    public abstract void parseKML(String path, KMLParserListener listener);
    
    public abstract Document parse(InputStream inputStream) throws SAXException, ParserConfigurationException, IOException;
    
    public abstract void parse(InputStream inputStream, KMLParserListener listener);


    private static KMLManager instance;
    public static KMLManager getInstance() {
        
        // This check runs on every call, before the cached instance is returned, so getInstance
        // throws IllegalStateException whenever the SAX parser class lookup returns null.
        if(null == Services.loadClass("javax.xml.parsers.SAXParser")){
            throw new IllegalStateException("no SAX Parser found");
        }
        
        if (instance == null) {
            instance = new KMLManagerImpl();
        }

        return instance;
    }
    
}

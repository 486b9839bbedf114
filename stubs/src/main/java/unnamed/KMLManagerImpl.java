// Stand-in for the map library's KML parser (not in the tree): reads a KML file with the platform's SAX
// parser into the tree's KML types (placemarks, folders, geometries, styles and style maps).
package unnamed;

import com.nokia.maps.kml.Document;
import com.nokia.maps.kml.Feature;
import com.nokia.maps.kml.Folder;
import com.nokia.maps.kml.KMLManager;
import com.nokia.maps.kml.KMLParserListener;
import com.nokia.maps.kml.PlaceMark;
import com.nokia.maps.kml.Style;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class KMLManagerImpl extends KMLManager {

    /** A path starting with "/" is an app resource, anything else a Connector URL (e.g. file:///...). */
    public final Document parseKML(String path) throws SAXException, ParserConfigurationException, IOException {
        InputStream in = path.startsWith("/") ? getClass().getResourceAsStream(path) : Connector.openInputStream(path);
        if (in == null) {
            throw new IOException("Not found: " + path);
        }
        try {
            return parse(in);
        } finally {
            in.close();
        }
    }

    public final void parseKML(final String path, final KMLParserListener listener) {
        new Thread() {
            public void run() {
                try {
                    listener.onParseComplete(KMLManagerImpl.this, parseKML(path));
                } catch (Throwable t) {
                    listener.onParseError(KMLManagerImpl.this, t);
                }
            }
        }.start();
    }

    public final Document parse(InputStream inputStream) throws SAXException, ParserConfigurationException, IOException {
        Handler handler = new Handler();
        SAXParserFactory.newInstance().newSAXParser().parse(inputStream, handler);
        if (handler.document == null) {
            throw new SAXException("No KML Document element");
        }
        return handler.document;
    }

    public final void parse(final InputStream inputStream, final KMLParserListener listener) {
        new Thread() {
            public void run() {
                try {
                    listener.onParseComplete(KMLManagerImpl.this, parse(inputStream));
                } catch (Throwable t) {
                    listener.onParseError(KMLManagerImpl.this, t);
                }
            }
        }.start();
    }

    static class FolderImpl extends KmlFeature implements Folder {
        final Vector placeMarks = new Vector();
        final Vector folders = new Vector();

        FolderImpl(String type) {
            super(null, type);
        }

        public final PlaceMark[] getPlaceMarks() {
            PlaceMark[] marks = new PlaceMark[placeMarks.size()];
            placeMarks.copyInto(marks);
            return marks;
        }

        public final Folder[] getFolders() {
            Folder[] list = new Folder[folders.size()];
            folders.copyInto(list);
            return list;
        }
    }

    static final class DocumentImpl extends FolderImpl implements Document {
        /** Style and StyleMap elements by id. */
        final Hashtable styles = new Hashtable();

        DocumentImpl() {
            super(Document.ELEMENT);
        }

        /** Resolves "#id"; a StyleMap is followed through its entry for the key ("normal", "highlight"). */
        public final Style getStyle(String url, String key) {
            Object style = url == null ? null : styles.get(url.startsWith("#") ? url.substring(1) : url);
            if (style instanceof StyleMapImpl) {
                return getStyle(((StyleMapImpl) style).getStyleUrl(key), key);
            }
            return (Style) style;
        }
    }

    /** Builds the objects of the open elements on a stack; plain value elements push null. */
    private static final class Handler extends DefaultHandler {
        DocumentImpl document;
        private final Vector open = new Vector();
        private final StringBuffer text = new StringBuffer();
        private boolean innerBoundary;
        private String dataName;

        public void startElement(String uri, String localName, String name, Attributes attributes) {
            text.setLength(0);
            String id = attributes.getValue("id");
            Object item = null;
            if ("Document".equals(name)) {
                item = document = new DocumentImpl();
            } else if ("Folder".equals(name)) {
                item = new FolderImpl(Folder.ELEMENT);
            } else if ("Placemark".equals(name)) {
                item = new PlaceMarkImpl(null);
            } else if ("Style".equals(name)) {
                item = new StyleImpl(id);
            } else if ("StyleMap".equals(name)) {
                item = new StyleMapImpl(id);
            } else if ("Pair".equals(name)) {
                item = new PairImpl();
            } else if ("IconStyle".equals(name)) {
                item = new IconStyleImpl();
            } else if ("LineStyle".equals(name)) {
                item = new LineStyleImpl();
            } else if ("PolyStyle".equals(name)) {
                item = new ColorStyleImpl();
            } else if ("Point".equals(name)) {
                item = new PointImpl();
            } else if ("LineString".equals(name)) {
                item = new LineStringImpl();
            } else if ("LinearRing".equals(name)) {
                item = new LinearRingImpl();
            } else if ("Polygon".equals(name)) {
                item = new PolygonImpl();
            } else if ("innerBoundaryIs".equals(name) || "outerBoundaryIs".equals(name)) {
                innerBoundary = "innerBoundaryIs".equals(name);
            } else if ("Data".equals(name) || "SimpleData".equals(name)) {
                dataName = attributes.getValue("name");
            }
            if (item instanceof KmlFeature) {
                ((KmlFeature) item).id = id;
            }
            open.addElement(item);
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String name) {
            Object item = open.lastElement();
            open.removeElementAt(open.size() - 1);
            Object parent = null;
            for (int i = open.size() - 1; i >= 0 && parent == null; i--) {
                parent = open.elementAt(i);
            }
            if (item != null) {
                attach(parent, item);
            } else {
                setValue(parent, name, text.toString().trim());
            }
            text.setLength(0);
        }

        private void attach(Object parent, Object item) {
            if (item instanceof PlaceMarkImpl && parent instanceof FolderImpl) {
                ((FolderImpl) parent).placeMarks.addElement(item);
            } else if (item instanceof FolderImpl && parent instanceof FolderImpl) {
                ((FolderImpl) parent).folders.addElement(item);
            } else if (item instanceof StyleImpl && parent instanceof PlaceMarkImpl) {
                ((PlaceMarkImpl) parent).setStyle((StyleImpl) item);
            } else if ((item instanceof StyleImpl || item instanceof StyleMapImpl) && document != null) {
                String id = item instanceof StyleImpl ? ((StyleImpl) item).getId() : ((StyleMapImpl) item).getId();
                if (id != null) {
                    document.styles.put(id, item);
                }
            } else if (item instanceof PairImpl && parent instanceof StyleMapImpl) {
                ((StyleMapImpl) parent).putPair((PairImpl) item);
            } else if (parent instanceof StyleImpl) {
                if (item instanceof IconStyleImpl) {
                    ((StyleImpl) parent).setIconStyle((IconStyleImpl) item);
                } else if (item instanceof LineStyleImpl) {
                    ((StyleImpl) parent).setLineStyle((LineStyleImpl) item);
                } else if (item instanceof ColorStyleImpl) {
                    ((StyleImpl) parent).setPolyStyle((ColorStyleImpl) item);
                }
            } else if (parent instanceof PolygonImpl && item instanceof LinearRingImpl) {
                if (innerBoundary) {
                    ((PolygonImpl) parent).addInnerBoundary((LinearRingImpl) item);
                } else {
                    ((PolygonImpl) parent).setOuterBoundary((LinearRingImpl) item);
                }
            } else if (parent instanceof PlaceMarkImpl) {
                PlaceMarkImpl mark = (PlaceMarkImpl) parent;
                if (item instanceof PointImpl) {
                    mark.setPoint((PointImpl) item);
                } else if (item instanceof LineStringImpl) {
                    mark.setLineString((LineStringImpl) item);
                } else if (item instanceof LinearRingImpl) {
                    mark.setLinearRing((LinearRingImpl) item);
                } else if (item instanceof PolygonImpl) {
                    mark.setPolygon((PolygonImpl) item);
                }
            }
        }

        private void setValue(Object parent, String name, String value) {
            if ("coordinates".equals(name)) {
                if (parent instanceof PointImpl) {
                    ((PointImpl) parent).setCoordinates(value);
                } else if (parent instanceof LineStringImpl) {
                    ((LineStringImpl) parent).setCoordinates(value);
                } else if (parent instanceof LinearRingImpl) {
                    ((LinearRingImpl) parent).setCoordinates(value);
                }
            } else if (parent instanceof PairImpl) {
                if ("key".equals(name)) {
                    ((PairImpl) parent).setKey(value);
                } else if ("styleUrl".equals(name)) {
                    ((PairImpl) parent).setStyleUrl(value);
                }
            } else if (parent instanceof KmlFeature) {
                if ("value".equals(name) || "SimpleData".equals(name)) {
                    if (dataName != null) {
                        ((KmlFeature) parent).extendedData.put(dataName, value);
                    }
                } else if (!"Data".equals(name) && !"ExtendedData".equals(name)) {
                    ((KmlFeature) parent).set(name, value);
                }
            } else if (parent instanceof ColorStyleImpl) {
                ColorStyleImpl style = (ColorStyleImpl) parent;
                if ("color".equals(name)) {
                    style.setColor(value);
                } else if ("colorMode".equals(name)) {
                    style.setColorMode(value);
                } else if ("scale".equals(name) && style instanceof IconStyleImpl) {
                    ((IconStyleImpl) style).setScale(value);
                } else if ("href".equals(name) && style instanceof IconStyleImpl) {
                    ((IconStyleImpl) style).setIconHref(value);
                } else if ("width".equals(name) && style instanceof LineStyleImpl) {
                    ((LineStyleImpl) style).setWidth(value);
                }
            }
        }
    }
}

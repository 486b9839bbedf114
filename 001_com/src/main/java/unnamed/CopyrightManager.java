package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import com.norvedex.geo.BoundingBox;
import com.norvedex.geo.GeoException;
import com.norvedex.geo.SessionStore;
import com.jalreren.s40.util.Utils;

public final class CopyrightManager {
     /**
      * Parsed results: scheme ids from loadMapInfo, and from loadCopyrights a map of group key to
      * a Vector of Component entries.
      */
     private CopyrightData data;
     /**
      * Guards listeners, the running flag, the selected entries and the credit text.
      */
     private final Object lock;
     /**
      * Pending ItemContainer tasks, oldest first; runPendingTasks or failPendingTasks remove them
      * one at a time.
      */
     private final Vector listeners;
     private boolean loaded;
     private boolean threadRunning;
     /**
      * Entries chosen by selectCopyrightGroup; while this is null, getCopyright returns an empty
      * string.
      */
     private Vector copyrightEntries;
     private String copyrightText;
     private static CopyrightManager instance;

     private CopyrightManager() {
          this.data = new CopyrightData();
          this.lock = new Object();
          this.listeners = new Vector();
          this.loaded = false;
          this.threadRunning = false;
          this.copyrightText = "";
     }

     /**
      * Created lazily without synchronization; once it exists every caller gets the same instance.
      */
     public static CopyrightManager getInstance() {
          if(instance == null) {
               instance = new CopyrightManager();
          }

          return instance;
     }

     public final Vector getSchemes() {
          return this.data.schemes;
     }

     public final void submitTask(ItemContainer task) {
          boolean startThread = false;
          synchronized(this.lock) {
               this.listeners.addElement(task);
               if(!this.threadRunning) {
                    startThread = true;
               }
          }

          // The flag is read under the lock, but the thread starts after the lock is released. The
          // flag itself changes only through setBusy.
          if(startThread) {
               (new LoaderThread(this)).start();
          }

     }

     public final boolean isLoaded() {
          return this.loaded;
     }

     public final void selectCopyrightGroup(String mapId) {
          synchronized(this.lock) {
               // 46 is '.', so only the text before the first dot is matched, e.g. "abc.1.2"
               // becomes "abc". An id without a dot makes substring(0, -1) throw.
               mapId = mapId.substring(0, mapId.indexOf(46));
               CopyrightData current;
               CopyrightData source = current = this.data;
               Vector entries = null;
               Enumeration keys = source.groups.keys();

               while(keys.hasMoreElements()) {
                    String key;
                    // A key matches when the id starts with it, e.g. key "ab" matches "abc". The
                    // first match in the keys' enumeration order is taken.
                    if(mapId.indexOf(key = (String)keys.nextElement()) == 0) {
                         entries = (Vector)source.groups.get(key);
                         break;
                    }
               }

               this.copyrightEntries = entries;
               // The field is assigned before the check, so a failed lookup also clears the
               // previous selection.
               if(this.copyrightEntries == null) {
                    throw new IllegalArgumentException("No copyright");
               }
          }

     }

     public final String getCopyright(MapViewState view) {
          synchronized(this.lock) {
               BoundingBox bounds = view.getViewBounds();
               this.copyrightText = "";

               for(int i = 0; this.copyrightEntries != null && i < this.copyrightEntries.size(); ++i) {
                    Component entry;
                    // Zoom bounds are inclusive: with minZoom 3 and maxZoom 10, an entry shows at
                    // zoom 3 through 10. An entry with areas also needs one area that contains the
                    // view bounds' north or south value. An entry without areas needs only the
                    // zoom range.
                    if(view.zoomLevel >= (entry = (Component)this.copyrightEntries.elementAt(i)).minZoom && view.zoomLevel <= entry.maxZoom) {
                         if(entry.areas != null) {
                              boolean inArea = false;

                              for(int j = 0; !inArea && j < entry.areas.size(); ++j) {
                                   BoundingBox area = (BoundingBox)entry.areas.elementAt(j);
                                   inArea = area.contains(bounds.getNorth()) || area.contains(bounds.getSouth());
                              }

                              if(!inArea) {
                                   continue;
                              }
                         }

                         Component match = entry;
                         CopyrightManager manager = this;
                         // Names are joined with ", ", e.g. "A" then "A, B".
                         if(manager.copyrightText.length() > 0) {
                              manager.copyrightText = manager.copyrightText + ", ";
                         }

                         manager.copyrightText = manager.copyrightText + match.name;
                    }
               }
          }

          return this.copyrightText;
     }

     static Object getLock(CopyrightManager manager) {
          return manager.lock;
     }

     /**
      * Returns its argument so a caller can set and test the flag in one expression.
      */
     static boolean setBusy(CopyrightManager manager, boolean busy) {
          manager.threadRunning = busy;
          return busy;
     }

     static boolean isReady(CopyrightManager manager) {
          return manager.loaded;
     }

     /**
      * Requests map info with output=json added to the query. For example, "v=1" becomes
      * "v=1&output=json", and an empty query becomes just "output=json". The response is read with
      * an XmlScanner, using the character codes 62 '>' and 60 '<' as bounds.
      */
     static void loadMapInfo(CopyrightManager manager, String url) throws GeoException, IOException {
          QueryBuilder builder = new QueryBuilder(url, SessionStore.getInstance());
          String value = "json";
          String key = "output";
          if(builder.query.length() > 0) {
               builder.query.append("&");
          }

          String encoded = Utils.urlEncode(value);
          builder.query.append(key + "=" + encoded);
          String requestUrl = builder.toString();
          Utils connection = ConnectionFactory.getConnection();

          try {
               connection.openConnection(requestUrl);
               XmlScanner scanner = new XmlScannerImpl(connection.openInputStream());
               CopyrightData data = manager.data;
               // Reads past the opening, then handles one named section per pass of the outer loop
               // until next() returns 60. zoomLevels values are skipped, every scheme id is
               // appended to data.schemes, and any other section is skipped whole.
               scanner.skipTo(62);

               while(scanner.next() != 62) {
                    ;
               }

               while(scanner.next() != 60) {
                    scanner.readUntil(62);
                    String section = scanner.readName();
                    if("zoomLevels".equals(section)) {
                         while(scanner.next() != 60) {
                              String field = scanner.readName();
                              if("min".equals(field)) {
                                   scanner.skipValue();
                                   continue;
                              }

                              if("max".equals(field)) {
                                   scanner.skipValue();
                              }
                         }
                         continue;
                    }

                    if("schemes".equals(section)) {
                         while(scanner.next() != 62) {
                              ;
                         }

                         scanner.next();
                         while(scanner.next() != 60) {
                              if("id".equals(scanner.readName())) {
                                   String scheme = scanner.readValue();
                                   data.schemes.addElement(scheme);
                              }

                              while(scanner.next() != 60) {
                                   ;
                              }

                              scanner.next();
                         }
                         continue;
                    }

                    if("maps".equals(section)) {
                         String mapId = null;
                         boolean newest = false;

                         // An id is kept only while newest is not yet true. Example with entries
                         // {id a, newest false}, {id b, newest true}, {id c, newest false}: a is
                         // taken, then b, then c is skipped. The loop ends with newest false, so
                         // no check runs.
                         while(scanner.next() != 60) {
                              while(scanner.next() != 60) {
                                   String field = scanner.readName();
                                   if("id".equals(field) && (mapId == null || !newest)) {
                                        mapId = scanner.readValue();
                                   }

                                   if("newest".equals(field)) {
                                        newest = "true".equals(scanner.readValue());
                                   }
                              }

                              scanner.next();
                         }

                         // The parsed values are discarded. A non-numeric part throws
                         // NumberFormatException, and fewer than three dots make substring throw,
                         // e.g. "1.2.3" gives third = -1.
                         if(newest && mapId != null) {
                              // Every part of the dotted map version has to be a number
                              String version = mapId;
                              int first = mapId.indexOf(46);
                              int second = version.indexOf(46, first + 1);
                              int third = version.indexOf(46, second + 1);
                              Integer.parseInt(version.substring(0, first));
                              Integer.parseInt(version.substring(first + 1, second));
                              Integer.parseInt(version.substring(second + 1, third));
                              Integer.parseInt(version.substring(third + 1));
                         }
                         continue;
                    }

                    scanner.skipElement();
               }
          } finally {
               // Runs whether parsing finishes or throws.
               connection.close();
          }
     }

     /**
      * Each top-level name becomes a group key holding its Component entries, each filled by
      * Component.parse. A repeated name replaces the earlier list.
      */
     static void loadCopyrights(CopyrightManager manager, String url) throws GeoException, IOException {
          QueryBuilder builder;
          url = (builder = new QueryBuilder(url, SessionStore.getInstance())).toString();
          Utils connection = ConnectionFactory.getConnection();

          try {
               connection.openConnection(url);
               XmlScanner scanner = new XmlScannerImpl(connection.openInputStream());
               CopyrightData data = manager.data;
               scanner.skipTo(62);

               while(scanner.next() != 60) {
                   String group = scanner.readName();
                   XmlScanner groupScanner = scanner;
                   Vector entries = new Vector();

                   while(groupScanner.next() != 60) {
                        groupScanner.readUntil(62);
                         Component entry = new Component();
                         entry.parse(groupScanner);
                         entries.addElement(entry);
                   }

                   data.groups.put(group, entries);
               }
          } finally {
               connection.close();
          }

     }

     /**
      * Nothing in this class resets loaded to false, and the method always returns true.
      */
     static boolean markLoaded(CopyrightManager manager) {
          boolean result = true;
          manager.loaded = true;
          return result;
     }

     /**
      * Takes the head task under the lock but runs it outside the lock, so a task can submit more,
      * and this loop runs those too. Anything a task throws is dropped so the remaining tasks
      * still run. The loop ends when the queue is found empty.
      */
     static void runPendingTasks(CopyrightManager manager) {
          ItemContainer task;
          do {
               task = null;
               synchronized(manager.lock) {
                    if(!manager.listeners.isEmpty()) {
                         task = (ItemContainer)manager.listeners.firstElement();
                         manager.listeners.removeElement(task);
                    }
               }

               if(task != null) {
                    ItemContainer current = task;

                    try {
                         current.execute();
                    } catch (Throwable ignored) {
                         ;
                    }
               }
          } while(task != null);

     }

     /**
      * Drains the queue the same way as runPendingTasks, but passes the given error to each task's
      * fail.
      */
     static void failPendingTasks(CopyrightManager manager, Throwable error) {
          ItemContainer task;
          do {
               task = null;
               synchronized(manager.lock) {
                    if(!manager.listeners.isEmpty()) {
                         task = (ItemContainer)manager.listeners.firstElement();
                         manager.listeners.removeElement(task);
                    }
               }

               if(task != null) {
                    Throwable cause = error;
                    ItemContainer current = task;

                    try {
                         current.fail(cause);
                    } catch (Throwable ignored) {
                         ;
                    }
               }
          } while(task != null);

     }
}

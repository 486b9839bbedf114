/*
 * Groups map objects by z-index and keeps one bounding box that covers all children. zIndexKeys
 * holds the distinct z values in ascending order, and objectsByZIndex maps each value to its
 * objects in insertion order. Each add or remove sets or clears the child's parent link,
 * recomputes the box and notifies the layer. The container itself is never drawn; it only forwards
 * tile hit collection to its visible children.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MapObjectContainer extends MapObject2 implements MapContainer {
   // z-indices in ascending order
   private final Vector<Integer> zIndexKeys = new Vector<Integer>();
   /**
    * Each key is a boxed z value also listed in zIndexKeys; removing objects can leave a key with
    * an empty vector.
    */
   private final Hashtable<Integer, Vector<MapObject>> objectsByZIndex = new Hashtable<Integer, Vector<MapObject>>();

   public MapObjectContainer(MapLayer projection) {
      super(projection);
   }

   /**
    * Only objects from this code's factory are accepted, since their parent link and bounding box
    * are used directly.
    */
   public final void addMapObject(MapObject object) throws IllegalArgumentException {
      if (!(object instanceof MapObject2)) {
         throw new IllegalArgumentException("Map object was not created with correct map factory !");
      } else {
         MapObject2 child = (MapObject2)object;
         int zIndex = object.getzIndex();
         Integer currentZIndex = new Integer(object.getzIndex());
         // For a new z value, insert before the first larger key to keep the order: keys [0, 5]
         // with z 3 stop at index 1, giving [0, 3, 5].
         if (this.zIndexKeys.indexOf(currentZIndex) == -1) {
            int index = 0;
            while (index < this.zIndexKeys.size() && this.zIndexKeys.elementAt(index).intValue() <= zIndex) {
               ++index;
            }
            Vector<MapObject> objects = new Vector<MapObject>();
            objects.addElement(object);
            child.parent = this;
            this.zIndexKeys.insertElementAt(currentZIndex, index);
            this.objectsByZIndex.put(currentZIndex, objects);
         } else {
            Vector<MapObject> objects = this.objectsByZIndex.get(currentZIndex);
            // The duplicate check covers only the object's current z level.
            if (objects.contains(object)) {
               throw new IllegalArgumentException("Object already exists.");
            }

            child.parent = this;
            objects.addElement(object);
         }

         this.updateBoundingBox();
         if (null != this.getParent()) {
            ((MapObjectContainer)this.getParent()).updateBoundingBox();
         }

         this.layer.onObjectChanged(object);
      }
   }

   public final void removeMapObject(MapObject object) {
      if (!(object instanceof MapObject2)) {
         throw new IllegalArgumentException("Map object was not created with correct map factory !");
      } else {
         MapObject2 parent = (MapObject2)object;
         Integer index = new Integer(object.getzIndex());
         Vector<MapObject> elementVector = this.objectsByZIndex.get(index);
         // An object that is not a child at its z is left alone, but the box is still recomputed
         // and the layer still notified.
         if (elementVector != null && elementVector.contains(object)) {
            elementVector.removeElement(object);
            parent.parent = null;
         }

         this.updateBoundingBox();
         this.layer.onObjectChanged(object);
      }
   }

   public final void removeAllMapObjects() {
      // Parent links are cleared first, while the children can still be listed.
      MapObject[] allMapObjects = this.getAllMapObjects();

      for(int i = 0; i < allMapObjects.length; ++i) {
         ((MapObject2)allMapObjects[i]).parent = null;
      }

      this.boundingBox = null;
      this.objectsByZIndex.clear();
      this.zIndexKeys.removeAllElements();
      // null reports a change to the whole container rather than to one object.
      this.layer.onObjectChanged((MapObject)null);
   }

   /**
    * Children come out in ascending z, then in insertion order within one z; an empty container
    * gives an empty array.
    */
   public final MapObject[] getAllMapObjects() {
      Vector<MapObject> result = new Vector<MapObject>();
      Enumeration<Integer> keys = this.zIndexKeys.elements();

      while(keys.hasMoreElements()) {
         Vector<MapObject> objects;
         if ((objects = this.objectsByZIndex.get(keys.nextElement())) != null) {
            Enumeration<MapObject> elements = objects.elements();

            while(elements.hasMoreElements()) {
               result.addElement(elements.nextElement());
            }
         }
      }

      MapObject[] array = new MapObject[result.size()];
      result.copyInto(array);
      return array;
   }

   public final void setVisible(boolean visible) {
      // Setting the current value again sends no notification.
      if (this.isVisible() != visible) {
         super.setVisible(visible);
         this.layer.onObjectChanged((MapObject)null);
      }

   }

   private void updateBoundingBox() {
      Enumeration<Integer> keys = this.zIndexKeys.elements();
      GeoBoundingBox box = null;

      while(keys.hasMoreElements()) {
         Vector<MapObject> objects = this.objectsByZIndex.get(keys.nextElement());
         if (objects != null) {
            Enumeration<MapObject> elements = objects.elements();

            while(elements.hasMoreElements()) {
               MapObject2 child = (MapObject2)elements.nextElement();
               // The first child's box is taken even if it is null, so the next child with a box
               // starts the union: boxes null, A, B give A merged with B.
               if (box == null) {
                  box = child.getBoundingBox();
               } else if (null != child.getBoundingBox()) {
                  box = box.merge(child.getBoundingBox());
               }
            }
         }
      }

      this.boundingBox = box;
   }

   public final void collectTileHits(Rect tileRect, Vector output, int zoom) {
      if (this.isVisible()) {
         Enumeration<Integer> keys = this.zIndexKeys.elements();

         while(keys.hasMoreElements()) {
            Vector<MapObject> objects = this.objectsByZIndex.get(keys.nextElement());
            if (objects != null) {
               Enumeration<MapObject> elements = objects.elements();

               while(elements.hasMoreElements()) {
                  MapObject2 child;
                  // Hidden children are skipped; hits are appended in ascending z, the order in
                  // which the tile provider later draws them.
                  if ((child = (MapObject2)elements.nextElement()).isVisible()) {
                     child.collectTileHits(tileRect, output, zoom);
                  }
               }
            }
         }

      }
   }

   /**
    * Children reach the renderer one by one through collectTileHits, so a container is never among
    * the objects drawn.
    */
   public final void draw(RenderContext renderer, Vector secondPass) {
      throw new RuntimeException("Containers are not rendered");
   }
}

package unnamed;

import com.norvedex.view.ScreenPoint;

/**
 * Handles the second tap of a double tap: a nearby second tap zooms in one level, and anything
 * else falls back to ordinary dragging.
 */
final class ZoomHandler extends DragHandler {
     ScreenPoint startPoint;
     ScreenPoint endPoint;
     final PointerGesture map;

     ZoomHandler(PointerGesture gesture) {
          super(gesture);
          this.map = gesture;
          this.startPoint = new ScreenPoint(0, 0);
          this.endPoint = new ScreenPoint(0, 0);
     }

     public final void onDrag(ScreenPoint point) {
          PointerGesture gesture = this.map;
          // A second tap close to the last point zooms in one level
          if(PointerGesture.isNear(point, PointerGesture.getLastPoint(this.map))) {
               int zoom = this.map.mapView.getZoomLevel();
               // At or above the limit returned by getMaxZoomLevel no zoom step is taken, and only the
               // stored offset is applied.
               if(zoom >= this.map.mapView.getMaxZoomLevel()) {
                    this.map.mapView.setLimits(this.endPoint, this.startPoint);
               } else {
                    this.map.mapView.setLimits(this.endPoint, this.startPoint);
                    PointerGesture.getCanvas(this.map).repaint();
                    ++zoom;
                    // Zooms one level past the current level.
                    this.map.mapView.zoomAt(zoom, 0, 0);
               }

               PointerGesture.setActiveHandler(this.map, PointerGesture.getPanHandler(this.map));
          } else {
               PointerGesture.getDragHandler(this.map).onDrag(point);
          }

     }

     public final void onRelease(ScreenPoint point) {
          PointerGesture gesture = this.map;
          boolean near = PointerGesture.isNear(PointerGesture.getLastPoint(this.map), point);
          // A release counts as a tap only if it comes within 250 ms and lands near the last
          // point. Only a non-tap is handed on to the drag handler.
          boolean quick = PointerGesture.takeElapsedMillis(this.map) < 250L;
          if(!quick || !near) {
               PointerGesture.getDragHandler(this.map).onRelease(point);
          }

     }
}

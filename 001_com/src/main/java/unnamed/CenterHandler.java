/*
 * Handles a drag while the gesture is in this step. A point near the gesture's last point makes
 * the zoom handler active and primes its two points. Any other point makes the pan handler active
 * and passes it the same drag.
 */
package unnamed;

import com.norvedex.view.ScreenPoint;

final class CenterHandler extends DragHandler {
     private final PointerGesture map;

     CenterHandler(PointerGesture gesture) {
          super(gesture);
          this.map = gesture;
     }

     public final void onDrag(ScreenPoint point) {
          PointerGesture gesture = this.map;
          if(PointerGesture.isNear(point, PointerGesture.getLastPoint(this.map))) {
               ZoomHandler zoomHandler = PointerGesture.getZoomHandler(this.map);
               ScreenPoint target = point;
               PointerGesture.setActiveHandler(zoomHandler.map, PointerGesture.getZoomHandler(zoomHandler.map));
               // startPoint is the point's offset from the view center, e.g. x 150 in a 240-wide
               // view gives 150 - 120 = 30. endPoint is zeroed because ZoomHandler later passes
               // both points to setLimits.
               zoomHandler.startPoint.setX(target.getX() - zoomHandler.map.mapView.getWidth() / 2);
               zoomHandler.startPoint.setY(target.getY() - zoomHandler.map.mapView.getHeight() / 2);
               zoomHandler.endPoint.setX(0);
               zoomHandler.endPoint.setY(0);
          } else {
               PointerGesture.setActiveHandler(this.map, PointerGesture.getPanHandler(this.map));
               // The event is replayed on the new handler so the first pan step isn't lost.
               PointerGesture.getActiveHandler(this.map).onDrag(point);
          }

     }
}

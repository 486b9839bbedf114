/*
 * Default drag and release handling for a gesture. A drag makes the pan handler active, passes the
 * new and last points to the view's setLimits and records the new point. A release records the
 * point, takes the elapsed time and makes the gesture's drag handler active again.
 */
package unnamed;

import com.norvedex.view.ScreenPoint;

class DragHandler {
     final PointerGesture mapView;

     DragHandler(PointerGesture gesture) {
          this.mapView = gesture;
     }

     public void onDrag(ScreenPoint point) {
          PointerGesture.setActiveHandler(this.mapView, PointerGesture.getPanHandler(this.mapView));
          this.mapView.mapView.setLimits(point, PointerGesture.getLastPoint(this.mapView));
          PointerGesture.setLastPoint(this.mapView, point);
     }

     public void onRelease(ScreenPoint point) {
          PointerGesture.setLastPoint(this.mapView, point);
          PointerGesture.takeElapsedMillis(this.mapView);
          PointerGesture.setActiveHandler(this.mapView, PointerGesture.getDragHandler(this.mapView));
     }
}

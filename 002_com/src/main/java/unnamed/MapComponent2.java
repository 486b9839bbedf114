/*
 * Base map component with no-op painting and no event listener. attach and detach set or clear the
 * display that subclasses read through the public display field.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;

import javax.microedition.lcdui.Graphics;

public class MapComponent2 implements MapComponent {

    public MapDisplay display;
    private String componentId;
    private String version;

    public MapComponent2(String componentId, String version) {
        this.componentId = componentId;
        this.version = version;
    }

    @Override
    public void paint(Graphics graphics) {
    }

    @Override
    public void attach(MapDisplay mapDisplay) {
        this.display = mapDisplay;
    }

    @Override
    public void detach(MapDisplay mapDisplay) {
        this.display = null;
    }

    public String getId() {
        return componentId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Null means the component gets no key or pointer events; subclasses that want them override
     * this.
     */
    public EventListener getEventListener() {
        return null;
    }

    public void mapUpdated(boolean flag) {
    }
}

package com.nokia.maps.map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.ComponentList;
import unnamed.CopyrightComponent;
import unnamed.Scheduler;
import unnamed.KeyRepeatHandler;
import unnamed.TileMapDisplay;
import unnamed.PointerEventDispatcher;
import unnamed.TouchPanBehavior;
import unnamed.CursorOverlay;
import unnamed.ScaleBarComponent;
import unnamed.MapKeyBehavior;

/**
 * Abstract class for a MIDP Canvas that displays a map.
 * <p/>
 * Derived classes must implement onMapContentComplete() and onMapUpdateError() to get notified
 * about map updates.
 * <p/>
 * If you want to handle user input (pen or keys) yourself and still keep the
 * default map behaviour, call the corresponding methods in the super class.
 */
public abstract class MapCanvas extends Canvas implements MapListener {
    /**
     * Counts completed paints. It is not read anywhere else.
     */
    private int paintCount = 0;
    protected MapDisplay map;
    protected MapFactory mapFactory;

    private ComponentList componentRegistry;   
    protected Display display;
    private Scheduler inputState;
    private KeyRepeatHandler keyController;
    private PointerEventDispatcher pointerController;

    /**
     * Creates a new instance with the given Display
     * @param display The display of the application
     */
    public MapCanvas(Display display)  {
        if (this.display != null) {
            return;
        }
        this.display = display;
        int height = getHeight();

        // The display size is taken from the canvas at construction time. Later changes arrive
        // through sizeChanged. -1 selects the automatic tile resolution.
        this.mapFactory = MapFactory.createMapFactory(-1, getWidth(), height);
        this.map = (MapDisplay) mapFactory.createMapDisplay();
        // Relies on the display being a TileMapDisplay, so the components can be painted and
        // routed input from the same registry.
        componentRegistry = ((TileMapDisplay) map).getComponents();

        boolean hasPointerEvents = this.hasPointerEvents();

        // Key and pointer controllers share one Scheduler, so the key and pointer handling stay
        // consistent with each other.
        inputState = new Scheduler();
        keyController = new KeyRepeatHandler(this, inputState, componentRegistry);
        pointerController = new PointerEventDispatcher(this, inputState, componentRegistry);
        // The default overlays are added in this order before any components are added by the
        // caller.
        map.addMapComponent(new ScaleBarComponent());
        map.addMapComponent(new CopyrightComponent());        
        map.addMapComponent(new MapKeyBehavior());

        // The gesture and indicator components are added only on touch devices, because they are
        // useless without pointer events.
        if (hasPointerEvents) {
            map.addMapComponent(new TouchPanBehavior(this));
            map.addMapComponent(new CursorOverlay());
        }

        // The listener is set last, so updates only arrive once the canvas is fully built.
        map.setMapListener(this);        
    }

    /**
     * @inheritDoc
     */
    protected void paint(Graphics g) {
        // count is not used for any decision.
        int count = paintCount; //not really used now
        //do the paint
        map.paint(g);
        // paint the components currently attached to the current map
        MapComponent[] components = componentRegistry.getComponents();
        // Components are painted after the map, so they appear above it, and in registry order.
        for (int i = 0; i < components.length; i++) {
            components[i].paint(g);
        }
        count = paintCount++;
    }

    /**
     * @inheritDoc
     */
    protected void keyPressed(int keyCode) {
        // The game action is resolved here, so the controller can handle both raw keys and mapped
        // actions. Subclasses that override this method must call super to keep the default
        // behaviour.
        keyController.onKeyPressed(keyCode, getGameAction(keyCode));

    }

    /**
     * @inheritDoc
     */
    protected void keyReleased(int keyCode) {
        keyController.onKeyReleased(keyCode, getGameAction(keyCode));
    }

    /**
     * @inheritDoc
     */
    protected void keyRepeated(int keyCode) {
        keyController.startRepeat(keyCode, getGameAction(keyCode));
    }

    /**
     * @inheritDoc
     */
    protected void pointerDragged(int x, int y) {
        // Subclasses overriding pointer methods must call super to keep panning and the other
        // default gestures.
        pointerController.onPointerDragged(x, y);
    }

    /**
     * @inheritDoc
     */
    protected void pointerPressed(int x, int y) {
        pointerController.onPointerPressed(x, y);
    }

    /**
     * @inheritDoc
     */
    protected void pointerReleased(int x, int y) {
        pointerController.onPointerReleased(x, y);
    }

    /**
     * @inheritDoc
     */
    public void onMapContentUpdated() {
        // A repaint is only requested here. The actual painting happens later on the UI thread.
        this.repaint();
    }

    /**
     * Called if there's an error while updating the map.
     *
     * Implement the necessary code to handle the different occurrences
     * as in the following example.
     * <pre>
       public void onMapUpdateError(String message, Throwable t, boolean retryPossible) {
           if (retryPossible) {
               System.out.println("Couldn't load content, will retry");
           } else {
               System.out.println("Terminal error, application can't continue");
           }
       }
     * </pre>
     *
     * @param message the error message
     * @param t the error
     * @param retryPossible true if fetching the same result may succeed
     */
    public abstract void onMapUpdateError(String message, Throwable t, boolean retryPossible);

    /**
     * Returns the map display for this canvas
     *
     * @return The map display of this canvas
     */
    public MapDisplay getMapDisplay() {
        return map;
    }

    /**
     * Returns the map factory for this canvas' map
     *
     * @return The map factory for this canvas' map
     */
    public MapFactory getMapFactory() {
        return mapFactory;
    }

    /**
     * {@inheritDoc}
     */
    protected void sizeChanged(int w, int h) {
        ((TileMapDisplay) map).resize(w, h);
        // The map is resized before the repaint, so the next paint uses the new size.
        repaint();
    }

    /**
     * Called when the map content is complete.
     */
    public abstract void onMapContentComplete();
}

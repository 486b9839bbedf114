/*
 * Canvas that builds a map at its own size and registers gesture layers on it. Key and pointer
 * events go to handlers that share one TouchState and the map's layer list. paint renders the map,
 * then draws each layer from that list over it. requestRepaint only schedules a repaint, and
 * subclasses supply logError for MapListener.
 */
package com.norvedex.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.DragGesture;
import unnamed.GestureDispatcher;
import unnamed.KeyGesture;
import unnamed.KeyInputHandler;
import unnamed.LayerList;
import unnamed.MapBuilder;
import unnamed.PointerGesture;
import unnamed.TouchState;
import unnamed.ViewportState;
import unnamed.ZoomComponent;
import unnamed.ZoomGesture;

public abstract class MapCanvas extends Canvas implements MapListener
{
    protected MapView map;
    protected MapFactory mapFactory;
    protected Display display;
    private LayerList layers;
    private TouchState touchState;
    private KeyInputHandler keyHandler;
    private GestureDispatcher pointerHandler;
    private int frameCount = 0;

    public MapCanvas(Display display)
    {
        if (this.display == null)
        {
            this.display = display;

            // The map gets -1 and the canvas size at construction time; later size changes arrive
            // through sizeChanged.
            this.mapFactory = new MapBuilder(-1,getWidth(),getHeight());
            this.map = mapFactory.createMap();
            // createMap must return a ViewportState, or this cast throws ClassCastException. Its
            // layer list is what paint draws and what the input handlers receive.
            this.layers = ((ViewportState) map).getListenerRegistry();

            final boolean usePointerEvents = hasPointerEvents();

            touchState = new TouchState();
            // Both handlers share touchState, so key and pointer input see the same touch state.
            this.keyHandler = new KeyInputHandler(this,touchState,layers);
            this.pointerHandler = new GestureDispatcher(this,touchState,layers);

            // These three gesture layers are added on every device; PointerGesture and
            // ZoomComponent are added only when the canvas reports pointer events.
            this.map.addLayer(new DragGesture());
            this.map.addLayer(new ZoomGesture());
            this.map.addLayer(new KeyGesture());
           

            if (usePointerEvents)
            {
                this.map.addLayer(new PointerGesture(this));
                this.map.addLayer(new ZoomComponent());
            }

            // Lets the map call back for repaints and errors.
            this.map.addListener(this);
        }
    }

    protected void paint(Graphics g)
    {
        final int drawIndex = frameCount;

        // The map draws first and the layers draw in list order, so later layers end up on top.
        this.map.render(g);

        Layer[] layerItems = layers.getLayers();

        for (int i = 0; i < layerItems.length; i++)
        {
            layerItems[i].draw(g);
        }

        final int viewportIndex = frameCount++;
    }

    protected void keyPressed(int keyCode)
    {
        // Passes both the raw key code and its game action, so handlers can react to either.
        keyHandler.handlePress(keyCode,getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        keyHandler.handleDrag(keyCode,getGameAction(keyCode));
    }

    protected void keyRepeated(int keyCode)
    {
        keyHandler.repeatAt(keyCode,getGameAction(keyCode));
    }

    protected void pointerDragged(int x, int y)
    {
        pointerHandler.onPointerDragged(x,y);
    }

    protected void pointerPressed(int x, int y)
    {
        pointerHandler.onPointerPressed(x,y);
    }

    protected void pointerReleased(int x, int y)
    {
        pointerHandler.onPointerReleased(x,y);
    }

    public final void requestRepaint()
    {
        // Only schedules a repaint; paint runs later on the UI thread.
        repaint();
    }

    /**
     * Resizes the map's viewport to the new canvas size, then asks for a repaint.
     */
    protected void sizeChanged(int w, int h)
    {
        ((ViewportState) map).setSize(w,h);
        repaint();
    }
}

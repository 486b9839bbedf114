/*
 * Shows one location on a map canvas with a single marker and three commands. The constructor
 * builds the title and stores the coordinate and previous form. init then sets the map
 * credentials, makes this canvas current, places the marker and sets the first view, and
 * initCommands attaches Back, Center and Reset View, all handled in commandAction. Back shows the
 * previous LWUIT form and detaches the listener.
 */
package com.jalreren.s40.ui;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapStandardMarker;
import com.nokia.maps.map.Point;
import com.sun.lwuit.Form;
import com.jalreren.s40.Viber;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.ViberResourceManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Location screen where the user can see other Viber user's location. User can
 * navigate in the map and center it to Viber user's location.
 * 
 */

public class LocationScreen extends MapCanvas implements CommandListener
{
    // Resource manager
    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
    /**
     * Supplies the focused location icon used as the marker image.
     */
    private ViberResourceManager resMgr = ViberApplicationManager.getInstance().getResourceManager();

    private Command backCmd = null;
    private Command centerCmd = null;
    private Command resetViewCmd = null;
    
    /**
     * Form shown again on Back; if it is null, Back only detaches the listener.
     */
    private Form prevForm = null;
    
    /**
     * Position of the marker and target for both Center and Reset View; altitude is fixed at 0.
     */
    GeoCoordinate coordinate = null;
    
    // Map-specific members
    private static String appId = "YOUR_APP_ID"; 
    /**
     * Passed to ApplicationContext together with appId in init.
     */
    private static String appToken = "YOUR_APP_TOKEN";
    
    /**
     * Zoom level used for the first view and for Reset View.
     */
    private int zoomLevelDefault = 15;
    
    /**
     * Constructor
     */
    public LocationScreen(String title, float a_latitude, float a_longitude, Form a_prevForm)
    {
        // The canvas is bound to the lcdui Display of the running MIDlet.
        super(Display.getDisplay(Viber.getInstance()));
        
        Logger.print("== LocationScreen entered");

        // If no name passed, use default "Your location"
        if (title == null) {
        	// A null title gives YOUR_LOCATION; otherwise the LOCATION_TITLE_TAIL string is
        	// appended to the given name.
        	title = resBundle.getString("YOUR_LOCATION");
        } else {
        	title = title + resBundle.getString("LOCATION_TITLE_TAIL");
        }
        setTitle(title);
        
        prevForm = a_prevForm;
        
        coordinate = new GeoCoordinate(a_latitude, a_longitude, 0);
        
        // init reads coordinate, so it must run after coordinate is set.
        init();        
        initCommands();
    }

    public void onMapContentComplete()
    {
        // NO ACTION HERE
    }

    /**
     * Called when an error occurs during a map update
     * 
     * @param description
     *            A human-readable description about the error
     * @param throwable
     *            The Throwable related to the error
     * @param critical
     *            TRUE if the error is critical
     */
    public void onMapUpdateError(String description, Throwable throwable, boolean critical)
    {
        // Errors are only logged; the map stays as it was.
        Logger.print("onMapUpdateError():");
        Logger.print("Description: " + description);
        Logger.print("Details: " + throwable.getMessage());
        Logger.print("Critical: " + critical);
    }
    
    
    /**
     * init business logic
     */
    private void init()
    {
        // App id and token are set before the canvas is shown and the marker is created.
        ApplicationContext.getInstance().setAppID(appId);
        ApplicationContext.getInstance().setToken(appToken);
        display.setCurrent(this);
        
        // getImage returns a platform-specific object; only an lcdui Image can be used as a custom
        // marker image.
        Object platformSpecificImage = resMgr.VIEW_LOCATION_FOCUSED.getBmp().getImage();
        MapObject marker;
        // The anchor is the horizontal centre of the bottom row, so the bottom of the icon sits on
        // the coordinate: a 20x30 image anchors at (10, 29).
        if (platformSpecificImage instanceof Image) {// java image support
	    	Image markerImg = (Image)platformSpecificImage;
	    	marker = mapFactory.createMapMarker(coordinate,
	    	        markerImg);
	    	// Setting the anchoring point of the marker.
	    	((MapMarker)marker).setAnchor(new Point(markerImg.getWidth() / 2, markerImg
	    	        .getHeight() - 1));
        } else {
        	// Without an lcdui Image, a standard marker with shape type 11 is used instead.
        	marker = mapFactory.createStandardMarker(coordinate);        
        	((MapStandardMarker) marker).setShapeType(11);
        }
        map.addMapObject(marker);
        // Centres the map on the coordinate at zoomLevelDefault (15).
        map.setState(new MapDisplayState(coordinate, zoomLevelDefault));
    }

    private void initCommands()
    {
        backCmd = new Command(resBundle.getString("BACK"), Command.BACK, 1);
        centerCmd = new Command(resBundle.getString("CENTER"), Command.OK, 1);
        resetViewCmd = new Command(resBundle.getString("RESET_VIEW"), Command.ITEM, 1);
        this.addCommand(backCmd);
        this.addCommand(centerCmd);
        this.addCommand(resetViewCmd);
        // All three commands are handled by this class's commandAction.
        this.setCommandListener(this);
    }

    /**
     * release screen resources
     */
    private void release()
    {
        // Detaching the listener stops further commands from reaching this canvas.
        this.setCommandListener(null);
    }

    /**
     * command action
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // Back shows prevForm first, then releases this canvas.
        if (command == backCmd)
        {
            if(prevForm!=null)
                prevForm.show();
            release();
        }
        else if (command == centerCmd)
        {
        	// Center only moves the map centre, while Reset View also sets the zoom back to
        	// zoomLevelDefault.
        	map.setCenter(coordinate);
        }
        else if (command == resetViewCmd)
        {
            map.setState(new MapDisplayState(coordinate, zoomLevelDefault));
        }

    }

}

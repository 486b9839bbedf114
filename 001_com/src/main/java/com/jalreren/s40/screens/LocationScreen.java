/*
 * Displays a map centred on one position with a marker, and handles its own centre, zoom, reset,
 * forward and back commands. The constructor sets up the map session, makes the canvas current,
 * adds the marker layers and registers the commands. Forward opens a PopupMenu whose
 * ForwardMenuListener later calls close and getMessage from tasks run through Viber.runSerially.
 * close returns the display to the caller's screen and sets a lock-guarded flag that canDismiss
 * reports.
 */
package com.jalreren.s40.screens;

import com.norvedex.geo.LatLng;
import com.norvedex.geo.SessionStore;
import com.norvedex.view.Fadeable;
import com.norvedex.view.MapCanvas;
import com.norvedex.view.MapMarker;
import com.norvedex.view.Measurable;
import com.norvedex.view.PositionedMarker;
import com.norvedex.view.ScreenPoint;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.IconSet;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class LocationScreen extends MapCanvas implements ScreenLifecycle, CommandListener {

    private Localizer strings;
    private IconSet icons;
    
	private Command backCommand;
    private Command centerCommand;
    private Command zoomInCommand;
    private Command zoomOutCommand; 
    private Command forwardCommand;
    private Command resetViewCommand;
    
    private ScreenCanvas returnScreen;
    private Message message;
    
    private LatLng location;
    private static String mapAppId = "YOUR_MAP_APP_ID";
    private static String mapToken = "YOUR_MAP_TOKEN";
    
    /**
     * Zoom used for the initial and reset MapMarker. The zoom commands read the live level from
     * the map, so this field stays at 15.
     */
    private int zoomLevel;
    
	/**
	 * Guards finished so that the value close writes is seen by canDismiss.
	 */
	private Object lock;
	private boolean finished;
    
	public final boolean canDismiss() {
        synchronized(lock) {
	        return finished;
        }
    }

    public LocationScreen(String s, float f, float f1, ScreenCanvas returnScreen, Message message) {
        super(Display.getDisplay(Viber.getInstance()));
        strings = AppContext.getInstance().getLocalizer();
        icons = AppContext.getInstance().getIconSet();
        backCommand = null;
        centerCommand = null;
        zoomInCommand = null;
        zoomOutCommand = null;
        forwardCommand = null;
        resetViewCommand = null;
        this.returnScreen = null;
        this.message = null;
        location = null;
        zoomLevel = 15;
        lock = new Object();
        finished = false;

        Logger.log("INFO", "== LocationScreen entered");
        String titleStr;
        // With no name the title is the localized YOUR_LOCATION text; otherwise the name is
        // followed by the LOCATION_TITLE_TAIL text.
        if(s == null)
            titleStr = strings.getString("YOUR_LOCATION");
        else
            titleStr = (new StringBuffer()).append(s).append(strings.getString("LOCATION_TITLE_TAIL")).toString();
        setTitle(titleStr);
        this.returnScreen = returnScreen;
        this.message = message;
        location = new LatLng(f, f1, 0.0F);
        
        SessionStore.getInstance().setAppId(mapAppId);
		SessionStore.getInstance().setToken(mapToken);
        
        display.setCurrent(this);
        Object obj = icons.viewLocationButtonFocused.loadImage();
        Measurable measurable;
        // loadImage returns an Object. For an Image, the marker's position point is set to its
        // bottom centre, e.g. a 20x30 image gives (10, 29). Otherwise a fade marker with opacity
        // 11 is used.
        if(obj instanceof Image)
        {
            Image image = (Image)obj;
            PositionedMarker positionedmarker = (PositionedMarker) mapFactory.createMarker(location, image);
            positionedmarker.setPosition(new ScreenPoint(image.getWidth() / 2, image.getHeight() - 1));
            measurable = positionedmarker;
        }
        else
        {
            Fadeable fadeable = (Fadeable) mapFactory.createFadeMarker(location);
            fadeable.setOpacity(11);
            measurable = fadeable;
        }
        // Order is the DownloadIndicator layer, then the marker overlay, then a MapMarker at zoom
        // 15; resetView repeats this last call.
        map.addLayer(map.getLayer("DownloadIndicator"));
        map.addOverlay(measurable);
        map.addMarker(new MapMarker(location, zoomLevel));
        
    	// In LCDUI Command types, 2 is BACK, 4 is OK and 8 is ITEM.
    	backCommand = new Command(strings.getString("BACK"), 2, 1);
    	
        Image img = null;
        if(Viber.isFullTouchDevice())
        {
        	// If the icon fails to load, img stays null and the icon command is still created with
        	// it.
        	try {
				img = Image.createImage("/img/full_touch/locscreen-icon.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
            centerCommand = new IconLabeledCommand(strings.getString("CENTER"), img, 4, 1);
        }
        else {
	        centerCommand = new Command(strings.getString("CENTER"), 4, 1);
        }
        zoomInCommand = new Command(strings.getString("ZOOM_IN"), 8, 1);
        zoomOutCommand = new Command(strings.getString("ZOOM_OUT"), 8, 1);
        forwardCommand = new Command(strings.getString("FORWARD"), 8, 1);
        resetViewCommand = new Command(strings.getString("RESET_VIEW"), 8, 1);
        
        addCommand(backCommand);
        addCommand(centerCommand);
        // Zoom in and zoom out are added only when Viber reports no touch screen.
        if(!Viber.isTouchScreenDevice())
        {
            addCommand(zoomInCommand);
            addCommand(zoomOutCommand);
        }
        addCommand(forwardCommand);
        addCommand(resetViewCommand);
        
        setCommandListener(this);
    }

    /**
     * Writes the description and the throwable's message under ERROR, so throwable must not be
     * null; the Critical line always prints false.
     */
    public final void logError(String s, Throwable throwable, boolean flag) {
    	Logger.log("ERROR", "onMapUpdateError():");
        Logger.log("ERROR", (new StringBuffer()).append("Description: ").append(s).toString());
        Logger.log("ERROR", (new StringBuffer()).append("Details: ").append(throwable.getMessage()).toString());
        Logger.log("ERROR", (new StringBuffer()).append("Critical: ").append(false).toString());
    }

    /**
     * Clears the listener first so no further command runs during teardown, then shuts the map
     * down and shows returnScreen. Only after that is finished set, so canDismiss turns true after
     * the display has been handed back.
     */
    public final void close() {
        setCommandListener(null);
        map.shutdown();
        display.setCurrent(returnScreen);
        synchronized(lock) {
	        finished = true;
        }
    }

	public final void commandAction(Command command, Displayable displayable) {
        if(command == backCommand)
            close();
        else
        if(command == centerCommand) {
			map.setCenter(location);
	        repaint();
        } else
        if(command == resetViewCommand)
           map.addMarker(new MapMarker(location, zoomLevel));
        else
        if(command == zoomInCommand) {
        	// Reads the live zoom from the map and clamps it at 20, e.g. 20 stays 20; this local
        	// shadows the field.
        	int zoomLevel = map.getZoomLevel();
	        zoomLevel++;
	        if(zoomLevel > 20)
	            zoomLevel = 20;
	        map.zoomAt(zoomLevel, 0, 0);
        } else
        if(command == zoomOutCommand) {
        	// Same clamp downward, e.g. 0 stays 0.
        	int zoomLevel = map.getZoomLevel();
	        zoomLevel--;
	        if(zoomLevel < 0)
	            zoomLevel = 0;
	        map.zoomAt(zoomLevel, 0, 0);
        } else
        if(command == forwardCommand)
        {
            String groupCommand = strings.getString("GROUP");
            String contactCommand = strings.getString("CONTACT");
            ContactManager cmgr = ContactManager.getInstance();
            final PopupMenu menu;
			String options[];
			// Group is offered, as the first option, only when ContactManager has at least one
			// group; Contact is always offered.
			if(cmgr.getGroups().size() > 0) {
            	options = new String[2];
                options[0] = groupCommand;
                options[1] = contactCommand;
			} else {
				options = new String[1];
	            options[0] = contactCommand;
			}
            menu = new PopupMenu(strings.getString("FORWARD_TO"), options);
            // The listener takes the contact label before the group label, matching its parameter
            // order.
            menu.setListener(new ForwardMenuListener(this, menu, contactCommand, groupCommand));
            Viber.runSerially(new MenuDismissTask(this,menu), "actionOnItemPerformed", "Unhandled Excpetion occured during menu show.", this);
        }
    }

    /**
     * Accessor the forward tasks use to fetch the message passed to the constructor.
     */
    static Message getMessage(LocationScreen locationscreen)
    {
        return locationscreen.message;
    }
}

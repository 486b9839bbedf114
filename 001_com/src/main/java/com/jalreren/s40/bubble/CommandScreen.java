/*
 * Builds and drives an alert-style screen with a title, message text and a command menu. init
 * creates the canvas and a non-focusable root field styled from it, then places that field in a
 * content panel registered for gestures. Commands collect in commandMap, keyed by the given lcdui
 * Command, and reach the screen only when flushCommands runs. Static accessors expose the screen,
 * tap handler and map to package helpers such as the dispatcher that setCommandListener installs.
 * The object cannot be reused after dispose.
 */
package com.jalreren.s40.bubble;

import com.ui.screen.BitmapFactory;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.AlertScreen;
import com.b.a.textfield.Container;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class CommandScreen
{
    private AlertScreen screen = null;
    private String title = null;
    private Hashtable commandMap = null;
    private Vector extraCommands = null;
    private FieldBase rootPanel = null;
    private ActionListener commandListener = null;
    private Container contentPanel = null;
    private TapListener tapHandler = null;
    
    public CommandScreen(final String title) {
        this.screen = null;
        this.title = null;
        this.commandMap = null;
        this.extraCommands = null;
        this.rootPanel = null;
        this.commandListener = null;
        this.contentPanel = null;
        this.tapHandler = null;
        this.title = title;
        this.init();
    }
    
    public CommandScreen(final String title, final String message, final Image image) {
        this.screen = null;
        this.title = null;
        this.commandMap = null;
        this.extraCommands = null;
        this.rootPanel = null;
        this.commandListener = null;
        this.contentPanel = null;
        this.tapHandler = null;
        this.title = title;
        this.init();
        // setMessage writes into the screen that init creates, so it must come after init.
        this.setMessage(message);
    }
    
    private void init() {
        this.contentPanel = new CommandFormPanel(this);
        this.contentPanel.setStretch(true);
        this.contentPanel.setStretch(true);
        if (this.title == null) {
            this.title = "";
        }
        this.screen = new KeyReleaseCanvas(this, this.title);
        ((ScreenCanvas)this.screen).setTopOffset(0);
        ((ScreenCanvas)this.screen).setPaused(false);
        this.rootPanel = new FieldBase();
        final Style style = this.rootPanel.getStyle();
        style.setBorder(BitmapFactory.createEmptyBorder());
        style.backgroundColor = ((ScreenCanvas)this.screen).getStyle().backgroundColor;
        if (Viber.isFullTouchDevice()) {
            // Foreground is copied from the canvas only on full-touch devices; elsewhere the style
            // keeps its existing value.
            style.foregroundColor = ((ScreenCanvas)this.screen).getStyle().foregroundColor;
        }
        style.align = 5;
        style.caretColor = 0;
        // One Style object is given for the pressed, selected and normal states.
        this.rootPanel.setPressedStyle(style);
        this.rootPanel.setSelectedStyle(style);
        this.rootPanel.setStyle(style);
        this.rootPanel.setFocusable(false);
        this.commandMap = new Hashtable();
        this.extraCommands = new Vector();
        this.contentPanel.setLayout(2);
        this.contentPanel.insertChild(0, this.rootPanel);
        ((ScreenCanvas)this.screen).addGestureListener(this.contentPanel);
    }
    
    /**
     * After this call commandMap and extraCommands are null, so addCommand or flushCommands would
     * throw a NullPointerException.
     */
    public final void dispose() {
        ((ScreenCanvas)this.screen).refreshRoot();
        if (((ScreenCanvas)this.screen).getCommandCount() > 0) {
            ((ScreenCanvas)this.screen).clearCommands();
        }
        this.rootPanel = null;
        if (this.commandMap != null) {
            this.commandMap.clear();
        }
        this.commandMap = null;
        if (this.extraCommands != null) {
            this.extraCommands.removeAllElements();
        }
        this.extraCommands = null;
        if (this.commandListener != null) {
            this.screen.removeCommandListener(this.commandListener);
        }
        this.screen.dismiss();
    }
    
    public final void setInputListener(final ActionListener actionListener) {
        // A null listener is ignored rather than registered.
        if (actionListener != null) {
            this.screen.addActionListener(actionListener);
        }
    }
    
    public final void setTapHandler(final TapListener tapHandler) {
        this.tapHandler = tapHandler;
    }
    
    public final void setFont(final Font font) {
        if (font != null) {
            ((ScreenCanvas)this.screen).getOverlay().getStyle().font = font;
        }
    }
    
    /**
     * Only records the command; it appears once flushCommands runs. Adding the same Command object
     * again replaces its earlier entry. The label, type and priority are copied into the new
     * command.
     */
    public final void addCommand(final Command command) {
        final IconLabeledCommand iconLabeledCommand = new IconLabeledCommand(command.getLabel(), command.getCommandType(), command.getPriority());
        this.commandMap.put(command, iconLabeledCommand);
    }
    
    public final void setCommandListener(final CommandListener commandListener) {
        // The previous dispatcher is removed first, so only one wraps the caller's listener at a
        // time.
        if (this.commandListener != null) {
            this.screen.removeCommandListener(this.commandListener);
        }
        this.commandListener = new CommandDispatcher(this, commandListener);
        this.screen.onAction(this.commandListener);
    }
    
    public final void setMessage(final String text) {
        this.screen.setText(text);
    }
    
    public final void setTimeout(final int timeout) {
        this.screen.setTimeout(timeout);
    }
    
    public final void setBusy(final boolean b) {
        // The work is handed to the UI thread as a DeferredHideRunner instead of running inside
        // this method.
        ScreenManager.getInstance().runOnUiThread(new DeferredHideRunner(this, b));
    }
    
    public final void setTitle(final String title) {
        Logger.info("Title: " + title);
        this.screen.setTitle(title);
    }
    
    static TapListener getTapHandler(final CommandScreen commandScreen) {
        return commandScreen.tapHandler;
    }
    
    /**
     * Hashtable enumeration order is unspecified, so mapped commands come in hash order rather
     * than the order addCommand saw them. Extra commands follow in vector order.
     */
    static void flushCommands(final CommandScreen commandScreen) {
        // Example: two mapped commands and one extra give count 3. Slots 0 and 1 come from the
        // map, and slot 2 comes from extraCommands.elementAt(2 - 2), index 0.
        final int count = commandScreen.commandMap.size() + commandScreen.extraCommands.size();
        // With no commands, nothing is added to the screen.
        if (count > 0) {
            final IconLabeledCommand[] array = new IconLabeledCommand[count];
            int n = 0;
            final Enumeration elements = commandScreen.commandMap.elements();
            while (elements.hasMoreElements()) {
                array[n] = (IconLabeledCommand)elements.nextElement();
                ++n;
            }
            while (n < array.length) {
                array[n] = (IconLabeledCommand)commandScreen.extraCommands.elementAt(n - commandScreen.commandMap.size());
                ++n;
            }
            // Full-touch devices receive the whole array in one call; other devices get each
            // command separately.
            if (Viber.isFullTouchDevice()) {
                commandScreen.screen.addCommands(array);
            }
            else {
                for (int i = 0; i < array.length; ++i) {
                    commandScreen.screen.addCommand(array[i]);
                }
            }
        }
    }
    
    static Hashtable getCommandMap(final CommandScreen commandScreen) {
        return commandScreen.commandMap;
    }
    
    static AlertScreen getScreen(final CommandScreen commandScreen) {
        return commandScreen.screen;
    }
}

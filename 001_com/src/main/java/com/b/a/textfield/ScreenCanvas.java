/*
 * Hosts a tree of components under one root container on a canvas and turns gesture events into
 * focus changes, presses, releases, drags and kinetic scrolling. gestureAction first passes each
 * event to the registered gesture handlers, then chooses by event type: drags go to the drag
 * target or to the component under the start point, flicks start the frame animator, and press and
 * release go through handlePress and handleRelease. The animator calls animate each frame to move
 * the drag target until the scroll ends. The class also keeps its own list of commands and action
 * listeners, and layoutItems sizes the root to the canvas before revalidating it.
 */
package com.b.a.textfield;

import com.nokia.mid.ui.frameanimator.FrameAnimator;
import com.nokia.mid.ui.frameanimator.FrameAnimatorListener;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;
import com.ui.listeners.ActionListener;
import com.ui.listeners.GestureHandler;
import com.ui.listeners.InputListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.EventDispatcher;
import com.ui.screen.GraphicsUtils;
import com.ui.screen.Logger;
import com.ui.screen.Rect;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.screens.EnterCodeScreen;
import com.jalreren.s40.screens.MoreScreen;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.chat.ConversationScreen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A J2ME Canvas that hosts a tree of components under a single root
 * Container, routes Nokia gesture events to them, supports kinetic
 * scrolling through a FrameAnimator and keeps track of its own commands.
 */
public class ScreenCanvas extends Canvas implements FrameAnimatorListener,
        GestureListener, CommandListener {

    /* ❶ TREE STATE ------------------------------------------------------ */

    /** The single root Container that owns the component tree. */
    public Container root = new Container();

    /** The currently-focused selectable component, if any. */
    public Component focusedItem;

    /** Whether press and release events are handled. */
    private boolean active = true;

    /** Unused static flag. */
    private static boolean debugEnabled = false;

    /** Secondary container exposed through getSecondaryRoot(). */
    public Container secondaryRoot = new Container();

    /** Extra component exposed through getOverlay(). */
    public Component overlay = new Component();

    /** When set, layoutItems revalidates the root a second time. */
    public boolean relayoutPending = false;

    /* ❷ EVENT ROUTING --------------------------------------------------- */

    private EventDispatcher inputRouter = new EventDispatcher();

    /* ❸ GESTURES -------------------------------------------------------- */

    private GestureInteractiveZone gestureZone = null;
    /**
     * Registered in the constructor; flicks register it again when a press has unregistered it,
     * and close unregisters it and sets it to null.
     */
    private FrameAnimator frameAnimator = new FrameAnimator();
    /**
     * Set true in the constructor and not changed elsewhere in this class; together with scrolling
     * it decides whether a press stops a scroll and whether a release keeps the drag target.
     */
    private boolean flinging = false;
    /**
     * True from a flick until animate sees the finished frame or a press stops the scroll; animate
     * ignores frames while it is false.
     */
    private boolean scrolling = false;
    /**
     * Set only through setDragTarget; while it is non-null, drags and animation frames move it and
     * the next release goes to it instead of the component under the point.
     */
    private Component dragTarget = null;
    private Vector actionListeners = new Vector();

    /** True while layoutItems revalidates the root. */
    public static boolean layingOut = false;

    /** When true, layoutItems does nothing. */
    public static boolean layoutDisabled = false;

    /** Sync lock for layoutItems — prevents two threads from re-entering
        the layout pass simultaneously. */
    private Object layoutLock = new Object();

    /* ❹ COMMANDS --------------------------------------------------------- */

    private Vector commands = new Vector();
    /**
     * Handlers notified by commandAction in the order they were added.
     */
    private Vector commandListeners = new Vector();
    private boolean gestureRegistered = false;
    /**
     * Created on the first addGestureHandler call and kept for the life of the canvas.
     */
    private GestureForwarder gestureForwarder = null;
    /**
     * Package-private so GestureForwarder can walk it; stays null until the first gesture handler
     * is added.
     */
    Vector gestureListeners = null;

    /* ❺ CONSTRUCTOR ----------------------------------------------------- */

    public ScreenCanvas() {
        // Set before any gesture can arrive, so presses can stop a kinetic scroll from the first
        // flick onward.
        flinging = true;
        if (frameAnimator == null) {
            frameAnimator = new FrameAnimator();
        }
        if (!frameAnimator.isRegistered()) {
            // Registers at point (1, 1) up front; a flick registers again at its own start point
            // only if this registration is gone.
            frameAnimator.register(1, 1, (short) 0, (short) 0, this);
        }

        // recognition end + recognition start + flick + drag
        gestureZone = new GestureInteractiveZone(0x8000 + 0x4000 + 0x10 + 0x4);
        // The listener is set only when the zone registration succeeds; otherwise gestureAction
        // receives no events.
        if (GestureRegistrationManager.register(this, gestureZone)) {
            GestureRegistrationManager.setListener(this, this);
        }

        root.setEnabled(true);
        // These three screen types keep the root's default insets and padding.
        if (!(this instanceof MoreScreen) &&
                !(this instanceof EnterCodeScreen) &&
                !(this instanceof ConversationScreen)) {
            root.getStyle().setInsets(2, 2, 2, 2);
            root.getStyle().setPadding(3, 3, 3, 3);
        }
    }

    /* ❻ TREE HELPERS ---------------------------------------------------- */

    public final void setTopOffset(int px) {
        // Passes the offset straight to the root's setLayout.
        root.setLayout(px);
    }

    /**
     * Inserts a child into the root container at the given index.
     */
    public final void insertItem(int index, Component component) {
        root.insertChild(index, component);
    }

    /**
     * Adds a child to the root container.
     */
    public final void addGestureListener(Component component) {
        // Despite the name, this adds the component as a child of root and registers no listener.
        root.addChild(component);
    }

    public final Style getStyle() {
        return root.getStyle();
    }

    public final void addFocusListener(InputListener handler) {
        root.addFocusListener(handler);
        // The handler is registered both with root and with the event router that setFocusedItem
        // notifies.
        inputRouter.addListener(handler);
    }

    public final void setPaused(boolean paused) {
        this.setFocusable(false);
        setEnabledFlag(false);
    }

    protected final void setFocusable(boolean f) {
        root.setFocusable(f);
    }

    protected final void setEnabledFlag(boolean e) {
        root.setEnabled(e);
    }

    /**
     * Moves focus: blurs the old item, focuses the new one and notifies
     * the event dispatcher about both.
     */
    public final void setFocusedItem(Component item) {
        // A non-focusable item or the item that already has focus leaves focus untouched; only a
        // null item clears it.
        if (item == null || !item.isFocusable() || focusedItem == item) {
            if (item == null) {
                if (focusedItem != null) {
                    focusedItem.setFocused(false);
                    focusedItem.onFocusLost();
                    this.releaseItem(focusedItem);
                    focusedItem = null;
                }
                // Runs even when nothing was focused, so the router gets an event carrying null.
                this.acquireItem(item);
            }
        } else {
            // The old item loses focus and is reported before the new one gains it, so no two
            // items are focused at once.
            if (focusedItem != null) {
                focusedItem.setFocused(false);
                focusedItem.onFocusLost();
                this.releaseItem(focusedItem);
                focusedItem = null;
            }
            focusedItem = item;
            focusedItem.setFocused(true);
            focusedItem.onFocusGained();
            this.acquireItem(focusedItem);
            // Called after the router has been notified of the new focus.
            focusedItem.onLaidOut();
        }
    }

    private void releaseItem(Component item) {
        // Release and acquire make the same dispatcher call; the dispatcher receives only the
        // component.
        inputRouter.fireItemEvent(item);
    }

    private void acquireItem(Component item) {
        inputRouter.fireItemEvent(item);
    }

    public final Component getFocusedItem() {
        return focusedItem;
    }

    /* ❼ GESTURE HANDLING ----------------------------------------------- */

    public void gestureAction(Object container,
                              GestureInteractiveZone gestureInteractiveZone,
                              GestureEvent gestureEvent) {
        // A handler that throws stops the later handlers from being called, but the exception is
        // printed and the switch below still runs.
        try {
            if (gestureListeners != null) {
                for (int i = 0; i < gestureListeners.size(); i++) {
                    GestureHandler listener = (GestureHandler) gestureListeners.elementAt(i);
                    listener.onGesture(gestureEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (gestureEvent.getType()) {
            case 4: // drag
                GraphicsUtils.highlight = true;
                if (dragTarget != null) {
                    dragTarget.handleDragMove(
                            gestureEvent.getDragDistanceX(),
                            gestureEvent.getDragDistanceY());
                } else {
                    // With no drag target, the component under the drag's start point is focused
                    // if it can be and is told where the drag began.
                    Component item = root.childAt(
                            gestureEvent.getStartX(), gestureEvent.getStartY());
                    if (item != null) {
                        if (item.isFocusable() && item.isEnabled()) {
                            setFocusedItem(item);
                        }
                        item.handleDragStart(
                                gestureEvent.getStartX(), gestureEvent.getStartY());
                        item.onLaidOut();
                    }
                }
                break;
            case 16: // flick
                GraphicsUtils.highlight = true;
                // Re-registers at the flick's start point when a press or close has unregistered
                // the animator.
                if (!frameAnimator.isRegistered()) {
                    frameAnimator.register(
                            gestureEvent.getStartX(), gestureEvent.getStartY(),
                            (short) 0, (short) 0, this);
                }
                // Checked again because registration can fail, and kineticScroll is only called on
                // a registered animator.
                if (frameAnimator.isRegistered()) {
                    scrolling = true;
                    frameAnimator.kineticScroll(
                            gestureEvent.getFlickSpeed(), 2, 0,
                            gestureEvent.getFlickDirection());
                }
                break;
            case 16384: // recognition start
                handlePress(
                        gestureEvent.getStartX(), gestureEvent.getStartY());
                break;
            case 32768: // recognition end
                GraphicsUtils.highlight = false;
                handleRelease(
                        gestureEvent.getStartX(), gestureEvent.getStartY());
                break;
            // A tap runs a full press and release at the same point.
            case 1: // tap
                handlePress(
                        gestureEvent.getStartX(), gestureEvent.getStartY());
                handleRelease(
                        gestureEvent.getStartX(), gestureEvent.getStartY());
                break;
            default:
                break;
        }
    }

    public void animate(FrameAnimator animator, int state, int value,
                        short x, short totalX, short totalY,
                        boolean finished) {
        // Frames from any other animator, or frames arriving when no scroll is running, are
        // ignored.
        if (animator.equals(frameAnimator) && scrolling) {
            if (dragTarget != null) {
                // Passes the running totals to the drag target, not per-frame deltas.
                dragTarget.handleDragMove(totalX, totalY);
            }
            if (finished) {
                scrolling = false;
            }
            // Repaints on every accepted frame, including the final one.
            repaint();
        }
    }

    /**
     * Press handler — picks the topmost child under (x, y), sets focus,
     * forwards the press. Used by gestureAction.
     */
    private void handlePress(int x, int y) {
        if (!active) return;

        // A press during a kinetic scroll stops it: the release is sent first, then the animator
        // is unregistered, so the next flick must register it again.
        if (flinging && scrolling) {
            pointerReleased(x, y);
            scrolling = false;
            frameAnimator.unregister();
        }

        // Called before the top boundary check, so presses above the tree are still handed to the
        // screen manager; handleRelease cancels it again.
        ScreenManager.scheduleDelayedShow(x, y);

        // Presses above the root's top boundary reach no component.
        if (y < root.getTopBoundary()) return;
        Component item = root.childAt(x, y);
        // Example: a text field has focus and the user presses a button; focus is cleared here and
        // then moved to the button if it is focusable. If the press hits nothing and the focused
        // item is not a FieldBase, focus stays.
        if (focusedItem != item && focusedItem instanceof FieldBase) {
            setFocusedItem(null);
        }
        if (item != null) {
            if (item.isEnabled()) {
                if (item.isFocusable()) {
                    setFocusedItem(item);
                } else {
                    setFocusedItem(null);
                }
                // Only enabled components receive the press; a disabled one just clears focus.
                item.pointerPressed(x, y);
            } else {
                setFocusedItem(null);
            }
        }
    }

    private void handleRelease(int x, int y) {
        if (!active) return;
        // Cancels what handlePress scheduled, even if the release later hits nothing.
        ScreenManager.cancelScheduled();

        if (dragTarget != null) {
            // During a kinetic scroll the drag target keeps receiving frames, so it is neither
            // released nor cleared.
            if (!(flinging && scrolling)) {
                dragTarget.pointerReleased(x, y);
                dragTarget = null;
            }
            // While a drag target exists, the component under the release point never gets the
            // release.
            return;
        }
        if (y < root.getTopBoundary()) return;

        Component item = root.childAt(x, y);
        if (item == null) return;
        if (item.isEnabled() && item.isEnabled()) {
            // The focus stays as the press and its focus listeners left it (a link's listener clears it).
            item.pointerReleased(x, y);
        }
    }

    /* ❽ VISIBILITY + ACTIONS ------------------------------------------ */

    public final boolean isReady() {
        return root.isReady();
    }

    public void hideNotify() {
        ScreenManager.getInstance();
        // getInstance is called first; the scheduled work is stopped whenever the canvas is
        // hidden.
        ScreenManager.stopScheduled();
    }

    public void showNotify() {
    }

    /* ❾ CATEGORY BAR + ACTION SIGNALING ------------------------------ */

    public void disableCategoryBar() {
        // Only the log line depends on the bar being visible; showing this screen and notifying
        // listeners always happen.
        if (CategoryBarManager.isVisible()) {
            Logger.log("disable category bar");
        }
        ScreenManager.showScreen(this);
        notifyActionListeners();
    }

    public final void addActionListener(ActionListener listener) {
        actionListeners.addElement(listener);
    }

    public final void removeActionListener(ActionListener listener) {
        actionListeners.removeElement(listener);
    }

    protected void notifyActionListeners() {
        // One event with this canvas as source is shared by all listeners, called in the order
        // they were added.
        ActionEvent actionEvent = new ActionEvent(this);
        for (int i = 0; i < actionListeners.size(); i++) {
            ActionListener listener = (ActionListener) actionListeners.elementAt(i);
            listener.onAction(actionEvent);
        }
    }

    /* ❿ LAYOUT ---------------------------------------------------------- */

    protected void sizeChanged(int w, int h) {
        layoutItems();
        // After the relayout, the focused item is rearranged inside its own content rectangle if
        // it is ready.
        if (focusedItem != null && focusedItem.isReady()) {
            Rect bounds = new Rect(
                    focusedItem.getContentX(),
                    focusedItem.getContentY(),
                    focusedItem.getContentWidth(),
                    focusedItem.getContentHeight());
            focusedItem.arrange(bounds, focusedItem);
        }
    }

    /**
     * Standard layout pass — sets the root container's size to the canvas
     * minus the bottom + right offsets, revalidates the tree, and
     * revalidates it again if relayoutPending was set.
     */
    public final void layoutItems() {
        // Static flag, so setting it stops layout on every canvas at once.
        if (layoutDisabled) return;
        // The lock belongs to this canvas, while layingOut is static and shared by all canvases.
        synchronized (layoutLock) {
            root.setLocation(0, 0);
            root.setOwner(this, null);
            // Height is the canvas height minus the root's bottom offset, set through both
            // setHeight and resizeHeight.
            root.setHeight(this.getHeight() - root.getBottomOffset());
            root.resizeHeight(this.getHeight() - root.getBottomOffset());
            // Example: a canvas 240 wide, with getInset(6) and getInset(4) each returning 2 and a
            // right offset of 0, gives 240 - 4 - 0 = 236.
            int availableWidth = this.getWidth()
                    - (root.getStyle().getInset(6)
                       + root.getStyle().getInset(4))
                    - root.getRightOffset();
            root.resizeWidth(availableWidth);
            root.setWidth(availableWidth);
            // Children are offset by the root's top and left padding.
            root.setOffsetY(root.getStyle().padding.top);
            root.setOffsetX(root.getStyle().padding.left);
            layingOut = true;
            root.revalidate();

            if (relayoutPending) {
                // Cleared before the second pass, so if that pass sets it again it takes effect on
                // the next layoutItems call.
                relayoutPending = false;
                root.revalidate();
            }
            layingOut = false;
        }
        // Repaint is requested after the lock is released, on every call that was not skipped by
        // layoutDisabled.
        this.repaint();
    }

    /* ❾ ROOT MANIPULATION ---------------------------------------------- */

    public final void refreshRoot() {
        root.clear();
    }

    public final boolean containsItem(Component item) {
        return root.contains(item);
    }

    public final void removeItem(Component item) {
        root.removeChild(item);
    }

    public final void replaceItem(Component existing,
                                  Component replacement, Object layoutHint) {
        root.replaceChild(existing, replacement);
    }

    public final int getItemCount() {
        // Counts only the root's direct children.
        return root.children.size();
    }

    public final Container getSecondaryRoot() {
        return secondaryRoot;
    }

    public final Component getOverlay() {
        return overlay;
    }

    /* ❿ PAINT ----------------------------------------------------------- */

    protected void paint(Graphics g) {
        // Nothing is drawn, not even the background, until the root is ready.
        if (!root.isReady()) return;
        g.setColor(0x00000000);
        g.fillRect(0, 0, 400, 400);

        root.paint(g);
        // paintContent runs only when the root has no overlay; otherwise the overlay is drawn over
        // the tree.
        if (this.root.getOverlay() != null) {
            root.paintOverlay(g);
        } else {
            paintContent(g);
        }
    }

    protected void paintContent(Graphics g) {
        // Hook for subclasses; called when the root has no overlay.
    }

    /* ❿ COMMANDS ------------------------------------------------------ */

    public void setListener(CommandListener listener) {
        setCommandListener(listener);
    }

    public final void addCommandListener(ActionListener listener) {
        // Makes this canvas its own command listener so commandAction can fan commands out to the
        // listeners list.
        setCommandListener(this);
        commandListeners.addElement(listener);
    }

    public void clearCommandListener() {
        setCommandListener(null);
    }

    public final void removeCommandListener(ActionListener listener) {
        commandListeners.removeElement(listener);
        // Clears the canvas's command listener however many listeners remain, so commandAction is
        // not called again until addCommandListener or setListener runs.
        setCommandListener(null);
    }

    public final void setCommand(Command command) {
        // Walks backward so removing an element does not shift the ones still to be checked; only
        // commands added through this class are seen.
        for (int i = commands.size() - 1; i >= 0; i--) {
            Command existing = (Command) commands.elementAt(i);
            if (existing.getCommandType() == Command.BACK ||
                    existing.getCommandType() == Command.EXIT) {
                removeCommand(existing);
            }
        }
        addCommand(command);
    }

    public void addCommand(Command command) {
        commands.addElement(command);
        // Every command is recorded in commands and on the canvas, so the list and the shown
        // commands stay in step.
        super.addCommand(command);
    }

    public final boolean hasCommand(Command command) {
        return commands.contains(command);
    }

    public void removeCommand(Command command) {
        commands.removeElement(command);
        super.removeCommand(command);
    }

    public final Command getCommandAt(int index) {
        // Example: with 3 commands, index 3 returns null; a negative index is not checked and
        // elementAt throws.
        if (index > commands.size() - 1) return null;
        return (Command) commands.elementAt(index);
    }

    public final int getCommandCount() {
        return commands.size();
    }

    public final void setCommands(Command[] commandArray) {
        clearCommands();
        // Adds from the last element to the first, so the commands list ends up in reverse array
        // order.
        for (int i = commandArray.length - 1; i >= 0; i--) {
            addCommand(commandArray[i]);
        }
    }

    public final void setCommandList(Vector commandVector) {
        clearCommands();
        for (int i = commandVector.size() - 1; i >= 0; i--) {
            addCommand((Command) commandVector.elementAt(i));
        }
    }

    public final void clearCommands() {
        int count = commands.size();
        // Always removes element 0 and re-reads the size, because each removeCommand shrinks the
        // list.
        while (count > 0) {
            removeCommand((Command) commands.elementAt(0));
            count = commands.size();
        }
    }

    /* ❿ ACTIONS --------------------------------------------------------- */

    public void onAction(ActionEvent evt) {
        // Hook for subclasses; called from commandAction.
    }

    public void commandAction(Command cmd, Displayable d) {
        // The event carries no source, only the command.
        ActionEvent evt = new ActionEvent(null, cmd);
        // The subclass hook runs before any registered listener.
        onAction(evt);
        for (int i = 0; i < commandListeners.size(); i++) {
            ActionListener listener = (ActionListener) commandListeners.elementAt(i);
            listener.onAction(evt);
        }
    }

    /* ❿ RELEASE --------------------------------------------------------- */

    public void close() {
        if (frameAnimator != null && frameAnimator.isRegistered()) {
            frameAnimator.unregister();
        }
        frameAnimator = null;
        // Both fields are set to null afterwards, so a second close skips both unregister calls.
        if (gestureZone != null) {
            GestureRegistrationManager.unregister(this, gestureZone);
        }
        gestureZone = null;
    }

    /* ❿ READY FLAG ------------------------------------------------------ */

    public final void setReady(boolean ready) {
        root.setReady(ready);
    }

    /* ❿ POINTER DISPATCH ------------------------------------------------ */

    public final void dispatchPointer(int x, int y) {
        if (focusedItem != null) {
            // Drags are forwarded only when the point lies inside the focused item and that item
            // belongs to this canvas.
            if (focusedItem.containsPoint(x, y)
                    && focusedItem.getScreen() == this) {
                focusedItem.handleDrag(x, y);
            }
        }
    }

    /* ❿ GESTURE LISTENER FORWARDING ----------------------------------- */

    public final void addGestureHandler(GestureHandler handler) {
        // The forwarder and zone are registered once per canvas; later calls only add to the list.
        if (!gestureRegistered) {
            gestureForwarder = new GestureForwarder(this);
            int zone;
            if (ScreenManager.getInstance().supportsPointerEvents()) {
                zone = 0xC07F;
            } else {
                zone = 0x1F;
            }
            GestureRegistrationManager.register(this,
                    new GestureInteractiveZone(zone));
            // setListener sets the container's gesture listener, so from here on events for this
            // canvas reach the forwarder, which only walks gestureListeners.
            GestureRegistrationManager.setListener(this, gestureForwarder);
            gestureRegistered = true;
        }
        // Created lazily; GestureForwarder and gestureAction both skip the loop while it is null.
        if (gestureListeners == null) {
            gestureListeners = new Vector();
        }
        gestureListeners.addElement(handler);
    }

    /**
     * Sets the component that receives drag moves and the next release.
     */
    public final void setDragTarget(Component target) {
        // Passing null ends drag forwarding, so releases reach the component under the point
        // again.
        this.dragTarget = target;
    }

    /* ❿ FOCUS RESET ----------------------------------------------------- */

    public final void resetFocus() {
        ScreenManager.getInstance();
        // Only a focused FieldBase loses focus; any other focused item keeps it.
        if (focusedItem instanceof FieldBase) {
            setFocusedItem(null);
        }
    }
}

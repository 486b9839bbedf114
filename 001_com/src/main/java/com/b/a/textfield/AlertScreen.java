package com.b.a.textfield;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

import com.ui.screen.ScreenManager;

/**
 * A wrapper class for the lowly default non-dismissable
 * LCDUI Alert dialog.
 */
public class AlertScreen
        extends ScreenCanvas {
   private String text = null;
   protected boolean started = false;

   /**
    * The wrapped LCDUI alert.
    */
   private Alert alert;

   private boolean dismissed = false;
   private Timer timer = new Timer();

   /**
    * Constructs an empty AlertScreen, which has no default command,
    * menu or display text.
    */
   public AlertScreen() {
      // Alerts never time out on their own unless setTimeout is called.
      this.alert = new Alert("");
      this.disableTimeout();
   }

   /**
    * Constructs an AlertScreen with the given text.
    *
    * @param str The text displayed on the screen.
    */
   public AlertScreen(final String str) {
      this.alert = new Alert(str);
      this.disableTimeout();

      this.setTitle(str);
      // A single space is set as the body text, so the alert is not left with an empty body.
      this.setText(" ");
   }

   /**
    * Overrides the command action of the parent listener
    * for the default close command.
    */
   public void commandAction(final Command c, final Displayable d) {

      // Handle dismiss here automatically
      super.commandAction(c, d);
      // Every command, including the default close command, dismisses the alert after the parent
      // has handled it.
      this.dismiss();
   }

   /**
    * Adds a set of commands to the alert.
    */
   public final void addCommands(final Command[] commands) {
      for (int i = 0; i < commands.length; ++i) {
         ((Displayable) this.alert).addCommand(commands[i]);
      }
   }

   /**
    * Shows the alert this is wrapping.
    */
   public final void show() {
      this.disableCategoryBar();
   }

   /**
    * Shows the alert and marks it as started.
    */
   public final void disableCategoryBar() {
      ScreenManager.showAlert(this);
      final AlertScreen alertScr = this;
      alertScr.started = true;
      alertScr.onShown();
   }

   /**
    * Callback method once a screen has been
    * completed shown.  May used by subclasses
    * to do post-show operations.
    */
   protected void onShown() {
   }


   /**
    * Dismisses the screen.
    */
   public void dismiss() {
      // Guards against dismissing twice, for example by both a command and the timer.
      if (dismissed) {
         return;
      }
      super.close();

      ScreenManager.getInstance();
      // Returns the display to the manager's current screen.
      ScreenManager.showScreen(ScreenManager.getCurrentScreen());
      dismissed = true;
      timer.cancel();
   }

   /**
    * Disables the alert's automatic timeout.
    */
   private void disableTimeout() {
      this.alert.setTimeout(Alert.FOREVER);
   }

   public final void onAction(final com.ui.listeners.ActionListener l) {
      // Commands on the wrapped alert are routed through this screen, so commandAction still
      // dismisses it.
      this.alert.setCommandListener(this);
      super.addCommandListener(l);
   }

   public final void setListener(final CommandListener l) {
      // Replaces this screen as the alert's listener, so commands no longer dismiss it
      // automatically.
      this.alert.setCommandListener(l);
   }

   /**
    * Clears the command listener associated
    * with this alert.
    */
   public final void clearCommandListener2() {
      this.alert.setCommandListener(null);
   }

   public final void clearCommandListener() {
   }

   /**
    * Adds a menu item.
    *
    *@see javax.microedition.lcdui.Alert#addCommand
    */
   public void addCommand(final Command cmd) {
      ((Displayable) this.alert).addCommand(cmd);
   }

   /**
    * Removes a menu item.
    *
    *@see javax.microedition.lcdui.Alert#removeCommand
    */
   public void removeCommand(final Command cmd) {
      ((Displayable) this.alert).removeCommand(cmd);
   }

   /**
    * Sets the text on the dialog screen.
    *
    *@see javax.microedition.lcdui.Alert#setString
    */
   public final void setText(String str) {
      this.text = str;
      this.alert.setString(text);
   }

   /**
    * Sets the timeout on this screen.  It defaults to the value
    * of Alert.FOREVER.
    *
    * @param time The amount of time to wait for until auto-dismissal.
    *@see javax.microedition.lcdui.Alert#setTimeout
    */
   public final void setTimeout(final int time) {
      // Alert.FOREVER is ignored and keeps the alert open. Any other value cancels the previous
      // timer and schedules a new dismissal after the given number of milliseconds.
      if (time != Alert.FOREVER) {
         this.alert.setTimeout(time);
         timer.cancel();
         this.timer = new Timer();
         timer.schedule(new DismissTask(this), time);
      }
   }

   public void setTitle(final String title) {
      ((Screen) this.alert).setTitle(title);
   }

   public String getTitle() {
      return ((Screen) this.alert).getTitle();
   }

   /**
    * Returns an unwrapped instance of the low-level
    * LCDUI Alert object this encapsulates. It can be used
    * for implementing the default alert behavior and
    * adding menu item.
    */
   public final Alert getAlert() {
      return this.alert;
   }
}

/*
 * Shows a list of values with OK and Back. OK takes the selected item and, if there is one, passes
 * it to the callback, then disables the parent's category bar and closes. Back does the same
 * without calling the callback. close also clears the list and parent fields.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class SelectListScreen extends ScreenCanvas
implements ActionListener
{
  private ScreenCanvas parent;
  private Command okCommand;
  private Command backCommand;
  private ListComponent list;
  /**
   * Item confirmed with OK; null until then.
   */
  private Object selection;
  private SelectionCallback callback;
  private Localizer settings;

  public SelectListScreen(ScreenCanvas parentScreen, String name, Vector values, SelectionCallback callback)
  {
    this.parent = null;
    this.okCommand = null;
    this.backCommand = null;
    this.list = null;
    this.selection = null;
    this.callback = null;
    this.settings = AppContext.getInstance().getLocalizer();
    Logger.log("INFO", "== SelectList entered");

    this.parent = parentScreen;
    this.callback = callback;
    setTitle(name);

    this.list = new ListComponent(values);
    this.list.setCellFactory(new SelectListForm(this));
    addGestureListener(this.list);

    // Command types 4 and 2 are OK and BACK in MIDP.
    this.okCommand = new Command(this.settings.getString("OK"), 4, 1);
    this.backCommand = new Command(this.settings.getString("BACK"), 2, 1);

    addCommand(this.okCommand);
    addCommand(this.backCommand);

    setListener(this);

    disableCategoryBar();
  }

  public void onAction(ActionEvent evt)
  {
    if (evt.getCommand() == this.backCommand)
    {
      this.parent.disableCategoryBar();
      close();
    }
    else if (evt.getCommand() == this.okCommand)
    {
      this.selection = this.list.getSelectedItem();
      // With no selected item, OK does nothing and the screen stays open.
      if (this.selection != null)
      {
        // The callback runs before the parent is updated and this screen closes.
        this.callback.onSelected(this.selection);
        this.parent.disableCategoryBar();
        close();
      }
    }
  }

  public void close()
  {
    super.close();
    clearCommandListener();
    this.list = null;
    this.parent = null;
  }
}

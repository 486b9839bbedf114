/*
 * Lets the user pick one of three server choices from a titled list and applies the pick by saving
 * its index in the settings, logging out and exiting the app. The constructor builds the items,
 * preselects the saved index when it is in range, and registers the screen as its own action
 * listener. onAction then handles Select and Back, and keyPressed moves the selection with
 * wrap-around. Back instead recreates the screen whose class name was passed in, then closes this
 * one.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.SelectableItem;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.SelectableList;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.TitleLabel;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Command;

public final class ChangeServerScreen extends ScreenCanvas
implements ActionListener
{
  private BaseWidget serverList;
  private SelectableItem[] serverItems;
  private SelectableList serverGroup;
  private Command selectCommand;
  private Command backCommand;
  /**
   * Fully qualified name of the screen to recreate on Back; when null, Back does nothing.
   */
  private String serverClassName;
  private Localizer settings;
  /**
   * Server index read from settings at construction; it is used only to preselect an item.
   */
  private int selectedIndex;

  public ChangeServerScreen(String screenClassName)
  {
    this.serverList = null;
    this.serverItems = null;
    this.serverGroup = null;
    this.selectCommand = null;
    this.backCommand = null;

    this.serverClassName = null;
    this.settings = AppContext.getInstance().getLocalizer();

    Logger.log("INFO", "== ChangeServerScreen entered");
    this.serverClassName = screenClassName;

    setTitle(this.settings.getString("CHANGE_SERVER"));
    setTopOffset(0);

    this.serverList = new TitleLabel(this.settings.getString("SELECT_VIBER_SERVER"), 0);
    addGestureListener(this.serverList);

    this.serverGroup = new SelectableList();

    // Array position is the index that setViberServer saves and getViberServer returns, so the
    // order here fixes which stored value means which server.
    this.serverItems = new SelectableItem[3];
    this.serverItems[0] = new SelectableItem(this.settings.getString("PRODUCTION"));
    this.serverItems[1] = new SelectableItem(this.settings.getString("INTEGRATION"));
    this.serverItems[2] = new SelectableItem(this.settings.getString("DEVELOPMENT"));

    for (int i = 0; i < this.serverItems.length; i++)
    {
      this.serverItems[i].setHeight(40);
      this.serverGroup.addItem(this.serverItems[i]);
      addGestureListener(this.serverItems[i]);
    }

    this.selectedIndex = ViberSettings.getInstance().getViberServer();
    
    // Only an index below the item count is preselected; a saved value of 3 or more leaves the
    // list without a preselection.
    if (this.selectedIndex < this.serverGroup.getCount())
    {
      this.serverGroup.setSelectedIndex(this.selectedIndex);
      this.serverItems[this.selectedIndex].selected = true;
    }

    // These are MIDP Command types: 4 is OK and 2 is BACK, each with priority 1.
    this.selectCommand = new Command(this.settings.getString("SELECT"), 4, 1);
    this.backCommand = new Command(this.settings.getString("BACK"), 2, 1);

    addCommand(this.selectCommand);
    addCommand(this.backCommand);
    setListener(this);

    disableCategoryBar();
  }

  public void onAction(ActionEvent evt)
  {
    Command command = evt.getCommand();
    if (command != null)
      if (command == this.selectCommand)
      {
        if (this.serverGroup.hasSelection())
        {
          // The index is saved before logout and exit, so it is already stored when the app ends.
          ViberSettings.getInstance().setViberServer(this.serverGroup.getSelectedIndex());
          AppContext.getInstance().logout();
          close();
          // The returned instance is not used; exitApp is called statically.
          ScreenManager.getInstance();
          ScreenManager.exitApp();
        }
      }
      else
        if ((command == this.backCommand) && (this.serverClassName != null))
          try
          {
            // Creating the named screen by reflection needs a public no-argument constructor. Any
            // failure, such as an unknown class name, is logged, and this screen stays open
            // because close is then skipped.
            Class screenClass = Class.forName(this.serverClassName);
            screenClass.newInstance();

            close();
          }
          catch (Exception e)
          {
            Logger.logError(e, "ChangeServerScreen", "actionPerformed");
          }
  }

  public void close()
  {
    super.close();
    clearCommandListener();
  }

  public void keyPressed(int keyCode)
  {
    super.keyPressed(keyCode);
    // The base handling runs first. Then -1 moves the selection back and -2 moves it forward,
    // wrapping at the ends: with 3 items, back from 0 gives 2 and forward from 2 gives 0.
    if ((keyCode == -1) || (keyCode == -2))
    {
      int selIndex = this.serverGroup.getSelectedIndex();
      if (keyCode == -1)
      {
        selIndex--;
        if (selIndex < 0)
          selIndex = this.serverItems.length - 1;
      }
      else
      {
        selIndex++;
        if (selIndex > this.serverItems.length - 1)
          selIndex = 0;
      }
      this.serverGroup.setSelectedIndex(selIndex);
    }
  }
}

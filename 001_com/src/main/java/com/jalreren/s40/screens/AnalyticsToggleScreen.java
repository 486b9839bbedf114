/*
 * Shows a form with an exclusive two-option choice that edits the analytics flag in ViberSettings,
 * then moves on to a screen created from a class name. The constructor fills the choice from the
 * current flag, registers the select and back commands with itself as listener, and makes the form
 * current. Select saves the flag before creating the next screen, while back only creates it.
 * After a successful creation the listener is removed, so later presses on this form do nothing.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.TitleLabel;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AnalyticsToggleScreen extends Form implements CommandListener {
	
	private String options[];
	private ChoiceGroup choiceGroup;
	private int selectedIndex;
	
    private Command selectCommand;
    private Command backCommand;
    
    private String targetClassName;
    private Localizer lang;

    public AnalyticsToggleScreen(String targetClassName) {
        super("");
        options = null;
        choiceGroup = null;
		selectCommand = null;
		backCommand = null;
		this.targetClassName = null;
        lang = AppContext.getInstance().getLocalizer();
        
        Logger.log("INFO", "== AnalyticsToggleScreen entered");

        this.targetClassName = targetClassName;
        buildContent();
        selectCommand = new Command(lang.getString("SELECT"), 4, 1);
    	backCommand = new Command(lang.getString("BACK"), 2, 1);
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
        ScreenManager.getDisplay(Viber.getInstance()).setCurrent(this);
    }

	public final void commandAction(Command command, Displayable displayable) {
        if(command == null)
            return;
        if(command == selectCommand) {
            // Index 1 is stored as enabled, the same mapping buildContent uses when it preselects,
            // so confirming without a change keeps the stored value.
            ViberSettings.getInstance().setAnalyticsEnabled(choiceGroup.getSelectedIndex() == 1);
            try
	        {
	            // newInstance needs a public no-argument constructor. On any failure the exception
	            // is logged, the listener stays set and the form stays as it is, so the user can
	            // try again.
	            Class.forName(targetClassName).newInstance();
	            setCommandListener(null);
	        }
			catch(Exception exception)
	        {
				String s1 = "AnalyticsToggleScreen";
	            String s2 = "changeServerAction";
				Logger.logException(exception, s1, s2);
				return;
	        }
		}
        else if(command == backCommand && targetClassName != null)
        {
            try
            {
                Class.forName(targetClassName).newInstance();
                setCommandListener(null);
            }
			catch(Exception exception)
            {
				String s1 = "AnalyticsToggleScreen";
	            String s2 = "actionPerformed";
				Logger.logException(exception, s1, s2);
				return;
            }
        }
    }
	
    private void buildContent() {
    	TitleLabel titleLabel = new TitleLabel(lang.getString("ANALYTICS_TOGGLE"), 0);
        // Type 1 is Choice.EXCLUSIVE, so exactly one option is selected at a time.
        choiceGroup = new ChoiceGroup(lang.getString("ANALYTICS_TOGGLE"), 1);
        options = new String[] { lang.getString("YES"), lang.getString("NO") };
        for(int i = 0; i < options.length; i++)
            choiceGroup.append(options[i], null);
        selectedIndex = ViberSettings.getInstance().isAnalyticsEnabled() ? 1 : 0;
        choiceGroup.setSelectedIndex(selectedIndex, true);
        append(choiceGroup);
    }
}

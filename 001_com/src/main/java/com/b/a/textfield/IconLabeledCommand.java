/*
 * Wraps IconCommand constructors and adds a label swap that builds a new Command with the same
 * type and priority. The new command is registered only where the old one was registered.
 */
package com.b.a.textfield;

import com.nokia.mid.ui.IconCommand;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class IconLabeledCommand extends IconCommand
{
    public IconLabeledCommand(final String s, final int n, final int n2) {
        super(s, n, n2, 4);
    }
    
    public IconLabeledCommand(final String s, final Image image, final int n, final int n2) {
        super(s, image, image, 4, 1);
    }
    
    /**
     * The original command is left as is; callers must keep the returned instance, because the
     * screen holds it in place of the original.
     */
    public static Command replaceLabel(final Command command, final String label, final ScreenCanvas screen) {
        final boolean b = screen.hasCommand(command);
        if (b) {
            screen.removeCommand(command);
        }
        final Command command2 = new Command(label, command.getCommandType(), command.getPriority());
        if (b) {
            screen.addCommand(command2);
        }
        return command2;
    }
}

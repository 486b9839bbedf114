/*
 * Switches the conversation screen into reply mode. It replaces the tap-to-reply item with its
 * container in the bottom area, prepares the native input field and tells the controller that
 * replying is on. It then lays the screen out once and, in portrait, moves the saved input text
 * into the text box.
 */
package com.jalreren.s40.chat;

import com.b.a.textfield.Component;
import com.b.a.textfield.FieldBase;
import com.b.a.textfield.NativeTextField;
import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;

/**
 * Switches the conversation screen into text input mode
 * and rebuilds its layout.
 */
final class LayoutCallback implements ActionListener {
	private final ConversationScreen presenter;

    LayoutCallback(ConversationScreen presenter) {
    	this.presenter = presenter;
    }
    
	public void onAction(ActionEvent aEvent) {
		presenter.textInputActive = true;
		// Layout is held off while items and styles change, so the many changes below do not each
		// start a layout pass.
		ScreenCanvas.layoutDisabled = true;
		ScreenCanvas.layingOut = true;
		// Both checks use contains, so repeated actions neither remove a missing child nor add the
		// container twice.
		if (ConversationScreen.getBottomContainer(presenter).contains(ConversationScreen.getTapToReplyItem(presenter))) {
			ConversationScreen.getBottomContainer(presenter).removeChild(ConversationScreen.getTapToReplyItem(presenter));
		}
		if (!ConversationScreen.getBottomContainer(presenter).contains(ConversationScreen.getTapToReplyContainer(presenter))) {
			ConversationScreen.getBottomContainer(presenter).addChild(ConversationScreen.getTapToReplyContainer(presenter));
		}
		((NativeTextField) ConversationScreen.getInputItem(presenter)).suppressFocus = ConversationScreen.isPortrait(presenter);
		((NativeTextField) ConversationScreen.getInputItem(presenter)).autoFocus = false;
		((Component) ConversationScreen.getInputItem(presenter)).revalidate();
		 ((NativeTextField) ConversationScreen.getInputItem(presenter)).onShow();
		 ((NativeTextField) ConversationScreen.getInputItem(presenter)).autoFocus = true;
		 ((NativeTextField) ConversationScreen.getInputItem(presenter)).editor.setVisible(false);
		 ((Component) ConversationScreen.getInputItem(presenter)).getStyle().setPadding(0, 1, 3, 3);
		 ((Component) ConversationScreen.getInputItem(presenter)).getStyle().setMargin(0, 0, 0, 0);
		 ConversationScreen.getBottomContainer(presenter).getStyle().setMargin(0, 0, 0, 0);
		 ConversationScreen.getController(presenter).setReplying(true);
		 // Both flags are cleared just before layoutItems, so the single layout pass runs with all
		 // the changes in place.
		 ScreenCanvas.layoutDisabled = false;
		 ScreenCanvas.layingOut = false;
		 presenter.layoutItems();
		 // In portrait the field is activated and given the buffered inputText, which is then
		 // emptied so the same text is not restored again.
		 if (ConversationScreen.isPortrait(presenter)) {
			 ConversationScreen.getInputItem(presenter).activate();
			 ((FieldBase) ConversationScreen.getInputItem(presenter)).textBox.setString(presenter.inputText);
			 presenter.inputText = "";
		 }
	}
}

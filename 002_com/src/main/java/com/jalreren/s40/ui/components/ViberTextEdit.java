/*
 * Wraps an LWUIT TextField with fixed padding, input that is always non-predictive, and an
 * optional override of the preferred width. Focus changes schedule installCommands and
 * restoreCommands on the EDT through callSerially; both hooks are empty here, so subclasses supply
 * the behaviour. inputAction receives the native editor's action bit mask, logs the first matching
 * action, and for decimal fields deletes a '.' and a '-' from the editor content.
 */
package com.jalreren.s40.ui.components;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.Command;
import com.sun.lwuit.Display;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.util.Logger;

public class ViberTextEdit  extends TextField implements ActionListener{
	private static final int MARGIN_X = 8;
	private static final int MARGIN_Y = 5;
	
	/**
	 * -1 means no override, so the width measured by TextField is used.
	 */
	private int prefWidht = -1;
	protected Command[] originalCommands;

	public void setW(int pw) {
		prefWidht = pw;
	}
	
	/**
	 * For example, after setW(120) this returns 120 whatever the text; setW(-1) restores the
	 * measured width.
	 */
	public int getPreferredW() {
		int res = super.getPreferredW();
		if(prefWidht!=-1){
			res = prefWidht;
		}
		return res;
	}
	
	public ViberTextEdit(){
		this(false);
	}
	
	public ViberTextEdit(boolean useNativeTextEditor){
	  super(useNativeTextEditor);
	  Style unSelestedStyle1 = getStyle();
	  // LWUIT takes padding as top, bottom, left, right, so this gives 5 pixels vertically and 8
	  // horizontally in both the unselected and the selected style.
	  unSelestedStyle1.setPadding(MARGIN_Y, MARGIN_Y, MARGIN_X, MARGIN_X);
	  Style selestedStyle1 = getSelectedStyle();
	  selestedStyle1.setPadding(MARGIN_Y, MARGIN_Y, MARGIN_X, MARGIN_X);
	  
	  // The constructor calls the superclass directly, since the override below would add the same
	  // flag anyway.
	  super.setConstraint(super.getConstraint() | TextField.NON_PREDICTIVE);
	}
	
 public String getContent() {
	  return super.getText();
  }

  public void setContent(String text) {
	  super.setText(text == null ? "" : text);
  }
  
  protected void focusGained() {
	  super.focusGained();
	  Logger.print("ViberTextField Focus Gained");
	  if(super.isEditable()){
		  // The command change is deferred until the current event is processed, and it happens
		  // only for editable fields. restoreCommands in focusLost is scheduled whether or not the
		  // field is editable.
		  Display.getInstance().callSerially(new Runnable() {
			  public void run() {
				  installCommands();
			  }
		  });
	  }
	}
  
  protected void focusLost() {
		super.focusLost();
		Logger.print("ViberTextField Focus Lost");
		Display.getInstance().callSerially(new Runnable() {
			  public void run() {
				  restoreCommands();
			  }
		  });  		
	}
  
  protected void installCommands() {
  }
  
  protected void restoreCommands() {
		
  }
  
  public void inputAction(TextEditorProvider teProvider, int action) {
		super.inputAction(teProvider, action);
       // action is a bit mask, and only the first matching branch runs; content change takes
       // priority over every other bit.
       if ((action & 0x1) > 0) {
			Logger.print("TextEditor action ACTION_CONTENT_CHANGE " + getConstraint());
			// decimal fields: strip any dot or minus sign the editor lets through
			if (getConstraint() == (TextField.DECIMAL | TextField.NON_PREDICTIVE)){
				final String str = teProvider.getContent();
				int dot = str.indexOf('.'); 
				int minus = str.indexOf('-'); 
				
				Logger.print("TextEditor " + str + " dot " + dot + " minus " + minus );
				if (dot >= 0)   teProvider.delete(dot, 1);
				if (minus >= 0) teProvider.delete(minus, 1);
			}
		} else if ((action & 0x2) > 0) {
			Logger.print("TextEditor action ACTION_OPTIONS_CHANGE");
		} else if ((action & 0x4) > 0) {
			Logger.print("TextEditor action ACTION_CARET_MOVE");
		} else if ((action & 0x8) > 0) {
			Logger.print("TextEditor action ACTION_TRAVERSE_PREVIOUS");
		} else if ((action & 0x10) > 0) {
			Logger.print("TextEditor action ACTION_TRAVERSE_NEXT");
		} else if ((action & 0x20) > 0) {
			Logger.print("TextEditor action ACTION_PAINT_REQUEST");
		} else if ((action & 0x40) > 0) {
			Logger.print("TextEditor action ACTION_DIRECTION_CHANGE");
		} else if ((action & 0x10) > 0) {
			Logger.print("TextEditor action ACTION_TRAVERSE_NEXT");
		} else if ((action & 0x80) > 0) {
			Logger.print("TextEditor action ACTION_INPUT_MODE_CHANGE");
		} else if ((action & 0x100) > 0) {
			Logger.print("TextEditor action ACTION_LANGUAGE_CHANGE");
		} else if ((action & 0x200) > 0) {
			Logger.print("TextEditor action ACTION_TRAVERSE_OUT_SCROLL_UP");
		} else if ((action & 0x400) > 0) {
			Logger.print("TextEditor action ACTION_TRAVERSE_OUT_SCROLL_DOWN");
		} else if ((action & 0x800) > 0) {
			Logger.print("TextEditor action ACTION_SCROLLBAR_CHANGED");
		}
	}
  
  public void setCaretPosition(int pos) {
	  setCursorPosition(pos);
  }
  
  public void setConstraint(int mode) {
	  // The flag is ORed into every mode a caller sets, so predictive input cannot be switched
	  // back on through this method.
	  super.setConstraint(mode | TextField.NON_PREDICTIVE);
  }

	public void actionPerformed(ActionEvent evt) {
		
	}
	
	public void openTextEditor() {
		// Fires the field's clicked handling as if the user had selected it, which is how
		// TextField begins editing.
		this.fireClicked();
	}
}

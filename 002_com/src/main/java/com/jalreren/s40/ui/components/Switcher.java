/*
 * An image-only button that toggles between on and off bitmaps. Each press flips the state,
 * updates the icon and passes the new state to the listener. The preferred size always equals the
 * current image's size.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Button;
import com.sun.lwuit.Image;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.util.ViberApplicationManager;

public class Switcher extends Button {
	private Image onImg;
	private Image offImg;
	private Image curImg = null;
	private boolean state;
	private SwitchListener listener = null;
	
	public Switcher(boolean isSelected, SwitchListener listener) {
		state = isSelected;
		this.listener = listener;
		onImg = ViberApplicationManager.getInstance().getResourceManager().SWITCHER_ON.getBmp();
		offImg = ViberApplicationManager.getInstance().getResourceManager().SWITCHER_OFF.getBmp();
		// One borderless, transparent, unpadded style is used for every state, so only the icon
		// changes how the switch looks.
		Style style = new Style();
		style.setBorder(Border.createEmpty());
		style.setBgTransparency(0);
		style.setPadding(0, 0, 0, 0);
		setPressedStyle(style);
		setSelectedStyle(style);
		setUnselectedStyle(style);
		setImage();
	}
	
	/**
	 * Shows the on image without changing state or curImg, so the preferred size and the next
	 * toggle still follow the stored state.
	 */
	public void setDefaultImage() {
		setIcon(onImg);
	}

	private void setImage() {
		if (state) {
			curImg = onImg;
		} else {
			curImg = offImg;
		}
		setIcon(curImg);
	}
	
	public int getPreferredH() {
		return  curImg.getHeight();
	}
	
	public int getPreferredW() {
		return  curImg.getWidth();
	}
	
	public void pressed() {
		super.pressed();
		
		state = !state;
		setImage();
		// Called on every press, so the listener given to the constructor must be non-null.
		listener.onSwitch(state);
	}
}

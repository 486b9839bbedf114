/*
 * Provides a single shared dialog with an endless slider and an optional text line above it. The
 * show methods release any dialog still held before creating and showing a new one.
 * dismissWaitingDialog releases and forgets the instance on the UI thread. isShown is set in init
 * and cleared by release, so dispose runs at most once per instance.
 */
package com.jalreren.s40.ui;

import com.sun.lwuit.Component;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.Slider;
import com.sun.lwuit.layouts.BorderLayout;
import com.jalreren.s40.util.Logger;

public class WaitingScreen extends Dialog {

	private static WaitingScreen instance = null;

	private Slider slider = null;

	private Label label = null;

	private boolean isShown = false;

	private final int HEIGHT = 50;

	private final int SLIDER_MARGIN = 15;

	private WaitingScreen(String title) {
		super(title);
		Logger.print("== WaitingScreen entered");
		init();
	}

	private WaitingScreen(String title, String text) {
		super(title);
		Logger.print("== WaitingScreen entered");
		init();
		if (text != null) {
			label = new Label(text);
			label.getStyle().setAlignment(Component.CENTER);

		    this.addComponent(BorderLayout.NORTH, label);
		}
	}

	private void init() {
		this.setScrollable(false);
		this.setLayout(new BorderLayout());
		slider = new Slider();
		slider.getStyle().setAlignment(Component.CENTER);
        slider.setInfinite(true);
        this.addComponent(com.sun.lwuit.layouts.BorderLayout.CENTER, slider);		
        synchronized(slider){
        	this.isShown = true;
        }
	}
	
	public void layoutContainer() {
		super.layoutContainer();

		// After the normal layout the slider is forced to 90% of the dialog width, a fixed height
		// and a y of 30.
		slider.setWidth(getWidth() * 9 / 10);
		slider.setHeight(HEIGHT);
		slider.setY(SLIDER_MARGIN * 2);
	}

	public static void showWaitingDialog(String title, String text) {
		if (instance != null) {
			instance.release();
		}
		instance = new WaitingScreen(title, text);
		// The margin is used for both top and bottom, with zero left and right margins.
		instance.show(instance.getMargin(), instance.getMargin(), 0, 0, true);
	}

	public static void showWaitingDialog(String title) {
		if (instance != null) {
			instance.release();
		}
		instance = new WaitingScreen(title);
		instance.show(instance.getMargin(), instance.getMargin(), 0, 0, true);
	}

	public static void dismissWaitingDialog() {
		Display.getInstance().callSerially(new Runnable() {			
			public void run() {
				if (instance != null) {
					instance.release();
					instance = null;
				}				
			}
		});
	}

	public static boolean isShown() {
		return (instance != null) ? instance.isShown : false;
	}

	private int getMargin() {
		// For a current form 320 high this gives (320 - 80) / 3 = 80; forms shorter than 80 give
		// 0.
		return Math.max(0, (Display.getInstance().getCurrent().getHeight() - 80) / 3);
	}

	private void release() {
		if (isShown) {
			isShown = false;
			removeAll();
			dispose();			
		}
		// The slider and label are dropped even when the dialog was already released.
		slider = null;
		label = null;
	}	

}

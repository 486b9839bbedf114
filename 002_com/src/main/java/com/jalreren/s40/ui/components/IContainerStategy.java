/*
 * Declares container operations for holding message components: adding, inserting, removing,
 * querying and replacing them with a transition. It also covers revalidating layout, reacting to
 * scroll position, scrolling to the bottom and filling content from a Vector of messages.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Component;
import com.sun.lwuit.animations.Transition;

import java.util.Vector;

interface IContainerStategy {
	abstract public void addComponent(Component comp);
	abstract public void removeAll();
	abstract public void removeComponent(Component composer);
	abstract public boolean contains(Component component);
	abstract public int getComponentCount();
	abstract public Component getComponentAt(int ind);
	abstract public void addComponent(int ind, Component comp);
	abstract public void revalidate();
	abstract public void replace(Component current, Component next, Transition transition);
	abstract public void onScroll(int y);
	abstract public void scrollDown();
	abstract public void initContent(Vector messages);
}

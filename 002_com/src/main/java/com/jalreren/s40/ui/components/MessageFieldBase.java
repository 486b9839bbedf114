/*
 * Abstract LWUIT component; subclasses must report when their item was sent.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Component;

public abstract class MessageFieldBase extends Component {
	public abstract long getTimeSent();
}

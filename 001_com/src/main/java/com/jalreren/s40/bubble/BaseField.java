/*
 * Abstract component that each bubble field extends, supplying a timestamp and a text string.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.Component;

public abstract class BaseField extends Component {
    public abstract long getTimestamp();

    public abstract String getText();
}

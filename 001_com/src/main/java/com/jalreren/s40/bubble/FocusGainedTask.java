/*
 * Runnable posted to the UI thread by a text field; running it calls the field's deferred
 * focus-gained hook.
 */
package com.jalreren.s40.bubble;

final class FocusGainedTask implements Runnable
{
    private final TextEditField owner;

    FocusGainedTask(final TextEditField owner)
    {
        super();
        this.owner = owner;
    }

    public final void run()
    {
        this.owner.onFocusGainedDeferred();
    }
}

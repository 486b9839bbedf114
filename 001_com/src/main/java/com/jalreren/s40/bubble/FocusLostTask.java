/*
 * Runnable posted to the UI thread by a text field; running it calls the field's deferred
 * focus-lost hook.
 */
package com.jalreren.s40.bubble;

final class FocusLostTask implements Runnable
{
    private final TextEditField owner;

    FocusLostTask(final TextEditField owner)
    {
        super();
        this.owner = owner;
    }

    public final void run()
    {
        this.owner.onFocusLostDeferred();
    }
}

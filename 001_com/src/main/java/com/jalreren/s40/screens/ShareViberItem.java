/*
 * Text row for the share entry, its preferred height fixed at 20.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.BaseWidget;

final class ShareViberItem extends BaseWidget {
    ShareViberItem(String text) {
        super(text);
    }

    public int prefHeight() {
        return 20;
    }
}

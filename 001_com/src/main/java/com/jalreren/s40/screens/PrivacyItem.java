/*
 * Text row for the privacy entry, its preferred height fixed at 20.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.BaseWidget;

final class PrivacyItem extends BaseWidget {
    PrivacyItem(String text) {
        super(text);
    }

    public int prefHeight() {
        return 20;
    }
}

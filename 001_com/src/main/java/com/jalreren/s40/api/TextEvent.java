/*
 * A content message base holding one text field, which subclasses and notification dispatch read
 * directly.
 */
package com.jalreren.s40.api;

class TextEvent extends ContentMessage
{
    protected String text = null;
  
    TextEvent(String text)
    {
        this.text = text;
    }
}

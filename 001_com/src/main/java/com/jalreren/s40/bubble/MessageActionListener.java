/*
 * Callbacks for bubble actions: leaving the view (back, close), acting on one message field (copy,
 * delete, edit, open, save, share), and opening the menu for a message.
 */
package com.jalreren.s40.bubble;

import com.jalreren.s40.data.Message;

public interface MessageActionListener {
    void onBack();

    void onClose();

    void onCopy(MessageField messageField);

    void onDelete(MessageField messageField);

    void onEdit(MessageField messageField);

    void onMenuOpen(Message message);

    void onOpen(MessageField messageField);

    void onSave(MessageField messageField);

    void onShare(MessageField messageField);
}

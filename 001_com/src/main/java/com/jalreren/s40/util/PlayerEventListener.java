/*
 * Player listener that closes its PlayerHolder when playback ends, stops, stops at a set time,
 * fails, or the player is closed. Other events, such as started, are ignored.
 */
package com.jalreren.s40.util;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class PlayerEventListener implements PlayerListener {
    private final PlayerHolder owner;

    PlayerEventListener(PlayerHolder owner) {
        this.owner = owner;
    }

    public final void playerUpdate(Player player, String support, Object obj) {
        // A close that arrives after the holder has already closed does nothing, because the
        // holder's closed flag is already set.
        if (PlayerListener.CLOSED.equals(support) || PlayerListener.END_OF_MEDIA.equals(support) || PlayerListener.ERROR.equals(support) || "stopped".equals(support) || PlayerListener.STOPPED_AT_TIME.equals(support)) {
            PlayerHolder.stopAndClose(owner);
        }
    }
}

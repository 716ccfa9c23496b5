// Stand-in for the Paper server API: the sounds that the plugins play.
package org.bukkit;

public enum Sound {
    ITEM_BOOK_PAGE_TURN, UI_TOAST_CHALLENGE_COMPLETE
}

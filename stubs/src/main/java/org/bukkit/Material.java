// Stand-in for the Paper server API: the item types that the plugins, their comments and their shipped config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ARROW, BLACK_STAINED_GLASS_PANE, BOOK, DIAMOND_SWORD, EMERALD_BLOCK, LIGHT_BLUE_WOOL, PAPER, TNT;

    /** Looks a name up ignoring case and with spaces read as underscores; null when no type has that name. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

// Stand-in for the Paper server API: the item types that the plugins and their shipped config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, DIAMOND_SWORD, EMERALD_BLOCK, LIGHT_BLUE_WOOL, OAK_SIGN, PAPER, SPECTRAL_ARROW, TNT;

    /** Looks a name up ignoring case and with spaces read as underscores; null when no type has that name. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

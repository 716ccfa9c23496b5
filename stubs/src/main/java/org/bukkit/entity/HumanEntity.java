// Stand-in for the Paper server API: the one who clicks or closes an inventory; on the stand-in always a Player.
package org.bukkit.entity;

public interface HumanEntity {
}

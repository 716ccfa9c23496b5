// Stand-in for the Paper server API: a place in a world. The stand-in has no world, so a location carries nothing.
package org.bukkit;

public final class Location {
}

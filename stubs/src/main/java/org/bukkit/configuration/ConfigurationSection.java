// Stand-in for the Paper server API: a tree of settings addressed by dotted paths such as "players.<uuid>.name".
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds values in an insertion-ordered map, and get and set split a path at its first dot and
 * recurse into the child section. Unlike Bukkit, where ConfigurationSection is an interface,
 * getString here gives the default for a list or section instead of its text, and an empty path is
 * looked up as a key instead of returning the section itself.
 */
public class ConfigurationSection {
    /** Values by key; nested mappings are sections, while mappings inside lists stay Maps. */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection child = getConfigurationSection(head);
        if (child == null) {
            if (value == null) return;
            child = new ConfigurationSection();
            values.put(head, child);
        }
        child.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** The keys of this section itself; the plugins ask only for these (deep false), so deep adds nothing here. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return isScalar(value) ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object entry : list) {
                if (isScalar(entry)) strings.add(entry.toString());
            }
        }
        return strings;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> maps = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object entry : list) {
                if (entry instanceof Map<?, ?> map) maps.add(map);
            }
        }
        return maps;
    }

    private static boolean isScalar(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }
}

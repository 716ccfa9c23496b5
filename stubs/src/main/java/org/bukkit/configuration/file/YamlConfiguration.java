// Stand-in for the Paper server API: a configuration read from and written to YAML, handed on to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads YAML with SnakeYAML and copies nested mappings into sections through fill. toMap turns the
 * sections back into plain maps, which are dumped in block style. Unlike Bukkit, loadConfiguration
 * logs nothing when reading or parsing fails and returns an empty configuration.
 */
public class YamlConfiguration extends FileConfiguration {

    /** The file's settings; a missing, empty or invalid file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            config.values.clear();
        }
        return config;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void loadFromString(String text) throws InvalidConfigurationException {
        values.clear();
        Object root;
        try {
            root = yaml().load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (root == null) return;
        if (!(root instanceof Map<?, ?> map)) {
            throw new InvalidConfigurationException("Top level is not a mapping.", null);
        }
        fill(this, map);
    }

    @Override
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Map<String, Object> tree = toMap(this);
        Files.writeString(file.toPath(), tree.isEmpty() ? "" : yaml().dump(tree), StandardCharsets.UTF_8);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                fill(section.createSection(String.valueOf(key)), child);
            } else {
                section.set(String.valueOf(key), value);
            }
        });
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection child ? toMap(child) : value);
        }
        return map;
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return new Yaml(options);
    }
}

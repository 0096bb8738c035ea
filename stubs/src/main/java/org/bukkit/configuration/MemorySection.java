// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A configuration section kept in memory: an ordered map of keys to values and sub-sections. */
public class MemorySection implements ConfigurationSection {

	private static final char SEPARATOR = '.';

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();
	private final String path;

	/** A root section. */
	protected MemorySection() {
		this.path = "";
	}

	/** A section under the parent, at the key. */
	protected MemorySection(MemorySection parent, String key) {
		this.path = parent.path.isEmpty() ? key : parent.path + SEPARATOR + key;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if (deep && e.getValue() instanceof MemorySection) {
				for (String sub : ((MemorySection) e.getValue()).getKeys(true)) {
					keys.add(e.getKey() + SEPARATOR + sub);
				}
			}
		}
		return keys;
	}

	@Override
	public String getCurrentPath() {
		return path;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public Object get(String path) {
		// No defaults are consulted in this stub, so a missing value gives null, whereas Bukkit's
		// get(path) falls back to the root configuration's default for that path.
		return get(path, null);
	}

	public Object get(String path, Object def) {
		if (path == null) {
			throw new IllegalArgumentException("Path cannot be null");
		}
		if (path.isEmpty()) {
			return this;
		}
		MemorySection section = this;
		int start = 0;
		int dot;
		while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
			Object child = section.map.get(path.substring(start, dot));
			if (!(child instanceof MemorySection)) {
				return def;
			}
			section = (MemorySection) child;
			start = dot + 1;
		}
		Object value = section.map.get(path.substring(start));
		return value == null ? def : value;
	}

	@Override
	public void set(String path, Object value) {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("Cannot set a value at an empty path");
		}
		int dot = path.lastIndexOf(SEPARATOR);
		String key = path.substring(dot + 1);
		MemorySection section = dot == -1 ? this : sectionFor(path.substring(0, dot), value != null);
		if (section == null) {
			return;
		}
		if (value == null) {
			section.map.remove(key);
		} else if (value instanceof ConfigurationSection) {
			// Bukkit's set stores the given section object itself; this stub copies its values
			// into a new section and leaves the value untouched only when that same object is
			// already at the key.
			if (section.map.get(key) != value) {
				// A section from elsewhere (or a copy of this one) is copied in as a new section.
				Map<String, Object> values = toMap((ConfigurationSection) value);
				section.newChild(key).putAll(values);
			}
		} else if (value instanceof Map) {
			// A Map value becomes a new section in this stub, whereas Bukkit's set stores the Map
			// itself and only createSection(path, map) turns a map into a section.
			section.newChild(key).putAll((Map<?, ?>) value);
		} else {
			section.map.put(key, value);
		}
	}

	@Override
	public ConfigurationSection createSection(String path) {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("Cannot create a section at an empty path");
		}
		int dot = path.lastIndexOf(SEPARATOR);
		MemorySection section = dot == -1 ? this : sectionFor(path.substring(0, dot), true);
		return section.newChild(path.substring(dot + 1));
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object o : (List<?>) value) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
					list.add(o.toString());
				}
			}
		}
		return list;
	}

	/** The section's values as nested maps (sections become maps), for saving. */
	protected Map<String, Object> toMap() {
		return toMap(this);
	}

	/** Puts the entries into this section: map keys become Strings, nested maps become sections. */
	protected void putAll(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet()) {
			String key = String.valueOf(e.getKey());
			Object value = e.getValue();
			if (value instanceof Map) {
				newChild(key).putAll((Map<?, ?>) value);
			} else if (value instanceof ConfigurationSection) {
				newChild(key).putAll(toMap((ConfigurationSection) value));
			} else if (value != null) {
				map.put(key, value);
			}
		}
	}

	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			out.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
		}
		return out;
	}

	/** A new empty section at the key of this section, replacing what was there. */
	private MemorySection newChild(String key) {
		MemorySection child = new MemorySection(this, key);
		map.put(key, child);
		return child;
	}

	/** The section at the relative path; missing sections are created when create is set, else null. */
	private MemorySection sectionFor(String path, boolean create) {
		MemorySection section = this;
		for (String key : split(path)) {
			Object child = section.map.get(key);
			if (child instanceof MemorySection) {
				section = (MemorySection) child;
			} else if (create) {
				section = section.newChild(key);
			} else {
				return null;
			}
		}
		return section;
	}

	private static List<String> split(String path) {
		List<String> keys = new ArrayList<String>();
		int start = 0;
		int dot;
		while ((dot = path.indexOf(SEPARATOR, start)) != -1) {
			keys.add(path.substring(start, dot));
			start = dot + 1;
		}
		keys.add(path.substring(start));
		return keys;
	}
}

// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/** A configuration read from and saved to a YAML file (through SnakeYAML, block style). */
public class YamlConfiguration extends MemorySection {

	public YamlConfiguration() {
		super();
	}

	/**
	 * Reads the file. A missing, unreadable or invalid file gives an empty configuration (the
	 * problem is logged unless the file is just missing).
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		// A null file gives an empty configuration in this stub; Bukkit rejects it with
		// IllegalArgumentException.
		if (file == null || !file.isFile()) {
			return config;
		}
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
			Object loaded;
			try {
				loaded = yaml().load(reader);
			} finally {
				reader.close();
			}
			if (loaded instanceof Map) {
				config.putAll((Map<?, ?>) loaded);
			} else if (loaded != null) {
				throw new IOException("Top level is not a Map.");
			}
		} catch (Exception e) {
			Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	/** Writes the configuration to the file as YAML, creating the parent folders. */
	public void save(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create the folder " + parent);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			writer.write(saveToString());
		} finally {
			writer.close();
		}
	}

	/** The configuration as YAML text; an empty configuration is the empty string. */
	private String saveToString() {
		Map<String, Object> values = toMap();
		return values.isEmpty() ? "" : yaml().dump(values);
	}

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
	}
}

/*
 * Loads the named classpath file into a Properties object in the constructor, failing there if the
 * file is absent, so later readProperty calls only look up keys.
 */
package com.tk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads a properties file from the classpath, as UTF-8.
 */
public class PropertiesUtil {
	private final Properties properties = new Properties();

	/**
	 * @param fileName - classpath中的配置文件名
	 */
	public PropertiesUtil(String fileName) {
		// ClassLoader resources resolve from the classpath root, so fileName takes no leading
		// slash.
		try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				throw new IllegalStateException(fileName + " is not on the classpath");
			}
			// Reading through a UTF-8 reader keeps non-ASCII values intact; Properties.load on a
			// bare stream would assume ISO-8859-1.
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Unchecked, so the constructor can be used in static field initializers such as
			// HttpClientUtil's.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 读取配置项
	 * @param key
	 * @return 配置值，没有则返回null
	 */
	public String readProperty(String key) {
		return properties.getProperty(key);
	}
}

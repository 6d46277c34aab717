/*
 * Process-wide map from string key to object, shared by every caller through static get and put;
 * nothing ever removes an entry.
 */
package com.tk.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One in-memory cache for the whole process, safe for concurrent callers.
 */
public class CacheUtils {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<String, Object>();

	/**
	 * 读取缓存
	 * @param key
	 * @return 缓存的值，没有则返回null
	 */
	public static Object get(String key) {
		return CACHE.get(key);
	}

	/**
	 * 写入缓存
	 * @param key
	 * @param value
	 */
	public static void put(String key, Object value) {
		// ConcurrentHashMap throws NullPointerException for a null key or value, so null cannot be
		// cached.
		CACHE.put(key, value);
	}
}

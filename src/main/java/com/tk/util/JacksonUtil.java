/*
 * Wraps one shared ObjectMapper, reused across calls, and turns Jackson's checked
 * JsonProcessingException into an unchecked IllegalArgumentException, so callers need no try
 * block.
 */
package com.tk.util;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text to and from maps and lists.
 */
public class JacksonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * 将map转为JSON字符串
	 * @param map
	 * @return JSON字符串
	 */
	public static String writeMapJSON(Map<?, ?> map) {
		try {
			return MAPPER.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 将JSON数组转为List，整数读为Integer
	 * @param json
	 * @return List
	 */
	public static List<Map> readJson2List(String json) {
		try {
			// The anonymous TypeReference keeps the List<Map> element type; whole numbers outside
			// int range are read as Long rather than Integer.
			return MAPPER.readValue(json, new TypeReference<List<Map>>() {});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

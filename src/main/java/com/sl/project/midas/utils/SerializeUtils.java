package com.sl.project.midas.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON序列化工具（Gson）
 */
public class SerializeUtils {

	private static Gson sGson = new Gson();

	/**
	 * Returns null when the text does not parse as the class. The result type is taken from the
	 * assignment, so callers holding only a Class<?> can use it too.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<?> clz) {
		try {
			return (T) sGson.fromJson(json, clz);
		} catch (JsonParseException e) {
			LogUtils.Log("fromJson fail: " + e.getMessage());
			return null;
		}
	}

	public static String toJson(Object object) {
		return sGson.toJson(object);
	}
}

/*
 * Reads and writes the reply envelope whose data is a single value. fromJson parses the text with
 * parseRoot, takes the result with readResult and converts data with Gson into classT. BasicList
 * shares the two package-level helpers. toJson writes the stored result and data back into the
 * same shape.
 */
package com.bellatro.szxystudent.basemodel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 服务器返回 {"result":"0","data":…}，data 为单个对象（如字符串uuid或ClassInfo）。
 */
public class BasicObject<T> implements Basic<T> {

	private String result = "";

	private T data;

	/**
	 * 解析失败时 result 为空字符串、data 为 null，不抛出异常。
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fromJson(String jsonStr, Class<?> classT) {
		result = "";
		data = null;
		JsonObject root = parseRoot(jsonStr);
		if (root == null) {
			return;
		}
		result = readResult(root);
		JsonElement dataElement = root.get("data");
		if (dataElement != null && !dataElement.isJsonNull()) {
			try {
				// With String.class a plain JSON string becomes the data string.
				data = (T) new Gson().fromJson(dataElement, classT);
			} catch (Exception e) {
				Log.i("BasicObject", "data解析错误:" + e.toString());
				data = null;
			}
		}
	}

	/**
	 * 回复的JSON对象；不是JSON对象时为 null
	 */
	static JsonObject parseRoot(String jsonStr) {
		try {
			// Text that is not JSON, or JSON whose root is not an object (such as an array),
			// throws here and gives null.
			return JsonParser.parseString(jsonStr).getAsJsonObject();
		} catch (Exception e) {
			Log.i("Basic", "json解析错误:" + e.toString());
			return null;
		}
	}

	static String readResult(JsonObject root) {
		JsonElement resultElement = root.get("result");
		if (resultElement == null || resultElement.isJsonNull()) {
			return "";
		}
		if (resultElement.isJsonPrimitive()) {
			// A string comes back as is, and the number 0 becomes "0".
			return resultElement.getAsString();
		}
		// An object or array result is kept as compact JSON text.
		return resultElement.toString();
	}

	@Override
	public String toJson(Class<T> classT) {
		Gson gson = new Gson();
		JsonObject root = new JsonObject();
		root.addProperty("result", result);
		// Null data is written as JSON null, matching how fromJson reads a null data field.
		root.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data, classT));
		return gson.toJson(root);
	}

	public String getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}

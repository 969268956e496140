/*
 * Reads and writes the reply envelope whose data is an array. fromJson uses BasicObject's
 * parseRoot and readResult, then converts each element with Gson into classT. toJson rebuilds the
 * envelope from the stored fields.
 */
package com.bellatro.szxystudent.basemodel;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回 {"result":"0","data":[…]}，data 为T的数组。
 */
public class BasicList<T> implements Basic<T> {

	private String result = "";

	private List<T> data;

	/**
	 * 解析失败时 result 为空字符串、data 为 null，不抛出异常。
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fromJson(String jsonStr, Class<?> classT) {
		// The fields are reset first, so a failed parse never leaves values from an earlier reply.
		result = "";
		data = null;
		JsonObject root = BasicObject.parseRoot(jsonStr);
		if (root == null) {
			return;
		}
		result = BasicObject.readResult(root);
		JsonElement dataElement = root.get("data");
		// If data is missing, null or not an array, it stays null; an empty array gives an empty
		// list.
		if (dataElement != null && dataElement.isJsonArray()) {
			try {
				Gson gson = new Gson();
				List<T> list = new ArrayList<T>();
				for (JsonElement item : dataElement.getAsJsonArray()) {
					// One element that fails to convert makes the whole data null, never a partial
					// list.
					list.add((T) gson.fromJson(item, classT));
				}
				data = list;
			} catch (Exception e) {
				Log.i("BasicList", "data解析错误:" + e.toString());
				data = null;
			}
		}
	}

	@Override
	public String toJson(Class<T> classT) {
		Gson gson = new Gson();
		JsonObject root = new JsonObject();
		root.addProperty("result", result);
		if (data == null) {
			// Null data is written as JSON null, and null items as null array elements.
			root.add("data", JsonNull.INSTANCE);
		} else {
			JsonArray array = new JsonArray();
			for (T item : data) {
				array.add(item == null ? JsonNull.INSTANCE : gson.toJsonTree(item, classT));
			}
			root.add("data", array);
		}
		return gson.toJson(root);
	}

	public String getResult() {
		return result;
	}

	public List<T> getData() {
		return data;
	}
}

/*
 * Converts between JSON text and model objects using Gson, and unpacks the server's common
 * response envelope. getModel, getModelArray and getModelArrayList parse one object or a top-level
 * array into a given class, and ObjectToJson goes the other way. solveCommonJson reads the result
 * field. On '0' it takes data.list as an array, or otherwise data.item as one object. Any other
 * result, and any parse failure, puts an ErrorInfoJsonModel in the list instead, so callers must
 * check each element's type.
 */
package com.bellatro.szxystudent.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellatro.szxystudent.bean.ErrorInfoJsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Json解析类
 */
public class ResolveJsonHelper {  
	private static ResolveJsonHelper instance;

	private ResolveJsonHelper() {
	}

	/**
	 * A lazy singleton without locking. The class has no fields other than instance.
	 */
	public static ResolveJsonHelper getInstance() {
		if (instance == null) {
			instance = new ResolveJsonHelper();
		}
		return instance;
	}

	// json格式化成指定类型的对象
	public <T> T getModel(String json, Class<T> classz) {
		// Null or empty input returns null. A parse failure also returns null, and the error is
		// printed to standard output.
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			T object = null;
			Gson gson = new Gson();
			try {
				object = gson.fromJson(json, classz);
			} catch (Exception e) {
		        System.out.println("解析json对象异常:" + e.toString());
			}
			return object;
		}
	}

	// json格式化指定类型的数组
	public <T> List<T> getModelArray(String jsonArray, Class<T> classz) {
		if (TextUtils.isEmpty(jsonArray)) {
			return null;
		} else {
			// If parsing fails partway through the array, the elements already parsed are kept, so
			// a partial list can be returned.
			List<T> li = new ArrayList<T>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				JsonArray Jarray = parser.parse(jsonArray).getAsJsonArray();
				for (JsonElement obj : Jarray) {
					T cse = gson.fromJson(obj, classz);
					li.add(cse);
				}
			} catch (Exception e) {
				Log.i("gson解析问题", e.toString());
			}
			return li;
		}
	}

	// json格式化指定类型的数组
	public <T> ArrayList<T> getModelArrayList(String jsonArray, Class<T> classz) {
		if (TextUtils.isEmpty(jsonArray)) {
			return null;
		} else {
		    ArrayList<T> li = new ArrayList<T>();
			try {
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				JsonArray Jarray = parser.parse(jsonArray).getAsJsonArray();
				for (JsonElement obj : Jarray) {
					T cse = gson.fromJson(obj, classz);
					li.add(cse);
				}
			} catch (Exception e) {
				Log.i("json解析错误", e.toString());
				// Unlike getModelArray, any failure here discards the partial list and returns
				// null.
				return null;
			}
			return li;
		}
	}

	// 对象转换为Json
	public <T> String ObjectToJson(T object) {
		if (object == null) {
			return null;
		} else {
			String jsonObject = null;
			Gson gson = new Gson();
			try {
				jsonObject = gson.toJson(object);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			return jsonObject;
		}
	}

	// 通用解析输出工作，返回T类的集合；服务器返回错误时集合内为ErrorInfoJsonModel
	public <T> ArrayList<T> solveCommonJson(String commonJson, Class<T> classz) {
			// This method never returns null: empty input gives an empty list.
			ArrayList<T> li = new ArrayList<T>();
			if (TextUtils.isEmpty(commonJson)) {
				return li;
			} else {
				try {
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();

					JSONObject obj = new JSONObject(commonJson);
					// optString returns '' when result is missing, so a missing result takes the
					// error branch.
					if (obj.optString("result").equals("0")) {
						String data = obj.optString("data");
						JSONObject json = new JSONObject(data);
						String jsonobj = json.optString("item");
						String jsonString = json.optString("list");
						// list takes priority, so when both list and item are present only list is
						// read. optString turns a JSON null into the text 'null', which is why
						// that text is compared. If neither field is usable, the list stays empty.
						if (jsonString != null && !jsonString.equals("null")
								&& !jsonString.equals("")) {
							JsonArray Jarray = parser.parse(jsonString)
									.getAsJsonArray();
							for (JsonElement obj2 : Jarray) {
								T cse = gson.fromJson(obj2, classz);
								li.add(cse);
							}
						} else if (jsonobj != null && !jsonobj.equals("null")
								&& !jsonobj.equals("")) {
							JsonObject Jobject = parser.parse(jsonobj)
									.getAsJsonObject();
							T cse = gson.fromJson(Jobject, classz);
							li.add(cse);
						}

					} else {
						String tui = obj.optString("info");
						if (tui != null && !tui.equals("null") && !tui.equals("")) {
							JsonObject Jobject = parser.parse(tui)
									.getAsJsonObject();
						    // This cast is unchecked, so the list holds an ErrorInfoJsonModel
						    // whatever T is. Callers need instanceof before treating an element as
						    // T.
						    @SuppressWarnings("unchecked")
							T cse = (T) gson.fromJson(Jobject,
									ErrorInfoJsonModel.class);
							li.add(cse);
						} else {
							// When there is no info text, a fixed message pair is added so that an
							// error result still gives a non-empty list.
							ErrorInfoJsonModel models = new ErrorInfoJsonModel();
							models.setDetail("服务器返回信息异常！");
							models.setMsg("信息异常");
							@SuppressWarnings("unchecked")
							T cse = (T) models;
							li.add(cse);
						}
					}
				} catch (Exception e) {
					Log.i("json解析错误", e.toString());
					// This covers any exception, such as data that is not a JSON object. The
					// exception text becomes the detail, and any elements added before the failure
					// stay in front of it.
					ErrorInfoJsonModel models = new ErrorInfoJsonModel();
					models.setDetail(e.toString());
					models.setMsg("json解析错误");
					@SuppressWarnings("unchecked")
					T cse = (T) models;
					li.add(cse);
				}
				return li;
			}
		}

}

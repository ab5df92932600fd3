/*
 * Turns JSON text into lists of Item. readLocalJson loads a resource bundled on the classpath, and
 * handleJson picks one named array out of a JSON object and maps each element to an Item.
 * getExpireTime reads one optional field. Parse errors reach the caller as JSONException.
 */
package com.elraro.core.utils;

import com.elraro.core.model.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Reads the lists of items from the local data file that ships with the app, or from the data
 * server's JSON: one object with "ads", "datas" and "navigate" arrays, and from the server only an
 * "expireTime" of the form year-month-day.
 */
public class JsonUtil {
	private static final String LOCAL_DATA = "/com/elraro/core/utils/data.json";

	/** The local data file's text. */
	public static String readLocalJson() throws IOException {
		// Read from the classpath, so the file travels inside the app; null means it was not
		// packaged.
		InputStream in = JsonUtil.class.getResourceAsStream(LOCAL_DATA);
		if (in == null) throw new IOException(LOCAL_DATA + " not found");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			// Decoding only after all bytes are collected keeps a multi-byte character that is
			// split across two chunks intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The list under key in the local data file. */
	public static LinkedList<Item> handleJson(String key) throws IOException, JSONException {
		return handleJson(readLocalJson(), key);
	}

	/** The list under key in the given JSON text; a missing key throws. */
	public static LinkedList<Item> handleJson(String json, String key) throws JSONException {
		// Throws when key is absent or does not hold an array; an empty array gives an empty list
		// in the same order as the source.
		JSONArray array = new JSONObject(json).getJSONArray(key);
		LinkedList<Item> items = new LinkedList<Item>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Item item = new Item();
			// Missing strings come out as "" and a missing type as 0. For example, {"name":"a"}
			// gives name "a", every other string "" and type 0.
			item.name = o.optString("name");
			item.desc = o.optString("desc");
			item.img = o.optString("img");
			item.type = o.optInt("type");
			item.url = o.optString("url");
			items.add(item);
		}
		return items;
	}

	/** The server's expiry time, or null when it sends none. */
	public static String getExpireTime(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		return o.has("expireTime") ? o.getString("expireTime") : null;
	}
}

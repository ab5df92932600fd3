/*
 * Tests for JsonUtil. The one-argument handleJson reads the app's own data for a key, and the
 * two-argument form parses a given JSON string. A missing list key throws, while a missing expiry
 * time gives null.
 */
package com.elraro.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elraro.core.model.Item;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void readsTheLocalFileAndTheServersJson() throws Exception {
		// The bundled data has three ads, and the first keeps its img "icon.png" with the
		// extension.
		LinkedList<Item> ads = JsonUtil.handleJson("ads");
		assertEquals(3, ads.size());
		assertEquals("icon.png", ads.get(0).img);
		assertEquals("首页#icon", JsonUtil.handleJson("navigate").get(0).name);

		String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
		// The server's data.json is parsed from its "datas" list; its last entry is the notice
		// with type 2.
		Item row = JsonUtil.handleJson(json, "datas").getLast();
		assertEquals("服务器公告", row.name);
		assertEquals(2, row.type);
		assertEquals("http://localhost:8642/server/notice", row.url);
		assertEquals("2026-06-30", JsonUtil.getExpireTime(json));
	}

	@Test(expected = JSONException.class)
	public void aMissingKeyThrows() throws Exception {
		// A key that is absent from the JSON throws a JSONException rather than returning an empty
		// list.
		JsonUtil.handleJson("{\"datas\": []}", "ads");
	}

	@Test
	public void noExpiryTimeGivesNull() throws Exception {
		assertNull(JsonUtil.getExpireTime("{\"datas\": []}"));
	}
}

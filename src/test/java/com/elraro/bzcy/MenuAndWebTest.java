/*
 * Checks the side menu built from the local data file's "navigate" array, and that tapping an
 * entry starts WebViewActivity with that entry's url. Also checks that WebViewActivity loads the
 * address from either extra name and sets a WebViewClient.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The navigation menu and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndWebTest {

	@After
	public void endTheLoad() throws Exception {
		// Waits out the main screen's load so that it cannot run into the next test.
		Host.finishLoads();
	}

	@Test
	public void menuShowsItemsAndOpensATappedOne() throws Exception {
		ClientApplication.mHasShowExpiredDialog = true;
		MainActivity main = MainListTest.startMain();
		ListView menu = (ListView) main.findViewById(R.id.lv_navigate);
		TextView first = (TextView) menu.getChildAt(0).findViewById(R.id.tv_name);
		assertEquals("首页", first.getText().toString());
		// Index 0 of the compound drawables is the left one, so the icon sits before the name.
		assertEquals(R.drawable.icon, shadowOf(first.getCompoundDrawables()[0]).getCreatedFromResId());

		// Position 1 is the second menu entry, whose url the intent must carry.
		shadowOf(menu).performItemClick(1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://localhost:8642/nav/notice", next.getStringExtra("url"));
	}

	private WebView webPage(String key, String value) {
		Intent intent = new Intent().putExtra(key, value);
		// Builds and sets up the activity with one extra, then returns its WebView.
		return (WebView) Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.wv_web);
	}

	@Test
	public void webPageLoadsTheUrlItIsHandedUnderEitherName() {
		WebView fromRow = webPage("url", "http://localhost/row");
		assertEquals("http://localhost/row", shadowOf(fromRow).getLastLoadedUrl());
		assertNotNull(shadowOf(fromRow).getWebViewClient());
		assertEquals("http://localhost/main", shadowOf(webPage("uri", "http://localhost/main")).getLastLoadedUrl());
	}
}

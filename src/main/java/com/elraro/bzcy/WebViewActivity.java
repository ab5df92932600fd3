/*
 * Loads one address in a WebView, taken from the "url" extra or else from the "uri" extra.
 */
package com.elraro.bzcy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page it is handed: "url" from rows, pages and the menu, "uri" from the welcome screen. */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		String url = getIntent().getStringExtra("url");
		// "uri" is read only when "url" is absent, so a caller that sets both gets the "url" page.
		if (url == null) url = getIntent().getStringExtra("uri");

		WebView webView = (WebView) findViewById(R.id.wv_web);
		// Links open in this WebView, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}

/*
 * Shows a pushed notification's alert text and offers to open a link, using the extras bundle
 * PushReceiver passes under "notificationBundle". onCreate reads that bundle before
 * showNotification runs. showNotification may replace url with one parsed from the extras, and the
 * open-link button then uses it.
 */
package com.elraro.bzcy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class ShowNotificationActivity extends Activity implements View.OnClickListener{
	private TextView mTvContent;
	private TextView mTvTitle;
	private Button mBtnClose;
	private Button mBtnOpenLink;
	
	private Bundle mNotificationBudle;
	/**
	 * The open-link target, kept as is when the bundle is missing or its extras contain no "url".
	 */
	private String url = "http://news-portal.example";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_notification);
		mNotificationBudle = this.getIntent().getBundleExtra("notificationBundle");
		initView();
		showNotification();
		setListener();
	}

	private void initView() {
		mTvContent = (TextView)findViewById(R.id.tv_content);
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mBtnClose = (Button)findViewById(R.id.btn_close);
		mBtnOpenLink = (Button)findViewById(R.id.btn_open_link);
	}

	private void setListener() {
		mBtnClose.setOnClickListener(this);
		mBtnOpenLink.setOnClickListener(this);
	}
	
	private void showNotification() {
		// Without a bundle the content text stays as laid out and url keeps its default.
		if(mNotificationBudle == null) return;
		
		String extraJson = mNotificationBudle.getString(JPushInterface.EXTRA_EXTRA);
		String content = mNotificationBudle.getString(JPushInterface.EXTRA_ALERT);
		mTvContent.setText(content);
		
		if(extraJson != null && extraJson.contains("url")) {
        	// Same positional parse as in PushReceiver: {"url":"abc"} becomes "url":"abc". The
        	// 5-character quoted key puts the value at index 7, and dropping the closing quote
        	// gives abc.
        	extraJson = extraJson.substring(1, extraJson.length()-1);
        	System.out.println("extraJson = " + extraJson);
        	
        	String key = extraJson.split(":")[0];
        	url = extraJson.substring(key.length()+2, extraJson.length()-1);
        	System.out.println("url = " + url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_link:
        	Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        	startActivity(urlIntent);
			break;
		case R.id.btn_close:
			finish();
			break;
		}		
	}
}

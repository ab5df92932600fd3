/*
 * Builds the main screen from its intent. The "navigate" extra's JSON is parsed into the side
 * menu, and a tapped menu entry opens WebViewActivity with that entry's url. The share button goes
 * to SendSMSActivity, and MainFragment fills the content area.
 */
package com.elraro.bzcy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elraro.bzcy.adapter.ListViewAdapter;
import com.elraro.bzcy.fragment.MainFragment;
import com.elraro.core.model.Item;
import com.elraro.core.utils.JsonUtil;
import com.elraro.core.utils.activity.ActivityUtils;

import java.util.LinkedList;

/** The main screen: the navigation menu it is handed ("navigate"), beside MainFragment's list. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Listed so that ActivityUtils.exitClient can finish this screen; nothing here removes it
		// from the list again.
		ActivityUtils.activityList.add(this);

		LinkedList<Item> navigate = null;
		try {
			// A missing or malformed extra lands in the catch, and the menu adapter then gets
			// null.
			navigate = JsonUtil.handleJson(getIntent().getStringExtra("navigate"), "navigate");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView menu = (ListView) findViewById(R.id.lv_navigate);
		menu.setAdapter(new ListViewAdapter(navigate, this, 1));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(MainActivity.this, WebViewActivity.class);
				// The url goes out under "url", the extra WebViewActivity reads first.
				it.putExtra("url", ((Item) parent.getAdapter().getItem(position)).url);
				startActivity(it);
			}
		});

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendSMSActivity.actionSendSms(MainActivity.this);
			}
		});

		// After a recreation the fragment manager restores MainFragment itself, so adding it again
		// would put a second copy into fl_content.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, MainFragment.newInstance()).commit();
		}
	}
}

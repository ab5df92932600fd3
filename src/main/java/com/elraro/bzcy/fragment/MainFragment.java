/*
 * Builds the main screen: a pull-to-refresh list whose header holds an ad pager, a circle
 * indicator and a thread that turns the pages. onCreateView builds the list and header and reads
 * local "ads" data, and it runs before onActivityCreated. onActivityCreated then loads local
 * "datas" into mData, starts a GetDataTask, creates the main-thread Handler and wires the
 * listeners. GetDataTask fetches JSON from data_url off the main thread, replacing the ads list,
 * the list items and the expiry time, or falling back to local items. On completion it refreshes
 * the views and starts or resumes RotateThread. Once per process, that completion also checks the
 * service end date. RotateThread advances the ad page every 2 s through mHandler and is paused
 * through isShouldFinish during loads and while the fragment is paused.
 */
package com.elraro.bzcy.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.bzcy.ClientApplication;
import com.elraro.bzcy.R;
import com.elraro.bzcy.WebViewActivity;
import com.elraro.bzcy.adapter.ListViewAdapter;
import com.elraro.bzcy.adapter.MyFragmentAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.elraro.bzcy.view.HeaderViewPager;
import com.elraro.core.model.Item;
import com.elraro.core.utils.JsonUtil;
import com.elraro.core.utils.activity.ActivityUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * 这是软件的主页面, 通过fagment显示
 */
public class MainFragment extends Fragment  {
	
	private static final String SPLIT_BLANK = " ";
	/** ONE_MONTH_IN_MM 为一个月的秒数 */
	private static long ONE_MONTH_IN_MM = 60L * 60 * 24 * 30;
	
	private LinkedList<Item> mData;					// main-listview data
	/**
	 * Volatile because GetDataTask replaces it on a background thread while RotateThread and the
	 * main thread read it.
	 */
	private volatile LinkedList<Item> mTopData;		// main-fragment data
	/**
	 * The ads list from before the latest fetch, kept so onPostExecute can tell whether the pager
	 * must be rebuilt.
	 */
	private LinkedList<Item> mTopOldData;
	private ListViewAdapter mAdapter;
	private MyFragmentAdapter mFragmentAdapter;		// main-viewpager adapter
	
	private HeaderViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	
	private View mHeaderView;
	private Handler mHandler;
	private RotateThread mRotateThread;
	
	private PullToRefreshListView mPullRefreshListView;
	
	private boolean mIsExpired = false;
	
	public MainFragment() {
		// A Thread object can be started only once. The same instance is reused, with pause and
		// resume done through isShouldFinish, until it ends; a new one then takes its place.
		mRotateThread = new RotateThread();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		
		// Created in onActivityCreated on the main thread, so handleMessage runs there and may
		// move the indicator for RotateThread's messages. It exists before any onPostExecute can
		// start the thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				mIndicator.setCurrentItem(msg.arg1);
			}
		};
	}
	
	private void customIndicator() {

		mIndicator.setFillColor(Color.parseColor("#DC293B"));
		mIndicator.setStrokeColor(Color.WHITE);
		mIndicator.setPageColor(Color.WHITE);
		mIndicator.setStrokeWidth(0);
	}
	
	private void initHeaderView() {
		
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_view, null);
		// Fixes the header at 190 dp: at density 3.0 that is 570 px.
		AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(190 * getResources().getDisplayMetrics().density)); 
		mHeaderView.setLayoutParams(layout);
		
		// 显示索引图
		mIndicator = (CirclePageIndicator)mHeaderView.findViewById(R.id.cpi_indicator);
		customIndicator();
		
		// 显示页面轮播
		mViewPager = (HeaderViewPager)mHeaderView.findViewById(R.id.vp_pager);
		mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF0000FF));
		
		// If the local ads cannot be read, the pager gets no adapter and mTopData may stay null,
		// in which case RotateThread's loop never runs.
		try {
			// read local configuration file data for top-viewpager
			mTopData = JsonUtil.handleJson("ads");
			
			mFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager(), mTopData, getActivity());
			mViewPager.setAdapter(mFragmentAdapter);
			mIndicator.setViewPager(mViewPager);
		} catch(Exception e) {
			// 获取数据不成功
		}
	}
	
	public static MainFragment newInstance() {
		
        return new MainFragment();
    }
	
	private void setListener() {
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The list's adapter wraps the header, which reports a negative view type, so taps
				// on the header are skipped. Its getItem already subtracts the header from the
				// position.
				int type = parent.getAdapter().getItemViewType(position);
				if( type >= 0 ) {
					Item item = (Item) parent.getAdapter().getItem(position);
					
					Intent it = new Intent(getActivity() , WebViewActivity.class);
					it.putExtra("url", item.url);
					getActivity().startActivity(it);
				}
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// An AsyncTask runs only once, so each pull starts a fresh one; with
				// PULL_FROM_START only the pull-down path fires.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute();
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the rotation index in step with manual swipes, so automatic turning
				// continues from the page the user chose.
				mRotateThread.currentTopImageIndex = position;
				mIndicator.setCurrentItem(position);
			}
		});
	}
	
	private String getJsonString() {
		
		HttpURLConnection connection;
		try {
			// Connect timeout 10 s, read timeout 5 s. A non-200 reply or any failure returns null,
			// and GetDataTask then falls back to local data.
			connection = (HttpURLConnection)(new URL(getString(R.string.data_url)).openConnection());
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(5 * 1000);
			if( HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				
				String line = "";
				StringBuffer sb = new StringBuffer();
				
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf8"));
				
				// readLine drops line breaks, so the body comes back joined into one line.
				while((line =buffReader.readLine() )!= null) {
					sb.append(line);
				}
				buffReader.close();
				
				return sb.toString().trim();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch(SocketTimeoutException e) {
			System.out.println("超时");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	// 根据是否已过期, 显示不同的对话框
	private void showExpireDialog(boolean b) {

		// Not cancelable, so Back does nothing by default. The warning branch adds a key listener
		// that dismisses on Back, while the expired branch can only be closed by its button, which
		// ends the app.
		final Dialog dialog = new Dialog(getActivity());
		// A ColorDrawable of 0 makes the window background transparent, so only the inflated
		// layout shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_expire_time, null);
		dialog.setContentView(view);
		
		Button btn = (Button)view.findViewById(R.id.btn_ok);
		if(b) {
			((TextView)view.findViewById(R.id.tv_text)).setText("你的客户端已过服务期限，暂时无法使用!");
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 直接结束程序
					ActivityUtils.getInstance().exitClient(getActivity());
					
					getActivity().finish();
				}
			});
		} else {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean b = false;
					if( keyCode == KeyEvent.KEYCODE_BACK ) {
					
						dialog.dismiss();
						b = true;
					}
					return b;
				}
			});
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
	
	
	// 本地的配置
	public void checkServiceExpireTime() {

		// The end date comes from resources unless the server sent one. Dashes become spaces, e.g.
		// "Y-M-D" splits into three numbers. A string with no dash or fewer than three parts skips
		// the check, and non-numeric parts make parseInt throw.
		String endDate = getString(R.string.enddate).trim();

		if(! TextUtils.isEmpty(ClientApplication.mExpireTime) ) endDate = ClientApplication.mExpireTime;
	
		if(endDate.contains("-")) {
			endDate = endDate.replaceAll("-", SPLIT_BLANK);		
			String[] date = endDate.split(SPLIT_BLANK);
			
			if(date.length >= 3) {
				int year = Integer.parseInt(date[0]);
				int month = Integer.parseInt(date[1]);
				int day = Integer.parseInt(date[2]);
				
				Calendar calendar = Calendar.getInstance();
				// Calendar months count from 0, hence month - 1. Hour and minute stay those of
				// now.
				calendar.set(year, month - 1 , day);
				System.out.println(calendar.getTimeInMillis() + "\n" + System.currentTimeMillis());
				long mTemp = calendar.getTimeInMillis() - System.currentTimeMillis();
				// A negative difference means the date has passed. Otherwise a warning shows when
				// under 30 days remain: with 10 days left mTemp/1000 is 864,000, below 2,592,000.
				mIsExpired = mTemp < 0 ? true : false;
				
				if( mIsExpired ) {
					showExpireDialog(mIsExpired);
				} else if( mTemp / ( 1000L ) < ONE_MONTH_IN_MM ) {
					showExpireDialog(false);
				}
			}
		}
	}
	
	/**
	 * init main-fragment local data list
	 */
	protected void initData() {
		try {
			// Local data fills the list at once. The task started below may replace it with server
			// data when it completes.
			mData = JsonUtil.handleJson("datas");
			
			if( mData != null ) {
				for(Item item : mData ) {
					System.out.println("item = " + item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new GetDataTask().execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initData();
		initHandler();
		setListener();
		
		// The adapter holds mData itself, so onPostExecute must change this same list in place for
		// notifyDataSetChanged to show new rows.
		mAdapter = new ListViewAdapter(mData, getActivity());
		mPullRefreshListView.setAdapter(mAdapter);
	}
	
	
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Item>> {

		@Override
		protected LinkedList<Item> doInBackground(Void... params) {
			String json = null;						// Json Origin data
			LinkedList<Item> data = null;
			
			try {
				json = getJsonString();
				// Runs whether or not the fetch succeeded, so every load takes at least 2 s.
				Thread.sleep(2000);
				// On success the ads, expiry time and items come from the server. On failure only
				// the items are reloaded locally, and the ads and mTopOldData stay as they were.
				if( json != null )	{
					mTopOldData = mTopData;
					mTopData = JsonUtil.handleJson(json , "ads");
					ClientApplication.mExpireTime = JsonUtil.getExpireTime(json);
					data = JsonUtil.handleJson(json, "datas");
				} else {
					data = JsonUtil.handleJson("datas");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		protected void onPostExecute(LinkedList<Item> result) {
			// The screen was left during the load: its activity and views are gone.
			if( ! isAdded() ) return;
			
			mPullRefreshListView.onRefreshComplete();
			
			// Ends the pause of onPreExecute; starts rotatethread if it is not running
			mRotateThread.isShouldFinish = false;
			if( ! mRotateThread.isAlive() ) {
				if( mRotateThread.getState() == Thread.State.TERMINATED ) mRotateThread = new RotateThread();
				mRotateThread.start();
			}
			
			// The pager is rebuilt only when some old ad is missing from the new list, judged by
			// Item equality: old [A,B] against new [B,C] lacks A, so the pager is rebuilt.
			if( mTopData != null && mTopOldData != null ) {
				if( ! mTopData.containsAll(mTopOldData)) {
					mFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager(), mTopData, getActivity());
					mViewPager.setAdapter(mFragmentAdapter);
				}
			}
			
			// Refills in server order and drops repeated items by equality. A null result leaves
			// the current rows as they are.
			if( result != null ) {
				mData.clear();
				
				for ( int i = 0 ; i < result.size() ; i++ ) {
					
					if( ! mData.contains(result.get(i))) {
						mData.addLast(result.get(i));
					}
				}
			}

			mAdapter.notifyDataSetChanged();
			// A static flag on the application, so the date check and its dialog run once per
			// process, after the first load.
			if( ! ClientApplication.mHasShowExpiredDialog)  {
				checkServiceExpireTime();
				ClientApplication.mHasShowExpiredDialog = true;
			}
		}

		@Override
		protected void onPreExecute() {
			// Pauses rotation while a load runs; onPostExecute clears the flag.
			mRotateThread.isShouldFinish = true;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mPullRefreshListView = (PullToRefreshListView)inflater.inflate(R.layout.fragment_main, null);
		mPullRefreshListView.getRefreshableView().setId(android.R.id.list);
		// Only the pull from the top triggers refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		initHeaderView();
		mPullRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		
		return mPullRefreshListView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(mRotateThread != null ) {
			// The thread keeps sleeping and looping but sends no page changes while paused.
			mRotateThread.isShouldFinish = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if( mRotateThread != null ) {
			// Only unpauses; the thread itself is first started by GetDataTask's onPostExecute.
			mRotateThread.isShouldFinish = false;
		} else {
			mRotateThread = new RotateThread();
			mRotateThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting breaks the thread's sleep, so run catches InterruptedException and ends.
		mRotateThread.interrupt();
	}
	
	// When the fragment is close press BACK_KEY, 
	// We need to pause the task, because it will override other task when resume the mainFragment.
	private class RotateThread extends Thread {
		/**
		 * True pauses page turning without ending the loop; the loop ends only through
		 * interruption.
		 */
		public volatile boolean isShouldFinish = false;
		public volatile int currentTopImageIndex = 0;
		
		@Override
		public void run() {
		
			try {
				int i = 0;
				// With no or an empty ads list the loop never runs. Otherwise i wraps, so the loop
				// repeats until interrupted in onDestroy.
				while(mTopData != null && i < mTopData.size()) {
					Thread.sleep(2000);
					i = i+1 >= mTopData.size() ? 0 : i + 1;
					if(! isShouldFinish) {
						// Wraps to the first page after the last: with 3 ads the index goes 0, 1,
						// 2, 0. The handler then applies it on the main thread.
						currentTopImageIndex = currentTopImageIndex > mTopData.size() - 2 ?0 : currentTopImageIndex + 1;
						Message msg = new Message();
						msg.arg1 = currentTopImageIndex;
						mHandler.sendMessage(msg);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			if( isShouldFinish ) {
				System.out.println("应该结束");
				return;
			} else {
				System.out.println("继续执行");
			}
		}
	}
}

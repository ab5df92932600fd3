/*
 * Splash screen that prepares data and then hands off to the next screen. onCreate calls
 * ActivityUtils.setFullScreen, registers itself in ActivityUtils.activityList and calls
 * InitailDatabase.initDB. When needUpdate returns true, it binds BindService just long enough to
 * call serverCheck. It then reads the main web URI and posts a DataGetHandler one second later.
 * When the handler receives what 2, it opens WebViewActivity with that URI or otherwise
 * MainActivity, then finishes.
 */
package com.elraro.bzcy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elraro.core.utils.SharedPreferencesUtils;
import com.elraro.core.utils.activity.ActivityUtils;
import com.elraro.core.utils.database.DatabaseHelper;
import com.elraro.core.utils.database.InitailDatabase;
import com.elraro.core.utils.net.DataGetHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页欢迎界面
 *
 */
public class WelcomeActivity extends Activity{
	private ProgressBar myWelcomeProgressBar = null;
	private Handler navigateDataHandler = null;
	private BindService bindService;
	/**
	 * A day-level format, so needUpdate compares calendar days and ignores the time of day.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	private void initView(){
		myWelcomeProgressBar = (ProgressBar)this.findViewById(R.id.myWelcomeProgressBar);
	}

	private boolean needUpdate() {
		Date today = new Date();
		String execTime = SharedPreferencesUtils.getSharedPref(getApplicationContext(), "exec_time");
		String execFlag = SharedPreferencesUtils.getSharedPref(this, "exec_flag");
		
		// Returns false only when exec_flag is "true" and exec_time equals today's yyyy-MM-dd
		// string. In every other case, including a first run where both are absent, it stores
		// today with exec_flag "false" and returns true.
		if(!("true".equals(execFlag) && mDateFormat.format(today).equals(execTime))) {
			Log.e("test", "needUpdate true");
			SharedPreferencesUtils.setSharedPref(this, "exec_time", mDateFormat.format(today));
			SharedPreferencesUtils.setSharedPref(this, "exec_flag", "false");
			return true;
		}
		Log.e("test", "needUpdate false");
		return false;
	}
	
    /**
     * Returns the uri of the last row with mainWeb = 1, or null when there is none or the query
     * throws; the database is closed in every case.
     */
    private String getMainWeb(){
    	String mainweb = null;
    	DatabaseHelper dbHelper = new DatabaseHelper(this,"book_DB");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
        	Cursor cursor = db.rawQuery("select uri from book where mainWeb = 1", new String[0]);
        	while(cursor.moveToNext()){
        		mainweb = cursor.getString(cursor.getColumnIndex("uri"));
        	}
        	cursor.close();
        } catch(Exception ex) {
        	ex.printStackTrace();
        } finally {
    		db.close();
    	}
 	
    	return mainweb;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	//设置全屏显示界面（使Activity占据整个屏幕）
    	ActivityUtils.getInstance().setFullScreen(this);
		
		//Go into the welcome screen
    	setContentView(R.layout.welcome_log);
		ActivityUtils.activityList.add(this);
		initView();
		
		SharedPreferencesUtils.removeSharedPref(this, "full_screen");
		
		InitailDatabase database = InitailDatabase.getInstance();
		database.initDB(this);
		
		myWelcomeProgressBar.setProgress(25);
    	if(needUpdate()) {
    		ServiceConnection sc = new ServiceConnection(){

    			@Override
    			public void onServiceConnected(ComponentName name,
    					IBinder service) {
    				// The binder is cast to BindService.MyBinder, so the service has to return
    				// that type when bound.
    				bindService = ((BindService.MyBinder)service).getService();

    				if(bindService != null) {
    					bindService.serverCheck(WelcomeActivity.this);
    				}
    				// Unbinds right after the single serverCheck call, through the application
    				// context that made the binding.
    				getApplicationContext().unbindService(this);
    				Log.d("test", "in onServiceConnected");
    			}

    			@Override
    			public void onServiceDisconnected(ComponentName name) {
    				bindService = null;
    				Log.e("test", "in onServiceDisconnected");
    			}

    		};            
    		Intent service = new Intent(this.getApplicationContext(), BindService.class);
    		this.getApplicationContext().bindService(service, sc, BIND_AUTO_CREATE);
    	}
    	myWelcomeProgressBar.setProgress(50);
    	
    	//处理主页面WebView数据
		final String mainweb = getMainWeb(); 
        // Bound to the looper of the thread running onCreate, so handleMessage runs there and may
        // update the progress bar and start activities.
        navigateDataHandler = new Handler(Looper.myLooper()) {
	    	@Override
			public void handleMessage(Message msg) {
	    		// Only what 2 leads to navigation, matching the 2 passed to DataGetHandler below.
	    		if(msg.what == 2){
	    			myWelcomeProgressBar.setProgress(95);
	    			if(mainweb != null){
	    				ActivityUtils.getInstance().leftIN_rightOUT_Transition(WelcomeActivity.this, WelcomeActivity.this
	        								, WebViewActivity.class, "uri",mainweb);//第三个参数为要启动的Activity，第4-5个参数为要向下一Activity传递的参数
	    			} else {
	    				// msg.obj is read only when no main web URI exists, and it is passed on as
	    				// the "navigate" extra.
	    				String resultValue = msg.obj.toString();

	    				ActivityUtils.getInstance().leftIN_rightOUT_Transition(WelcomeActivity.this, WelcomeActivity.this
	        								, MainActivity.class, "navigate",resultValue);//第三个参数为要启动的Activity，第4-5个参数为要向下一Activity传递的参数
	    				
	    			}
	    			finish();
	    		}
	    	}
        };
        //进页面延迟1秒钟
        navigateDataHandler.postDelayed(new DataGetHandler(this,navigateDataHandler,
                2),1000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
		    // Dropping the delayed callback and queued messages stops navigation from firing after
		    // Back closes the splash.
		    navigateDataHandler.removeCallbacksAndMessages(null);
		    finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		int[] widthHight = ActivityUtils.getInstance().getWidthHight(this);
		
		RelativeLayout.LayoutParams wheelWelcomeParam = (RelativeLayout.LayoutParams)myWelcomeProgressBar.getLayoutParams();
		// Taking widthHight[0] as 480 and widthHight[1] as 800: the width becomes 420 with a
		// 30-pixel left margin, leaving 30 on the right. topMargin becomes 800 − 200 − 30 = 570,
		// which is 230 above the bottom edge.
		wheelWelcomeParam.width = widthHight[0]-60;
		wheelWelcomeParam.leftMargin = 30;
		wheelWelcomeParam.topMargin = widthHight[1]-widthHight[1]/4-30;
		
		
	}
}

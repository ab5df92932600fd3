/*
 * Logs every JPush broadcast it receives and acts only when the user opens a notification. In that
 * case onReceive reads the extras string: if it contains "url", the URL is cut out by position and
 * opened in a viewer. Otherwise the whole extras bundle is passed to ShowNotificationActivity
 * under "notificationBundle". The other actions are only logged, using printBundle to format the
 * extras.
 */
package com.elraro.bzcy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/** 
 * 自定义接收器 
 */  
public class PushReceiver extends BroadcastReceiver { 
    private static final String TAG = "PushReceiver"; 

    @Override 
    public void onReceive(Context context, Intent intent) { 
        Bundle bundle = intent.getExtras(); 
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));  

        // Each branch compares the action with a JPush constant, and anything unmatched falls to
        // the final log-only branch.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) { 
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID); 
            Log.d(TAG, "接收Registration Id : " + regId); 
                        
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) { 
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID); 
            Log.d(TAG, "接收UnRegistration Id : " + regId); 
        	
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { 
            Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE)); 
                         
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { 
            Log.d(TAG, "接收到推送下来的通知"); 
             
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID); 
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId); 
 
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { 
            Log.d(TAG, "用户点击打开了通知"); 

            System.out.println("bundle = " + bundle.toString());
            System.out.println("printBundle = " + printBundle(bundle));
            
            String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
            
            // Any extras text containing "url" anywhere takes this path, so the parse below
            // assumes one key whose quoted string value is the URL.
            if(extraJson != null && extraJson.contains("url")) {
            	// Trace for {"url":"abc"}: dropping the braces gives "url":"abc". The key before
            	// the first colon is "url" with its quotes, 5 characters, so the value starts at
            	// index 7 and stops before the closing quote, giving abc.
            	extraJson = extraJson.substring(1, extraJson.length()-1);
            	System.out.println("extraJson = " + extraJson);
            	
            	String key = extraJson.split(":")[0];
            	String url = extraJson.substring(key.length()+2, extraJson.length()-1);
            	System.out.println("url = " + url);
            	
            	Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	// Required because a receiver's context is not an Activity, and Android will not
            	// start an activity from it without a new task.
            	urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(urlIntent);
            	
            } else {
                Intent intentNotification = new Intent(context, ShowNotificationActivity.class); 
                intentNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                intentNotification.putExtra("notificationBundle", bundle);
                context.startActivity(intentNotification);            		
            }

        } else { 
            Log.d(TAG, "Unhandled intent - " + intent.getAction()); 
        } 
    } 

    // 打印所有的 intent extra 数据 
    private static String printBundle(Bundle bundle) { 
        StringBuilder sb = new StringBuilder(); 
        for (String key : bundle.keySet()) { 
            // The notification ID is stored as an int, so it is read with getInt; every other key
            // is read as a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) { 
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key)); 
            } else { 
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key)); 
            } 
        } 
        return sb.toString(); 
    } 

}

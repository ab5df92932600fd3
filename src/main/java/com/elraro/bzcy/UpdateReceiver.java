/*
 * When its broadcast arrives, shows a toast and posts a notification that, when tapped, opens the
 * file named by the "path" extra as an APK for installation. onReceive stores its context in a
 * field first, because showNotification reads it from there.
 */
package com.elraro.bzcy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {
	/**
	 * A fixed ID, so a later notification from this receiver replaces the earlier one instead of
	 * adding another.
	 */
	public static final int NOTIFICATION_ID = 10001;
	private Context context = null;
	 
    private void showNotification(String path) {
    	File apkfile = new File(path);

    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");

     	Notification notification = new Notification(
     			R.drawable.icon, "下载完成，点击安装", System.currentTimeMillis());
     	// Tapping the notification also removes it from the bar.
     	notification.flags = Notification.FLAG_AUTO_CANCEL;
     	
    	PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
    	notification.setLatestEventInfo(this.context, "下载完成", "点击安装应用！",pendingIntent);
    	
    	NotificationManager notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.notify(NOTIFICATION_ID, notification);
    }
     
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		System.out.println("come herer rece");
		String msg = "下载完成,点击通知栏安装！";
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		showNotification(intent.getStringExtra("path"));
	}

}

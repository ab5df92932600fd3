/*
 * Holds only string constants; the SDK's class also has static methods, such as init, that are
 * absent here.
 */
package cn.jpush.android.api;

/**
 * Stand-in for the push SDK's JPushInterface, which no registry serves: only the constants that
 * PushReceiver and ShowNotificationActivity read. The actions are the ones the SDK broadcasts to the
 * app's receiver; the extras' keys are this stand-in's own.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	public static final String EXTRA_ALERT = "alert";
	public static final String EXTRA_EXTRA = "extra";
}

/*
 * Robolectric tests that reach SendSMSActivity the way a user does, by clicking share on the main
 * screen and starting the intent that click fires. Each test then fills or clears the number and
 * text fields and checks what the shadow SmsManager recorded, the latest toast, and whether the
 * activity finishes. openFromMainScreen is the shared entry point, and the @After method ends each
 * test's loads. The contact test registers Contacts under the contacts authority before opening
 * the screen, so that the picked contact resolves against its fixed rows.
 */
package com.elraro.bzcy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Share the app by SMS from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SendSMSActivityTest {

	/**
	 * The expired-dialog flag is set before MainListTest.startMain, so it is already in place when
	 * the main screen starts. The intent the share click recorded is then built with setup(),
	 * which takes the activity through create, start and resume.
	 */
	private SendSMSActivity openFromMainScreen() throws Exception {
		ClientApplication.mHasShowExpiredDialog = true;
		MainActivity main = MainListTest.startMain();
		main.findViewById(R.id.btn_share).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SendSMSActivity.class, next).setup().get();
	}

	/**
	 * The shadow records each send; getLastSentTextMessageParams is null until a message goes out,
	 * which the empty-input test relies on.
	 */
	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * JUnit runs this after every test, including failed ones, so Host.finishLoads always runs.
	 */
	@After
	public void endTheLoad() throws Exception {
		Host.finishLoads();
	}

	@Test
	public void sendsTheShareTextToTheNumberAndCloses() throws Exception {
		SendSMSActivity activity = openFromMainScreen();
		// The expected prefilled text is msg_content directly followed by apk_url, with no
		// separator between them.
		String text = activity.getString(R.string.msg_content) + activity.getString(R.string.apk_url);
		assertEquals(text, ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
		type(activity, R.id.et_contact, "10086");
		activity.findViewById(R.id.btn_send).performClick();

		assertEquals("10086", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(text, sms().getLastSentTextMessageParams().getText());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyNumberOrTextToastsAndSendsNothing() throws Exception {
		SendSMSActivity activity = openFromMainScreen();
		// Nothing has been typed yet, so the missing number is reported first.
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.et_contact, "10086");
		// btn_empty clears the content field, so once a number is set the send is refused for the
		// empty text instead.
		activity.findViewById(R.id.btn_empty).performClick();
		activity.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());
		// Null here proves that neither of the two send clicks sent a message.
		assertNull(sms().getLastSentTextMessageParams());
		assertFalse(activity.isFinishing());
	}

	/** The contacts provider: one contact, id 7, with a phone number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone lookups get a cursor whose only column is NUMBER. The row 13800138000 is added
			// only when the selection is exactly CONTACT_ID + " = 7"; any other selection gives an
			// empty cursor.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) phones.addRow(new Object[] { "13800138000" });
				return phones;
			}
			// Every other URI, including the picked contact's URI, gets the single contact row (id
			// 7, Li, HAS_PHONE_NUMBER "1"), whatever the selection.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			contact.addRow(new Object[] { 7, "Li", "1" });
			return contact;
		}

		/**
		 * Writes do nothing. onCreate returns true so the provider counts as started.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void pickedContactFillsTheNumberAndClearEmptiesIt() throws Exception {
		// The provider must be registered before the activity opens, so that its queries reach
		// these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SendSMSActivity activity = openFromMainScreen();
		activity.findViewById(R.id.ibtn_select_contact).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

		// The result data is the contacts URI with "/7" appended, delivered as a successful pick.
		// The activity reads contact 7's phone number from it, and the clear button shows once the
		// field has a number.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("13800138000", ((EditText) activity.findViewById(R.id.et_contact)).getText().toString());
		View clear = activity.findViewById(R.id.ibtn_del);
		assertEquals(View.VISIBLE, clear.getVisibility());

		clear.performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.et_contact)).getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
	}
}

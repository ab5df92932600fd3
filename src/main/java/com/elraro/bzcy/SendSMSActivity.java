/*
 * Lets the user compose and send a text message, with the body prefilled from two string
 * resources. onCreate binds the views and routes delete, clear, pick-contact, send and back
 * through one shared onClick switch. Picking a contact launches the system picker, and
 * onActivityResult resolves the chosen contact into the number field. sendSMS checks both fields,
 * sends through the default SmsManager and then closes the activity.
 */
package com.elraro.bzcy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

public class SendSMSActivity extends Activity implements View.OnClickListener{
	private ImageButton mIbtnDel;
	private Button mBtnEmpty;
	private EditText mETContact;
	private EditText mETContent;
	private Button mBtnSend;
	private ImageButton mIBtnBack;
	private ImageButton mIBtnSelectContact;
	
	/**
	 * Static entry point, so callers need not build the Intent themselves.
	 */
	public static void actionSendSms(Activity activity) {
		activity.startActivity(new Intent(activity, SendSMSActivity.class));
	}

	private void initView() {
		mIbtnDel = (ImageButton) findViewById(R.id.ibtn_del);
		mBtnEmpty = (Button) findViewById(R.id.btn_empty);
		mETContact = (EditText) findViewById(R.id.et_contact);
		mETContent = (EditText) findViewById(R.id.et_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		mIBtnSelectContact = (ImageButton) findViewById(R.id.ibtn_select_contact);
	}
	
	private void pickContact() {
		Intent intent=new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		// Request code 1 is not checked in onActivityResult, which handles any result that carries
		// a data URI.
		startActivityForResult(intent, 1);
	}
	
	private void sendSMS() {
		String content = mETContent.getText().toString().trim();
		String address = mETContact.getText().toString().trim();
		// Both fields are trimmed first, so whitespace-only input counts as empty and only shows a
		// toast.
		if(TextUtils.isEmpty(address)) {
			Toast.makeText(SendSMSActivity.this, "请输入号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(content)) {
			Toast.makeText(SendSMSActivity.this, "请输入短信内容", Toast.LENGTH_SHORT).show();
			return;
		}
		
		SmsManager smsManager = SmsManager.getDefault();
		// Bodies longer than 70 characters are split by divideMessage, and each part goes out as
		// its own sendTextMessage call to the same address. For example, a 150-character body
		// becomes several separate sends.
		if(content.length() > 70) {
			List<String> messages = smsManager.divideMessage(content);
			for(String msg : messages) {
				PendingIntent sentIntent = PendingIntent.getActivity(SendSMSActivity.this, 220, new Intent(), 0);
				smsManager.sendTextMessage(address, null, msg, sentIntent, null);
			}
		}else{
			PendingIntent sentIntent = PendingIntent.getActivity(SendSMSActivity.this, 220, new Intent(), 0);
			smsManager.sendTextMessage(address, null, content, sentIntent, null);
		}
		
		// The activity closes as soon as the parts are handed to SmsManager, and no send result is
		// awaited here.
		finish();	
	}

	private void setListener() {
		mBtnEmpty.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mIBtnSelectContact.setOnClickListener(this);
		mIbtnDel.setOnClickListener(this);
		mIBtnBack.setOnClickListener(this);
		mETContact.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only this watcher shows the delete button, and only the delete click hides it,
				// so clearing the number by hand leaves the button visible.
				if(!TextUtils.isEmpty(s))
					mIbtnDel.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){
			Uri uri=data.getData();
			System.out.println("uri "+uri);
			if(uri!=null){
				Cursor contactsCursor = null;
				try {
					contactsCursor = this.getContentResolver().query(uri, null, null, null, null);
					if (contactsCursor != null && contactsCursor.moveToFirst()) {
						// The contact ID is read as an int and turned into a string so it can be
						// spliced into the phone query's selection.
						String contactId = contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID))+"";
						System.out.println("contactId = " + contactId);
						
						String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						System.out.println("displayName = " + displayName);
						
						String hasPhoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						// HAS_PHONE_NUMBER is read as a string. Only the value 1 leads to the
						// phone lookup; any other value leaves the number field unchanged.
						if (hasPhoneNumber != null && 1 == Integer.valueOf(hasPhoneNumber)) {
							String phoneNumber = null;
							Cursor phoneCursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
							// Each row overwrites phoneNumber, so a contact with several numbers
							// ends up with the last one the query returns.
							while (phoneCursor.moveToNext()) {
								phoneNumber = phoneCursor.getString(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								
								System.out.println("phoneNumber  = " + phoneNumber);  
								for(String name : phoneCursor.getColumnNames()) {
									System.out.println(name);
								}
								
							}
							// The phone cursor is closed here, while the finally block below
							// closes only contactsCursor.
							phoneCursor.close();
							mETContact.setText(phoneNumber);
							mIbtnDel.setVisibility(View.VISIBLE);
						}
					}
				} finally {
					if(contactsCursor != null){
						contactsCursor.close();
					}
				}
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_del:
			mETContact.setText("");
			mIbtnDel.setVisibility(View.GONE);
			break;
		case R.id.ibtn_select_contact:
			pickContact();
			break;
		case R.id.btn_empty:
			mETContent.setText("");
			break;
		case R.id.btn_send:
			sendSMS();
			break;
		case R.id.ibtn_back:
			finish();
			break;			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sms);
		initView();
		setListener();
		// The default body is the two resources joined with no separator between them.
		mETContent.setText(getString(R.string.msg_content) + getString(R.string.apk_url));
	}
}

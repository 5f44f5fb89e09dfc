/*
 * A search screen that queries stored users on each text change and shows mixed results in one
 * list. Each query runs on its own thread, and results are posted back to the UI thread. A result
 * is dropped if the text box no longer holds the query it was made for. Tapping a Message,
 * UserInfor or Call row opens the chat, user-info or phone-info screen, and the activity then
 * finishes.
 */
package com.ixvivik.qihua.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.SeachAdapter;
import com.ixvivik.qihua.adapter.SeachAdapter.Call;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {


	private EditText editText;

	/**
	 * This list backs the adapter and holds Message, UserInfor or Call items. It is only changed
	 * on the UI thread.
	 */
	private ArrayList<Object> arrayList = new ArrayList<Object>();
	private ListView listView;
	private SeachAdapter seachAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qihua_search);
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		MyUserInfo = dbSevice.getUserInfor(QIhuaAPP.getUserID() );
		initView();
	}



	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row type is chosen by the item's runtime class, because the list holds mixed
				// kinds.
				if (arrayList.get(position) instanceof Message) {
					Message sms = (Message)arrayList.get(position);
					// Only messages with totype 0 open a chat. For other messages the tap does
					// nothing and the screen stays open.
					if(sms.totype.intValue() == 0){
						Intent intent = new Intent(SearchActivity.this,ChatMessageAcivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("User", sms.userInfor);
						startActivity(intent);
						finish();
					}
				}else if (arrayList.get(position) instanceof UserInfor) {
					UserInfor intoGrid = (UserInfor)arrayList.get(position);

					Intent intent = new Intent(SearchActivity.this,UserInforAcitvity.class);
					intent.putExtra("User", intoGrid);
					startActivity(intent);

					finish();
				}else if (arrayList.get(position) instanceof  Call) {
					Call intoGrid = (Call)arrayList.get(position);
					Intent phoneIntent = new Intent(SearchActivity.this,MyPhoneInfoActivity.class);
					SortModel sortModel = new SortModel();
					sortModel.name = intoGrid.name;
					// The phone-info screen gets a SortModel holding just this contact's single
					// number.
					sortModel.numberList.add(new PhoneNumber(intoGrid.phoneNumber,false));
					phoneIntent.putExtra("phone", sortModel);
					startActivity(phoneIntent);

					finish();
				}
			}
		});

		editText = (EditText) findViewById(R.id.editext);
		// The adapter is given arrayList itself, so clearing or filling that list and then
		// notifying refreshes the rows.
		seachAdapter = new SeachAdapter(arrayList, mQihuaJni);
		listView.setAdapter(seachAdapter);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				SearchText();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				finish();
			}
		});
		// Touching the list hides the keyboard. Returning false lets the list still scroll and
		// handle item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				return false;
			}
		});
	}
	private static final String[] PHONE_PROJECTION = new String[] { 
		Phone._ID,
		Phone.DATA2,
		Phone.DATA3 , 
		Phone.DATA1 ,
		Phone.DISPLAY_NAME
	};
	public void  SearchText(){
		// Empty text clears the results and hides the no-data label without querying.
		if(editText.getText().toString() == null || editText.getText().toString().length() < 1)
		{
			findViewById(R.id.tv_nodate).setVisibility(View.GONE);
			arrayList.clear();
			seachAdapter.notifyDataSetChanged();
			return;
		}
	final	String s = editText.getText().toString();
		// A new thread is started per change, so replies can come back out of order. The check in
		// the posted task handles that.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The results are copied into a fresh list, so the list the adapter shows is never
				// touched off the UI thread.
				final ArrayList<Object> result = new ArrayList<Object>(dbSevice.getFIndUserInfor(s));
				listView.post(new Runnable() {

					@Override
					public void run() {

						// A stale reply is discarded. For example, if "ab" was queried and the box
						// now reads "abc", the "ab" results are dropped.
						if (!s.equals(editText.getText().toString())) {
							return;
						}
						arrayList.clear();
						arrayList.addAll(result);
						if (arrayList.size() > 0) {
							findViewById(R.id.tv_nodate).setVisibility(View.GONE);
						} else {
							findViewById(R.id.tv_nodate).setVisibility(View.VISIBLE);
						}

						// The query string goes to the adapter before the refresh, together with
						// the new rows.
						seachAdapter.searchMatchStr(s);
						seachAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();

	}
	private UserInfor MyUserInfo;

	/**
	 * This queries device contacts whose display name or number contains the key, using LIKE with
	 * %key% on both. A % or _ inside the key therefore acts as a wildcard.
	 */
	private ArrayList<Call> getCallHistory(String key){
		ArrayList<Call> callList = new ArrayList<Call>();
		ContentResolver resolver = getContentResolver();  
		//电话查询  
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONE_PROJECTION, "display_name " +
				" LIKE ? or data1 " +
				" LIKE ? " ,
				new String[]{"%"+key+"%" ,"%"+key+"%"}, null);
		while (phoneCursor.moveToNext()) {  
			Call item = new Call();
			//得到手机号码  
			String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DATA1));  
			//得到联系人名称  
			String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME)); 
			// A missing name becomes an empty string, so item.name is never null.
			if (contactName == null) {
				contactName = "";
			}
			
			if ("".equals(contactName)) {
				item.name = "";
			}else{
				item.name = contactName;
			}

			item.phoneNumber =phoneNumber;
			callList.add(item);
		}
		// The cursor is closed once every row has been copied into Call items.
		phoneCursor.close();
		return callList;
	}
}

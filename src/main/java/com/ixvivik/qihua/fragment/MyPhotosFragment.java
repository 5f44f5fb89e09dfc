/*
 * Lists local contacts with an A–Z side bar for jumping and a text filter, and offers call or SMS
 * to a tapped contact. refdata loads the contacts once on a worker thread and posts the result
 * back through mHandler, so it may finish before or after the view exists; initViews rebuilds the
 * side bar letters if data is already loaded, and the post callback skips the side bar when the
 * view is gone. SourceDateList is the list shown by the adapter, while temporaryList keeps the
 * full loaded set that filterData searches and restores from.
 */
package com.ixvivik.qihua.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortAdapter;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPhotosFragment extends BaseFragment{
	
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Backing list of the adapter; cleared and refilled in place so the adapter keeps the same
	 * reference.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Full copy of the loaded contacts, never filtered.
	 */
	private List<SortModel> temporaryList = new ArrayList<SortModel>();

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	
	private ListView sortListView;
	/**
	 * Set only after a successful load; stops refdata from loading again.
	 */
	private boolean isInit = false;
	/**
	 * True while the list is moving, so onScroll updates the side bar only for user scrolling.
	 */
	private boolean isScroll = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qihua_my_photos, null, false);
		initViews(view);
		return view;
	}
	@Override
	public void onDestroyView() {
		// Views are dropped here; the refdata callback checks sideBar for null because it may
		// arrive after this.
		mClearEditText = null;
		sideBar = null;
		dialog = null;
		sortListView = null;
		super.onDestroyView();
	}
	
	private void initViews(View view) {

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// Data loaded before the view was created: rebuild the side bar letters now.
		if (isInit) {
			setSlidbarText();
		}

		/**
		 * 设置右侧触摸监听
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// -1 means no contact starts with that letter, so the list is not moved.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView)view.findViewById(R.id.country_lvcountry);
		adapter = new SortAdapter(getActivity(), SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dialog gets the contact's first number.
				showPhoneDialog(((SortModel) adapter.getItem(position)).numberList.get(0).number);
			}
		});
		mClearEditText = (ClearEditText)view.findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the side bar highlight is synced to the first visible
				// contact's letter once more.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
					isScroll = false;
					int pos = sortListView.getFirstVisiblePosition();
					if(SourceDateList != null && SourceDateList.size() > pos){
						SortModel mSortModel = SourceDateList.get(pos);
						// chooseCharacter is called only when the letter actually changes.
						if(!mSortModel.sortLetters.equals(sideBar.getSelectedLetter()))
							sideBar.chooseCharacter(mSortModel.sortLetters); 
					}
				}else{
					isScroll = true;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int pos = sortListView.getFirstVisiblePosition();
				if(SourceDateList != null && SourceDateList.size() > pos && isScroll){
					SortModel mSortModel = SourceDateList.get(pos);
					if(!mSortModel.sortLetters.equals(sideBar.getSelectedLetter()))
						sideBar.chooseCharacter(mSortModel.sortLetters); 
				}
			}
			
		});
	}

	/**
	 * Builds the side bar letters from the shown list, each letter once, in list order, so a
	 * sorted list gives sorted letters.
	 */
	private void setSlidbarText(){
		String tempStr;
		ArrayList<String> b = new ArrayList<String>();
		for(int i=0;i<SourceDateList.size();i++){
			tempStr= getAlpha("" + SourceDateList.get(i).sortLetters.charAt(0));
			if (!b.contains(tempStr)) {
				b.add(tempStr);
			}
		}
		sideBar.setB(b);
	}
	
	/**
	 * Upper-cases the first character after trimming; anything outside A–Z maps to "#", e.g. "b"
	 * gives "B" and "7" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	public void refdata(){
		if(isInit)
			return;
		showLoadingDialog();
		new Thread(){
			@Override
			public void run() {
				// Runs on the worker thread; the lists and adapter are touched only inside the
				// posted Runnable.
				final List<SortModel> tempList = mdbSevice.getSortModelFromQihua_LocalCall();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A null result leaves isInit false so a later call retries; the loading
						// dialog is dismissed either way.
						if(tempList != null){
							isInit = true;
							SourceDateList.clear();
							SourceDateList.addAll(tempList);
							temporaryList.clear();
							// temporaryList is copied before sorting and keeps the load order;
							// filterData sorts its results afterwards.
							temporaryList.addAll(SourceDateList);
							Collections.sort(SourceDateList, pinyinComparator);
							adapter.notifyDataSetChanged();
							if (sideBar != null) {
								setSlidbarText();
							}
						}
						dismissDialog();
					}
				});
				
			}
		}.start();
	}
	/**
	 * 根据输入框中的值来过滤数据并且更新ListView
	 * @param filterStr 过滤关键字
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// Empty filter restores the full list from temporaryList.
		if(TextUtils.isEmpty(filterStr)){
			if(SourceDateList != null){
				SourceDateList.clear();
				SourceDateList.addAll(temporaryList);
			}
		}else{
			// 始终在完整列表中过滤
			for(SortModel sortModel : temporaryList){
				String name = sortModel.name;
				// Match if the name contains the text, e.g. "伟" matches "王伟", or if the name's
				// pinyin from getSelling starts with it.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
			SourceDateList.clear();
			SourceDateList.addAll(filterDateList);
		}
		// 根据a-z进行排序
		if(SourceDateList != null){
			// Both branches end sorted by pinyin before the adapter is refreshed.
			Collections.sort(SourceDateList, pinyinComparator);
			adapter.updateListView(SourceDateList);
		}
	}
	
	public void showPhoneDialog(final String tel){
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setCancelable(true);
		// Shown first; the custom layout is then set on the dialog window, replacing the default
		// AlertDialog content.
		alertDialog.show();
		View comment_view = ((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_dialog_item, null, false);
		Window window = alertDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(comment_view);
		Button leftBtn = (Button)comment_view.findViewById(R.id.call_dialog_item_leftBtn);
		Button rightBtn = (Button)comment_view.findViewById(R.id.call_dialog_item_rightBtn);
		leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Left button places a call right away with the CALL action, then closes the
				// dialog.
				Uri uri=Uri.parse("tel:"+tel);  
				Intent call=new Intent(Intent.ACTION_CALL,uri);  
				startActivity(call);
				alertDialog.cancel();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 // Right button opens an SMS composer to the number with an empty body, then
				 // closes the dialog.
				 Uri smsToUri = Uri.parse("smsto:"+tel);  
                 Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
                 intent.putExtra("sms_body", "");  
                 startActivity(intent);  
                 alertDialog.cancel();
			}
		});
	}
}

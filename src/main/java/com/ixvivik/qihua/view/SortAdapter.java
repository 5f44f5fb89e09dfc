/*
 * Binds a list of SortModel contacts to list rows and lets each row's call icon dial the contact.
 * getView inflates a row once and caches its child views in a ViewHolder. It then fills in the
 * name, the first number, the initial and a randomly coloured tile. A letter header appears only
 * on the first row of each sortLetters group, found through getSectionForPosition and
 * getPositionForSection. Tapping the call icon dials at once when there is one number, or opens a
 * DialogList when there are several; the adapter works on the caller's own list object.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;
import java.util.Random;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	/**
	 * Keeps the given list itself, not a copy. Each row needs a non-empty name and at least one
	 * number, since getView reads both.
	 */
	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// Clears and refills the list passed to the constructor, so the caller's list object is
		// changed in place. The rows are copied first: list may be that same object.
		List<SortModel> rows = new java.util.ArrayList<SortModel>(list);
		this.list.clear();
		this.list.addAll(rows);
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		// Only a fresh row inflates the layout and looks up its views; a recycled row gets them
		// back from its tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			viewHolder.contact_image = (ImageView) view.findViewById(R.id.contact_image);
			viewHolder.contact_imagetext = (TextView) view.findViewById(R.id.contact_imagetext);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.title_name = (TextView) view.findViewById(R.id.title_name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.callImage = (ImageView) view.findViewById(R.id.tel_item_call);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A random value 0-9 picks the tile colour through sj % 6, and only the loop's last draw
		// is used. So cases 0-3 come up twice as often as 4 and 5; for example 7 % 6 = 1 gives
		// green. The colour is drawn again on every bind, so a row can change colour when it
		// scrolls back into view.
		int sj = 0;
		Random ra = new Random();

		for (int i = 0; i < getCount(); i++) {
			sj = ra.nextInt(10);
		}
		switch (sj % 6) {
		case 0:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_blue);
			break;
		case 1:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_green);
			break;
		case 2:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_light_blue);
			break;
		case 3:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_orange);
			break;
		case 4:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_yellow);
			break;
		case 5:
			viewHolder.contact_image.setBackgroundResource(R.drawable.color_pink);
			break;
		}
		// The header shows only when this row is the first with its sort letter. With letters A,
		// A, B, row 1 gets section 'A', and getPositionForSection('A') returns 0, so its header is
		// hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).name);
		// Only the first number is shown; an empty numberList throws IndexOutOfBoundsException
		// here.
		viewHolder.title_name.setText(this.list.get(position).numberList.get(0).number);
		// The tile shows the name's first character; an empty name throws here.
		viewHolder.contact_imagetext.setText(this.list.get(position).name.toString().substring(0, 1));
		viewHolder.callImage.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				// With one number, the call is recorded through the native layer on a background
				// thread, then dialled with ACTION_CALL, which needs the CALL_PHONE permission.
				if(list.get(position).numberList.size() == 1){
					final String callname = list.get(position).name;
					new Thread(){
						public void run() {
							super.run();
							QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
							mQihuaJni.WriteCall(list.get(position).numberList.get(0).number, callname,list.get(position).numberList.get(0).number);
						}	
					}.start();
					
					Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(0).number);
					Intent call = new Intent(Intent.ACTION_CALL, uri);
					mContext.startActivity(call);
				}else if(list.get(position).numberList.size() > 1){
					// With several numbers, the array holds the name at index 0 followed by each
					// number, so it is one longer than numberList.
					String arrStr[] = new String[list.get(position).numberList.size() + 1];
					arrStr[0] = list.get(position).name;
					int i = 0;
					for (PhoneNumber item : list.get(position).numberList) {
						arrStr[i+1] = item.number;
						i++;
					}
					new DialogList(mContext, true, null, arrStr, new DialogOnitem() {
						
						@Override
						public void onItemClickListener(int mpos) {
							// mpos is used as an index straight into numberList.
							Uri uri = Uri.parse("tel:" + list.get(position).numberList.get(mpos).number);
							Intent call = new Intent(Intent.ACTION_CALL, uri);
							mContext.startActivity(call);						
						}
					}).create();
					
				}
			}
		});
		return view;
	}

	/**
	 * Holds a row's child views so they are looked up only once per inflated row.
	 */
	final static class ViewHolder {
		ImageView contact_image;
		TextView contact_imagetext;
		TextView tvLetter;
		TextView tvTitle;
		TextView title_name;
		ImageView callImage;
	}

	/**
	 * Returns the raw char code of the first sort letter, with its case unchanged.
	 * getPositionForSection compares against the upper-cased letter, so a group is found only when
	 * its letter is already upper case or is not a letter.
	 */
	public int getSectionForPosition(int position) {
		MLog.i("sss", "postion21==" + list.get(position).sortLetters.charAt(0));
		MLog.i("sss", "postion==" + position);
		return list.get(position).sortLetters.charAt(0);
	}

	/**
	 * Linear scan for the first row whose upper-cased sort letter equals section. It returns -1
	 * when none matches, which no position equals, so no header is shown.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// Takes the first character after trimming and upper-cases it: "bob" gives "B", while a
		// digit or a Chinese character gives "#". A blank string throws here.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}

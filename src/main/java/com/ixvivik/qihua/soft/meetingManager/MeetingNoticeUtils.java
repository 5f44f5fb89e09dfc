/*
 * Shows a drop-down list of meeting notice types under an anchor view, writes the picked type's
 * name into a TextView and keeps its typeId. It then passes the clicked position to an optional
 * listener. The first call builds the PopupWindow and its SpinnerAdapter. Later calls only swap
 * the adapter's list and show the same window again. After releaseMeetingTypeWindow, the next call
 * builds a new window.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfNoticeType;

import java.util.ArrayList;
import java.util.List;

public class MeetingNoticeUtils {
	
	/**
	 * Starts at 0, the id the minute screen gives its appended "其他" entry, so an untouched
	 * selection reads as that entry.
	 */
	private int selectedTypeId = 0;
	private PopupWindow meetingTypeWindow;
	private SpinnerAdapter spinnerAdapter;
	private OnPopItemSelectedListener onPopItemSelectedListener;
	private Context context;
	/**
	 * Static flag shared by all instances; the minute-adding activity sets it to true in its
	 * onCreate.
	 */
	public static boolean  isAddMinute = false;
	public MeetingNoticeUtils(Context context) {
		this.context = context;
	}
	
	public void setOnPopItemSelectedListener(OnPopItemSelectedListener onPopItemSelectedListener) {
		this.onPopItemSelectedListener = onPopItemSelectedListener;
	}
	
	public void showMeetingTypePop(final View parent,final TextView textView,final List<ConfNoticeType> data){
		// Fewer than two entries shows nothing. The minute screen always appends one fixed entry,
		// so the pop opens only when at least one stored type exists.
		if(data == null || data.size()  < 2){
			return;
		}
		
		// Width and height come from the first call's anchor and list size and are not recomputed
		// when the window is reused.
		if(meetingTypeWindow == null){
			meetingTypeWindow = new PopupWindow();
			View view = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_popup, null);
			ListView listView = (ListView) view.findViewById(R.id.spinner_list);
			spinnerAdapter = new SpinnerAdapter(data);
			listView.setAdapter(spinnerAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,
							int position, long id) {
						meetingTypeWindow.dismiss();
						// The item is read from the adapter's current list, so after setData the
						// click resolves against the newest data.
						ConfNoticeType item = (ConfNoticeType) spinnerAdapter.getItem(position);
						textView.setText(item.typeName);
						selectedTypeId = item.typeId;
						if(onPopItemSelectedListener != null){
							onPopItemSelectedListener.selectItem(position);
						}
					}
				});
			meetingTypeWindow.setContentView(view);
			meetingTypeWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			meetingTypeWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
			meetingTypeWindow.setWidth(parent.getWidth());
			// More than four entries fix the height at the anchor's width in pixels, and the list
			// scrolls inside it; four or fewer wrap to content.
			if(data.size()  > 4){
				meetingTypeWindow.setHeight(parent.getWidth());
			}else{
				meetingTypeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			
			meetingTypeWindow.setFocusable(true);
			meetingTypeWindow.setTouchable(true);
			meetingTypeWindow.setOutsideTouchable(true);
			meetingTypeWindow.showAsDropDown(parent,0,2);
		}else{
			spinnerAdapter.setData(data);
			meetingTypeWindow.showAsDropDown(parent,0,2);
		}
		
	}
	public int getSelectedTypeId() {
		return selectedTypeId;
	}
	
	public void setSelectedTypeId(int selectedTypeId) {
		this.selectedTypeId = selectedTypeId;
	}
	
	/**
	 * Clearing the reference makes the next showMeetingTypePop rebuild both the window and the
	 * adapter.
	 */
	public void releaseMeetingTypeWindow(){
		if(meetingTypeWindow!=null){
			meetingTypeWindow.dismiss();
			meetingTypeWindow=null;
		}
	}
	
	interface OnPopItemSelectedListener{
		void selectItem(int position);
	}
	
	class SpinnerAdapter extends BaseAdapter{
		private List<ConfNoticeType> data = new ArrayList<ConfNoticeType>();
		public SpinnerAdapter(List<ConfNoticeType> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the ViewHolder kept in the tag avoids repeating findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_pop_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.spinner_pop_item_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(data.get(position).typeName);
			return convertView;
		}
		public void setData(List<ConfNoticeType> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			 TextView textView;
		}
		
	}
}

/*
 * Shows a vertical stack of reminder rows, each with two dropdown buttons and a delete icon.
 * Tapping a button opens a popup list drawn from data1 or data2 (supplied through setData), and
 * picking an entry writes it into that row's text and notifies the listener with the spinner type
 * and position. The last entry of the first list opens a date picker for a custom time instead.
 * getSpinnerData reads every row back by matching its second text against the first two entries of
 * data2, so data2 needs those entries before it is called.
 */
package com.ixvivik.qihua.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class QihuaSpinner extends LinearLayout {
	private List<String> data1 = new ArrayList<String>();
	private List<String> data2 = new ArrayList<String>();
	/**
	 * Raised in addItem and lowered by each row's delete icon, so it tracks the rows added and
	 * removed through those two paths.
	 */
	private int count = 0;
	/**
	 * Set only as a side effect of getSpinnerData when a row matches data2's second entry;
	 * isHastTelRemind clears it before scanning.
	 */
	private boolean isHasTelRemind = false;

	public QihuaSpinner(Context context) {
		super(context);
		init();
	}

	public QihuaSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QihuaSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	/**
	 * Every constructor comes through here, so a new spinner starts with one row.
	 */
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		addItem();
	}

	public List<SpinnerData> getSpinnerData() {
		List<SpinnerData> datas = new ArrayList<SpinnerData>();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			TextView view1 = (TextView) view.findViewById(R.id.qihua_spinner_text1);
			TextView view2 = (TextView) view.findViewById(R.id.qihua_spinner_text2);
			SpinnerData data = new SpinnerData();
			data.setTime(view1.getText().toString());
			String s = view2.getText().toString();
			// Maps the second text to a type: equal to data2.get(0) gives 1, equal to data2.get(1)
			// gives 2 and marks a tel reminder, and any other text leaves the int default 0.
			if (s.toString().trim().equals(data2.get(0))) {
				data.setType(1);
			} else if (s.toString().trim().equals(data2.get(1))) {
				data.setType(2);
				isHasTelRemind = true;
			}
			datas.add(data);
		}
		return datas;
	}

	public boolean isHastTelRemind() {
		// Reset first because getSpinnerData only ever sets the flag to true, so a stale true
		// would survive a rescan.
		isHasTelRemind = false;
		getSpinnerData();
		return isHasTelRemind;
	}

	public int GetCount() {
		return count;
	}

	private OnSpinnerSelectedListener onSpinnerSelectedListener;

	public void setOnSpinnerSelectedListener(OnSpinnerSelectedListener onSpinnerSelectedListener) {
		this.onSpinnerSelectedListener = onSpinnerSelectedListener;
	}

	private PopupWindow window;

	public void addItem() {
		// Inflated without a parent, so the layout's own params are not applied; params are built
		// and set just below.
		final View spinner = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_btn, null);
		RelativeLayout btn1 = (RelativeLayout) spinner.findViewById(R.id.qihua_spinner1);
		final TextView textView1 = (TextView) spinner.findViewById(R.id.qihua_spinner_text1);
		RelativeLayout btn2 = (RelativeLayout) spinner.findViewById(R.id.qihua_spinner2);
		final TextView textView2 = (TextView) spinner.findViewById(R.id.qihua_spinner_text2);
		ImageView delete = (ImageView) spinner.findViewById(R.id.spinner_delete);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A 10dp top gap between rows, converted to pixels for the current screen.
		params.setMargins(0, Utility.dip2px(getContext(), 10), 0, 0);
		spinner.setLayoutParams(params);
		count++;
		addView(spinner);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listener captures its own row's text views, so a pick only changes that
				// row; the list field is read at click time, so a later setData reaches existing
				// rows.
				showLeftPop(v, textView1, data1, SPINNER1);
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLeftPop(v, textView2, data2, SPINNER2);
			}
		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes only this row and keeps count in step.
				removeView(spinner);
				count--;
			}
		});
	}

	/**
	 * Stores the given lists themselves; the popups and getSpinnerData read whatever these lists
	 * hold when they run.
	 */
	public void setData(List<String> data1, List<String> data2) {
		this.data1 = data1;
		this.data2 = data2;

	}

	public static final int SPINNER1 = 0;
	public static final int SPINNER2 = 1;

	public void getSelect() {

	}

	@SuppressWarnings("deprecation")
	private void showLeftPop(View v, final TextView textView, final List<String> data, final int type) {
		// A null or empty list opens no popup.
		if (data != null && data.size() != 0) {
			// A fresh popup per tap, kept in the field so the item click below can dismiss it.
			window = new PopupWindow();
			View view = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_popup, null);
			ListView listView = (ListView) view.findViewById(R.id.spinner_list);
			listView.setAdapter(new SpinnerAdapter(data));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					window.dismiss();
					if (type == 0) {
						// For the first spinner every entry but the last is used as text; with 5
						// entries, positions 0 to 3 set text and position 4 opens the picker.
						if (position < data.size() - 1) {
							textView.setText(data.get(position));
						} else {
							// the last entry lets the user pick a custom date and time
							textView.setText(Utility.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
							QihuaDatePickerDialog datePickerDialog = new QihuaDatePickerDialog();
							// The picker starts from the current time just written; confirming
							// sets the chosen date, cancelling falls back to the list's first
							// entry.
							datePickerDialog.showPickerView(getContext(), textView.getText().toString(),
									new QihuaDatePickerDialog.DatePickerCallBack() {

										@Override
										public void onCallBack(boolean flag, String date) {
											if (flag) {
												textView.setText(date);
											} else {
												textView.setText(data.get(0));
											}
										}

										@Override
										public void clearCallBack() {

										}
									});

						}
					} else if (type == 1) {
						textView.setText(data.get(position));
					}
					// Fires right after the picker is shown, before the user confirms, so for the
					// custom entry the listener gets the last position, not the final date.
					if (onSpinnerSelectedListener != null) {
						onSpinnerSelectedListener.selectItem(type, position);
					}
				}
			});

			window.setContentView(view);
			window.setAnimationStyle(android.R.style.Animation_Dialog);
			window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			window.setWidth(v.getWidth());
			// More than 4 entries fixes the height to the button's width so the list scrolls;
			// fewer wrap their content.
			if (data.size() > 4) {
				window.setHeight(v.getWidth());
			} else {
				window.setHeight(LayoutParams.WRAP_CONTENT);
			}
			// Together with the transparent background set above, these let a touch outside the
			// popup close it.
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			window.showAsDropDown(v, 0, 2);

		}

	}

	/**
	 * type is SPINNER1 or SPINNER2 and position is the index in that spinner's list.
	 */
	interface OnSpinnerSelectedListener {
		void selectItem(final int type, int position);
	}

	class SpinnerAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();

		public SpinnerAdapter(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty popup rather than failing.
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
			// Recycled rows reuse their cached text view; only new rows are inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.qihua_spinner_pop_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.spinner_pop_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(data.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	/**
	 * One row's result: time is the first spinner's text, type the code derived in getSpinnerData.
	 */
	public class SpinnerData {
		String time;
		int type;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}

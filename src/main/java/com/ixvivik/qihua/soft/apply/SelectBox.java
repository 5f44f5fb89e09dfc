/*
 * A two-button filter bar. Each button shows its current choice as text and opens a drop-down
 * PopupWindow listing that button's strings. A pick writes the chosen string into the button's
 * TextView, and the selection indices are later recovered by searching the data lists for that
 * text, so the text is the only record of the selection. After a pick, or on any click when
 * interception is on, the registered OnSelectBoxListener receives which button was used and both
 * indices. btnType tells the popup adapter which button's text marks the checked row.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 标题 类型
 */
public class SelectBox extends LinearLayout {

	/** 第一个筛选 */
	private TextView selectTv1;
	/** 第二个筛选 */
	private TextView selectTv2;
	/** 第一个筛选底部的箭头 */
	private ImageView arrow1;
	/** 第二个筛选底部的箭头 */
	private ImageView arrow2;
	/** 第一个筛选对应的数据 */
	private List<String> data1 = new ArrayList<String>();
	/** 第二个筛选对应的数据 */
	private List<String> data2 = new ArrayList<String>();;
	/** 气泡 */
	private PopupWindow window;
	/** 是否拦截第一个筛选事件 */
	private boolean intercept1 = false;
	/** 是否拦截第二个筛选事件 */
	private boolean intercept2 = false;
	/** 当前筛选的类型 1,第一个筛选，2，第二个筛选 */
	int btnType = 0;
	/**
	 * Optional; every place that calls it checks for null first.
	 */
	private OnSelectBoxListener onSelectBoxListener;

	public SelectBox(Context context) {
		super(context);
		// Each constructor builds the child views, so the text and arrow views exist before any
		// setter or index lookup runs.
		clickItem();
	}

	public SelectBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		clickItem();
	}

	public SelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clickItem();
	}

	/**
	 * 设置两个筛选的数据集
	 * @param data1 第一个筛选的数据
	 * @param data2 第二个筛选的数据
	 */
	public void setData(List<String> data1, List<String> data2) {
		// Keeps the caller's lists, not copies. Later changes to them appear in the next popup and
		// in the index lookups.
		this.data1 = data1;
		this.data2 = data2;
	}

	/**
	 * 设置按钮是否显示箭头
	 *
	 * @param falg1 按钮1的箭头是否显示
	 * @param falg2 按钮2的箭头是否显示
	 */
	public void setArrowVisible(boolean falg1, boolean falg2) {
		if (falg1)
			arrow1.setVisibility(View.VISIBLE);
		else
			arrow1.setVisibility(View.GONE);
		if (falg2)
			arrow2.setVisibility(View.VISIBLE);
		else
			arrow2.setVisibility(View.GONE);
	}

	/**
	 * 按钮是否拦截点击事件
	 *
	 * @param flag1
	 *            是否拦截第一个
	 * @param flag2
	 *            是否拦截第二个
	 */
	public void interceptBoxClickEvent(boolean flag1, boolean flag2) {
		// When a flag is true, that button skips its popup and reports the current indices
		// straight to the listener, with 1 or 2 identifying the button.
		this.intercept1 = flag1;
		this.intercept2 = flag2;
	}

	/**
	 * 点击事件
	 */
	public void clickItem() {
		// Inflated without a parent, then given full width and added as a child of this layout.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.select_box, null);
		RelativeLayout btn1 = (RelativeLayout) view.findViewById(R.id.qihua_spinner1);
		selectTv1 = (TextView) view.findViewById(R.id.qihua_spinner_text1);
		arrow1 = (ImageView) view.findViewById(R.id.qihua_spinner_img1);

		RelativeLayout btn2 = (RelativeLayout) view.findViewById(R.id.qihua_spinner2);
		selectTv2 = (TextView) view.findViewById(R.id.qihua_spinner_text2);
		arrow2 = (ImageView) view.findViewById(R.id.qihua_spinner_img2);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		view.setLayoutParams(lp);

		addView(view);

		//按钮1的事件
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intercept1) {
					if (onSelectBoxListener != null) {
						onSelectBoxListener.selectedSpinner(1, getSelectedIndex1(), getSelectedIndex2());
					}
				} else {
					// The arrow points up while the popup is open, and the dismiss listener turns
					// it back down.
					arrow1.setImageResource(R.drawable.bssq_shang);
					showPop(v, selectTv1, arrow1, data1);
					// Records which button opened the popup; the popup rows and the pick callback
					// both read it.
					btnType = 1;
				}
			}
		});
		//按钮2的事件
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intercept2) {
					if (onSelectBoxListener != null) {
						onSelectBoxListener.selectedSpinner(2, getSelectedIndex1(), getSelectedIndex2());
					}
				} else {
					arrow2.setImageResource(R.drawable.bssq_shang);
					showPop(v, selectTv2, arrow2, data2);
					btnType = 2;
				}
			}
		});
	}

	/**
	 * 动画样式弹出气泡
	 * @param v  父控件对象
	 */
	private void showPop(final View v,final TextView textView,final ImageView img, final List<String> data) {
		// Nothing is shown for a null or empty list.
		if (data == null || data.size() == 0) {
			return;
		}
		// A new window and adapter are built on every open, so no popup state carries over between
		// opens.
		window = new PopupWindow();
		window.setOutsideTouchable(true);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.selectbox_spinner_popup,
				null);
		ListView listView = (ListView) view.findViewById(R.id.spinner_list);

		final SelectBoxAdapter adapter = new SelectBoxAdapter(data);
		listView.setAdapter(adapter);

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				img.setImageResource(R.drawable.bssq_xia);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();
				// The text must be set before the callback below, because getSelectedIndex1 and
				// getSelectedIndex2 read it to compute the indices.
				textView.setText(data.get(position));
				img.setImageResource(R.drawable.bssq_xia);

				// Only redraws the rows; the checkmark follows the button text, not this stored
				// position.
				adapter.setSelected(position);

				//回调第一个或第二个筛选已经条件
				if (onSelectBoxListener != null) {
					onSelectBoxListener.selectedSpinner(btnType, getSelectedIndex1(), getSelectedIndex2());
				}
			}

		});
		window.setContentView(view);
		window.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画
		window.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));// 设置背景颜色
		window.setWidth(LayoutParams.MATCH_PARENT);// 设置显示的大小
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);// 设置获取焦点
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// Shown below the anchor button, offset 2 pixels down.
		window.showAsDropDown(v, 0, 2);// 在指定的控件下显示
	}

	/**
	 * 设置状态和类型的初始值
	 * @param info1
	 * @param info2
	 */
	public void setSelectedInfo(String info1, String info2) {
		// A null or empty value leaves the current text unchanged.
		if(!TextUtils.isEmpty(info1)) {
			selectTv1.setText(info1);
		}
		if(!TextUtils.isEmpty(info2)) {
			selectTv2.setText(info2);
		}
	}

	/**
	 * 获取第一个集合中被选中的下标
	 * @return 返回第一个被选中的下标
	 */
	public int getSelectedIndex1() {
		// Maps the first button's text back to its position in data1 by string equality, with the
		// first match winning. A null or empty list, or text not found in the list, gives 0.
		// Example: with three entries and the third one shown, the result is 2.
		if(data1 == null || data1.size()<=0) {
			return 0;
		}
		String selectInfo1 = getSelectedInfo1();
		for(int i=0; i<data1.size(); i++) {
			if(selectInfo1.equals(data1.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 获取第二个集合中被选中的下标
	 * @return 返回第二个被选中的下标
	 */
	public int getSelectedIndex2() {
		// Same lookup as getSelectedIndex1, using the second button's text against data2.
		if(data2 == null || data2.size()<=0) {
			return 0;
		}
		String selectInfo2 = getSelectedInfo2();
		for(int i=0; i<data2.size(); i++) {
			if(selectInfo2.equals(data2.get(i))) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * 获取状态
	 * @return
	 */
	private String getSelectedInfo1() {
		return selectTv1.getText().toString();
	}

	/**
	 * 获取类型
	 * @return
	 */
	private String getSelectedInfo2() {
		return selectTv2.getText().toString();
	}

	public interface OnSelectBoxListener {
		/**
		 * 回调方法 selectedSpinner
		 *
		 * @param selectedSpinner 1，第一个筛选；2，第二个筛选。
		 * @param index1          第一个筛选被选中的下标
		 * @param index2          第二个筛选被选中的下标
		 */

		public void selectedSpinner(int selectedSpinner, int index1, int index2);
	}

	public void setOnSelectBoxListener(OnSelectBoxListener onSelectBoxListener) {
		this.onSelectBoxListener = onSelectBoxListener;
	}

	/**
	 * PopupWindow中ListView适配器
	 */
	class SelectBoxAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();
		private int selected = 0;

		public SelectBoxAdapter(List<String> data) {
			this.data = data;
		}

		public int getSelected() {
			return selected;
		}

		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_box,
						null);
				holder.textView = (TextView) convertView.findViewById(R.id.filter_tv);
				holder.imageView = (ImageView) convertView.findViewById(R.id.filter_selected_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// btnType 1 compares rows with the first button's text; any other value, including the
			// initial 0, uses the second button's text. Non-matching rows use INVISIBLE rather
			// than GONE, so the icon still takes up its space and rows stay aligned.
			if(btnType == 1 ) {
				if(getSelectedInfo1().equals(data.get(position))){
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
			} else {
				if(getSelectedInfo2().equals(data.get(position))){
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
			}
			holder.textView.setText(data.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}
}

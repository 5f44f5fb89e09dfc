/*
 * Shows a full-screen PopupWindow holding a list, either plain strings or shop categories with an
 * image each and the selected name highlighted. Each show call inflates a fresh root, list and
 * window into the shared fields and then wires the item-click handler to the new list. A click
 * reports its position to ClickItemListener and then closes the popup unless the position is in
 * notHidePositions. The cancel button closes either kind of popup; the back key is handled only
 * for the plain list.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ShopCategoryItemBean;

import java.util.List;

public class ListPopup {

	private View root;
	private ListView lv_list;
	private Button btn_cancel;

	private List<String> mDataList;
	private List<ShopCategoryItemBean> categoryList;
	private String selectedItem;
	private ClickItemListener mListener;
	/**
	 * Positions whose click leaves the popup open. An empty array or null means every click closes
	 * it.
	 */
	private int[] notHidePositions;
	private PopupWindow popupwindow;
	private ImageLoader imageLoader = ImageLoader
			.getInstance();
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			dismissPopupWindow();
		}
	};
	private Context context;

	public ListPopup(Context context) {
		this.context = context;
	}

	/**
	 * 不隐藏
	 * 
	 * @param view
	 * @param dataList
	 * @param listener
	 * @param notHidePositions
	 */
	public void showWithNotHide(View view, List<String> dataList, ClickItemListener listener, int... notHidePositions) {
		mDataList = dataList;
		mListener = listener;
		showPop(view);
		clickListener();
		// Assigned after the popup is shown, which is fine because isNeedHidePop is reached only
		// from a later user click.
		this.notHidePositions = notHidePositions;
	}

	/**
	 * 可以隐藏
	 * 
	 * @param view
	 * @param dataList
	 * @param listener
	 */
	public void show(View view, List<String> dataList, ClickItemListener listener) {
		// Passing no varargs gives an empty notHidePositions array, so every item click closes
		// this popup.
		showWithNotHide(view, dataList, listener);
	}

	private void showPop(View v) {
		root = View.inflate(context, R.layout.view_list_popup, null);
		lv_list = (ListView) root.findViewById(R.id.lv_list);
		btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(mOnClickListener);
		popupAdapter adapter = new popupAdapter();
		lv_list.setAdapter(adapter);

		// The popup fills the parent, and the list layout is anchored to the bottom of v.
		popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// 设置可获得焦点，否则弹出菜单中的EditText就无法获取焦点
		popupwindow.setFocusable(true);
		popupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

		// 设置popupWindow监听返回键
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissPopupWindow();
					return true;
				}
				return false;
			}
		});
	}

	public void showCategory(View view, List<ShopCategoryItemBean> dataList, ClickItemListener listener,String selectedItem) {
		this.categoryList = dataList;
		mListener = listener;
		// Leaves notHidePositions as the last showWithNotHide call set it, and that value still
		// decides which clicks close the popup.
		showCategoryPop(view);
		clickListener();
		this.selectedItem = selectedItem;
	}

	private void showCategoryPop(View v) {
		root = View.inflate(context, R.layout.view_category_list_popup, null);
		lv_list = (ListView) root.findViewById(R.id.lv_list);
		btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(mOnClickListener);
		popupCategoryAdapter adapter = new popupCategoryAdapter();
		lv_list.setAdapter(adapter);

		popupwindow = new PopupWindow(root, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// A color value of 0 is fully transparent, so only the inflated layout's own drawing
		// shows.
		popupwindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置可获得焦点，否则弹出菜单中的EditText就无法获取焦点
		popupwindow.setFocusable(true);
		popupwindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

	}

	private void clickListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				if (mListener != null) {
					mListener.onClick(position);
				}
				// The listener runs before the dismiss, so it can still use the popup's state.
				if (isNeedHidePop(position)) {
					dismissPopupWindow();
				}
			}
		});
	}

	/**
	 * Example: with notHidePositions {2}, position 2 returns false and position 0 returns true.
	 */
	public boolean isNeedHidePop(int position) {
		boolean hide = true;
		if (notHidePositions != null) {
			for (int i : notHidePositions) {
				if (i == position) {
					hide = false;
					break;
				}
			}
		}
		return hide;
	}

	// 菜单关闭
	private void dismissPopupWindow() {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			// Clearing the field makes later dismiss calls do nothing until the next show builds a
			// new window.
			popupwindow = null;
		}
	}

	public interface ClickItemListener {
		void onClick(int position);
	}

	private class popupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mViewHolder = null;
			// Only a recycled LinearLayout is reused along with its tagged holder; any other
			// convertView gets a freshly inflated row.
			if ((convertView != null) && (convertView instanceof LinearLayout)) {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.item_list_popup, null);
				mViewHolder = new ViewHolder();
				mViewHolder.tv_item = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(mViewHolder);
			}
			String data = getItem(position).toString();
			mViewHolder.tv_item.setText(data);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return mDataList.get(position);
		}

		class ViewHolder {
			TextView tv_item;
		}

	}

	private class popupCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder mViewHolder = null;
			if ((convertView != null) && (convertView instanceof LinearLayout)) {
				view = convertView;
				mViewHolder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.item_category_list_popup, null);
				mViewHolder = new ViewHolder();
				mViewHolder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
				mViewHolder.tv_item = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(mViewHolder);
			}
			String data = getItem(position).toString();
			// Both branches set the text color, so a recycled row never keeps the highlight from
			// an earlier position. The match is by exact name string against selectedItem.
			if (data.equals(selectedItem)){
				mViewHolder.tv_item.setTextColor(Color.parseColor("#28c263"));
			}else{
				mViewHolder.tv_item.setTextColor(Color.parseColor("#333333"));
			}
			mViewHolder.tv_item.setText(data);
			String imgUrl = categoryList.get(position).getMallclassification_img();
			// ImageLoader loads the image for this row into the recycled ImageView on each bind.
			imageLoader.displayImage(imgUrl, mViewHolder.iv_item);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return  categoryList.get(position).getMallclassification_name().toString();
		}

		class ViewHolder {
			ImageView iv_item;
			TextView tv_item;
		}

	}

}

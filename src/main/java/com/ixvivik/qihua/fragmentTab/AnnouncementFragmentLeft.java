/*
 * Lists notices of type 0, 0 from the local database in a pull-to-refresh list, with currently
 * pinned notices moved to the top. initData reloads the list on activity creation, resume, pull,
 * load-more and certain server notifications, and searchData reloads it filtered by text. Tapping
 * a notice reports it through SetSeeInfo and opens it in WebViewActivity unless it was revoked. A
 * long press on a notice whose SeeFlag is "1" deletes it through mQihuaJni and from the database.
 * Each reload replaces the list field and hands it to the adapter with setList, so the listeners
 * index the list that is on screen.
 */
package com.ixvivik.qihua.fragmentTab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.AnnouncemenLeftFragmentAdapter;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 工作组的公告fragment
 * 
 */
public class AnnouncementFragmentLeft extends BaseFragment {

	// 数据类型列表
	private ArrayList<Notice> list = new ArrayList<>();

	private ImageView empty_view;
	private AnnouncemenLeftFragmentAdapter adapter;

	private DragListView lv_announcement_left;

	// 长按删除
	private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position becomes a list index by subtracting header and footer counts. For
			// example, with one header and no footers, row 3 maps to index 2.
			final int position1 = position - lv_announcement_left.getFooterViewsCount() - lv_announcement_left.getHeaderViewsCount();
			if (list.get(position1).SeeFlag.equals("1")) {
				final Notice notice = list.get(position1);
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean flag) {

						if (flag) {
							mQihuaJni.DeleteNotice(notice.ID);
							mdbSevice.delNoticeById(notice.ID);
							// Matching by ID still removes the right notice if a reload replaced
							// list while the dialog was open.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).ID.equals(notice.ID)) {
									list.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}

					}
				}, getActivity());
			} else {
				Toast.makeText(getActivity(), "此条未读，禁止删除", 0).show();
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.announ_layout_left, container, false);
		lv_announcement_left = (DragListView) view.findViewById(R.id.lv_announcement_left);
		empty_view = (ImageView) view.findViewById(R.id.empty_view);

		// Refresh is on and load-more is off. Both callbacks reload everything through initData.
		lv_announcement_left.setRefreshableAndLoadMoreable(true, false);
		lv_announcement_left.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				initData();
				lv_announcement_left.completeRefresh();
			}

			@Override
			public void onLoadMore() {
				initData();
				lv_announcement_left.completeLoadMore();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化adapter
		adapter = new AnnouncemenLeftFragmentAdapter(list, getActivity(), mdbSevice);
		lv_announcement_left.setAdapter(adapter);

		// 无数据时显示的视图
		lv_announcement_left.setEmptyView(empty_view);
		// 单击
		lv_announcement_left.setOnItemClickListener(lv_messageOnClick);
		lv_announcement_left.setOnItemLongClickListener(delonItemLongClickListener);

		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	public void initData() {
		// Any exception is caught and ignored, so a failed load leaves the adapter's current list
		// shown.
		try {
			empty_view.setImageResource(R.drawable.wugonggao);
			list = mdbSevice.getNoticeByType(0, 0);
			ArrayList<Notice> tempDataArray = new ArrayList<>();
			// The loop walks a copy, so removing from list does not disturb the iteration.
			tempDataArray.addAll(list);
			ArrayList<Notice> tempArray = new ArrayList<>();
			if (tempDataArray.size() > 0) {
				for (Notice notify : tempDataArray) {
					// A notice counts as pinned when SendStatus is "0", toptime is set and
					// StringUtils.isShowTopImg accepts endtoptime and istop.
					if (notify.SendStatus.equals("0") && notify.toptime != null && StringUtils.isShowTopImg(notify.endtoptime, notify.istop)) {
						list.remove(notify);
						// Putting each pinned notice at the head of tempArray reverses them, and
						// adding them one by one at the head of list reverses them again. For
						// example, pinned A then B give tempArray [B, A] and then list [A, B,
						// ...], keeping database order.
						tempArray.add(0, notify);
					}
				}
			}
			if (tempArray.size() > 0) {
				for (int i = 0; i < tempArray.size(); i++) {
					list.add(0, tempArray.get(i));
				}
			}
			adapter.setList(list);
			adapter.notifyDataSetChanged();

			lv_announcement_left.completeLoadMore();
			lv_announcement_left.completeRefresh();
		} catch (Exception e) {
		}
	}

	public void searchData(final String text) {
		list.clear();
		list = mdbSevice.searchNoticeByType(0, 0, text);
		ArrayList<Notice> tempDataArray = new ArrayList<>();
		tempDataArray.addAll(0, list);
		ArrayList<Notice> tempArray = new ArrayList<>();
		if (tempDataArray.size() > 0) {
			for (Notice notify : tempDataArray) {
				if (notify.SendStatus.equals("0") && notify.toptime != null && StringUtils.isShowTopImg(notify.endtoptime, notify.istop)) {
					list.remove(notify);
					// Here pinned notices are appended, so for pinned A then B the head of list
					// becomes [B, A, ...].
					tempArray.add(notify);
				}
			}
		}
		if (tempArray.size() > 0) {
			for (int i = 0; i < tempArray.size(); i++) {
				list.add(0, tempArray.get(i));
			}
		}

		// Only the view update is posted with runOnUiThread, and it is skipped when the fragment
		// is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					empty_view.setImageResource(R.drawable.no_search_result);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 单击
	AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// FastClickUtil filters out rapid repeated taps.
			if (!FastClickUtil.isFastClick()) {
				final int position1 = position - lv_announcement_left.getFooterViewsCount() - lv_announcement_left.getHeaderViewsCount();
				// A revoked notice, with Revoke "1", only shows an alert and is not opened.
				if (list.get(position1).Revoke.equals("1")) {
					new UIAlertView().show("提示", "该公告已被撤回，无法阅读", "", "确定", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean flag) {
						}
					}, getActivity());
				} else {
					// The notice is reported with SetSeeInfo and then opened at its URL in
					// WebViewActivity with request code 100.
					mQihuaJni.SetSeeInfo(2, list.get(position1).ID);
					startActivityForResult(new Intent(getActivity(), WebViewActivity.class)// 跳转到内嵌浏览器
							.putExtra("key_intowebviewpage", list.get(position1).URL)
							.putExtra("key_webviewpagetitle", list.get(position1).Subject)
							.putExtra("key_compytitle", list.get(position1).Type + "")
							.putExtra("data", (Serializable) list.get(position1))
							.putExtra("titleType", "gonggao"), 100);

				}
			}
		}
	};

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		// These server methods make the list reload from the database.
		case 100004:
		case 200015:
		case 200019:
			initData();
			break;
		default:
			break;
		}
	}
}

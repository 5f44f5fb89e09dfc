/*
 * Lists either received or sent reminders, chosen by the "type" argument, from the local database
 * into a RemindListAdapter. onCreateView sets up the list view, and onActivityCreated then builds
 * the adapter against the host RemindActivity and loads data. Pull-to-refresh, search and
 * resetList all reload through the database and hand the matching list to setData, with the other
 * list passed as null. The host forwards download progress and deletions through the public
 * methods, which check adapter for null first.
 */
package com.ixvivik.qihua.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RemindFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener{
	
	public static final int REMIND_RECEIVED = 0;
	public static final int REMIND_SENT = 1;
	
	/**
	 * Defaults to received when no arguments were set.
	 */
	public int type = REMIND_RECEIVED;
	
	private DragListView listView;
	private RemindListAdapter adapter;
	private ImageView emptyView;
	private List<Sendremind> sendreminds = new ArrayList<Sendremind>();
	private List<Recvremind> recvreminds = new ArrayList<Recvremind>();
	
	private void getParams() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getParams();
		View view = inflater.inflate(R.layout.fragment_remind_list,null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		listView = (DragListView) view.findViewById(R.id.remind_list);
		emptyView = (ImageView) view.findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		listView.setRefreshableAndLoadMoreable(true, false);
		listView.setOnRefreshAndLoadMoreListener(this);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onCreateView because it needs the host activity cast to
		// RemindActivity.
		adapter = new RemindListAdapter((RemindActivity)getActivity(), mQihuaJni, type, mdbSevice);
		listView.setAdapter(adapter);
		adapter.setListView(listView);
		initData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(adapter != null){
			adapter.reset();
		}
	}
	
	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}
	

	public void initData() {

		if(type == REMIND_RECEIVED) {
			recvreminds = mdbSevice.getRecvRemindAll();
			adapter.setData(null, recvreminds);
		} 
		if(type == REMIND_SENT) {
			sendreminds = mdbSevice.getSendRemindAll();
			adapter.setData(sendreminds,null);
		}

		// Ends the refresh indicator whichever type was loaded.
		listView.completeRefresh();

	}
	
	/**
	 * Replaces the shown list with database matches; an empty search result empties the list.
	 */
	public void search(String content) {
		if(type == REMIND_RECEIVED) {
			recvreminds = mdbSevice.searchRecvRemind(content);
			adapter.setData(null, recvreminds);
		}
		if(type == REMIND_SENT) {
			sendreminds = mdbSevice.searchSendRemind(content);
			adapter.setData(sendreminds,null);
		}
	}
	
	public void updateProgress(int id, int progress) {
		if(adapter != null){
			adapter.updateProgress(id,progress);
		}
	}
	
	public void resetList(){
		if (adapter != null) {
			// Playback is stopped before reloading so the list does not keep playing an item that
			// may change.
			adapter.stopPlay();
			initData();
		}
	}
	
	/**
	 * Removes by equals from this fragment's list and redraws. Nothing happens if the item is
	 * absent or the adapter is not yet created.
	 */
	public void deleteRecvremind(Recvremind recvremind){
		if(recvreminds!=null&&recvreminds.contains(recvremind)&&adapter!=null){
			recvreminds.remove(recvremind);
			adapter.notifyDataSetChanged();
		}
	}
	public void deletesendremind(Sendremind sendremind){
		if(sendreminds!=null&&sendreminds.contains(sendremind)&&adapter!=null){
			sendreminds.remove(sendremind);
			adapter.notifyDataSetChanged();
		}
	}
}

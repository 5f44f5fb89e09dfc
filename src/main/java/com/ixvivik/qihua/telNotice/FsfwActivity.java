/*
 * Shows the recipients of a notice as a paged, pull-to-refresh list of 20 per page. The
 * comma-separated accounts in the "recvUsers" extra are converted to user IDs, and each page is
 * resolved from the local database on a background thread. The result is merged into userInfors on
 * the UI thread, and the adapter reads that list directly. onRefresh resets page to 0 and
 * onLoadMore advances it, both re-running initData; a page-0 result replaces the list, while later
 * pages append.
 */
package com.ixvivik.qihua.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class FsfwActivity extends BaseActivity implements View.OnClickListener,DragListView.onRefreshAndLoadMoreListener {

    private TextView titlecontext;
    private RelativeLayout titleleft;

    private ArrayList<UserInfor> userInfors = new ArrayList<>();

    private FsfwAdapter adapter;
    private boolean isFirst = true;
    private DragListView listView;
    private String recvUsers;
    /**
     * User IDs split from recvUsers on the first fetch and reused for every later page and
     * refresh.
     */
    String[] users;
    private int limit = 20;
    private int page = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsfw);
        initView();
        initData();
    }

    private void initData() {
        recvUsers=getIntent().getStringExtra("recvUsers");
        recvUsers = mQihuaJni.AccountToUserID(recvUsers);
        if(isFirst){
        	 showLoadingDialog("请稍等");
        }
        isFirst = false;
        // Captures the page this fetch is for, so the UI-thread step can drop results that a newer
        // refresh or load-more has made stale.
        final int fetchPage = page;
        new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<UserInfor> worksArray = getRecvUsers(recvUsers);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A newer refresh or load-more has changed the page; its own result applies instead.
						if(fetchPage != page){
							return;
						}
						dismissDialog();
						if(fetchPage == 0){
							userInfors.clear();
						}
						userInfors.addAll(worksArray);
						adapter.notifyDataSetChanged();
						listView.completeRefresh();
						listView.completeLoadMore();
					}
				});
			}
		}).start();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("发送范围");
        titleleft.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.fsfw_list);
        listView.setRefreshableAndLoadMoreable(true, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        adapter = new FsfwAdapter(userInfors);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }
    @Override
	public void onRefresh() {
    	page = 0;
    	listView.setRefreshableAndLoadMoreable(true, true);
    	initData();
	}

	@Override
	public void onLoadMore() {
		page++;
		initData();
	}
	   public ArrayList<UserInfor> getRecvUsers(String recvUsers) {

	    	ArrayList<UserInfor> worksArray = new ArrayList<>();
	        if (!(TextUtils.isEmpty(recvUsers))) {
	        	if(users == null || users.length == 0){
	        		users = recvUsers.split(",");
	        	}
	            int len = users.length;
	            if (len == 0) {
	            	listView.setRefreshableAndLoadMoreable(false, false);
	            } else {
	            	// Worked example with 45 IDs: page 1 covers indexes 20 to 39. Page 2 gives
	            	// start 40 and end 60, which is clamped to 45, and load-more is switched off.
	            	// Page 3 gives start 60, so end is set to 44 and the loop adds nothing.
	            	int start = page * limit;
	            	int end = (page + 1) * limit;
	            	if(end >= len){//最后一页
	            		end = len;
	            		listView.setRefreshableAndLoadMoreable(true, false);
	            	}
	            	if(start >= len){//最后一页之后没有数据
	            		end = len - 1;
	            		listView.setRefreshableAndLoadMoreable(true, false);
	            	}
					for(int i = start; i < end; i++){
						String id = users[i];
	                    // Each ID must be numeric, because Integer.valueOf throws
	                    // NumberFormatException otherwise; IDs with no database row are skipped,
	                    // and repeats are dropped through List.contains.
	                    UserInfor model = dbSevice.getUserInfor(Integer.valueOf(id));
						if (model != null) {
							// Address is overwritten with the user's full department string, which
							// the adapter shows in its txtPosition view.
							model.Address = dbSevice.getUserDeptStrAll(model.UserID);
							if (!worksArray.contains(model)) {
								worksArray.add(model);
							}
						}
					}
	            }
	        }
	        return worksArray;
	    }
}

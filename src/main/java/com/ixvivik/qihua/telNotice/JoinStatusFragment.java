/*
 * Shows, page by page, the users whose ids arrive as a comma-separated "ids" argument. Each user
 * is looked up in the local database and given its department text, and also its stored not-join
 * reason for notice "telNoticeID" when "isNotJoin" is set. initData runs getRecvUsers on a worker
 * thread and posts the result through mHandler, where it is merged into userInfors, the list the
 * adapter shows. The page field picks the slice of 20 ids to read: onRefresh resets it to 0 and
 * onLoadMore advances it, and getRecvUsers turns load-more off through disableLoadMore once the
 * last slice is reached.
 */
package com.ixvivik.qihua.telNotice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class JoinStatusFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener {
    private DragListView listView;
    private JoinStatusAdapter adapter;
    private String userIds;
    /**
     * Filled from userIds on the first getRecvUsers call and reused for every later page, so the
     * string is split only once.
     */
    private String[] users;
    private int telNoticeID;
    private static final int limit = 20;
    private int page = 0;
    private boolean isNotJoin = false;
    private ArrayList<UserInfor> userInfors = new ArrayList<>();

    /**
     * Without a Bundle the fields keep their defaults (null ids, id 0, false), and a null userIds
     * makes getRecvUsers return an empty list.
     */
    private void getParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userIds = bundle.getString("ids");
            telNoticeID = bundle.getInt("telNoticeID");
            isNotJoin = bundle.getBoolean("isNotJoin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_status,
                container, false);
        listView = (DragListView) view.findViewById(R.id.join_status_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getParams();
        adapter = new JoinStatusAdapter(userInfors, mdbSevice);
        listView.setAdapter(adapter);
        // Pull-to-refresh stays off; only load-more is enabled at start.
        listView.setRefreshableAndLoadMoreable(false, true);
        listView.setOnRefreshAndLoadMoreListener(this);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.join_status_header, null);
        listView.addHeaderView(headerView);
        initData();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    private void initData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsers(userIds);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 0 means a first load or a refresh, so the old rows are dropped
                        // before the new slice is added; later pages append.
                        if (page == 0) {
                            userInfors.clear();
                        }
                        userInfors.addAll(worksArray);
                        adapter.notifyDataSetChanged();
                        // Both completions are called whichever action started the load, so the
                        // list leaves its loading state either way.
                        listView.completeRefresh();
                        listView.completeLoadMore();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        page = 0;
        // disableLoadMore may have turned load-more off after the last page, so it is turned back
        // on before reloading from page 0.
        listView.setRefreshableAndLoadMoreable(false, true);
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    private void disableLoadMore() {
        // Posted through mHandler because getRecvUsers calls this from the worker thread, and the
        // list is changed on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshableAndLoadMoreable(false, false);
            }
        });
    }

    public ArrayList<UserInfor> getRecvUsers(String recvUsers) {

        ArrayList<UserInfor> worksArray = new ArrayList<>();

        if (!TextUtils.isEmpty(recvUsers)) {
            // String.split drops trailing empty parts, and a string of only commas yields an empty
            // array, which takes the no-users branch below.
            if (users == null || users.length == 0) {
                users = recvUsers.split(",");
            }

            int len = users.length;

            if (len == 0) {
                disableLoadMore();
            } else {
                // load one page of ids at a time
                int start = page * limit;
                // Example with 45 ids: page 0 reads indexes 0–19 and page 1 reads 20–39. Page 2
                // gives start 40 and end 60, which is clamped to 45 and ends loading.
                int end = (page + 1) * limit;
                if (end >= len) {
                    end = len;
                    disableLoadMore();
                }
                // When a load-more goes past the last id, start is at least len while end becomes
                // len - 1, so the loop runs zero times and an empty list is returned.
                if (start >= len) {
                    end = len - 1;
                    disableLoadMore();
                }
                for (int i = start; i < end; i++) {
                    String id = users[i];
                    // Each id must parse as an integer; ids with no matching user come back null
                    // and are skipped.
                    UserInfor model = mdbSevice.getUserInfor(Integer.valueOf(id).intValue());
                    if (model != null) {
                        if (isNotJoin) {
                            String reason = mdbSevice.getNotJoinReason(model.Account, telNoticeID);
                            MLog.i("tag", "reason:" + reason);
                            // The not-join reason is carried in the model's Areacode field.
                            model.Areacode = reason;
                        }
                        model.Address = mdbSevice.getUserDeptStrAll(model.UserID);
                        // Duplicates are dropped only within this page, as judged by
                        // UserInfor.equals.
                        if (!worksArray.contains(model)) {
                            worksArray.add( model);
                        }
                    }
                }
            }
        }
        return worksArray;
    }
}

/*
 * Shows a chat group's members in a paged, searchable list, and in a second mode, chosen by the
 * intent extra "account" equal to 1, lets the user pick a member to take over group management.
 * The group arrives as a serialized intent extra. initData pages members from dbSevice on a worker
 * thread and appends them on the UI thread, while typing in the search box replaces the list with
 * matches from offset 0. Both paths share userInfors, leftOut and groupMemberCount, which the
 * adapter and the load-more listener read. Managers can long-press to remove a member; server
 * replies reach HanderRecvMsg, which clears the list and reloads the first page.
 */
package com.ixvivik.qihua.uimore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class MoreGroupChatPersonActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout title_layout_leftRel;
    private RelativeLayout title_layout_rightRel;
    private TextView title_layout_title;
    private DragListView more_geoupperson_lv;
    private ClearEditText editText;
    private MorePersonAdapter adapter;
    /**
     * Rows backing the adapter, in display order; the click listeners index into it after
     * subtracting header views. It is only changed inside UI-thread code: the runOnUiThread
     * blocks, the listeners and HanderRecvMsg.
     */
    private ArrayList<UserInfor> userInfors = new ArrayList<>();
    /**
     * Group from the "chatGroup" extra; its GroupID keys the local database queries and its
     * GroupAccount the mQihuaJni group calls.
     */
    private ChatGroup chatGroup;
    private ImageView searchhide;
    /**
     * Total members from GetChatGroupCount, set only when the first page loads and compared with
     * the shown count to stop load-more.
     */
    private int groupMemberCount = 0;
    // Fetched rows left out of userInfors (the current user in transfer mode), so paging skips them.
    private int leftOut = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_groupperson_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The group must be read before initView, which checks it for the title button, and
        // initView must run before initData, which reads editText and notifies the adapter.
        chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
        initView();
        initData(0);
        sethideInputOnTouchOutside(true);
    }

    public void initView() {
        more_geoupperson_lv = (DragListView) findViewById(R.id.more_geoupperson_lv);
        more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
        more_geoupperson_lv.setOnItemClickListener(onItemClickListener);
        title_layout_leftRel = ((RelativeLayout) findViewById(R.id.title_layout_leftRel));
        title_layout_leftRel.setOnClickListener(this);
        title_layout_title = ((TextView) findViewById(R.id.title_layout_title));
        title_layout_rightRel = ((RelativeLayout) findViewById(R.id.title_layout_rightRel));
        title_layout_rightRel.setOnClickListener(this);
        editText = findViewById(R.id.searchEdit);
        editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchhide = findViewById(R.id.searchhide);
        ImageLoaderUtils.getinstance(this).getImage(searchhide, "", R.drawable.search_bar_icon_normal);

        // Transfer mode hides the right title button; otherwise it shows for a group manager, or
        // when GroupMode returns 1, or when no group was passed.
        if (getIntent().getIntExtra("account", 0) == 1) {
            title_layout_rightRel.setVisibility(View.GONE);
            title_layout_title.setText("转让组管理权");
        } else {
            title_layout_title.setText("成员信息");
            if(chatGroup != null){
                if(mQihuaJni.IsGroupManager(chatGroup.GroupAccount,mQihuaJni.GetUserAccount()) == 1){
                    title_layout_rightRel.setVisibility(View.VISIBLE);
                }else {
                    if(mQihuaJni.GroupMode(chatGroup.GroupID) == 1){
                        title_layout_rightRel.setVisibility(View.VISIBLE);
                    }else {
                        title_layout_rightRel.setVisibility(View.GONE);
                    }
                }
            } else {
                title_layout_rightRel.setVisibility(View.VISIBLE);
            }
        }
        // Pull-to-refresh stays off, so the empty onRefresh is never needed; paging comes only
        // from onLoadMore.
        more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);

        more_geoupperson_lv.setOnRefreshAndLoadMoreListener(onAndLoadMoreListener);
        adapter = new MorePersonAdapter(this);
        more_geoupperson_lv.setAdapter(adapter);
        initEdit();
    }

    private void initEdit() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is captured on the UI thread so the worker query and the later
                // staleness check compare the same string.
                final String s1 = editText.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A search always starts at offset 0 and replaces the list. Each keystroke
                        // starts its own thread; results for text that is no longer current are
                        // dropped.
                        final ArrayList<UserInfor> trmpuserInfors = dbSevice.searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount + "", 0, s1);
                        final int fetched = trmpuserInfors.size();
                        // When transferring management, the current user is not a valid target
                        if (getIntent().getIntExtra("account", 0) == 1) {
                            // The loop breaks right after the removal, so the for-each iterator
                            // never advances over the changed list, which would throw
                            // ConcurrentModificationException.
                            for (UserInfor userInfor : trmpuserInfors) {
                                if (userInfor.UserID == mQihuaJni.GetUserID()) {
                                    trmpuserInfors.remove(userInfor);
                                    break;
                                }
                            }

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!s1.equals(editText.getText().toString())) {
                                    return;
                                }
                                // A search always starts at offset 0, so leftOut is set from this
                                // result alone rather than added to the earlier value.
                                leftOut = fetched - trmpuserInfors.size();
                                userInfors.clear();
                                userInfors.addAll(trmpuserInfors);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public void initData(final int fromindex) {
        // The dialog is dismissed in the UI-thread block below once the page is applied.
        showLoadingDialog("请稍后...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The member count is read on the first page and then kept for every later
                // page.
                if (fromindex == 0) {
                    groupMemberCount = dbSevice.GetChatGroupCount(chatGroup.GroupID);
                }
                // Paging reuses the current search text, so load-more continues within the
                // filtered results.
                String s = editText.getText().toString();
                final ArrayList<UserInfor> trmpuserInfors = dbSevice.searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount + "", fromindex, s);
                final int fetched = trmpuserInfors.size();
                // In transfer mode the current user is dropped from the fetched page.
                if (getIntent().getIntExtra("account", 0) == 1) {
                    for (UserInfor userInfor : trmpuserInfors) {
                        if (userInfor.UserID == mQihuaJni.GetUserID()) {
                            trmpuserInfors.remove(userInfor);
                            break;
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example in transfer mode: a first page of 20 rows that contains the
                        // current user leaves 19 in userInfors and leftOut 1, so onLoadMore asks
                        // for offset 20. A later page of 20 without the user keeps leftOut at 1
                        // and the next offset at 40.
                        leftOut = (fromindex == 0 ? 0 : leftOut) + fetched - trmpuserInfors.size();
                        if (trmpuserInfors.size() > 0) {
                            userInfors.addAll(trmpuserInfors);
                        }
                        adapter.notifyDataSetChanged();
                        dismissDialog();
                        // The list's load-more state is finished even for an empty page, so the
                        // footer does not stay in its loading state.
                        more_geoupperson_lv.completeLoadMore();
                        // Load-more stops only when the list size (plus the current user left out
                        // in transfer mode) equals the cached member count exactly. An empty group
                        // also stops it, but without the toast.
                        int shown = userInfors.size() + (getIntent().getIntExtra("account", 0) == 1 ? 1 : 0);
                        if (shown == groupMemberCount) {
                            if (groupMemberCount != 0) {
                                showToast("已显示全部内容");
                            }
                            // Turning load-more off here is undone only by the reload paths in
                            // HanderRecvMsg.
                            more_geoupperson_lv.setRefreshableAndLoadMoreable(false, false);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                // Opens the add-member view for this group.
                showChatGroupAddMemberView(this, 2, chatGroup.GroupAccount, chatGroup.Groupname);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // The local list shadows the field, so the displayed members are untouched until a
                // reply triggers a reload.
                ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
                userInfors.addAll(ChooseHelper.allSelectedUser);
                if (userInfors.size() == 0) {
                    showToast("请选择人员");
                } else {
                    // Joins the selected accounts with commas, e.g. accounts a, b and c become
                    // "a,b,c"; the first account starts the string so there is no leading comma.
                    String s = "";
                    for (int i = 0; i < userInfors.size(); i++) {
                        if (s.equals("")) {
                            s = userInfors.get(i).Account;
                        } else {
                            s += "," + userInfors.get(i).Account;
                        }
                    }
                    mQihuaJni.GroupAddUser(chatGroup.GroupAccount + "", s + "");
                    // The dialog stays up until HanderRecvMsg handles reply 200205.
                    showLoadingDialog("添加中...");
                }
            }
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200205:
                dismissDialog();
                if (status == 0) {
                    ConUtil.showToast(this, "添加成功");
                    // Load-more is re-enabled before reloading because an earlier full load may
                    // have turned it off, and the list is cleared since initData only appends.
                    more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
                    userInfors.clear();
                    adapter.notifyDataSetChanged();
                    initData(0);
                } else if (status == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(this, "添加用户失败");
                }
                break;
            case 200206:
                // Unlike the 200205 branch, no dialog is dismissed and no success toast is shown;
                // the list is reloaded from offset 0 on status 0.
                if (status == 0) {
                    more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
                    userInfors.clear();
                    adapter.notifyDataSetChanged();
                    initData(0);
                } else if (status == 1) {
                    ConUtil.showToast(this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(this, "删除用户失败");
                }
                break;
        }
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter positions are offset by any header views of the list.
            final int finalPosition = position - more_geoupperson_lv.getHeaderViewsCount();
            // Non-managers get no action, but the press is still consumed by returning true.
            if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, QIhuaAPP.getUserAccount(MoreGroupChatPersonActivity.this)) == 1) {
                if (!userInfors.get(finalPosition).Account.equals(mQihuaJni.GetUserAccount())) {
                    new UIAlertView().show("提示", "确定要删除" + userInfors.get(finalPosition).Name + "吗?",
                            "取消", "确定", new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean what) {
                                    if (what) {
                                        mQihuaJni.GroupDelUser(chatGroup.GroupAccount, userInfors.get(finalPosition).Account);
                                        // The row is removed locally right after the request is
                                        // sent; a later 200206 reply with status 0 reloads the
                                        // whole list from the database.
                                        userInfors.remove(finalPosition);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }, MoreGroupChatPersonActivity.this);
                } else {
                    showToast("不能删除自己");
                }
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same header offset as in the long-press listener, so i indexes userInfors.
            final int i = position - more_geoupperson_lv.getHeaderViewsCount();
            final UserInfor userInfor = userInfors.get(i);
            if (getIntent().getIntExtra("account", 0) == 1) {
                new UIAlertView().show("确定将组管理权转让给：", userInfor.Name + "(" + userInfor.Position + ")", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean what) {
                        if (what) {
                            Intent intent = new Intent();
                            intent.putExtra("user", userInfor);
                            // The chosen user goes back to the caller in the "user" extra, with
                            // RESULT_CANCELED as the result code.
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    }
                }, MoreGroupChatPersonActivity.this);
            } else {
                startActivity(new Intent(MoreGroupChatPersonActivity.this, UserInforAcitvity.class).putExtra("User", userInfor));
            }
        }
    };

    /**
     * Inner class, so it reads the activity's userInfors directly; getCount therefore follows
     * every change once notifyDataSetChanged is called.
     */
    public class MorePersonAdapter extends BaseAdapter {
        private MoreGroupChatPersonActivity mContextActivity;

        public MorePersonAdapter(MoreGroupChatPersonActivity context) {
            this.mContextActivity = context;
        }

        public int getCount() {
            return userInfors.size();
        }

        /**
         * Returns the position itself, not the UserInfor; callers use userInfors for the data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Rows are inflated once and their views kept in a ViewHolder tag, so recycled rows
            // skip the findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = (LayoutInflater.from(mContextActivity)).inflate(R.layout.more_groupperson_item_layout, null);
                viewHolder.hand_Img = ((RoundImageView) convertView.findViewById(R.id.groupperson_headimg));
                viewHolder.person_Name = ((TextView) convertView.findViewById(R.id.person_name));
                viewHolder.person_profession = ((TextView) convertView.findViewById(R.id.person_profession));
                viewHolder.person_post = ((TextView) convertView.findViewById(R.id.person_post));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) (convertView.getTag());
            }
            // The avatar is requested only when user_icon is set; the icon path is appended to the
            // server URL that QIhuaAPP.getSeverUrl gives for it.
            if (userInfors.get(position).user_icon != null) {
                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(viewHolder.hand_Img, QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon) + userInfors.get(position).user_icon, R.drawable.moren_icon);
            }
            viewHolder.person_Name.setText(userInfors.get(position).Name);
            // The department text is read from dbSevice each time a row is bound.
            viewHolder.person_profession.setText(dbSevice.getUserDeptStrAll(userInfors.get(position).UserID));
            if (userInfors.get(position).Position != null) {
                viewHolder.person_post.setText(userInfors.get(position).Position + "");
            }
            return convertView;
        }

        class ViewHolder {
            RoundImageView hand_Img;
            TextView person_Name, person_profession, person_post;
        }
    }

    /**
     * Load-more asks for the next offset, counting both shown rows and rows left out.
     */
    private DragListView.onRefreshAndLoadMoreListener onAndLoadMoreListener = new DragListView.onRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // The next page starts after the rows already fetched, shown or left out.
            initData(userInfors.size() + leftOut);
        }


    };

}

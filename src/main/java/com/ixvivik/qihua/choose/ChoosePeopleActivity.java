/*
 * Hosts the people picker. Up to three tab fragments (organization, phone contacts and common
 * groups) share one ViewPager, and a ChooseHelper built over them collects and counts the
 * selections. The fragments report each change through the OnChooseListener registered in
 * onCreate. notifyChosenChange forwards the change to the other tabs, so the same person stays
 * checked everywhere, and then refreshes the count label. Typing in the search box swaps the pager
 * for a result list that is loaded on a background thread. Confirming first passes the selection
 * through ChooseFilterHelper, and only then does btnYesClicked build selectedArray.
 */
package com.ixvivik.qihua.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.adapter.ChooseOrganizeSearchAdapter;
import com.ixvivik.qihua.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.choose.manager.ChooseFilterHelper;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人界面的基类：组织、联系人、常用组三个页签，搜索，已选人数，确定。
 * 子类在 super.onCreate 之前设置 maxSelectedUser 和 choose_people_type，
 * 并在 btnYesClicked 里先调用 super.btnYesClicked() 取得 selectedArray。
 * 已选的人由 "organize_allReadyChoosed_users"（UserID）和
 * "person_allReadyChoosed_contacts"（账号/号码）传入。
 */
public class ChoosePeopleActivity extends BaseActivity implements OnChooseListener, View.OnClickListener {

    /**
     * This is the upper bound on the number of people chosen, checked by outOfMaxChosenSize. A
     * value of 0 or less turns the check off through isSetMaxChosenSize.
     */
    public int maxSelectedUser = 1000000;
    /**
     * The picker mode. isAllowChooseContact hides contacts for 2, showGroupFragment hides groups
     * for 3, and isShowNoLoginUser allows users who never logged in for 1. The mode is also handed
     * to ChooseFilterHelper in onCreate.
     */
    public int choose_people_type = 0;
    public String fromType = "";
    /**
     * btnYesClicked clears and rebuilds this list on each call; it is read by subclasses
     * afterwards.
     */
    public ArrayList<UserInfor> selectedArray = new ArrayList<UserInfor>();

    public View choose_ll_zuzhi, choose_ll_contacts, choose_ll_zu;
    public TextView choose_tv_zuzhi, choose_tv_contacts, tv_zu;

    private ViewPager viewPager;
    private EditText searchEdit;
    private ListView searchListView;
    private TextView countLabel;

    private ChooseOrganizeFragment organizeFragment;
    private ChooseContactFragment contactFragment;
    private ChooseTeamFragment teamFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<View> tabs = new ArrayList<View>();
    private List<TextView> tabTexts = new ArrayList<TextView>();

    private ChooseHelper chooseHelper;
    private ChooseFilterHelper chooseFilterHelper;
    private ChooseOrganizeSearchAdapter searchAdapter;

    /**
     * Either list is null when the starting intent lacks that extra. isInAlreadyChosenUser guards
     * against this, and the lists are passed on to the fragments as they are.
     */
    private ArrayList<String> alreadyChosenUsers;
    private ArrayList<String> alreadyChosenContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_people);
        if (getIntent().getStringExtra("fromType") != null) {
            fromType = getIntent().getStringExtra("fromType");
        }
        alreadyChosenUsers = getIntent().getStringArrayListExtra("organize_allReadyChoosed_users");
        alreadyChosenContacts = getIntent().getStringArrayListExtra("person_allReadyChoosed_contacts");
        // The listener is registered before the fragments exist, so their first notifications have
        // a receiver. onDestroy unregisters it only if this activity is still the registered
        // listener.
        ChooseHelper.registerOnChooseListener(this);
        // This must run after fromType is read and after subclasses have set choose_people_type,
        // because both values are copied into the helper here.
        chooseFilterHelper = new ChooseFilterHelper(this, this, mQihuaJni, choose_people_type, fromType);
        initView();
    }

    private void initView() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        choose_ll_zuzhi = findViewById(R.id.choose_ll_zuzhi);
        choose_ll_contacts = findViewById(R.id.choose_ll_contacts);
        choose_ll_zu = findViewById(R.id.choose_ll_zu);
        choose_tv_zuzhi = (TextView) findViewById(R.id.choose_tv_zuzhi);
        choose_tv_contacts = (TextView) findViewById(R.id.choose_tv_contacts);
        tv_zu = (TextView) findViewById(R.id.tv_zu);
        viewPager = (ViewPager) findViewById(R.id.choose_viewpager);
        searchEdit = (EditText) findViewById(R.id.choose_search_edit);
        searchListView = (ListView) findViewById(R.id.choose_search_listview);
        countLabel = (TextView) findViewById(R.id.choose_count_label);
        countLabel.setOnClickListener(this);
        findViewById(R.id.choose_btn_yes).setOnClickListener(this);

        // The same list goes to the organization tab, the team tab and the manager screen, so all
        // of them lock the same users.
        ArrayList<String> tempDisable = getTempDisableUserIds();
        organizeFragment = ChooseOrganizeFragment.newInstance(alreadyChosenUsers, tempDisable);
        addTab(organizeFragment, choose_ll_zuzhi, choose_tv_zuzhi);
        // Tabs are added in display order. addTab takes each tab's pager index from the current
        // list size, so when contacts are hidden the team tab becomes index 1.
        if (isAllowChooseContact()) {
            contactFragment = ChooseContactFragment.newInstance(alreadyChosenContacts);
            addTab(contactFragment, choose_ll_contacts, choose_tv_contacts);
        } else {
            choose_ll_contacts.setVisibility(View.GONE);
        }
        if (showGroupFragment()) {
            teamFragment = ChooseTeamFragment.newInstance(alreadyChosenUsers, alreadyChosenContacts, tempDisable);
            addTab(teamFragment, choose_ll_zu, tv_zu);
        } else {
            choose_ll_zu.setVisibility(View.GONE);
        }
        // contactFragment or teamFragment is still null here when its tab is hidden; the notify
        // helpers check for that.
        chooseHelper = new ChooseHelper(organizeFragment, contactFragment, teamFragment);

        // 所有页签常驻，任何一页勾选都能同步到其它页
        viewPager.setOffscreenPageLimit(fragments.size());
        // The adapter reads the fragments list directly, so every tab must be added before this
        // point.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageSelectedPosition(position);
            }
        });
        // The tab styles are painted once for page 0, because the page listener only fires on
        // later changes.
        onPageSelectedPosition(0);

        // Search results come from the organization data only, and the adapter reads the
        // organization tab's choices.
        searchAdapter = new ChooseOrganizeSearchAdapter(this, organizeFragment);
        searchListView.setAdapter(searchAdapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces returns to the pager.
                search(s.toString().trim());
            }
        });
    }

    private void addTab(final Fragment fragment, View tab, TextView text) {
        // The index is taken before the fragment is added, so it equals this fragment's position
        // in the pager and the tab's click jumps there.
        final int index = fragments.size();
        fragments.add(fragment);
        tabs.add(tab);
        tabTexts.add(text);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
    }

    private void search(final String key) {
        // An empty key clears the old results and shows the tabs again.
        if (TextUtils.isEmpty(key)) {
            searchAdapter.clearSearchResults();
            searchListView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            return;
        }
        // The chosen users are refreshed on every query, so the results show picks made since the
        // last search.
        searchAdapter.setUserIds(organizeFragment.getChosenUser());
        searchListView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database search runs off the UI thread; its list is applied back on the UI
                // thread.
                final ArrayList<UserInfor> list = dbSevice.getFIndUserInfor(key);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped: only a query that still matches the current
                        // text updates the list. For example, typing 'a' and then 'ab' starts two
                        // threads, and if 'a' finishes last its list is ignored.
                        if (key.equals(searchEdit.getText().toString().trim())) {
                            searchAdapter.setSearchResults(list);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 页签切换：选中的页签白字，其余蓝字。子类可按自己的页签重写。
     */
    protected void onPageSelectedPosition(int position) {
        // Index 0 uses the left-corner drawables and the others the right-corner ones. The
        // selected tab takes corners_bgleft or corners_bgright, and the rest take the drawables
        // ending in 1.
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == position;
            if (i == 0) {
                tabs.get(i).setBackgroundResource(selected ? R.drawable.corners_bgleft : R.drawable.corners_bgleft1);
            } else {
                tabs.get(i).setBackgroundResource(selected ? R.drawable.corners_bgright : R.drawable.corners_bgright1);
            }
            tabTexts.get(i).setTextColor(getResources().getColor(selected ? R.color.white : R.color.qihua_blue_style));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.choose_btn_yes:
                confirm();
                break;
            case R.id.choose_count_label:
                showChosenManager();
                break;
        }
    }

    /**
     * 联系方式保密的同事先提示，"继续"后再走 btnYesClicked。
     */
    private void confirm() {
        // Starting from an empty filter list stops users found by an earlier confirm from carrying
        // over.
        chooseFilterHelper.clearFilterUsers();
        for (UserInfor user : chooseHelper.getSelectedUsers()) {
            // Only users with isInCompany 0 go to the filter check; btnYesClicked uses the same
            // condition when it removes users.
            if (user.isInCompany == 0) {
                chooseFilterHelper.isNeedFilter(user);
            }
        }
        // When showFilterDialog reports that there is nothing to show, the selection is accepted
        // at once.
        if (!chooseFilterHelper.showFilterDialog()) {
            btnYesClicked();
        }
    }

    private void showChosenManager() {
        Intent intent = new Intent(this, ChoosePeopleManagerActivity.class);
        // The manager screen receives each tab's current choices plus the original already-chosen
        // and disabled lists. Changes made there come back through notifyChosenChange as the
        // MANAGER change types.
        intent.putExtra("organizeUsers", chooseHelper.getOrganizeAccount());
        intent.putExtra("contacts", chooseHelper.getContactAccount());
        intent.putExtra("teamContacts", chooseHelper.getTeamAccount());
        intent.putStringArrayListExtra("chosen_users", alreadyChosenUsers);
        intent.putStringArrayListExtra("chosen_contact", alreadyChosenContacts);
        intent.putStringArrayListExtra("temp_disable_users", getTempDisableUserIds());
        startActivity(intent);
    }

    /**
     * 取得已选的人（去掉保密的），放入 selectedArray；不关闭界面。
     */
    @Override
    public void btnYesClicked() {
        // Filtered users are matched by UserID, and only users with isInCompany 0 are compared, so
        // a user with any other isInCompany value is never removed here.
        ArrayList<UserInfor> filter = chooseFilterHelper.getFilterUsers();
        selectedArray.clear();
        for (UserInfor user : chooseHelper.getSelectedUsers()) {
            boolean filtered = false;
            for (UserInfor f : filter) {
                if (user.isInCompany == 0 && f.UserID == user.UserID) {
                    filtered = true;
                    break;
                }
            }
            if (!filtered) {
                selectedArray.add(user);
            }
        }
    }

    /**
     * 本次不能选也不能取消的 UserID
     */
    public ArrayList<String> getTempDisableUserIds() {
        // By default nobody is disabled; a subclass can return UserIDs as text to lock them.
        return new ArrayList<String>();
    }

    public boolean isInAlreadyChosenUser(int userId) {
        // The IDs are stored as text, so userId is turned into a string before the lookup. A
        // missing extra means that nobody is already chosen.
        return alreadyChosenUsers != null && alreadyChosenUsers.contains("" + userId);
    }

    @Override
    public int getAlreadyChosenNodeType() {
        return ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE;
    }

    /**
     * 讨论组只能加组织内的同事
     */
    @Override
    public boolean isAllowChooseContact() {
        return choose_people_type != 2;
    }

    @Override
    public boolean calculateDisableUser() {
        return true;
    }

    /**
     * 不同页签之间同步勾选。各页送来的内容：组织=账号，联系人=号码，组内同事=UserID，
     * 组内联系人=账号，已选管理里的同事="UserID-user-账号"，联系人=账号。
     */
    @Override
    public void notifyChosenChange(ArrayList<String> selects, boolean isEnd, ChooseChangeType type) {
        // Each case forwards the change to the tabs other than the sender, converting keys where
        // the tabs differ. A type not listed forwards nothing, but the count label below is still
        // refreshed.
        switch (type) {
            case CHOOSE_CHANGE_TYPE_ORGANIZE:
                // Organization changes arrive as accounts, which the team tab matches as users
                // (type 0).
                notifyTeam(selects, isEnd, 0);
                break;
            case CHOOSE_CHANGE_TYPE_CONTACT:
                // Contact numbers go to the team tab as contacts (type 1).
                notifyTeam(selects, isEnd, 1);
                break;
            case CHOOSE_CHANGE_TYPE_TEAM_USER:
                // Team users arrive as UserIDs, which the organization tab takes as they are.
                organizeFragment.notifyOrganizeChosenChange(selects, isEnd);
                break;
            case CHOOSE_CHANGE_TYPE_TEAM_CONTACT:
                notifyContact(selects, isEnd);
                break;
            case CHOOSE_CHANGE_TYPE_MANAGER_USER:
                ArrayList<String> ids = new ArrayList<String>();
                ArrayList<String> accounts = new ArrayList<String>();
                for (String s : selects) {
                    // Each entry is split at "-user-". For example, "12-user-acc01" gives id "12"
                    // for the organization tab and account "acc01" for the team tab.
                    ids.add(s.split("-user-")[0]);
                    accounts.add(s.split("-user-")[1]);
                }
                organizeFragment.notifyOrganizeChosenChange(ids, isEnd);
                notifyTeam(accounts, isEnd, 0);
                break;
            case CHOOSE_CHANGE_TYPE_MANAGER_CONTACT:
                // Contacts removed or added in the manager screen update both the contact tab and
                // the team tab.
                notifyContact(selects, isEnd);
                notifyTeam(selects, isEnd, 1);
                break;
        }
        // The label is refreshed after every change type, so the count stays current.
        setChosenUserCountLabel();
    }

    private void notifyTeam(ArrayList<String> accounts, boolean isChecked, int type) {
        // Nothing is sent when the tab is hidden, not yet attached, or the change is empty.
        if (teamFragment != null && teamFragment.isAdded() && accounts.size() > 0) {
            teamFragment.notifyTeamChosenChange(accounts, isChecked, type);
        }
    }

    private void notifyContact(ArrayList<String> accounts, boolean isChecked) {
        if (contactFragment != null && contactFragment.isAdded() && accounts.size() > 0) {
            contactFragment.notifyContactChosenChange(accounts, isChecked);
        }
    }

    @Override
    public void setChosenUserCountLabel() {
        // The nodes are recounted before the label is read, because the count comes from the
        // helper's nodes.
        chooseHelper.initChosenNodes();
        countLabel.setText(chooseHelper.getChosenCountLabel());
    }

    @Override
    public boolean isSetMaxChosenSize() {
        // A maximum of 0 or less means that there is no limit.
        return maxSelectedUser > 0;
    }

    @Override
    public boolean outOfMaxChosenSize(int max) {
        chooseHelper.initChosenNodes();
        // max is the number of people about to be added. With 998 already chosen and a limit of
        // 1000, adding 3 gives 1001 > 1000, so this returns true.
        return chooseHelper.getAlreadyChosenUserCount() + max > maxSelectedUser;
    }

    @Override
    public boolean isUserAllowToChoose(UserInfor userInfor) {
        return chooseFilterHelper.isAllowedToChoosed(userInfor);
    }

    /**
     * 常用组自己不显示常用组页
     */
    @Override
    public boolean showGroupFragment() {
        return choose_people_type != 3;
    }

    /**
     * 电话会议可以选还没登录过的同事
     */
    @Override
    public boolean isShowNoLoginUser() {
        return choose_people_type == 1;
    }

    @Override
    protected void onDestroy() {
        // Another picker may have registered since this one; the shared listener is cleared only
        // if it is still this activity.
        if (ChooseHelper.getOnChooseListener() == this) {
            ChooseHelper.unregisterOnChooseListener();
        }
        super.onDestroy();
    }
}

/*
 * Shows a contact screen made of a five-page tab pager and, while the search box holds text, a
 * search result list in its place. Selecting a tab refreshes that child fragment and tells the
 * host activity whether the first tab is showing. Each text change starts a background lookup,
 * posts the result back to the UI thread and merges it into a list that the search adapter shares.
 * Rows with isInCompany 1 call a number directly or through a chooser dialog, and other rows open
 * a call popup or a profile screen.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.contacts.CallRecord.CallRecordFragment;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragment.MyPhotosFragment;
import com.ixvivik.qihua.fragment.PersonChatGroupFragment;
import com.ixvivik.qihua.fragment.WorkGroupFragment;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DialogList;
import com.ixvivik.qihua.view.DialogOnitem;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.ixvivik.qihua.view.RoundImageView;
import com.viewpagerindicator.TabPageIndicator2;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a five-tab pager (organisation, surnames, groups, recent calls, the phone's address book) and a search list that replaces the
 * tabs while the search box has text.
 */
public class MyPhoneListFragment extends BaseFragment implements View.OnClickListener {

    public WorkGroupFragment workGroupFragment;
    private NamesFragment namesFragment;
    private PersonChatGroupFragment personChatGroupFragment;
    private CallRecordFragment callRecordFragment;
    private MyPhotosFragment myPhotosFragment;
    /**
     * Page order for the pager; each index must match tabNames and the indexes tested in
     * onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager pager;
    private TabPageIndicator2 indicator;
    private ClearEditText editText;
    private ImageView searchhide;
    private View line;
    /**
     * Tab titles; their count is what the pager adapter reports as its page count.
     */
    private String[] tabNames = {"组织", "百家姓", "组", "最近", "手机通讯录"};
    private OnOrganizeFragmentSelectedListener mListener;
    private MakeCallPopupWindow makeCallPopupWindow;
    private SlecetAdapter seachAdapter;
    /**
     * Appended after the database matches in every search result and cleared when the box empties;
     * setPersonalItem uses its size to find where that tail begins.
     */
    private ArrayList<UserInfor> userContactList = new ArrayList<>();
    private ListView searchlistview;
    /**
     * Assigned by the SlecetAdapter constructor, so after onActivityCreated it is the same list
     * object as arrarlistArrayList.
     */
    private ArrayList<UserInfor> userInfors;
    private ImageView mImageView;
    /**
     * The row whose call button was tapped last; onClick stores it so callPersonal can read its
     * name and numbers.
     */
    private UserInfor userInfor;
    private ArrayList<UserInfor> arrarlistArrayList = new ArrayList<>();
    /**
     * Tracks the page most recently selected through onPageSelected; it stays 0 until the user
     * changes page.
     */
    public int selectindex = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener; a failed cast is rethrown with a message
        // naming the interface.
        try {
            mListener = (OnOrganizeFragmentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnOrganizeFragmentSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new popup is built each time the view is created, using the native helper held by the
        // base fragment.
        makeCallPopupWindow = new MakeCallPopupWindow(getActivity(), mQihuaJni);
        View view = inflater.inflate(R.layout.qihuamyphone_layout, container, false);
        searchlistview = (ListView) view.findViewById(R.id.searchlistview);
        editText = (ClearEditText) view.findViewById(R.id.searchEdit);
        editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchhide = (ImageView) view.findViewById(R.id.searchhide);
        // Must run before the adapter is set, because getItem reads from the fragments list.
        initChildFragment();
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        line = view.findViewById(R.id.line);
        // A limit of 5 covers the five tabs, so every page stays alive once created.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator2) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 reports true to the host and every other page reports false.
                selectindex = i;
                mListener.onArticleSelected(i == 0);
                // Each selection reloads the chosen page, so its data is fresh every time the user
                // returns to it.
                if (i == 1) {
                    namesFragment.initData();
                } else if (i == 2) {
                    personChatGroupFragment.initData();
                } else if (i == 3) {
                    callRecordFragment.UpateFragment(getActivity());
                } else if (i == 4) {
                    myPhotosFragment.refdata();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        return view;
    }

    private void initChildFragment() {
        // Clearing first keeps the list at exactly five entries when the view is recreated;
        // existing child instances are reused rather than replaced.
        fragments.clear();
        if (workGroupFragment == null) {
            workGroupFragment = new WorkGroupFragment();
        }
        if (namesFragment == null) {
            namesFragment = new NamesFragment();
        }
        if (personChatGroupFragment == null) {
            personChatGroupFragment = new PersonChatGroupFragment();
        }
        if (callRecordFragment == null) {
            callRecordFragment = new CallRecordFragment();
        }
        if (myPhotosFragment == null) {
            myPhotosFragment = new MyPhotosFragment();
        }
        fragments.add(workGroupFragment);
        fragments.add(namesFragment);
        fragments.add(personChatGroupFragment);
        fragments.add(callRecordFragment);
        fragments.add(myPhotosFragment);
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the cached instance rather than building a new one, so page state stays in
            // the fields above.
            return fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        /**
         * Built from tabNames, so fragments must hold the same number of entries or getItem would
         * run past its end.
         */
        public int getCount() {
            return tabNames.length;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The watcher can be attached before the adapter exists because the box is still empty at
        // this point.
        initEdit();
        // The adapter keeps this list, so the watcher refreshes the results by clearing and
        // filling it and then calling notifyDataSetChanged.
        seachAdapter = new SlecetAdapter(arrarlistArrayList);
        searchlistview.setAdapter(seachAdapter);
    }

    @Override
    public void onResume() {
        // Sets the first-run flag through Save only when it has not been set yet.
        if (!Save.getCheckFirst(getActivity())) {
            Save.PutCheckFirst(getActivity());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the box fires the watcher's empty branch, which hides the search list and shows
        // the tabs again for the next visit.
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCall:
                // The tag is set to the row's UserInfor in getView, so it is never stale for
                // recycled rows.
                userInfor = (UserInfor) v.getTag();
                if (userInfor.isInCompany == 1) {
                    callPersonal(v);
                } else
                    makeCallPopupWindow.showMakeCallPopup(v, userInfor);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    public void callPersonal(View v) {
        // Phone1 can hold several comma-separated numbers, for example "111,222" gives nums of
        // length 2.
        final String[] nums = userInfor.Phone1.split(",");
        int len = nums.length;
        // A single number is dialled at once with ACTION_CALL.
        if (len == 1) {
            Uri uri = Uri.parse("tel:" + nums[0]);
            Intent call = new Intent(Intent.ACTION_CALL, uri);
            startActivity(call);
        } else if (len > 1) {
            // The dialog list puts the contact's name first and the numbers after it, so for
            // "111,222" arrStr is {Name, "111", "222"}.
            String[] arrStr = new String[len + 1];
            arrStr[0] = userInfor.Name;
            int i = 0;
            for (String item : nums) {
                arrStr[i + 1] = item;
                i++;
            }
            new DialogList(getActivity(), true, null, arrStr, new DialogOnitem() {
                @Override
                public void onItemClickListener(int mpos) {
                    Uri uri = Uri.parse("tel:" + nums[mpos]);
                    Intent call = new Intent(Intent.ACTION_CALL, uri);
                    startActivity(call);
                }
            }).create();
        }
    }

    private void initEdit() {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
                // Any non-empty text switches to search mode: the divider, pager and tab strip are
                // hidden and the result list is shown.
                if (editText.getText().toString() != null && editText.getText().toString().length() >= 1) {
                    line.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                    searchlistview.setVisibility(View.VISIBLE);
                    final String s = editText.getText().toString();
                    // The database lookup runs off the UI thread, and the result is handed back
                    // through searchlistview.post so that the list is only changed on the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<UserInfor> tempGroupList = mdbSevice.getFIndUserInfor(s);
                            searchlistview.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops stale results: if "a" is still being looked up when
                                    // the user has typed "ab", the result for "a" arrives, fails
                                    // this check and is discarded.
                                    if (!s.equals(editText.getText().toString())) {
                                        return;
                                    }
                                    // Database matches come first and the contact list follows,
                                    // which the section headers in the adapter depend on.
                                    arrarlistArrayList.clear();
                                    arrarlistArrayList.addAll(tempGroupList);
                                    arrarlistArrayList.addAll(userContactList);
                                    seachAdapter.setMatchStr(s);
                                    seachAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                } else {
                    // Clearing both lists and notifying before the list is hidden means the next
                    // search starts from an empty view.
                    arrarlistArrayList.clear();
                    userContactList.clear();
                    line.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                    seachAdapter.notifyDataSetChanged();
                    searchlistview.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    public class SlecetAdapter extends BaseAdapter {
        private String matchStr = "";

        public SlecetAdapter(ArrayList<UserInfor> arrayList) {
            // Points the outer field at the given list instead of keeping its own copy, so changes
            // made by the watcher show up here.
            userInfors = arrayList;
        }

        public void setMatchStr(String mStr) {
            matchStr = mStr;
        }

        @Override
        public int getCount() {
            return userInfors.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Six background colours for personal rows, chosen by position so that adjacent rows
         * differ.
         */
        int[] headImgs = new int[]{
                R.drawable.color_blue,
                R.drawable.color_green,
                R.drawable.color_light_blue,
                R.drawable.color_orange,
                R.drawable.color_yellow,
                R.drawable.color_pink
        };

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHold hold;
            if (view == null) {
                hold = new ViewHold();
                view = LayoutInflater.from(arg2.getContext())
                        .inflate(R.layout.item_contact_search, null, false);
                hold.headLL = (LinearLayout) view.findViewById(R.id.search_item_head);
                hold.headTv = (TextView) view.findViewById(R.id.head_tv);
                hold.imgIcon = (RoundImageView) view.findViewById(R.id.imgHead);
                hold.imagetext = (TextView) view.findViewById(R.id.contact_imagetext);
                hold.txtContent = (TextView) view.findViewById(R.id.txtContet);
                hold.txtName = (TextView) view.findViewById(R.id.txtName);
                hold.phoneCall = (ImageView) view.findViewById(R.id.imgCall);
                hold.txtpost = (TextView) view.findViewById(R.id.txtpost);
                view.setTag(hold);
            } else {
                hold = (ViewHold) view.getTag();
            }

            // Each bind first resets the header, the initial letter and the call button, because a
            // recycled row may still show state from its previous item.
            hold.headLL.setVisibility(View.GONE);
            hold.imagetext.setVisibility(View.GONE);
            hold.phoneCall.setVisibility(View.VISIBLE);
            UserInfor userInfor = userInfors.get(position);
            if (userInfor.isInCompany == 1) {
                setPersonalItem(userInfor, hold, view, position);
            } else {
                setGroupItem(userInfor, hold, view, position);
            }
            // The outer fragment handles the tap, and the tag set next tells it which contact was
            // tapped.
            hold.phoneCall.setOnClickListener(MyPhoneListFragment.this);
            hold.phoneCall.setTag(userInfor);
            return view;
        }

        private void setPersonalItem(UserInfor userInfor, ViewHold hold, View itemView, int position) {
            hold.imagetext.setVisibility(View.VISIBLE);
            // Shows the first character of the name over the coloured background.
            hold.imagetext.setText(userInfor.Name.substring(0, 1));
            // The colour cycles through the six drawables, for example position 7 gives 7 % 6 = 1,
            // the green drawable.
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, "", headImgs[position % 6]);
            String phone = userInfor.Phone1;
            setMatchText(hold.txtName, userInfor.Name, matchStr);
            // Only the first comma-separated number is shown and highlighted.
            setMatchText(hold.txtContent, phone.split(",")[0] + "", matchStr);
            hold.txtpost.setVisibility(View.GONE);
            // Personal rows are not clickable as a whole; only their call button responds.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
            // Shows the "个人" header on the first row and on the first row of the appended tail,
            // for example 3 matches plus 2 contacts gives 5 − 2 = 3, so row 3 gets the header.
            if (position == 0 || position == userInfors.size() - userContactList.size()) {
                hold.headTv.setText("个人");
                hold.headLL.setVisibility(View.VISIBLE);
            }
        }

        private void setGroupItem(final UserInfor userInfor, ViewHold hold, View itemView, int position) {

                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon, R.drawable.moren_icon);

            hold.txtName.setText(userInfor.Name);
            setMatchText(hold.txtName, userInfor.Name, matchStr);
            // When the native check returns 0, the number is masked instead of shown.
            int mobile = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
            if (mobile == 0) {
                hold.txtContent.setText("************");
            } else {
                setMatchText(hold.txtContent, userInfor.Mobile, matchStr);
            }
            hold.txtpost.setVisibility(View.VISIBLE);
            // Hides the call button on the signed-in user's own row.
            if (userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
                hold.phoneCall.setVisibility(View.GONE);
            }
            // Positions longer than 9 characters are cut short, for example a 12-character
            // position shows its first 9 characters followed by "...".
            if (userInfor.Position.length() > 9) {
                hold.txtpost.setText(userInfor.Position.substring(0, 9) + "...");
            } else {
                hold.txtpost.setText(userInfor.Position);
            }
            // Database matches come first, so the "组织" header only ever appears on row 0.
            if (position == 0) {
                hold.headTv.setText("组织");
                hold.headLL.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Tapping your own row opens the personal info screen; any other row opens the
                    // user profile with the contact passed as the "User" extra.
                    if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null && userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
                        intent = new Intent(getActivity(), PersonalInfoActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), UserInforAcitvity.class);
                        intent.putExtra("User", userInfor);
                        startActivity(intent);
                    }

                }
            });
        }

        // Highlights every occurrence of the search string in the text
        public void setMatchText(TextView view, String text, String regex) {
            if (regex != null && text != null && text.contains(regex)) {
                // Wraps each match in a bold, coloured font tag, which Html.fromHtml then renders
                // as styled text.
                text = text.replace(regex, "<font color=\"#4cc1d2\"><b>" + regex + "</b></font>");
            }
            // A null text or the literal string "null" is shown as an empty field.
            text = (text == null || (text != null && "null".equals(text))) ? "" : text;
            view.setText(Html.fromHtml(text));
        }
    }

    public class ViewHold {
        public LinearLayout headLL;
        public TextView headTv;
        public TextView imagetext;
        public RoundImageView imgIcon;
        public ImageView phoneCall;
        public TextView txtContent;
        public TextView txtName;
        public TextView txtpost;
    }

    public interface OnOrganizeFragmentSelectedListener {
        public void onArticleSelected(boolean selected);
    }

    public int getCheckedIndex() {
        // Returns 0 before the view exists, so callers can ask at any time.
        return pager == null ? 0 : pager.getCurrentItem();
    }
}

/*
 * Lists user search results from the organisation tab, each row showing an avatar, department
 * text, name, a shortened post and a checkbox. The tick state comes from the organisation
 * fragment's getUserState, given the user ID set handed in through setUserIds. A click checks the
 * cap and permission through the picker activity, updates that set, tells the fragment via
 * checkedUser and reports the user's Account to the activity. setSearchResults swaps in a new
 * list, while clearSearchResults empties the current list in place.
 */
package com.ixvivik.qihua.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChooseOrganizeSearchAdapter extends BaseAdapter {
    private ChoosePeopleActivity choosePeopleActivity;
    private ChooseOrganizeFragment organizefragment;
    /**
     * Holds UserIDs in string form, e.g. user 42 is stored as "42". getUserState reads it, and the
     * checkbox clicks keep it in step.
     */
    private Set<String> userIds = new HashSet<String>();
    public ArrayList<UserInfor> searchResults = new ArrayList<UserInfor>();
    private DBSevice dbSevice;

    public ChooseOrganizeSearchAdapter(
            ChoosePeopleActivity choosePeopleActivity, ChooseOrganizeFragment chooseOrganizeFragment) {
        this.choosePeopleActivity = choosePeopleActivity;
        this.organizefragment = chooseOrganizeFragment;
        dbSevice = QIhuaAPP.getInstance().dbSevice();
    }

    public void setSearchResults(ArrayList<UserInfor> list) {
        // A null list becomes an empty one, so getCount and getView never meet null.
        this.searchResults = list == null ? new ArrayList<UserInfor>() : list ;
        notifyDataSetChanged();
    }

    public void clearSearchResults() {
        if(this.searchResults != null) {
            // Empties the current list object itself, so a list passed to setSearchResults is
            // cleared as well.
            this.searchResults.clear();
        }
        notifyDataSetChanged();
    }

    public void setUserIds(Set<String> userIds) {
        // Keeps the caller's set itself, not a copy, so ticks made here change that set directly.
        this.userIds = userIds;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHold hold;
        // Recycled rows carry their ViewHold as the tag, so every view below is reset on each
        // bind.
        if (convertView == null) {
            hold = new ViewHold();
            convertView = LayoutInflater.from(arg2.getContext()).inflate(
                    R.layout.qihua_group_user_item, null, false);
            hold.imgIcon = (RoundImageView) convertView
                    .findViewById(R.id.imgHead);
            hold.txtContent = (TextView) convertView
                    .findViewById(R.id.txtContet);
            hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
            hold.phoneCall = (ImageView) convertView
                    .findViewById(R.id.imgCall);
            hold.txtpost = (TextView) convertView
                    .findViewById(R.id.txtpost);
            hold.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(
                hold.imgIcon, QIhuaAPP.getSeverUrl(searchResults.get(position).user_icon)+ searchResults.get(position).user_icon, R.drawable.moren_icon);
        hold.txtContent.setText(searchResults.get(position).Position);
        hold.txtContent.setText(dbSevice.getUserDeptStrDisplay(searchResults.get(position).UserID));
        hold.txtName.setText(searchResults.get(position).Name);
        hold.checkBox.setTag(position);

        hold.phoneCall.setTag(position);
        // Posts longer than 9 characters show their first 9 characters followed by "...".
        if (searchResults.get(position).Position.length() > 9) {
            hold.txtpost.setText(searchResults.get(position).Position.substring(0,9) + "...");
        } else {
            hold.txtpost.setText(searchResults.get(position).Position);
        }
        // In this list the call button is always hidden and the checkbox always shown.
        hold.phoneCall.setVisibility(View.GONE);
        hold.checkBox.setVisibility(View.VISIBLE);

        // State 0 shows a ticked, disabled box; 1 shows a ticked box that can be cleared; any
        // other value shows an empty, enabled box.
        int state = this.organizefragment.getUserState(searchResults.get(position).UserID, userIds);
        if(state == 0) {
            hold.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            hold.checkBox.setChecked(true);
            hold.checkBox.setEnabled(false);
        } else if(state == 1) {
            hold.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            hold.checkBox.setChecked(true);
            hold.checkBox.setEnabled(true);
        } else {
            hold.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            hold.checkBox.setChecked(false);
            hold.checkBox.setEnabled(true);
        }

        hold.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked already holds the new state; the cap, with one added user, is tested
                // only when ticking.
                boolean checked = ((CheckBox) v).isChecked();
                if(checked && ChooseOrganizeSearchAdapter.this.choosePeopleActivity.isSetMaxChosenSize()) {
                    if(ChooseOrganizeSearchAdapter.this.choosePeopleActivity.outOfMaxChosenSize(1)) {
                        Toast.makeText(choosePeopleActivity, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                        ((CheckBox) v).setChecked(false);
                        return;
                    }
                }

                // Permission is checked on both ticking and unticking, and a refusal unticks the
                // box and stops before any state changes.
                if(!ChooseOrganizeSearchAdapter.this.choosePeopleActivity.isUserAllowToChoose(ChooseOrganizeSearchAdapter.this.searchResults.get(position))){
                    ((CheckBox) v).setChecked(false);
                    return;
                }

                // The ID set, the fragment and the activity are updated in that order; the set
                // uses the user ID, while the activity is told the Account.
                if (checked) {
                    userIds.add("" + searchResults.get(position).UserID);
                } else {
                    userIds.remove("" + searchResults.get(position).UserID);
                }
                organizefragment.checkedUser(
                        searchResults.get(position).UserID, checked);
                ArrayList<String> accounts = new ArrayList<String>();
                accounts.add(searchResults.get(position).Account);
                choosePeopleActivity.notifyChosenChange(accounts, checked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
                choosePeopleActivity.setChosenUserCountLabel();
            }
        });
        return convertView;
    }


    public class ViewHold {
        public RoundImageView imgIcon;
        public TextView txtContent;
        public TextView txtpost;
        public TextView txtName;
        public ImageView phoneCall;
        public CheckBox checkBox;

    }

}

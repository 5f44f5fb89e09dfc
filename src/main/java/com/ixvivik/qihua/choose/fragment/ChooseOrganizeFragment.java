/*
 * Shows the organization tree as a selectable list. The arguments carry the users chosen earlier
 * and the temporarily disabled user ids. init creates a ChooseOrganizeManager from mQihuaJni and
 * applies the listener's setting for showing users who have not logged in. onCreateView binds the
 * adapter to that manager. initNode seeds both id lists and builds the nodes on a worker thread,
 * with a loading dialog shown until the result is posted back. The public methods delegate
 * selection reads, user-state checks and toggles to the same manager.
 */
package com.ixvivik.qihua.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.adapter.ChooseOrganizeAdapter;
import com.ixvivik.qihua.choose.manager.ChooseOrganizeManager;

import java.util.ArrayList;
import java.util.Set;

public class ChooseOrganizeFragment extends BaseFragment {
    private ChooseOrganizeAdapter adapter;

    private ListView treeListView;

    private OnChooseListener mListener;

    private ChooseOrganizeManager chooseManager;

    private ArrayList<String> alreadyChosenUsers;

    /**
     * These ids are seeded into the manager with node type 0, after the chosen users.
     */
    private ArrayList<String> tempDisableUserIds;

    /**
     * The bundle keys must match the keys that init reads.
     */
    public static ChooseOrganizeFragment newInstance(ArrayList<String> alreadyChosenUsers,
                                                     ArrayList<String>tempDisableUserIds) {
        ChooseOrganizeFragment fragment = new ChooseOrganizeFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chosen_users",alreadyChosenUsers);
        bundle.putStringArrayList("temp_disable_users",tempDisableUserIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseListener) {
            this.mListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run first, so that chooseManager exists and the no-login setting is applied
        // before buildNode.
        init();
        View v = inflater.inflate(R.layout.fragment_choose_organize, container, false);
        treeListView = (ListView) v.findViewById(R.id.choose_organize_listview);
        // The adapter wraps the manager before its nodes are built.
        adapter = new ChooseOrganizeAdapter(getActivity(),chooseManager,mListener);
        treeListView.setAdapter(adapter);
        initNode();
        return v;
    }

    private void init(){
        chooseManager = new ChooseOrganizeManager(mQihuaJni);
        chooseManager.setShowNoLoginUser(mListener.isShowNoLoginUser());
        Bundle bundle = getArguments();
        if (bundle != null){
            alreadyChosenUsers = bundle.getStringArrayList("chosen_users");
            tempDisableUserIds = bundle.getStringArrayList("temp_disable_users");
        }
    }

    private void initNode(){
        // The dialog is shown here and dismissed only inside the runnable posted after buildNode
        // finishes.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both seeding calls come before buildNode, so the built nodes see the chosen and
                // disabled ids; the chosen users use the listener's node type.
                chooseManager.addAlreadyChosenUsers(alreadyChosenUsers,mListener.getAlreadyChosenNodeType());
                chooseManager.addAlreadyChosenUsers(tempDisableUserIds,0);
                chooseManager.buildNode();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The count label is refreshed after building, so it includes the seeded
                        // selections.
                        mListener.setChosenUserCountLabel();
                    }
                });
            }
        }).start();
    }

    public Set<String> getOrganizeChosenUsers(){
        return chooseManager.getChosenUserAccount(mListener.calculateDisableUser());
    }

    public String getChosenUserName(){
        return chooseManager.getChosenUserName();
    }

    /**
     * Converts string ids to integers before changing anything; a non-numeric id throws
     * NumberFormatException, so "42" becomes 42 and "a1" stops the call.
     */
    public void notifyOrganizeChosenChange(ArrayList<String> userIds,boolean isChecked){
        ArrayList<Integer> ids = new ArrayList<>();
        for (String userId:userIds){
            ids.add(Integer.valueOf(userId));
        }
        chooseManager.notifyOrganizeChosenChange(ids,isChecked);
        // Redraws the list after the manager has applied the change.
        adapter.notifyDataSetChanged();
    }

    public Set<String> getChosenUser() {
        return chooseManager.getChosenUser();
    }

    /**
     * Reports a user's state from the manager, checked against the given account set.
     */
    public int getUserState(final int userID,Set<String> userAccounts) {
        return chooseManager.getUserState(userID,userAccounts);
    }

    public void checkedUser(int userID, boolean value) {
        chooseManager.checkedUser( userID,  value);
    }
}

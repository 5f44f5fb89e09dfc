/*
 * Shows teams (groups) as a selectable list. The arguments carry the users chosen earlier, the
 * contacts chosen earlier and the temporarily disabled ids. onCreateView inflates the layout, init
 * reads the arguments into a new ChooseTeamManager, and initNode seeds and builds the team nodes
 * on a worker thread. The adapter is created only in the runnable posted afterwards through
 * mHandler, so notifyTeamChosenChange must not be called before that runnable runs. The host must
 * implement OnChooseListener, since the worker thread and the getters call mListener directly.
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
import com.ixvivik.qihua.choose.adapter.ChooseTeamAdapter;
import com.ixvivik.qihua.choose.manager.ChooseTeamManager;

import java.util.ArrayList;

public class ChooseTeamFragment extends BaseFragment {
   private ListView listView;

   private ChooseTeamManager chooseTeamManager;

   private OnChooseListener mListener;

   private ChooseTeamAdapter adapter;
    //已选择的个人
   private ArrayList<String> alreadyChosenUser;
    //已选择的联系人
   private ArrayList<String> alreadyChosenContact;

   /**
    * These ids are seeded with node type 0 after the chosen users and contacts.
    */
   private ArrayList<String> tempDisableUserIds;

    /**
     * The three bundle keys must match those read in init.
     */
    public static ChooseTeamFragment newInstance(ArrayList<String > alreadyChosenUsers,ArrayList<String > alreadyChosenContact,
                                                 ArrayList<String> tempDisableUserIds){
        ChooseTeamFragment fragment = new ChooseTeamFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chosen_users",alreadyChosenUsers);
        bundle.putStringArrayList("chosen_contact",alreadyChosenContact);
        bundle.putStringArrayList("temp_disable_users",tempDisableUserIds);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseListener){
            this.mListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_choose_team,null,false);
        listView = (ListView) view.findViewById(R.id.listview_group_list);
        // init runs before initNode so the manager and the argument lists exist when the worker
        // thread starts.
        init();
        initNode();
        return view;
    }

    private void init(){
        Bundle bundle = getArguments();
        if (bundle != null){
            alreadyChosenUser = bundle.getStringArrayList("chosen_users");
            alreadyChosenContact = bundle.getStringArrayList("chosen_contact");
            tempDisableUserIds = bundle.getStringArrayList("temp_disable_users");
        }
        chooseTeamManager = new ChooseTeamManager();
    }

    private void initNode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Users and contacts are seeded with the listener's node type, disabled ids with
                // 0, and all three before buildTeamNode so the built nodes see them.
                chooseTeamManager.addAlreadyChosenUsers(alreadyChosenUser,mListener.getAlreadyChosenNodeType());
                chooseTeamManager.addAlreadyChosenUsers(alreadyChosenContact,mListener.getAlreadyChosenNodeType());
                chooseTeamManager.addAlreadyChosenUsers(tempDisableUserIds,0);
                chooseTeamManager.buildTeamNode(mListener.isShowNoLoginUser());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created only after the nodes are built, so the list stays
                        // empty until then.
                        adapter = new ChooseTeamAdapter(getActivity(),chooseTeamManager,mListener);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Passes the listener's current disabled set, computed on each call.
     */
    public ArrayList<String> getTeamChosenNodes(){
        return chooseTeamManager.getChosenUser(mListener.calculateDisableUser());
    }

    public String getChosenUserName(){
        return chooseTeamManager.getChosenUserName(mListener.calculateDisableUser());
    }

    public String[] getChosenContact(){
        return chooseTeamManager.getChosenContact();
    }

    /**
     * groupID identifies the group whose users changed; the adapter must already exist, because it
     * is created asynchronously in initNode.
     */
    public void notifyTeamChosenChange(ArrayList<String> userIds, boolean isChecked, int groupID) {
        chooseTeamManager.notifyTeamChosenChange(userIds,isChecked,groupID);
        adapter.notifyDataSetChanged();
    }
}

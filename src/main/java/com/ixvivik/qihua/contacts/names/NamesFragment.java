/*
 * Hosts the contacts list with a letter side bar and a surname box. setNameNodes builds NameNode
 * rows through NamesUtil on a worker thread. Back on the UI thread it refills the shared list,
 * refreshes the adapter, loads the side-bar letters and dismisses the loading dialog. A side-bar
 * letter goes to QihuaThreadUtil.execute; this class supplies childThreadCallback, which turns a
 * letter into a row index, and uiCallback, which scrolls to that index and fills the surname box.
 * Scrolling keeps the side-bar letter matched to the top row, and a message with bizid 200003
 * rebuilds the list once it has loaded.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.view.SideBar;

import java.util.ArrayList;

/**
 * 通讯录Fragment
 */
public class NamesFragment extends BaseFragment implements QihuaThreadUtil.QihuaThreadCallBack<Integer>, SideBarBox.OnFirstNameClickListener {

    /**
     * The same object given to NamesAdapter. It is only cleared and refilled in place, so the
     * adapter keeps seeing it.
     */
    private ArrayList<NameNode> nameNodes = new ArrayList<>();

    private NamesAdapter adapter;
    private ListView listView;
    private SideBar sideBar;

    private SideBarBox sideBarBox;

    private QihuaThreadUtil qihuaThreadUtil;
    private NamesUtil namesUtil;


    /**
     * Becomes true only after a load returns at least one row. initData then skips reloading, and
     * refreshData reloads only after that point.
     */
    private boolean isInit = false;
    /**
     * True while the list is moving. onScroll syncs the side bar only then, so onScroll calls made
     * while the list is idle leave the bar alone.
     */
    private boolean isScroll = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.names_fragment, container, false);
        qihuaThreadUtil = new QihuaThreadUtil();
        qihuaThreadUtil.setQihuaThreadCallBack(this);

        // setNameNodes also creates a NamesUtil on demand if none exists yet.
        namesUtil = new NamesUtil(mdbSevice);
        initView(view);
        return view;
    }

    /**
     * Shows the loading dialog and starts a load unless an earlier load already returned rows. The
     * dialog is dismissed when the load posts back.
     */
    public synchronized void initData() {
        if(!isInit){
            showLoadingDialog();
            setNameNodes();
        }
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        sideBar = (SideBar) view.findViewById(R.id.names_sidebar);
        sideBarBox = (SideBarBox) view.findViewById(R.id.names_box);
        sideBarBox.setOnFirstNameClickListener(this);
        listView = (ListView) view.findViewById(R.id.names_listview);
        adapter = new NamesAdapter(getActivity(), nameNodes,mdbSevice);
        listView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the letter is passed on; the lookup and the scrolling happen in the
                // callbacks below.
                qihuaThreadUtil.execute(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows without a user ignore taps. Otherwise the user is read again by ID, and the
                // profile opens only if that lookup returns a user.
                if(nameNodes.get(i).userInfor != null){

                    UserInfor userInfor = mdbSevice.getUserInfor(nameNodes.get(i).userInfor.UserID);
                    if(userInfor != null){
						Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                        intent.putExtra("User",userInfor);
						startActivity(intent);
                    }
                }
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When the list stops, the side bar is set to the letter of the top visible row if
                // it differs.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScroll = false;
                    int pos = listView.getFirstVisiblePosition();
                    // The size check keeps pos inside the list before indexing.
                    if (nameNodes != null && nameNodes.size() > pos) {
                        NameNode nameNode = nameNodes.get(pos);
                        if (!nameNode.letter.equals(sideBar.getSelectedLetter())) {
                            sideBar.chooseCharacter(nameNode.letter);
                        }
                    }
                } else {
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                int pos = listView.getFirstVisiblePosition();
                if (nameNodes != null && nameNodes.size() > pos && isScroll) {
                    NameNode nameNode = nameNodes.get(pos);
                    if (!nameNode.letter.equals(sideBar.getSelectedLetter())) {
                        sideBar.chooseCharacter(nameNode.letter);
                    }
                }
            }
        });

    }

    @Override
    public Integer childThreadCallback(Object obj) {
        String character = null;
        if (obj != null) {
            character = (String) obj;
        }
        int position = -1;
        if (!TextUtils.isEmpty(character) && adapter != null) {
            position = adapter.getPositionForSection(character);
        }
        return position;
    }

    @Override
    public void uiCallback(Integer position) {
        // -1 means no match. An index past the current list is dropped because the list may have
        // been refilled since the lookup.
        if (position == -1 || listView == null || position >= nameNodes.size()) {
            return;
        }

        listView.setSelection(position);
        String letter = nameNodes.get(position).letter;

        // A "#" row or a row without a letter still scrolls, but leaves the surname box unchanged.
        if (letter == null || letter.equals("#")) {
            return;
        }

        ArrayList<String> firstNames = namesUtil.getFirstNameByLetter(letter);
        sideBarBox.setData(letter, firstNames);

    }

    @Override
    public void onFirstNameClick(String name) {

        // NamesUtil maps a surname to a row; -1 means it was not found.
        int position = namesUtil.getFirstNamePosition(name);
        if (position == -1 || listView == null) {
            return;
        }
        listView.setSelection(position);

    }

    @Override
    public void HanderRecvMsg(int bizid, int puin, int tousin, String data, String msgid, String time) {
        super.HanderRecvMsg(bizid, puin, tousin, data, msgid, time);
        switch (bizid){
            // The base class handles every message first; of these, only bizid 200003 reloads the
            // list.
            case 200003:
                refreshData();
                break;
        }
    }
    /**
     * 刷新数据
     */
    private void refreshData(){

        // Before the first load returns rows, a refresh does nothing, and loading is left to
        // initData.
        if(isInit){//已经初始化过了，重新设置数据
             setNameNodes();
        }

    }

    private void setNameNodes(){
        if(getActivity() != null){
            if(namesUtil == null){
                namesUtil = new NamesUtil(mdbSevice);
            }
            new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are built off the main thread, and isInit is written from this
                        // worker thread.
                        final  ArrayList<NameNode> tempList = namesUtil.buildNameNodes();
                        isInit = (tempList != null && tempList.size() > 0);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The list is refilled in place on the UI thread so the adapter's
                                // reference stays valid; addAll needs tempList to be non-null.
                                nameNodes.clear();
                                nameNodes.addAll(tempList);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (sideBar != null) {
                                    // The side-bar letters are read again from namesUtil after
                                    // each build.
                                    sideBar.setB(namesUtil.getSideBarCharacters());
                                }
                                // Dismissed after every load, including empty ones, which closes
                                // the dialog opened by initData.
                                dismissDialog();
                            }
                        });

                    }
                }).start();
            }

    }
}

/*
 * Shows contacts in a list sorted by pinyin, with a letter side bar that jumps to the first entry
 * under the touched letter. The arguments carry the contacts chosen earlier. init seeds a
 * ChooseContactManager with them, and initView wires the side bar and the adapter. initData then
 * queries ChooseDbManager on a worker thread and posts the sorted result back through mHandler.
 * The host must implement OnChooseListener, because init and the getters call mListener without a
 * null check. The host reads the selection through getChosenContacts or getChosenUserName and
 * pushes outside changes through notifyContactChosenChange.
 */
package com.ixvivik.qihua.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.adapter.ChooseContactAdapter;
import com.ixvivik.qihua.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChooseContactFragment extends BaseFragment{
    /**
     * Read from the "chosen_contact" argument; it stays null when the fragment has no arguments
     * bundle.
     */
    private ArrayList<String> alreadyChosenContact;

    private OnChooseListener mListener;

    private ChooseDbManager chooseDb;

    private ListView sortListView;

    private SideBar sideBar;

    private TextView dialog;

    /**
     * The adapter holds this same list instance, so the data is replaced in place and never
     * reassigned.
     */
    private List<SortModel> dataList = new ArrayList<SortModel>();

    public ChooseContactAdapter adapter;

    private PinyinComparator pinyinComparator;

    private ChooseContactManager chooseContactManager;

    /**
     * The "chosen_contact" key must match the key that init reads back.
     */
    public static ChooseContactFragment newInstance(ArrayList<String> alreadyChosenContact){
        ChooseContactFragment fragment = new ChooseContactFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("chosen_contact",alreadyChosenContact);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement OnChooseListener, mListener stays null.
        if (context instanceof OnChooseListener){
            this.mListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initView, because the adapter is built with chooseContactManager.
        init();
        // Inflating with a null root means the layout_* attributes on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_choose_contact,null,false);
        initView(view);
        return view;
    }

    private void init(){
        Bundle bundle = getArguments();
        if (bundle != null){
            alreadyChosenContact = bundle.getStringArrayList("chosen_contact");
        }
        chooseDb = new ChooseDbManager(mQihuaJni);
        chooseContactManager = new ChooseContactManager();
        // The manager gets the earlier selections before any contact data is loaded, tagged with
        // the node type that the listener reports.
        chooseContactManager.addAlreadyChosenContact(alreadyChosenContact,mListener.getAlreadyChosenNodeType());
    }

    private void initView(View view){
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });
        // The list is looked up after the touch listener is set, but that listener only runs on a
        // touch, so sortListView is assigned by then.
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
        adapter = new ChooseContactAdapter(getActivity(),dataList,mListener,chooseContactManager);
        sortListView.setAdapter(adapter);

        // Loading starts last, because the posted callback uses the adapter and the side bar
        // created above.
        initData();
    }

    private void initData(){
        new Thread(){
            @Override
            public void run() {
                // The database query runs off the UI thread; dataList and the adapter are only
                // changed inside the runnable posted to mHandler.
                final List<SortModel> tempList = chooseDb.getContactSortModel();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the current list and side bar unchanged.
                        if (tempList != null){
                            dataList.clear();
                            dataList.addAll(tempList);
                            // Sorting comes before the manager and the adapter see the list, so
                            // adapter positions follow pinyin order for the side-bar lookup.
                            Collections.sort(dataList,pinyinComparator);
                            chooseContactManager.setAllData(dataList);
                            adapter.notifyDataSetChanged();
                            setSidebarText();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Collects the distinct first characters of sortLetters in list order. Because the list is
     * sorted, entries A, A, B, D give [A, B, D]. Each entry's sortLetters must be non-empty for
     * charAt(0).
     */
    private void setSidebarText(){
        ArrayList<String> name = new ArrayList<>();
        String i ;
        for (int j = 0; j<dataList.size();j++){
            i = ""+dataList.get(j).sortLetters.charAt(0);
            if (!name.contains(i)){
                name.add(i);
            }
        }
            sideBar.setB(name);
    }

    public HashMap<String,UserInfor> getChosenContacts(){
        // The disabled-user set is computed by the listener on every call and passed to the
        // manager.
        return chooseContactManager.getSelectedContacts(mListener.calculateDisableUser());
    }

    public String getChosenUserName(){
        return chooseContactManager.getChosenUserName(mListener.calculateDisableUser());
    }

    /**
     * The manager updates its selection state first, then the adapter redraws from it.
     */
    public void notifyContactChosenChange(ArrayList<String> accounts,boolean isChecked){
        chooseContactManager.notifyContactChosenChange(accounts,isChecked);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Shows the stored call history in a list and keeps it in step with the database service inherited
 * from the base fragment. Both onResume and UpateFragment run initData. initData reads a copy of
 * the call list on a worker thread, but only when the host activity reports tab 1 with contact
 * option 3. It then posts back through mHandler to refill the shared data list and to create or
 * refresh the adapter. A tap opens the caller's profile. A long press asks for confirmation, then
 * removes the record from the database and from the list.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;

import java.util.ArrayList;

/**
 * 呼叫记录
 */
public class CallRecordFragment extends BaseFragment {
    private ListView listView;
    private CallRecordFragmentAdapter adapter;

    /**
     * The one list the adapter reads. It is cleared and refilled in place, never replaced, so a
     * ListView position indexes straight into it.
     */
    private ArrayList<Call> data = new ArrayList<Call>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recent, null, false);
        listView = (ListView) view.findViewById(R.id.lv_recent);
        // The adapter is only built in initData. When the view is recreated after a first load,
        // the existing adapter is reattached here; on the first creation it stays unset until data
        // arrives.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows without userInfor ignore taps, because the profile screen needs a user
                // passed as the "User" extra.
                if(data.get(i).userInfor != null){

                    Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                    intent.putExtra("User",data.get(i).userInfor);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                UIAlertView alertView = new UIAlertView();
                alertView.show("删除", "您确定要删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if(isOk){
                            // The record is deleted from storage by its calluser and dropped from
                            // the in-memory list at the same index. The adapter is then pointed at
                            // the list again so the row disappears.
                            mdbSevice.DeleteCallphone(data.get(i).calluser);
                            data.remove(i);
                            adapter.setList(data);
                        }
                    }
                },getActivity());
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });

        return view;
    }

    /**
     * The context argument is not read; this only reloads the list.
     */
    public void UpateFragment(Context mContext) {
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // initData can run while no activity is attached; without one there is nothing to cast or
        // post to.
        if(this.getActivity() != null){

            int tabIndex = ((InformationActivity)this.getActivity()).getCurrentTabIndex();
            int contactIndex = ((InformationActivity)this.getActivity()).getContactCheckedIndex();
            // Any other pair of indexes leaves the current rows untouched.
            if(tabIndex == 1 && contactIndex == 3){

                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // The database read runs off the main thread. The list and adapter changes
                        // are posted back because views may only be touched on the UI thread.
                        final  ArrayList<Call>  tempList =  mdbSevice.dataGetCallListCopy();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // A null result keeps the old rows instead of clearing them.
                                if(tempList != null){
                                    data.clear();
                                    data.addAll(tempList);
                                }
                                if (adapter == null) {
                                    adapter = new CallRecordFragmentAdapter(data, getActivity()); //data视为数据源
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.setList(data);
                                }
                            }
                        });

                    }
                }.start();
            }
        }
    }
}

/*
 * Lists stored documents of one type and hands the tapped one back to the calling activity.
 * newInstance stores the type in the arguments, initData loads matching documents through
 * DBContactHelper and wraps them in an adapter, and fillView attaches that adapter, so it needs
 * listview and adapter already set by initViewFromXML and initData.
 */
package com.ixvivik.qihua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseNewFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FileChildListAdapter;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.ui.FileListActivity;
import com.ixvivik.qihua.utils.AttachmentHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDocomentFragment extends BaseNewFragment {

    private ListView listview;
    private FileChildListAdapter adapter;
    private ArrayList<Document> datas = new ArrayList<Document>();

    public static FileDocomentFragment newInstance(int mType) {
        FileDocomentFragment fragment = new FileDocomentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filelist, container, false);
    }

    @Override
    public void initViewFromXML() {
        listview = (ListView) getView().findViewById(R.id.lv_listview);
    }

    @Override
    public void onDestroyView() {
        listview =null;
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // Type 1 is used when the fragment has no arguments, for example when created through the
        // default constructor rather than newInstance.
        int type = 1;
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        DBContactHelper db = new DBContactHelper(getActivity());
        // datas is passed to the helper and then to the adapter, so both work on one list object.
        db.getAllDocomentsFromType(datas, type);
        adapter = new FileChildListAdapter(getActivity(), datas);
    }

    @Override
    public void fillView() {
        listview.setAdapter(adapter);
        // The no-data label is shown here only when the loaded list is empty.
        if (datas.size() == 0) {
            getView().findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the host to be a FileListActivity; with any other host the
                // first tap throws ClassCastException.
                boolean isNeedFilter = ((FileListActivity) getActivity()).isNeedFilter();
                // The size check runs only when the host asks for filtering; a file that is too
                // large shows a toast and the activity stays open.
                if (isNeedFilter && AttachmentHelper.isFileOutOfSize(mQihuaJni, datas.get(position).filePath)) {
                    Toast.makeText(getActivity(), "文件不能大于" + mQihuaJni.GetMaxFileSize() + " M", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    // The Document is cast to Serializable for the extra, so it must implement
                    // that interface; the caller receives it under "file" with result code 10010.
                    i.putExtra("file", (Serializable) datas.get(position));
                    getActivity().setResult(10010, i);
                    getActivity().finish();
                }
            }
        });
    }
}

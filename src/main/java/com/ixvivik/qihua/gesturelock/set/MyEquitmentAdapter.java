package com.ixvivik.qihua.gesturelock.set;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of "my devices": a phone shows its brand, model and client version, a PC its Windows
 * information and client version; below, the last login time and whether the device is blocked.
 */
public class MyEquitmentAdapter extends BaseAdapter {

    private ArrayList<Device> list;
    private final Context context;

    public MyEquitmentAdapter(ArrayList<Device> list, Context context) {
        this.list = list == null ? new ArrayList<Device>() : list;
        this.context = context;
    }

    public void setList(ArrayList<Device> list) {
        this.list = list == null ? new ArrayList<Device>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Device device = list.get(position);
        String name = TextUtils.isEmpty(device.PWinInfo)
                ? device.MBrand + " " + device.MModel + "  " + device.MClientV
                : device.PWinInfo + "  " + device.PClientV;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("最近登录：" + device.LoginTime
                + (device.ISBlack == 1 ? "  已禁止登录" : ""));
        return convertView;
    }
}

package com.ixvivik.qihua.gesturelock.set;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.DeviceUtil;

import java.util.ArrayList;

/**
 * Rows of "my devices": a phone shows its brand, model and client version, a PC its Windows
 * information and client version; below, the last login time and whether the device is blocked.
 * Its button takes the device off the list of those that may log in to the account (AddBlackDevice),
 * or back on (RmBlackDevice); the server then sends the new list (200038). The device in hand has no button.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_equipment, parent, false);
        }
        final Device device = list.get(position);
        String name = TextUtils.isEmpty(device.PWinInfo)
                ? device.MBrand + " " + device.MModel + "  " + device.MClientV
                : device.PWinInfo + "  " + device.PClientV;
        ((TextView) convertView.findViewById(R.id.equipment_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.equipment_time)).setText("最近登录：" + device.LoginTime
                + (device.ISBlack == 1 ? "  已禁止登录" : ""));
        Button black = (Button) convertView.findViewById(R.id.equipment_black);
        black.setText(device.ISBlack == 1 ? "允许登录" : "禁止登录");
        // The device in hand is not offered: it would lock itself out.
        black.setVisibility(DeviceUtil.getUniqueId(context).equals(device.DeviceID) ? View.GONE : View.VISIBLE);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
                if (device.ISBlack == 1) {
                    jni.RmBlackDevice(device.DeviceID);
                } else {
                    jni.AddBlackDevice(device.DeviceID);
                }
            }
        });
        return convertView;
    }
}

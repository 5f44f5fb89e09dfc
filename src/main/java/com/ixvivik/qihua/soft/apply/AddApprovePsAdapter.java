package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 审批人表格：每个审批人一格（点减号移除），最后一格是"添加"
 */
public class AddApprovePsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> list;

    public AddApprovePsAdapter(Context context, ArrayList<UserInfor> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_approve_ps, null);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.approve_head);
        TextView name = (TextView) convertView.findViewById(R.id.approve_name);
        ImageView del = (ImageView) convertView.findViewById(R.id.approve_del);
        if (position == list.size()) {
            head.setImageResource(R.drawable.add_jiahao);
            name.setText("添加");
            del.setVisibility(View.GONE);
        } else {
            head.setImageResource(R.drawable.moren_icon);
            name.setText(list.get(position).Name);
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }
}

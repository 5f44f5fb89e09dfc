/*
 * Fills one approval-chain row per Flowapproval, using the row layout item_approve_ps_info.
 * getView reads the entry at the given position and shows its approver name, the label from
 * stateText and its time. Rows are recycled and refilled on every call, so no state is kept
 * between rows.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;

import java.util.List;

/**
 * 审批链：审批人、审批结果、审批时间，一行一个
 */
public class AddApprovePsInfoAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so the row count and content follow whatever the caller's
     * list holds when the view redraws.
     */
    private List<Flowapproval> list;

    public AddApprovePsInfoAdapter(Context context, List<Flowapproval> list) {
        this.context = context;
        this.list = list;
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
            // A recycled row is reused as is; all three texts are set below on every call, so no
            // stale values survive.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approve_ps_info, null);
        }
        // The name is blank when userInfor is null. The time is blank for state 0 or a null
        // crtime, so a pending step shows no time.
        Flowapproval approval = list.get(position);
        ((TextView) convertView.findViewById(R.id.approve_name)).setText(approval.userInfor == null ? "" : approval.userInfor.Name);
        ((TextView) convertView.findViewById(R.id.approve_state)).setText(stateText(approval.state));
        ((TextView) convertView.findViewById(R.id.approve_time)).setText(approval.state == 0 || approval.crtime == null ? "" : approval.crtime);
        return convertView;
    }

    /**
     * 与 ApproveFlow 的结果一致：1 同意，2 不同意，3 驳回，其余为待审批
     */
    private String stateText(int state) {
        // Any state other than 1, 2 or 3 falls to the default label; for example, 0 or 7 both show
        // 待审批.
        switch (state) {
            case 1:
                return "同意";
            case 2:
                return "不同意";
            case 3:
                return "驳回";
            default:
                return "待审批";
        }
    }
}

/*
 * Shows the flow applications in a notice list, one row per YqflowInfo. Each row draws its icon
 * and title from the flow type, and either an unread marker or a state label from the read flag.
 * It also shows the state text and colour from handlestate, an urgent tag from isFast, a shortened
 * reason, and the update time with the sender's name. setList only swaps the list reference, so
 * the caller must call notifyDataSetChanged for the rows to change.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class NoticeFlowAdapter extends BaseAdapter {

    private Context context;
    private List<YqflowInfo> list = new ArrayList<YqflowInfo>();

    public NoticeFlowAdapter(Context context,List<YqflowInfo> list) {
        this.context = context;
        // Holds the caller's list by reference; getCount and getView read it directly.
        this.list = list;
    }

    /**
     * Replaces the data without refreshing; rows change only after notifyDataSetChanged is called.
     */
    public void setList(List<YqflowInfo> list){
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

        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // The row is inflated without a parent, and its holder is kept in the view tag for
            // reuse by recycled rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_flow, null);

            holder.flow_imgHead = (RoundImageView) convertView.findViewById(R.id.flow_imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
            holder.flow_content = (TextView) convertView.findViewById(R.id.flow_content);
            holder.flow_time = (TextView) convertView.findViewById(R.id.flow_time);
            holder.flow_state = (TextView) convertView.findViewById(R.id.flow_state);
            holder.flow_no_read = (ImageView) convertView.findViewById(R.id.flow_no_read);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        //显示数据
        YqflowInfo yqflowInfo = list.get(position);
        // flowtype 2 is shown as a seal application; every other value, not just 1, is shown as a
        // car application.
        if(yqflowInfo.flowtype == 2){
            holder.flow_imgHead.setImageResource(R.drawable.icon_isseal);
            holder.txtName.setText("用章申请");
        }
        else{
            holder.flow_imgHead.setImageResource(R.drawable.icon_iscar);
            holder.txtName.setText("车辆申请");
        }
        // A read flow (seeFlag 1) shows its state label; any other value hides the label and shows
        // the unread marker instead.
        if(yqflowInfo.seeFlag == 1)
        {
            holder.flow_no_read.setVisibility(View.GONE);
            holder.flow_state.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.flow_no_read.setVisibility(View.VISIBLE);
            holder.flow_state.setVisibility(View.GONE);
        }
        // handlestate selects the label text and colour: 0 and 1 use the warning colour, 2, 3, 5
        // and 6 use red, and 4 and 7 use green. Values outside 0 to 7 leave the label untouched.
        switch (yqflowInfo.handlestate)
        {
            case 0:
                holder.flow_state.setText("审批中");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            case 1:
                holder.flow_state.setText("待办理");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            case 2:
                holder.flow_state.setText("不同意");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 3:
                holder.flow_state.setText("已驳回");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 4:
                // For handlestate 4, the text depends on flowtype; for a flowtype other than 1 or
                // 2, only the colour is set.
                if (yqflowInfo.flowtype == 1) {
                    holder.flow_state.setText("已收车");
                } else if (yqflowInfo.flowtype == 2) {
                    holder.flow_state.setText("已盖章");
                }
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
            case 5:
                holder.flow_state.setText("无法办理");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 6:
                // A cancelled flow reads as a cancelled seal for flowtype 2 and as a cancelled car
                // use for anything else.
                if(yqflowInfo.flowtype == 2){
                    holder.flow_state.setText("取消用章");
                }else{
                    holder.flow_state.setText("取消用车");
                }
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 7:
                holder.flow_state.setText("已派车");
                holder.flow_state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;

        }
        // The urgent tag shows only when isFast is exactly 1.
        if(yqflowInfo.isFast == 1)
        {
            holder.urgent.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.urgent.setVisibility(View.GONE);
        }
        String  s;
        // Reasons longer than ten characters are cut to ten plus "···", so a 14-character reason
        // shows its first ten characters and the ellipsis.
        if(yqflowInfo.reason.length()>10)
             s=yqflowInfo.reason.substring(0,10)+"···";
        else
            s=yqflowInfo.reason;
        holder.flow_content.setText(s);
        // The update time is formatted by StringUtils.getNewsData and followed by the sender's
        // name.
        holder.flow_time.setText(StringUtils.getNewsData(yqflowInfo.updatetime) + "   来自：" + yqflowInfo.sendname);
        return convertView;
    }

    /**
     * Caches the row's views so that recycled rows skip repeated lookups.
     */
    class ViewHolder
    {
        RoundImageView flow_imgHead;
        TextView txtName;
        TextView urgent;
        TextView flow_content;
        ImageView flow_no_read;
        TextView flow_time;
        TextView flow_state;
        ImageView arrow;
    }
}

/*
 * Binds each YqflowInfo to a row of the my-requests list. Each row shows a vehicle or seal title
 * and icon, an urgent marker, an unread marker, the reason text, the formatted creation time and a
 * coloured status label. Rows are recycled through a ViewHolder kept in the view's tag, so every
 * bind sets each view's visibility and text again. The list it reads is the same object the owning
 * activity fills, so the activity changes that list and calls notifyDataSetChanged rather than
 * handing over a copy.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyApplyAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        TextView isType;
        ImageView img_read;
        TextView isfast;
        ImageView isCar;
    }

    private List<YqflowInfo> list;
    private Context context;
    private DBSevice db;

    public MyApplyAdapter(Context context, List<YqflowInfo> list) {
        this.context = context;
        // Keeps the caller's list reference rather than a copy, so changes the caller makes are
        // seen on the next redraw.
        this.list = list;
    }

    public void setList(ArrayList<YqflowInfo> list) {
        // Replaces the reference only; the caller must still call notifyDataSetChanged for the
        // list view to redraw.
        this.list = list;
    }

    public int getCount() {
        // A null list is shown as an empty list.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the row id, so ids shift after reloads and deletions.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when the list view has none to recycle; otherwise its holder
        // is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_apply, null);
            holder.isCar = (ImageView) convertView.findViewById(R.id.isCar);
            holder.isfast = (TextView) convertView.findViewById(R.id.isfast);
            holder.img_read = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.isType = (TextView) convertView.findViewById(R.id.isType);

            holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        YqflowInfo yqflowInfo = list.get(position);
        // flowtype 1 gets the vehicle title and icon, and every other value gets the seal title
        // and icon.
        if (yqflowInfo.flowtype == 1) {
            holder.title_name.setText("车辆申请");
            holder.isCar.setImageResource(R.drawable.iscar);
        } else {
            holder.title_name.setText("用章申请");
            holder.isCar.setImageResource(R.drawable.isseal);
        }

        // Visibility is set in both branches because a recycled row may still show the marker from
        // its previous item.
        if (yqflowInfo.isFast == 1) {
            holder.isfast.setVisibility(View.VISIBLE);
        } else {
            holder.isfast.setVisibility(View.GONE);
        }

        // The unread dot is hidden for rows already seen, drafts, revoked requests, and any
        // nonzero sendStatus. For example, seeFlag 0, draftFlag 0, revoke 0 and sendStatus 0 shows
        // the dot.
        if (yqflowInfo.seeFlag == 1 || yqflowInfo.draftFlag == 1 || yqflowInfo.revoke == 1 || yqflowInfo.sendStatus != 0) {
            holder.img_read.setVisibility(View.GONE);
        } else {
            holder.img_read.setVisibility(View.VISIBLE);
            holder.img_read.setImageResource(R.drawable.no_read);
        }

        holder.title_content.setText(yqflowInfo.reason);
        holder.msg_tv_time.setText(StringUtils.getNewsData(yqflowInfo.crtime));

        configFlowState(holder, yqflowInfo);
        return convertView;
    }

    /**
     * Picks the status text and colour. The draft flag takes precedence over revoke, and
     * handlestate is read only when neither flag is 1, so a revoked draft still shows as a draft.
     */
    private void configFlowState(ViewHolder holder, YqflowInfo info) {
        if (info.draftFlag == 1) {
            holder.isType.setText("草稿");
            holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_red));
        } else if (info.revoke == 1) {
            holder.isType.setText("已撤回");
            holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_disable));
        } else {
            // handlestate 0 and 1 are shown in the warning colour, 2, 3, 5 and 6 in red, and 4 and
            // 7 in green.
            switch (info.handlestate) {
                case 0:
                    holder.isType.setText("审批中");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    break;
                case 1:
                    holder.isType.setText("待办理");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    break;
                case 2:
                    holder.isType.setText("不同意");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    holder.isType.setText("已驳回");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 4:
                    // State 4 reads as vehicle returned for flowtype 1 and as stamped for flowtype
                    // 2, both in green.
                    if (info.flowtype == 1) {
                        holder.isType.setText("已收车");
                    } else if (info.flowtype == 2) {
                        holder.isType.setText("已盖章");
                    }
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 5:
                    holder.isType.setText("无法办理");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 6:
                    // State 6 reads as vehicle use cancelled for flowtype 1 and as seal use
                    // cancelled for every other value.
                    if (info.flowtype == 1) {
                        holder.isType.setText("取消用车");
                    } else {
                        holder.isType.setText("取消用章");
                    }
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 7:
                    holder.isType.setText("已派车");
                    holder.isType.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
            }
        }
    }
}

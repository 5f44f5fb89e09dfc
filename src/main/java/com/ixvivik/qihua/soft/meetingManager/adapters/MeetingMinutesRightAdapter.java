/*
 * Lists meeting minutes summaries for the MeetingMinutesRightFragment passed in. Each row shows
 * the subject plus a fixed minutes label, the formatted time and an action image. Rows with
 * draftflag 1 hide the action image and get a draft drawable at the right of the title through
 * setDraft. Other rows keep the image, which loads one picture when SendStatus is 1 and another
 * otherwise. Tapping the action image hands that row's summary to the fragment's ImgOnClick, so
 * the fragment decides what happens. getDraftPaddingStr is a separate helper that builds a run of
 * spaces about 42dp wide in a given title's font.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.customview.waterwave_progress.WidgetUtil;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingMinutesRightFragment;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingMinutesRightAdapter extends BaseAdapter {

    /**
     * No default value; while it is null, getCount reports 0.
     */
    private ArrayList<ConfNoticeSummary> list ;
    private Context context;
    private DBSevice db;
    private MeetingMinutesRightFragment messageLayoutRight;
    /**
     * The single space that getDraftPaddingStr repeats.
     */
    private static final String draftPadding = " ";// 草稿填充字符
    /**
     * getDraftPaddingStr appends to this string on each call and returns it.
     */
    private String newDraftPadding = "";

    public MeetingMinutesRightAdapter(ArrayList<ConfNoticeSummary> list,
                                      Context context, DBSevice db,MeetingMinutesRightFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    public void setList(ArrayList<ConfNoticeSummary> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 初始化草稿填充字符
    public String getDraftPaddingStr(TextView title_name) {
        // Measures one space in the title's paint and repeats it enough times to span 42dp, with
        // +1 rounding up. For example, if 42dp is 126px and a space measures 10px, total is
        // (int)12.6 + 1 = 13 spaces. When the measure is zero, the len > 0 check skips the
        // division and the loop.
        String strpadding = draftPadding;
        float len = title_name.getPaint().measureText(strpadding);
        int realwidth = WidgetUtil.Dp2Px(context,42);

        if (len > 0) {
            int total = (int) (realwidth / len) + 1;
            for (int i = 0; i < total; i++) {
                newDraftPadding += strpadding;
            }
        }
        return newDraftPadding;
    }



    // 设置草稿标志
    private void setDraft(TextView title_name, boolean isDraft) {
        // Both branches set fresh layout params, because a recycled title may come from either
        // kind of row. Draft titles get the drawable with zero right margin. Other titles drop the
        // drawable and reserve 55dp on the right.
        if (isDraft) {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.draft);

            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // first set to the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            title_name.setCompoundDrawables(null, null, drawable, null);
            // These are LinearLayout params, so the title's parent in the row layout must be a
            // LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 0;
            title_name.setLayoutParams(params);

        } else {
            title_name.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = WidgetUtil
                    .Dp2Px(context, 55);
            title_name.setLayoutParams(params);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_minutes_right, null);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);

            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);

            holder.draft = (ImageView) convertView.findViewById(R.id.draft);

            holder.image_color = (ImageView) convertView.findViewById(R.id.image_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Reset to VISIBLE before the draft check, because a recycled row may have been hidden for
        // a draft.
        holder.image_color.setVisibility(View.VISIBLE);
        // The listener calls list.get(position) at tap time, so it reports whatever summary sits
        // at that position then. Each bind replaces the previous listener.
        holder.image_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConfNoticeSummary confNoticeSummary = list.get(position);
                messageLayoutRight.ImgOnClick(confNoticeSummary);
            }
        });


        ConfNoticeSummary notice = list.get(position);
        // The separate draft image is always hidden; drafts are marked on the title through
        // setDraft instead.
        holder.draft.setVisibility(View.GONE);
        String draft_name = "";
        if (notice.draftflag == 1) {
            holder.image_color.setVisibility(View.GONE);
            setDraft(holder.title_name, true);
        } else {
            setDraft(holder.title_name, false);
        }

        // SendStatus 1 loads the chongfa resource and any other value loads xiugai. The loader is
        // given an empty string as the address, plus the resource id.
        if (notice.SendStatus == 1) {
            ImageLoaderUtils.getinstance(context).getImage(
                    holder.image_color, "", R.drawable.chongfa);
        } else {
            ImageLoaderUtils.getinstance(context).getImage(
                    holder.image_color, "", R.drawable.xiugai);
        }

        // The title is the subject followed by the fixed label; drafts are marked by the drawable,
        // not by the text.
        holder.title_name.setText(draft_name + notice.subject+"会议纪要");

        holder.msg_tv_time.setText(StringUtils.getNewsData(notice.curtime));

        return convertView;
    }

    class ViewHolder {
        ImageView image_color;
        ImageView draft;
        TextView title_name;
        TextView msg_tv_time;
    }
}

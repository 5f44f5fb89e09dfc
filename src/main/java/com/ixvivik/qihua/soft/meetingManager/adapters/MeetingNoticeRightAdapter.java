/*
 * Lists meeting notices for the MeetingNoticeWriteFragment passed in. For each row it chooses
 * which markers and action image to show from the draft flag, the send status, the pin fields and
 * Revoke. Tapping a row's action image hands the Notice at that position to the fragment's
 * ImgOnClick. The title and summary are cut inline: the subject at 12 characters and the summary
 * at 10. When the summary yields no text, the content field is shown instead.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingNoticeRightAdapter extends BaseAdapter {

    /**
     * No default value; while it is null, getCount reports 0.
     */
    private ArrayList<Notice>list ;
    private Context context;
    private DBSevice db;
    private MeetingNoticeWriteFragment messageLayoutRight;

    public MeetingNoticeRightAdapter(ArrayList<Notice> list,
                                     Context context, DBSevice db,MeetingNoticeWriteFragment messageLayoutRight) {
        this.list = list;
        this.context = context;
        this.db = db;
        this.messageLayoutRight = messageLayoutRight;
    }

    public void setList(ArrayList<Notice> list) {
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


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.message_item_notice_right, null);
            holder.img_zhiding = (ImageView) convertView
                    .findViewById(R.id.img_zhiding);
            holder.title_name = (TextView) convertView
                    .findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView
                    .findViewById(R.id.title_content);

            holder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);

            holder.draft = (ImageView) convertView.findViewById(R.id.draft);
            holder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);

            holder.image_color = (ImageView) convertView.findViewById(R.id.image_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener calls list.get(position) at tap time, so it hands over whatever Notice sits
        // at that position then.
        holder.image_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Notice notice = list.get(position);
                messageLayoutRight.ImgOnClick(notice);
            }
        });
        Notice notice = list.get(position);
        // Defaults are the draft image hidden and the action image shown. The draft branch below
        // overrides both, so a recycled row never keeps the previous row's state.
        holder.draft.setVisibility(View.GONE);

        holder.image_color.setVisibility(View.VISIBLE);
        // draftflag is compared with a null check first, so the unboxing comparison never meets
        // null. A null flag is treated as not a draft.
        if (notice.draftflag != null &&notice.draftflag == 1) {

            holder.img_zhiding.setVisibility(View.GONE);
            holder.draft.setVisibility(View.VISIBLE);
            holder.image_color.setVisibility(View.GONE);
            holder.image_color.setImageResource(R.drawable.draft_edit);
            // image_color设置成草稿图标

        } else {
            // SendStatus "1" hides the pin, loads chongfa and skips the pin and Revoke checks. Any
            // other value shows the pin when StringUtils reports the notice still pinned. It then
            // loads chehu when Revoke is "0" and yichehu otherwise. SendStatus and Revoke must be
            // non-null for these equals calls.
            if (notice.SendStatus.equals("1")) {
            	holder.img_zhiding.setVisibility(View.GONE);
                ImageLoaderUtils.getinstance(context).getImage(
                        holder.image_color, "", R.drawable.chongfa);
            } else {
                boolean isTop = StringUtils.isShowTopImg(notice.endtoptime, notice.istop);
                // 是否置顶
                if (isTop) {
                    holder.img_zhiding.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.getinstance(context).getImage(
                            holder.img_zhiding, "", R.drawable.to_top);

                } else {
                    holder.img_zhiding.setVisibility(View.GONE);
                }

                // 是否撤回

                if (notice.Revoke.equals("0")) {
                    ImageLoaderUtils.getinstance(context).getImage(
                            holder.image_color, "", R.drawable.chehu);
                } else {
                    ImageLoaderUtils.getinstance(context).getImage(
                            holder.image_color, "", R.drawable.yichehu);
                }

            }

        }

        // For example, a 15-character subject shows its first 12 characters plus "...". Subject
        // must not be null.
        if (notice.Subject.length() > 12) {
            holder.title_name.setText(notice.Subject.substring(0, 12) + "...");
        } else {
            holder.title_name.setText(notice.Subject);
        }

        if (notice.Summary.length() > 10) {
            holder.title_content.setText(notice.Summary
                    .substring(0, 10) + "...");
        } else {
            holder.title_content.setText(notice.Summary);
        }

        // An empty Summary sets empty text, so the content field fills in, cut the same way at 10
        // characters. For example, an empty summary with a 14-character content shows the first 10
        // characters of the content plus "...".
        if(holder.title_content.getText()==null || holder.title_content.getText().length() ==0){
            if (notice.content.length() > 10) {
                holder.title_content.setText(notice.content
                        .substring(0, 10) + "...");
            } else {
                holder.title_content.setText(notice.content);
            }
        }

        // The time is formatted from CreateTime by StringUtils.getNewsData.
        holder.msg_tv_time.setText(StringUtils
                .getNewsData(notice.CreateTime));

        return convertView;
    }

    class ViewHolder {
        ImageView image_color;
        ImageView draft;
        ImageView img_zhiding;
        TextView title_name;
        TextView msg_tv_luokuang;
        TextView title_content;
        TextView msg_tv_time;
    }
}

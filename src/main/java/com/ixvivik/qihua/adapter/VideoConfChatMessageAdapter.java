/*
 * Lists conference chat messages in three row styles: system notices (msgType -1), the local
 * user's own messages on the right, and other members' messages on the left. A time label is shown
 * when Utility.formatChatTime returns one for a message's timestamp and the one before it. The
 * clickable views get the row position as their tag, and the adapter itself acts as their click
 * and long-click listener, so onClick and onLongClick turn the tag back into an index into
 * messages. Long-pressing an own message bubble, or tapping its error icon, opens a popup. When
 * the message failed (sendfail 1), the popup offers a resend. The resend marks the message as
 * pending (sendfail 3), sends it again through the JNI, stores the returned id and refreshes the
 * list.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfUserMsg;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

/**
 * 会议聊天界面的adapter
 */
public class VideoConfChatMessageAdapter extends BaseAdapter implements
        OnClickListener,OnLongClickListener {

    /**
     * Shared with the caller and changed in place by resend; the caller must not replace entries
     * while a popup built for a position is open.
     */
    public ArrayList<ConfUserMsg> messages;
    private Context context;
    /**
     * Holds only the most recently created popup; each long press or error tap builds a new one.
     */
    private PopupWindow menuPushPopup;
    protected DisplayImageOptions holdOptions;

    public VideoConfChatMessageAdapter(Context context,
                                       ArrayList<ConfUserMsg> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VIewHold holder;
        if (convertView == null) {
            // The row is inflated with no parent, and its holder is stored as the view tag so that
            // recycled rows reuse the lookups.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_videoconfchat_item, null);
            holder = new VIewHold();
            holder.tv_hideTime = (TextView) convertView
                    .findViewById(R.id.tv_hideTime);
            holder.layout_left = convertView.findViewById(R.id.layout_left);
            holder.layout_right = convertView.findViewById(R.id.layout_right);
            holder.iv_header_left = (ImageView) convertView
                    .findViewById(R.id.iv_header_left);
            holder.iv_header_right = (ImageView) convertView
                    .findViewById(R.id.iv_header_right);
            holder.tv_username_left = (TextView) convertView
                    .findViewById(R.id.tv_username_left);
            holder.tv_msg_left = (TextView) convertView
                    .findViewById(R.id.tv_msg_left);
            holder.tv_msg_right = (TextView) convertView
                    .findViewById(R.id.tv_msg_right);
            holder.view_msg_left = (View) convertView
                    .findViewById(R.id.view_msg_left);
            holder.view_msg_right = (View) convertView
                    .findViewById(R.id.view_msg_right);
            holder.pb_pro_right = (ProgressBar) convertView
                    .findViewById(R.id.pb_pro_right);
            holder.iv_error_right = (ImageView) convertView
                    .findViewById(R.id.iv_error_right);
            holder.tv_systemmsg = (TextView) convertView
                    .findViewById(R.id.tv_systemmsg);
            convertView.setTag(holder);
        } else {
            holder = (VIewHold) convertView.getTag();
        }

        // Every optional view is hidden first because recycled rows keep the visibility state of
        // the message they showed before; each branch below then turns on only what it needs.
        holder.tv_hideTime.setVisibility(View.GONE);
        holder.tv_msg_left.setVisibility(View.GONE);
        holder.tv_msg_right.setVisibility(View.GONE);
        holder.layout_left.setVisibility(View.GONE);
        holder.layout_right.setVisibility(View.GONE);
        holder.tv_systemmsg.setVisibility(View.GONE);
        holder.iv_error_right.setVisibility(View.GONE);
        holder.pb_pro_right.setVisibility(View.GONE);
        // The first row compares against 0 as the previous time. A null result from formatChatTime
        // hides the time label.
        long preTime = 0;
        if(position>0){
            preTime = messages.get(position-1).timestamp;
        }
        long creTime = messages.get(position).timestamp;


        String timeStr = Utility.formatChatTime(preTime, creTime);
        // 隐藏时间
        if (timeStr == null) {
            holder.tv_hideTime.setVisibility(View.GONE);
        } else {
            holder.tv_hideTime.setText("" + timeStr);
            holder.tv_hideTime.setVisibility(View.VISIBLE);
        }

        // System notices are checked before the sender, so they show only content in tv_systemmsg
        // and never read userInfo.
        if (messages.get(position).msgType == -1) {
            // 系统通话消息展示
            holder.tv_systemmsg.setText(messages.get(position).content);
            holder.tv_systemmsg.setVisibility(View.VISIBLE);

        } else if (QIhuaAPP.getUserAccount(context).equals(messages.get(position).userInfo.Account)) {// 我说的话
            holder.layout_left.setVisibility(View.GONE);
            holder.layout_right.setVisibility(View.VISIBLE);
            // The avatar URL is the file-server address plus the icon id, shown rounded with
            // radius 10 and with moren_icon as the default.
            ImageLoaderUtils
                    .getinstance(QIhuaAPP.getInstance())
                    .getRoundedImage(
                            holder.iv_header_right,
                            getSeverUrl(messages.get(position).userInfo.user_icon)
                                    + messages.get(position).userInfo.user_icon,
                            R.drawable.moren_icon, 10);

            holder.view_msg_right.setOnLongClickListener(this);

            holder.iv_error_right.setOnClickListener(this);
            holder.iv_header_right.setOnClickListener(this);

            // Position tags let the shared listeners find the message. They are Integers and are
            // read back through toString and parsing.
            holder.iv_header_right.setTag(position);
            holder.iv_error_right.setTag(position);
            holder.view_msg_right.setTag(position);

            holder.tv_username_left.setText(messages.get(position).userInfo.Name);
            if (messages.get(position).msgType == 0) {
                holder.tv_msg_right.setVisibility(View.VISIBLE);
                holder.tv_msg_right.setText(messages.get(position).content);
                // sendfail 3 is the pending state that resend sets, and it shows the spinner.
                // sendfail 1 is a failed send and shows the error icon. Any other value shows
                // neither.
                if (messages.get(position).sendfail == 3) {
                    holder.pb_pro_right.setVisibility(View.VISIBLE);
                } else if (messages.get(position).sendfail == 1) {
                    holder.iv_error_right.setVisibility(View.VISIBLE);
                }
            }

        } else {// others
            holder.layout_left.setVisibility(View.VISIBLE);
            holder.layout_right.setVisibility(View.GONE);
            ImageLoaderUtils
                    .getinstance(QIhuaAPP.getInstance())
                    .getRoundedImage(
                            holder.iv_header_left,
                            getSeverUrl(messages.get(position).userInfo.user_icon)
                                    + messages.get(position).userInfo.user_icon,
                            R.drawable.moren_icon, 10);
            holder.iv_header_left.setOnClickListener(this);
            holder.iv_header_left.setTag(position);

            holder.tv_username_left.setText(messages.get(position).userInfo.Name);
            // Only msgType 0 shows its text; other non-system types leave the bubble text hidden.
            if (messages.get(position).msgType == 0) {
                holder.tv_msg_left.setVisibility(View.VISIBLE);
                holder.tv_msg_left.setText(messages.get(position).content);
            }
        }
        return convertView;
    }

    public class VIewHold {
        TextView tv_hideTime;
        View layout_left;
        View layout_right;
        ImageView iv_header_left;
        ImageView iv_header_right;
        TextView tv_username_left;

        TextView tv_msg_left;
        TextView tv_msg_right;

        View view_msg_left;
        View view_msg_right;

        ProgressBar pb_pro_right;
        ImageView iv_error_right;
        // 系统消息
        TextView tv_systemmsg;
    }

    @Override
    public void onClick(View v) {
        // The left avatar opens the sender's profile by the Account of the tagged message. The
        // right avatar always opens the logged-in user's own profile, so it does not read the tag.
        switch (v.getId()) {
            case R.id.iv_header_left:
                Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
                intent.putExtra("UserInfor",
                        messages.get(Integer.parseInt(v.getTag().toString())).userInfo.Account);
                v.getContext().startActivity(intent);
                break;
            case R.id.iv_header_right:

                Intent intent_right = new Intent(v.getContext(), UserInforAcitvity.class);
                intent_right.putExtra("UserInfor",
                        QIhuaAPP.getUserAccount(context));
                v.getContext().startActivity(intent_right);
                break;

            case R.id.iv_error_right:
                int i[] = new int[2];
                int pos = Integer.valueOf(v.getTag().toString());

                menuPushPopup = makeDownPopupMenu(messages.get(pos), pos,
                        v.getContext());
                v.getLocationOnScreen(i);// 获取绝对位置
                // The popup is placed at the icon's screen position, moved up by
                // Utility.dip2px(context, 50) pixels so that it appears above the icon.
                menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, i[0], i[1]
                        - Utility.dip2px(v.getContext(), 50));
                break;
            default:
                break;
        }
    }

    public String getSeverUrl(String iconid) {
        return "http://" + QIhuaAPP.getInstance().getQIhuaJni().GetFileServer("" + iconid);
    }

    /**
     * Copies s to the system clipboard using the context passed in.
     */
    public void textCpy(String s, Context content) {
        ClipboardManager cmb = (ClipboardManager) content
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(s);
    }

    /**
     * 长按弹出layout
     */
    private PopupWindow makeDownPopupMenu(final ConfUserMsg comment, final int position,
                                          Context context) {
        // Builds the popup for one message. Copy and delete are always hidden. The resend row, and
        // the whole content view, are visible only when sendfail is 1, so for other states the
        // popup opens with hidden content.
        final PopupWindow window = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.menu_comment_pop, null);

        window.setContentView(contentView);
        // 复制
        contentView.findViewById(R.id.pnlCopyLayout).setVisibility(View.GONE);

        contentView.findViewById(R.id.pnlDelete).setVisibility(View.GONE);
        LinearLayout RestLayout = (LinearLayout) contentView
                .findViewById(R.id.pnlRestLayout);

        if (comment.sendfail == 1) {
            RestLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            RestLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }

        Button btnRest = (Button) contentView.findViewById(R.id.btnRest);

        btnRest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check guards against the list shrinking after the popup was built.
                // The message is set to 3 before sending so that the refresh shows the spinner.
                // The id returned by SendConfMsg replaces the old one, and the popup is dismissed
                // in every case.
                if (position < messages.size()) {
                    // 先设置为重发状态，再重新发送
                    messages.get(position).sendfail = 3;
                    messages.get(position).id= QIhuaAPP
                            .getInstance()
                            .getQIhuaJni().SendConfMsg(messages.get(position).content);
                    notifyDataSetChanged();
                }
                window.dismiss();
            }
        });
        btnRest.setTag(comment);

        // The transparent background together with focusable and outside-touchable lets a tap
        // outside close the popup.
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        window.setBackgroundDrawable(context.getResources().getDrawable(
                android.R.color.transparent));
        window.setWidth(LayoutParams.FILL_PARENT);
        window.setHeight(LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);

        return window;
    }

    /**
     * Returns false, so the long press is not reported as consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.view_msg_right:
                int i[] = new int[2];
                int pos = Integer.valueOf(v.getTag().toString());

                menuPushPopup = makeDownPopupMenu(messages.get(pos), pos,
                        v.getContext());

                v.getLocationOnScreen(i);// 获取绝对位置
                menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, i[0], i[1]
                        - Utility.dip2px(v.getContext(), 50));

                break;
            default:
                break;
        }

        return false;
    }

}

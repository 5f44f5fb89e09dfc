/*
 * Lists the messages (FlowText) left on a flow, each with the author's avatar, name, position,
 * time and text. A delete icon appears only on messages whose userID matches the logged-in user.
 * Deleting first asks for confirmation through UIAlertView, then hands the row index and message
 * id to a LeaveMessageListener. The adapter never removes anything from its list itself. It holds
 * the caller's list by reference, so the listener has to change that list and refresh the view.
 */
package com.ixvivik.qihua.soft.apply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class LeaveMessageAdapter extends BaseAdapter {

    private Context context;

    private LeaveMessageListener leaveMessageListener;

    private ArrayList<FlowText> replys = new ArrayList<FlowText>();

    /**
     * Keeps the given list itself, not a copy, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public LeaveMessageAdapter(Context context, LeaveMessageListener lmListener, ArrayList<FlowText> replys){
        this.context = context;
        this.replys = replys;
        this.leaveMessageListener = lmListener;
    }

    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Object getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null ;
        if (convertView == null){
            viewHold = new ViewHold() ;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_message, null, false);
            viewHold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
            viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName) ;
            viewHold.txtPosition = (TextView) convertView.findViewById(R.id.txtPosition) ;
            viewHold.delete = (ImageView) convertView.findViewById(R.id.delete_message) ;
            viewHold.txtTime = (TextView) convertView.findViewById(R.id.txtTime) ;
            viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent) ;
            convertView.setTag(viewHold);
        }else{
            viewHold = (ViewHold) convertView.getTag() ;
        }
        final FlowText reply = replys.get(position) ;

        // Each reply must carry its author's userInfor; the avatar address is the server prefix
        // for the icon followed by the icon path.
        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(
                viewHold.imgIcon,
                QIhuaAPP.getSeverUrl(replys.get(position).userInfor.user_icon)
                        + replys.get(position).userInfor.user_icon, R.drawable.moren_icon);

        viewHold.txtTime.setText(StringUtils.getNewsData(reply.crtime));
        viewHold.txtName.setText(reply.userInfor.Name);
        viewHold.txtPosition.setText(reply.userInfor.Position);
        viewHold.txtContent.setText(reply.content);
        // Only the author of a message sees its delete icon.
        if(reply.userID == QIhuaAPP.getUserID()){
            viewHold.delete.setVisibility(View.VISIBLE);
        }else{
            viewHold.delete.setVisibility(View.GONE);
        }
        // The row index is stored on the delete icon at every bind, so a recycled row always
        // points at the message it currently shows.
        viewHold.delete.setTag(position);
        viewHold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                (new UIAlertView()).show("","您确定要删除留言吗？", "取消", "删除", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean flag) {
                        if (flag) {
                            // The index is read from the tag when the user confirms, not captured
                            // at bind time, so it matches the row's latest binding.
                            int pos=(int) v.getTag();
                            FlowText reply = replys.get(pos);
                            if(leaveMessageListener!=null){
                                // With no listener set, a confirmed delete does nothing.
                                leaveMessageListener.removeMsg(pos,reply.id);
                            }
                        }
                    }
                },context);
            }
        });
        return convertView;
    }

    public class ViewHold{
        public RoundImageView imgIcon ;
        public TextView txtName ;
        public TextView txtPosition;
        public TextView txtTime;
        public TextView txtContent ;
        public ImageView delete;
    }

    /**
     * Implementers remove the message with msgId and drop the entry at index from the list they
     * passed in.
     */
    public interface LeaveMessageListener{
        void removeMsg(int index,int msgId);
    }
}

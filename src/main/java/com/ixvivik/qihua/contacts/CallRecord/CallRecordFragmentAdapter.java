/*
 * Binds each Call record to a list row. It shows a server avatar when the call has user info, and
 * a coloured letter badge otherwise. It fills in the name and number. It wires a dial button that
 * records the call through the native layer on a background thread and starts a phone-call intent.
 * The adapter reads the list it is given, which the fragment shares and refills.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 呼叫记录列表
 */
public class CallRecordFragmentAdapter extends BaseAdapter {

    /**
     * This initial empty list is replaced in the constructor, so the adapter reads the caller's
     * list directly. setList swaps the reference and redraws.
     */
    private ArrayList<Call> list = new ArrayList<>();
    private Context context;

    public CallRecordFragmentAdapter(ArrayList<Call> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setList(ArrayList<Call> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, because records carry no stable id here.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Rows are reused by the ListView, so every field below is set again on each bind to avoid
        // showing values left over from a previous record.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_call_record, viewGroup, false);
        }

        //头像
        ImageView imgIcon = BaseViewHolder.get(view, R.id.imgHead);
        //呼叫记录内容
        TextView txtContent = BaseViewHolder.get(view, R.id.txtContet);
        //呼叫人名字
        TextView txtName = BaseViewHolder.get(view, R.id.txtName);
        //呼叫 文字图片
        TextView contact_imagetext = BaseViewHolder.get(view, R.id.contact_imagetext);
        //拨打电话
        ImageView phoneCall = BaseViewHolder.get(view, R.id.imgCall);

        final Call call = list.get(i);
        // With user info, the avatar URL is the server prefix for the icon plus the icon path,
        // with moren_icon as the default. Without it, the text badge shows and the image is hidden
        // but keeps its space (INVISIBLE).
        if (call.userInfor != null) {//用户信息存在
            contact_imagetext.setVisibility(View.GONE);
            imgIcon.setVisibility(View.VISIBLE);

            ImageLoaderUtils.getinstance(context).getImage(imgIcon, QIhuaAPP.getSeverUrl(call.userInfor.user_icon) + call.userInfor.user_icon, R.drawable.moren_icon);
        } else {
            contact_imagetext.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.INVISIBLE);

        }

		/*
         * 获取随机颜色
		 */
        Random randomGenerator = new Random();
        // Draws getCount random numbers from 0 to 9 and keeps only the last. iColor % 6 then maps
        // 0 and 6 to blue, 1 and 7 to green, 2 and 8 to light blue, 3 and 9 to orange, 4 to yellow
        // and 5 to pink. The colour is redrawn on every bind, so a row can change colour when it
        // is redrawn.
        int iColor = 0;
        for (int index = 0; index < getCount(); index++) {
            iColor = randomGenerator.nextInt(10);
        }
        switch (iColor % 6) {
            case 0:
                contact_imagetext.setBackgroundResource(R.drawable.color_blue);
                break;
            case 1:
                contact_imagetext.setBackgroundResource(R.drawable.color_green);
                break;
            case 2:
                contact_imagetext.setBackgroundResource(R.drawable.color_light_blue);
                break;

            case 3:
                contact_imagetext.setBackgroundResource(R.drawable.color_orange);
                break;
            case 4:
                contact_imagetext.setBackgroundResource(R.drawable.color_yellow);
                break;
            case 5:
                contact_imagetext.setBackgroundResource(R.drawable.color_pink);
                break;
        }
        final String  callName ;
        String  Str ;
        // An empty callname falls back to the user's Name, or to "无" when there is no user, and
        // the badge shows "无". Otherwise the badge shows the first character: callname "Wang"
        // gives "W".
        if(call.callname.length()==0){
            if(null == call.userInfor){
                callName = "无";
            } else {
                callName = call.userInfor.Name;
            }
            Str = "无";
        }else{
            callName = call.callname ;
            Str = call.callname.substring(0,1);
        }
        txtName.setText(callName);
        // Concatenating with "" passes the badge text to setText as a String.
        contact_imagetext.setText(""+ Str );
        txtContent.setText(call.callnumber);

        phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String number = call.callnumber;
                // WriteCall runs on its own thread and is not waited for, so the dial intent can
                // start before it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QihuaJni.getInstance(QIhuaAPP.getInstance()).WriteCall(call.calluser,callName,number);
                    }
                }).start();
                // ACTION_CALL can throw, for example a SecurityException without call permission
                // or ActivityNotFoundException. The exception is printed, so a failed dial leaves
                // the screen as it is instead of crashing.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // A number containing "m" is swapped for the user's Mobile, which needs
                    // userInfor to be set; the row's Call keeps its stored number.
                    String dial = number;
                    if (number.contains("m")) {
                        dial = call.userInfor.Mobile;
                    }
                    // The tel: URI takes the string as is; "123" becomes tel:123.
                    intent.setData(Uri.parse("tel:" + dial));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }
}

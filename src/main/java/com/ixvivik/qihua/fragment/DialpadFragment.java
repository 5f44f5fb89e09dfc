/*
 * Dial pad screen that builds a number string one key at a time. initView runs once the activity
 * is created, looks up the key views and registers this fragment as their listener; onClick
 * appends a digit or symbol, trims on delete, or launches TelePhoneGlod with the number. The
 * phone_num field is the shared state, the text view is refreshed from it after every edit, and a
 * long press on delete clears it.
 */
package com.ixvivik.qihua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.TelePhoneGlod;

public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private TextView dialpad_text;
    private RelativeLayout num0;
    private RelativeLayout num1;
    private RelativeLayout num2;
    private RelativeLayout num3;
    private RelativeLayout num4;
    private RelativeLayout num5;
    private RelativeLayout num6;
    private RelativeLayout num7;
    private RelativeLayout num8;
    private RelativeLayout num9;
    private RelativeLayout num_xing;
    private RelativeLayout num_jing;
    private RelativeLayout dial_layout;
    private ImageView dial;
    private ImageView delete;
    private RelativeLayout delete_layout;
    /**
     * Starts empty and is not reset in onDestroyView, so it lives as long as this fragment
     * instance.
     */
    private String phone_num = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout parameters set on the root element of
        // the dialpad layout.
        return inflater.inflate(R.layout.dialpad,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() returns the inflated layout only after onCreateView has
        // returned.
        initView();
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed views be collected while the fragment
        // instance is kept.
        dialpad_text =null;
        num0 =null;
        num1 =null;
        num2 =null;
        num3 =null;
        num4 =null;
        num5 =null;
        num6 =null;
        num7 =null;
        num8 =null;
        num9 =null;
        num_xing =null;
        num_jing =null;
        dial_layout =null;
        dial =null;
        delete =null;
        delete_layout =null;
        super.onDestroyView();
    }

    private void initView() {
        dialpad_text = (TextView) getView().findViewById(R.id.dialpad_num_text);
        num0= (RelativeLayout) getView().findViewById(R.id.dialpad_num0);
        num1= (RelativeLayout) getView().findViewById(R.id.dialpad_num1);
        num2= (RelativeLayout) getView().findViewById(R.id.dialpad_num2);
        num3= (RelativeLayout) getView().findViewById(R.id.dialpad_num3);
        num4= (RelativeLayout) getView().findViewById(R.id.dialpad_num4);
        num5= (RelativeLayout) getView().findViewById(R.id.dialpad_num5);
        num6= (RelativeLayout) getView().findViewById(R.id.dialpad_num6);
        num7= (RelativeLayout) getView().findViewById(R.id.dialpad_num7);
        num8= (RelativeLayout) getView().findViewById(R.id.dialpad_num8);
        num9= (RelativeLayout) getView().findViewById(R.id.dialpad_num9);
        num_xing= (RelativeLayout) getView().findViewById(R.id.dialpad_num_xing);
        num_jing= (RelativeLayout) getView().findViewById(R.id.dialpad_num_jing);

        dial_layout= (RelativeLayout) getView().findViewById(R.id.dialpad_dial);
        dial= (ImageView) getView().findViewById(R.id.dialpad_dial_btn);
        delete= (ImageView) getView().findViewById(R.id.dialpad_delete_btn);
        delete_layout= (RelativeLayout) getView().findViewById(R.id.dialpad_delete);

        // Every key, plus the dial and delete buttons and their surrounding layouts, is routed to
        // the single onClick below.
        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);

        num_xing.setOnClickListener(this);
        num_jing.setOnClickListener(this);
        dial.setOnClickListener(this);
        dial_layout.setOnClickListener(this);

        //长按清除当前文本
        delete.setOnClickListener(this);
        delete_layout.setOnClickListener(this);
        delete.setOnLongClickListener(this);
        delete_layout.setOnLongClickListener(this);


    }
    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view by reference against the stored fields; a view that
        // matches none leaves phone_num as it is but still refreshes the text.
        if (v==num0) {
            phone_num+="0";
        }else if (v==num1) {
            phone_num+="1";
        }else if (v==num2) {
            phone_num+="2";
        }else if (v==num3) {
            phone_num+="3";
        }else if (v==num4) {
            phone_num+="4";
        }
        else if (v==num5) {
            phone_num+="5";
        }else if (v==num6) {
            phone_num+="6";
        }else if (v==num7) {
            phone_num+="7";
        }else if (v==num8) {
            phone_num+="8";
        }else if (v==num9) {
            phone_num+="9";
        }
        else if (v==num_xing) {
            phone_num+="*";
        }else if (v==num_jing) {
            phone_num+="#";
        }
        else if (v==delete||v==delete_layout) {
            // The length check keeps substring from being called with an end index of -1 on an
            // empty number, which would throw.
            if(phone_num.length()>0)
                phone_num=phone_num.substring(0, phone_num.length()-1);
        }else if (v==dial||v==dial_layout) {
            //短按拨打电话
            Intent dial_intent=new Intent(getActivity(),TelePhoneGlod.class);
            // The number is passed under the key "phone_num" even when it is empty, and it is not
            // cleared after dialing.
            dial_intent.putExtra("phone_num", phone_num);//传递电话号码
            startActivity(dial_intent);
            // Returning here skips the text refresh, since dialing does not change the number.
            return;
        }

        dialpad_text.setText(phone_num);


    }
    @Override
    public boolean onLongClick(View v) {
        //清空文本
        if (v==delete||v==delete_layout) {
            phone_num="";
            dialpad_text.setText(phone_num);
        }
        // Returning false leaves the long press unconsumed, so releasing the view can still fire
        // onClick; the delete branch then sees an empty string and its length check does nothing.
        return false;
    }


}

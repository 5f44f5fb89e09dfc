/*
 * Shows the reminders already set for a notice or a phone notice, and lets the user open one
 * reminder's recipients or go on to create a new reminder. onCreate wires the views and then
 * initData reads the intent extras, shows a loading dialog and asks mQihuaJni for reminder details
 * keyed by the comma-joined recipient IDs. When HanderRecvMsg gets method 200622 with status 0, it
 * reloads the rows from dbSevice with the same ID string and refreshes the adapter. The list field
 * is the state shared by the adapter, the row click handler and the create button, which refuses
 * once five rows exist.
 */
package com.ixvivik.qihua.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindLoggingActivity extends BaseActivity implements View.OnClickListener{
    private Notice notice;
    private RemindLoggingAdapter adapter;
    private RelativeLayout titleleft,titleright;
    private TextView titlecontext;
    private ListView logging_list;
    /**
     * Each row map is read by the keys endflag, starttime, method, membercount and member; it
     * starts empty so the adapter can draw before the reply arrives.
     */
    ArrayList<HashMap<String,String>> list;
    /**
     * Refilled by name() on each row click and handed to the recipients screen.
     */
    private ArrayList<UserInfor> worksArray=new ArrayList<UserInfor>();
    /**
     * Replaced wholesale in initData by the intent extra, so it can end up null; getRecvUsers
     * checks for that.
     */
    ArrayList<Sendremind> sendreminds=new ArrayList<>();
    private int mRemindId;

    /**
     * A value of 5 takes the phone-notice path (telnoticeid); any other value takes the notice
     * path.
     */
    private int remindType=0;
    private int telnoticeid=0;

    public RemindLoggingActivity() {
        list = new ArrayList<HashMap<String, String>>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_logging_activity);
        initView();
        initData();
    }

    /**
     * Same count the adapter shows and the five-row cap checks.
     */
    public int getRemindCount(){
        return list.size();
    }

    private void initView(){
        titleleft=(RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright=(RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleright.setVisibility(View.VISIBLE);

        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);

        titlecontext=(TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("提醒记录");

        logging_list=(ListView)findViewById(R.id.logging_list);
        adapter=new RemindLoggingAdapter();
        logging_list.setAdapter(adapter);
        logging_list.setOnItemClickListener(onClickListener);
    }


    /**
     * The type must be read first because it decides which extra holds the source, and sendreminds
     * must be set before getRecvUsers builds the request; the result arrives later in
     * HanderRecvMsg.
     */
    private void initData() {
        remindType=getIntent().getIntExtra("type", 11100);
        if(remindType==5){
            telnoticeid=getIntent().getIntExtra("telnoticeid", 0);
        }
        else{
            notice=(Notice) getIntent().getSerializableExtra("notice");
        }
        if(sendreminds.size()>0){
            sendreminds.clear();
        }
        sendreminds =(ArrayList<Sendremind>) getIntent().getSerializableExtra("sendreminds");
        showLoadingDialog("请稍侯");
        mQihuaJni.GetRemindDetail(0, getRecvUsers());
    }



    /**
     * Splits the comma-separated member IDs and looks each up in dbSevice, keeping order; for
     * "12,34" it makes two lookups, and an exception keeps the users added before it.
     */
    private void name(String strNumber){
        try {
            worksArray.clear();
            String str[]=strNumber.split(",");
            for(int i=0;i<str.length;i++){
                UserInfor userInfor=dbSevice.getUserInfor(str[i]);
                worksArray.add(userInfor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefixes every ID with a comma and then drops the first character: IDs 7 and 9 give ",7,9"
     * and then "7,9"; a null or empty list gives "".
     */
    private String getRecvUsers() {
        String works="";
        if(sendreminds!=null && sendreminds.size()>0){
            for (int i = 0; i < sendreminds.size(); i++) {
                works+=","+sendreminds.get(i).ID;
            }
            works=works.substring(1);
        }
        return works;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel://返回
                finish();
                break;
            case R.id.title_layout_rightRel:{//创建
                // The same size is passed as "spinner", so with three rows the new screen gets 3.
                if(list.size()>=5){
                    showToast("最多创建5条提醒");
                    return ;
                }
                Intent in=new Intent(this,AddRemindActivity.class);
                in.putExtra("spinner", list.size());
                if(remindType==5){
                    in.putExtra("telnoticeid", telnoticeid);
                    in.putExtra("type", 5);
                }
                else{
                    in.putExtra("noticeId", notice.ID);
                    // Subtypes 0, 1 and 2 map to types 2, 3 and 4; any other subtype puts no type
                    // extra.
                    if(notice.subtype.intValue()==0){
                        MLog.i("aaa", "notice.subtype+普通通知=000=");
                        in.putExtra("type", 2);
                    }else if(notice.subtype.intValue()==1){
                        MLog.i("aaa", "notice.subtype+会议通知=1111=");
                        in.putExtra("type", 3);
                    }else if(notice.subtype.intValue()==2){
                        MLog.i("aaa", "notice.subtype+活动通知=222=");
                        in.putExtra("type", 4);
                    }
                }
                startActivity(in);
                // This screen closes itself once the create screen is started.
                finish();
            }
            break;
            default:
                break;
        }
    }

    private ListView.OnItemClickListener onClickListener = new ListView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if(list!=null){
                // Only rows with a non-empty member string open the recipients list, which reads
                // worksArray from the "data" extra.
                if(list.get(position).get("member")!=null){
                    String str=list.get(position).get("member");
                    if(!TextUtils.isEmpty(str)){
                        name(str);
                        Intent intent=new Intent(RemindLoggingActivity.this,SendScopePeopleListActivity.class);
                        intent.putExtra("data",worksArray);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    public void HanderRecvMsg(int methodid,int status, int dialogid, String dateStr, String param4, String param5) {
        switch(methodid){
            case 200622:
                // The dialog is dismissed whatever the status, but the rows are replaced only on
                // status 0.
                dismissDialog();
                if(status==0){
                    // The adapter reads this outer field on each call, so swapping the reference
                    // and notifying shows the new rows.
                    list= dbSevice.getRemindDetails(getRecvUsers());
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        // Every method id, including the one handled here, is passed on to the base class
        // afterwards.
        super.HanderRecvMsg(methodid, status, dialogid, dateStr, param4, param5);
    }
    /**
     * 适配器
     *
     */
    class RemindLoggingAdapter extends BaseAdapter{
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
            Viewholder holder=null;
            if(convertView==null){
                holder=new Viewholder();
                convertView=LayoutInflater.from(RemindLoggingActivity.this).inflate(R.layout.remind_loging_list_item, null);
                holder.prompt=(TextView) convertView.findViewById(R.id.prompt);
                holder.time=(TextView) convertView.findViewById(R.id.time);
                holder.type=(TextView) convertView.findViewById(R.id.type);
                holder.arrow=(ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            }else{
                holder=(Viewholder) convertView.getTag();
            }
            String prompt;
            prompt=list.get(position).get("endflag");//0未提醒，1已提醒
            // "1" means reminded and "0" not yet; any other value sets no text on this label.
            if(prompt.equals("1")){
                holder.prompt.setText("已提醒");
            }else if (prompt.equals("0")){
                holder.prompt.setText("未提醒");
            }
            holder.time.setText(list.get(position).get("starttime"));


            String type="";
            type=list.get(position).get("method");
            // Method "1" is a pop-up reminder and "2" a phone reminder; the member count is
            // appended only once reminded, so method "2", endflag "1", membercount "3" shows
            // "电话提醒3人".
            if(type.equals("1")){
                if(prompt.equals("1")){
                    holder.type.setText("弹窗提醒"+list.get(position).get("membercount")+"人");
                }else{
                    holder.type.setText("弹窗提醒");
                }
            }else if(type.equals("2")){
                if(prompt.equals("1")){
                    holder.type.setText("电话提醒"+list.get(position).get("membercount")+"人");
                }else{
                    holder.type.setText("电话提醒");
                }
            }
            return convertView;
        }
        class Viewholder{
            TextView prompt,time,type;
            ImageView arrow;
        }
    }
}

/*
 * Shows the call history stored by dbSevice and lets the user redial, delete or inspect an entry.
 * refrushDatas reads the call list on a worker thread. If the newest entry's number has fewer than
 * 12 characters, it first copies that call's duration and status from the system call log. It then
 * refills the shared data list on the UI thread and creates or notifies the CallPhoneAdapter. The
 * adapter reports row events back through the CallRowListener methods. A tap redials a topstn 0
 * row in-app through TongHuaActivity after network, service and recording checks, and places an
 * ordinary phone call for any other row. A long press deletes a row, and the right-hand image
 * opens CallPhoneDetailsActivity.
 */
package com.ixvivik.qihua.uimore;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.CallPhoneAdapter;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class VoIPofMoreActivity extends BaseActivity implements View.OnClickListener, CallPhoneAdapter.CallRowListener {
    RelativeLayout titleleft;
    RelativeLayout titleright;
    TextView titlecontext;
    private ListView mListView;
    private CallPhoneAdapter mCallPhoneAdapter;
    /**
     * This same instance is handed to CallPhoneAdapter, so refrushDatas refills it in place rather
     * than replacing it, letting notifyDataSetChanged pick up the new rows.
     */
    private ArrayList<Call> data = new ArrayList<Call>();
    private Handler mhHandler = new Handler();
    private ImageView empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_more);
        initView();
        refrushDatas();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("通话记录");
        mListView = (ListView) findViewById(R.id.callphone_listview);
        empty_view = (ImageView) findViewById(R.id.empty_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_layout_leftRel:
            finish();
            break;

        default:
            break;
        }
    }

    private void refrushDatas() {
        if (VoIPofMoreActivity.this != null) {
            // Database and call-log reads run on this worker thread; data and the adapter are
            // touched only inside runOnUiThread.
            new Thread() {
                public void run() {
                    ArrayList<Call> temp = dbSevice.dataGetCallList();
                    // Only the newest record is synced, and only when its callnumber has fewer
                    // than 12 characters; ClassUtils.getCallHistoryList looks it up through the
                    // ContentResolver.
                    if (temp.size() > 0 && temp.get(0).callnumber.length() < 12) {
                        ContentResolver cr = getContentResolver();
                        Call cl = ClassUtils.getCallHistoryList(VoIPofMoreActivity.this,cr, temp.get(0).callnumber);
                        dbSevice.updateCallState(temp.get(0).ID, cl.duration, cl.status);
                    }
                    // The list is read again so the duration and status just written are included.
                    final ArrayList<Call> tempList = dbSevice.dataGetCallList();
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (tempList != null) {
                                // A null result leaves the previous rows in place.
                                data.clear();
                                data.addAll(tempList);
                            }
                            // The adapter and empty view are set up on the first load only; later
                            // loads just notify the existing adapter.
                            if (mCallPhoneAdapter == null) {
                                mCallPhoneAdapter = new CallPhoneAdapter(VoIPofMoreActivity.this, data, VoIPofMoreActivity.this);
                                mListView.setAdapter(mCallPhoneAdapter);
                                mListView.setEmptyView(empty_view);
                            } else {
                                mCallPhoneAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    public void onItemClick(final int position) {
        if (data.get(position).topstn == 0) {
            // The checks pass in turn: a non-zero network result, then SupportService(6) and
            // AuthServiceCreate(6), where the second runs only if the first is non-zero, then a
            // native instance, then audio recording enabled.
            if (Utility.isNetworkAvailable(this) != 0){
                if (mQihuaJni.SupportService(6) != 0
                        && mQihuaJni.AuthServiceCreate(6) != 0) {
                    if(QihuaJni.getInstance(QIhuaAPP.getInstance()) != null){
                        if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                            ConUtil.showToast(this, "请确认录音权限是否已经打开");
                            return;
                        }

                        NetWorkUtil newwork = new NetWorkUtil();
                        String type = newwork.getCurrentNetworkType();
                        // On 2G or 3G the call starts only after the user confirms the quality
                        // warning; other network types go straight to the call screen.
                        if (type.equals("3G") || type.equals("2G")) {
                            new UIAlertView().show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定",
                                    new UIAlertView.AlertCallBack() {
                                        @Override
                                        public void onCallBack(boolean flag) {
                                            if (flag == true) {
                                                //跳到通话页面
                                                switchToTonghua(data.get(position).userInfor,data.get(position).calluser,data.get(position).videoflag);
                                            }
                                        }
                                    }, this);
                        } else {

                            //跳到通话页面
                            switchToTonghua(data.get(position).userInfor,data.get(position).calluser,data.get(position).videoflag);
                        }
                    }

                } else {
                    // Shown when either service call returns 0.
                    new UIAlertView().show(null, "您未开通此服务", "知道了", "",
                            new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean flag) {

                                }
                            }, this);
                }

            } else {
                ConUtil.showToast(this, "网络未连接，请打开网络");
            }

        } else {
            final String callNumber = data.get(position).callnumber;
            // WriteCall runs on its own thread. It names the call after the contact's Name when
            // userInfor is set, and otherwise after the stored callname.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String callName = null;
                    if(data.get(position).userInfor != null){
                        callName = data.get(position).userInfor.Name;
                    }else{
                        callName = data.get(position).callname;
                    }
                    mQihuaJni.WriteCall(data.get(position).calluser, callName, callNumber);
                }
            }).start();
            // startActivity can throw ActivityNotFoundException or SecurityException; they are
            // printed and a message is shown.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                // A number longer than 11 characters is replaced by the contact's Mobile before
                // dialing, and this overwrites callnumber in the in-memory row.
                if(data.get(position).callnumber.length() > 11){
                    data.get(position).callnumber = data.get(position).userInfor.Mobile;
                }
                intent.setData(Uri.parse("tel:" + data.get(position).callnumber));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ConUtil.showToast(this, "请确认是否已经开启拨打电话权限");
            }
        }
    }
    public void onItemLongClick(final int position) {
        new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag == true) {
                    // Deletion is keyed by calluser rather than by row ID, and the list is then
                    // reloaded from the database.
                    dbSevice.DeleteCallphone(data.get(position).calluser);
                    refrushDatas();
                }
            }
        }, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already loaded once, so the first display loads twice, and returning from
        // the call or details screens reloads the list.
        refrushDatas();
    }
    public void onRightImageClick(int position) {
        // Details open only for rows whose calluser is non-null and non-empty.
        if(data.get(position).calluser!=null&&data.get(position).calluser.length() != 0){
            startActivity(new Intent(VoIPofMoreActivity.this, CallPhoneDetailsActivity.class)
                    .putExtra("calluser", data.get(position).calluser).putExtra("user", data.get(position).userInfor));
        }
    }

    /**
     * Starts TongHuaActivity in a new task with the flag in the "video" extra. The contact goes as
     * "user" when known, and otherwise the raw callUser goes under "calling".
     */
    private void switchToTonghua(UserInfor userInfor,String callUser,int videoFlag){
        Intent intent = new Intent(VoIPofMoreActivity.this, TongHuaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("video",""+videoFlag);
        if(userInfor==null){
            intent.putExtra("calling", callUser);
        } else {
            intent.putExtra("user", userInfor);
        }
        if(videoFlag==1){
            intent.putExtra("video","1");
        }
        startActivity(intent);
    }
}

/*
 * A phone dialer tab: keypad buttons append characters to the number field, and every change to
 * that text re-filters the call-log list through the adapter's getNewData. The call log is read
 * from mdbSevice on a worker thread and copied into the data list on the main thread through
 * mhHandler. data is passed to the adapter once in init and afterwards only cleared and refilled,
 * never replaced. Calls go out either through the system dialer with a tel: URI, or to
 * TongHuaActivity after network checks, with a confirmation dialog on 2G or 3G. The tap,
 * long-press and right-image handlers read their row from data by position.
 */
package com.ixvivik.qihua.fragmentTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.CallPhoneAdapter;
import com.ixvivik.qihua.dialog.CallPhoneDialogUtil;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

/**
 * 通话
 */
public class CallPhoneFragment extends BaseFragment implements View.OnClickListener, CallPhoneDialogUtil.DoialogUtilListener, CallPhoneAdapter.CallRowListener {

    private ListView mListView;
    private EditText editNumber;
    private SlidingDrawer slidingDrawer;
    private ImageView sdHandlerIV;
    private CallPhoneAdapter mCallPhoneAdapter;
    private CallPhoneDialogUtil mDialogUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.callphone_fragment, null);
        // init must run before the view is returned, because onResume and onHiddenChanged call
        // refrushDatas, which needs the adapter and editNumber that init assigns.
        init(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rows handed to the adapter. onItemClick, onRightImageClick and showDeleteData read entries
     * from it by the position the adapter reports, so the list is cleared and refilled rather than
     * reassigned.
     */
    private ArrayList<Call> data = new ArrayList<Call>();
    /**
     * Created with the no-argument constructor when the fragment is constructed, so it posts to
     * that thread's looper. refrushDatas uses it to bring the query result back to the UI thread
     * before touching data and the adapter.
     */
    private Handler mhHandler=new Handler();

    private void init(View view) {
        mDialogUtil = new CallPhoneDialogUtil(getActivity());
        mDialogUtil.setmDoialogUtilListener(this);
        mListView = (ListView) view.findViewById(R.id.callphone_fragment_listview);
        mCallPhoneAdapter = new CallPhoneAdapter(getActivity(), data, this);
        mListView.setAdapter(mCallPhoneAdapter);
        editNumber = (EditText) view.findViewById(R.id.bohaoban_layout_barRel_editText);
        slidingDrawer = (SlidingDrawer) view.findViewById(R.id.sd_drawer);
        sdHandlerIV = (ImageView) view.findViewById(R.id.slidingdrawer_image);
        // Every keypad key, both call buttons, the delete key and the two bars share the onClick
        // below. Ids with no case there fall through the switch and do nothing.
        view.findViewById(R.id.bohaoban_layout_barRel).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_0).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_1).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_2).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_3).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_4).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_5).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_6).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_7).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_8).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_9).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_xinhao).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_btn_jinhao).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_phoneTelBtn).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_networkTelBtn).setOnClickListener(this);
        view.findViewById(R.id.bohaoban_layout_barRel_deleteBtn).setOnClickListener(this);
        view.findViewById(R.id.callphone_fragment_topBar).setOnClickListener(this);

        // While the drawer is open, its handle shows a down arrow and the drawer takes clicks.
        // When it is closed, the handle shows an up arrow and setClickable(false) is restored.
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                sdHandlerIV.setImageResource(R.drawable.slidingdrawer_down);
                slidingDrawer.setClickable(true);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                sdHandlerIV.setImageResource(R.drawable.slidingdrawer_top);
                slidingDrawer.setClickable(false);
            }
        });
        // Only a finger-driven scroll closes an open drawer. Fling and idle state changes leave it
        // as it is, and onScroll is not used.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (slidingDrawer.isOpened()) {
                        slidingDrawer.close();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from a call or details screen, and
        // after a deletion in showDeleteData, which calls onResume directly.
        refrushDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs switched with hide and show do not get onResume, so the list is also reloaded
        // whenever the fragment becomes visible again.
        if (!hidden) {
            refrushDatas();
        }
    }

    /** Loads the call log as VoIPofMoreActivity does, then filters it by the number typed so far. */
    private void refrushDatas() {
        new Thread() {
            public void run() {
                // The database query runs on this worker thread so the UI thread is not blocked
                // while it reads.
                final ArrayList<Call> tempList = mdbSevice.dataGetCallList();
                mhHandler.post(new Runnable() {
                    public void run() {
                        // A null result leaves the current rows untouched. The editNumber check
                        // skips the update when init has not yet run.
                        if (tempList != null && editNumber != null) {
                            data.clear();
                            data.addAll(tempList);
                            // Filtering is redone with the text already typed, so a reload keeps
                            // the filter the user entered before leaving the tab.
                            mCallPhoneAdapter.getNewData(editNumber.getText().toString());
                        }
                    }
                });
            }
        }.start();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bohaoban_layout_barRel_deleteBtn:
                backspaceEditValue();
                break;
            case R.id.bohaoban_layout_btn_1:
            case R.id.bohaoban_layout_btn_2:
            case R.id.bohaoban_layout_btn_3:
            case R.id.bohaoban_layout_btn_4:
            case R.id.bohaoban_layout_btn_5:
            case R.id.bohaoban_layout_btn_6:
            case R.id.bohaoban_layout_btn_7:
            case R.id.bohaoban_layout_btn_8:
            case R.id.bohaoban_layout_btn_9:
            case R.id.bohaoban_layout_btn_xinhao:
            case R.id.bohaoban_layout_btn_0:
            case R.id.bohaoban_layout_btn_jinhao:
                // Each key's label is the character it types; for example, the 5 key appends 5. A
                // key with an empty label is ignored.
                Button btn = (Button) v;
                String text = btn.getText().toString();
                if (text != null && !text.equals("")) {
                    Editable edit = editNumber.getText();
                    // Both branches append at the end, since 0 is the length of an empty field.
                    // The cursor position is not used here, unlike in backspaceEditValue.
                    if (edit.length() > 0) {
                        edit.insert(edit.length(), text);
                    } else {
                        edit.insert(0, text);
                    }
                    // Each keystroke re-filters the list with the whole number typed so far.
                    mCallPhoneAdapter.getNewData(editNumber.getText().toString());
                }
                break;
            case R.id.bohaoban_layout_phoneTelBtn:
                String phoneString = editNumber.getText().toString();
                // An empty field only shows a toast. Otherwise ACTION_CALL dials at once, which
                // needs the CALL_PHONE permission; for example, 10086 becomes tel:10086.
                if (phoneString.length() == 0) {
                    ConUtil.showToast(getActivity(), "您还没输入号码");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneString));
                    startActivity(intent);
                }
                break;
            case R.id.bohaoban_layout_networkTelBtn:
                final String networkNumber = editNumber.getText().toString();
                 // Checks run in this order: the network must be available (isNetworkAvailable
                 // returns 0 when it is not), then the number must be non-empty, then a QihuaJni
                 // instance must exist. If getInstance returns null, nothing happens and no
                 // message is shown.
                 if (Utility.isNetworkAvailable(getActivity()) == 0) {
                      ConUtil.showToast(getActivity(), "请检查网络是否打开");
                 } else {
                      if (networkNumber.length() == 0) {
                          ConUtil.showToast(getActivity(), "您还没输入号码");
                      } else {
                          if (QihuaJni.getInstance(QIhuaAPP.getInstance()) != null) {
                              NetWorkUtil newwork = new NetWorkUtil();
                              String type = newwork.getCurrentNetworkType();
                              // On 2G or 3G the user must confirm first. For any other type string
                              // the call screen opens at once, with the typed number as the
                              // calling extra.
                              if (type.equals("3G") || type.equals("2G")) {
                                  UIAlertView alert = new UIAlertView();
                                  alert.show("", "此网络状况下可能通话效果不好，继续拨打吗？","取消","确定",
                                          new UIAlertView.AlertCallBack() {
                                              @Override
                                              public void onCallBack(boolean flag) {
                                                  // The call starts only when the callback reports
                                                  // true.
                                                  if(flag){
                                               startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("calling", networkNumber));
                                                  }
                                              }
                                          }
                                          ,getActivity());

                              } else {
                                  startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("calling", networkNumber));
                              }
                          }
                      }
                }
                break;
        }
    }


    /**
     * 点击第一层的item
     */
    public void onItemClick(int position) {
        // Unlike the network call button, there is no empty-number check here, because the row
        // supplies the target. With no network a toast is shown instead.
        if (Utility.isNetworkAvailable(getActivity()) != 0) {
            if (QihuaJni.getInstance(QIhuaAPP.getInstance()) != null) {
                NetWorkUtil newwork = new NetWorkUtil();
                String type = newwork.getCurrentNetworkType();
                if (type.equals("3G") || type.equals("2G")) {
                    UIAlertView alert = new UIAlertView();
                    alert.show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定",
                            new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean flag) {
                                    if (flag) {
                                        // The row is read from data when the user confirms, not
                                        // when it was tapped. A row with userInfor passes it as
                                        // the user extra; otherwise its calluser number goes as
                                        // calling.
                                        if (data.get(position).userInfor == null) {
                                            startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("calling", data.get(position).calluser));
                                        } else {
                                            startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("user", data.get(position).userInfor));
                                        }
                                    }
                                }
                            }
                            , getActivity());

                } else {
                    if (data.get(position).userInfor == null) {
                        startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("calling", data.get(position).calluser));
                    } else {
                        startActivity(new Intent(getActivity(), TongHuaActivity.class).putExtra("user", data.get(position).userInfor));
                    }
                }
            }
        } else {
            ConUtil.showToast(getActivity(), "网络未连接，请打开网络");
        }

    }

    /**
     * 长按第一层的item
     */
    public void onItemLongClick(int position) {
        // A long press never deletes directly; it always goes through the confirmation dialog.
        showDeleteData(position);
    }


    public void onRightImageClick(int position) {
        // Rows without a calluser number open nothing. userInfor is passed as the user extra
        // whether or not it is null.
        if (data.get(position).calluser == null || data.get(position).calluser.length() == 0) {
            return;
        }
        startActivity(new Intent(getActivity(), CallPhoneDetailsActivity.class).putExtra("calluser", data.get(position).calluser).putExtra("user", data.get(position).userInfor));
    }


    private void backspaceEditValue() {
        // Deletes the character before the cursor; for example, 1380 with the cursor at 4 becomes
        // 138 through delete(3, 4). At position 0, or when getSelectionStart returns -1, nothing
        // is removed, but the list is still re-filtered.
        int start = editNumber.getSelectionStart();
        if (start > 0) {
            editNumber.getText().delete(start - 1, start);
        }
        mCallPhoneAdapter.getNewData(editNumber.getText().toString());
    }

    /**
     * Required by the row listener interface and does nothing here; deletion goes through
     * showDeleteData.
     */
    @Override
    public void deletData(int position) {

    }

    @Override
    public void addOftenData(int position) {

    }

    /**
     * 删除通话记录
     */
    public void showDeleteData(final int position) {
            // The dialog is shown before its window content is replaced. AlertDialog installs its
            // own layout when it is first shown, so a view set earlier would be overwritten.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setCancelable(true);
            alertDialog.show();
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View comment_view = mInflater.inflate(R.layout.delete_dialog_item, null, false);
            Window window = alertDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the custom content.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(comment_view);
            Button cancleBtn = (Button) comment_view.findViewById(R.id.delete_dialog_item_cancleBtn);
            Button sureBtn = (Button) comment_view.findViewById(R.id.delete_logout_dialog_item_sureBtn);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes records by the row's calluser number, then calls onResume so
                    // refrushDatas starts reloading the list.
                    mdbSevice.DeleteCallphone(data.get(position).calluser);
                    onResume();
                    alertDialog.cancel();
                }
            });
    }

    @Override
    public void HanderRecvMsg(int msgType, int method, int UserInfo, String sendinfo1, String sendinfo2, String senderid1) {
        super.HanderRecvMsg(msgType, method, UserInfo, sendinfo1, sendinfo2, senderid1);

    }

}

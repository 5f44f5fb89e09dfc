/*
 * Chat panel for a video conference. It is seeded with the messages passed in the "msgs" extra,
 * lets the user type text and emoji, and returns the full list as the result when left by the back
 * button or the back key. Sent messages are added at once with sendfail 3 and the ID from
 * SendConfMsg, and the send response in HanderRecvMsg matches that ID to mark them sent. Incoming
 * messages are appended, and onScroll decides through VisitItemFlag whether new ones scroll into
 * view or raise an unread badge.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseNewActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.VideoConfChatMessageAdapter;
import com.ixvivik.qihua.enty.ConfUserMsg;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ChatDragListView;
import com.ixvivik.qihua.view.KeyboardLayout;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * @description:视屏会议中的会议消息框
 * */
public class VideoConferencingChatMessageActivity extends BaseNewActivity implements EmojiconGridFragment.OnEmojiconClickedListener
														,EmojiconsFragment.OnEmojiconBackspaceClickedListener,View.OnClickListener
														,AbsListView.OnScrollListener
{
    private KeyboardLayout keyboardlayout;
    private ChatDragListView listView;
    private TextView ChatReadCount;
    private EditText editText;
    private Button TxtSend;
    private LinearLayout EmojioLayout;
    private ImageView Biaoqing;
    private VideoConfChatMessageAdapter messageAapter;
    
    private ArrayList<ConfUserMsg> messageList=new ArrayList<ConfUserMsg>();
    /**
     * Number of unread messages shown on the badge; it is reset once the last row is visible.
     */
    private int count=0;
    /**
     * True while the last row is visible, so incoming messages scroll the list to the end.
     */
    private boolean VisitItemFlag=true;
	@Override
	public void initViewFromXML() 
	{
		setContentView(R.layout.activity_videoconferencingchatmessage);
		keyboardlayout=(KeyboardLayout) findViewById(R.id.layout_keyboardlayout);
		listView=(ChatDragListView) findViewById(R.id.listview);
		ChatReadCount=(TextView) findViewById(R.id.txtReadCount);
		ChatReadCount.setVisibility(View.GONE);
		editText=(EditText) findViewById(R.id.MsgEdit);
		TxtSend=(Button) findViewById(R.id.txtSend);
		EmojioLayout=(LinearLayout) findViewById(R.id.emojiconsLayout);
		Biaoqing=(ImageView) findViewById(R.id.biaoqing);
	}
 
	@Override
	public void initData() 
	{
		ArrayList<ConfUserMsg> tempList=(ArrayList<ConfUserMsg>) getIntent().getSerializableExtra("msgs");
		messageList.clear();
		// A missing extra leaves the list empty rather than failing.
		if(tempList!=null){
			messageList.addAll(tempList);
		}
		messageAapter=new VideoConfChatMessageAdapter(this, messageList);
	}

	@Override
	public void fillView()
	{
		editText.setText("");
		TxtSend.setEnabled(false);
		// Uses the adapter built in initData, so initData must have run first.
		listView.setAdapter(messageAapter);
	}

	@Override
	public void initListener()
	{
		this.findViewById(R.id.back).setOnClickListener(this);
		TxtSend.setOnClickListener(this);
		editText.setOnClickListener(this);
		this.ChatReadCount.setOnClickListener(this);
		Biaoqing.setOnClickListener(this);
		ChatReadCount.setOnClickListener(this);
		
		ChatReadCount.setVisibility(View.GONE);
		listView.setOnScrollListener(this);
		
		listView.setOnTouchListener(new View.OnTouchListener()
        {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                        switch(event.getAction())
                        {
                        case MotionEvent.ACTION_DOWN:
                        if(EmojioLayout.getVisibility()==View.VISIBLE){
                                EmojioLayout.setVisibility(View.GONE);
                        }
                        // Hides the keyboard and ignores the result. The listener returns false so
                        // the list still handles the touch and scrolls.
                        if(hideChateditToken())
                        {
                                
                        }
                        break;
                        }
                        return false;
                }
        });
		keyboardlayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener()
        {
                @Override
                public void onKeyBoardStateChange(int state)
                {
                        switch(state)
                        {
                        // Only state -3 is handled; other keyboard states change nothing.
                        case -3://键盘隐藏
                                EmojioLayout.setVisibility(View.GONE);
                                
                                mHandler.post(new Runnable() {
									
									@Override
									public void run() 
									{
										if(listView!=null&&messageAapter!=null){
											listView.setSelection(messageAapter.getCount());
										}
									}
								});
                                break;
                        }
                }
        });
		
		editText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Send is enabled only while the field holds at least one character, matching the
				// disabled state set in fillView.
				if(editText.getText().toString().length()>=1){
					TxtSend.setEnabled(true);
				}else{
					TxtSend.setEnabled(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});
	}
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(editText, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(editText);
	}
	
	
	protected boolean hideChateditToken()
    {
            boolean result=false;
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returns true only when the first hide call reports a change; the second call repeats
            // the same request.
            if(imm.hideSoftInputFromWindow(editText.getWindowToken(),0))
            {   
                    imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
                    result=true;
            }

            return result;
    }
	
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.back:
				Intent intent=new Intent();
				// Hands the list, including messages added here, back to the caller.
				intent.putExtra("msgs", messageList);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.txtReadCount:
				listView.setSelection(messageAapter.getCount());
				break;
				
			case R.id.MsgEdit:
				EmojioLayout.setVisibility(View.GONE);
				break;
				
			case R.id.biaoqing:
				// Toggles between the emoji panel and the soft keyboard so only one is open.
				if(EmojioLayout.getVisibility()==View.VISIBLE)
				{
					ConUtil.showKeyBoard(this,editText);
					EmojioLayout.setVisibility(View.GONE);
				}
				else
				{
					ConUtil.hideKeyBoard(this, editText);
					EmojioLayout.setVisibility(View.VISIBLE);
				}
				break;
		
			case R.id.txtSend:
				ConfUserMsg msg=new ConfUserMsg();
				msg.userInfo =QIhuaAPP.getUserInfor(QIhuaAPP.getInstance());
				msg.content=editText.getText().toString();
				// 3 marks a message still waiting for its send response; the 200319 case sets it
				// to 0 on success.
				msg.sendfail=3;
				msg.timestamp=System.currentTimeMillis();
				// The returned ID is what the send response later carries as dialogid.
				msg.id=mQihuaJni.SendConfMsg(editText.getText().toString());
				messageList.add(msg);
				messageAapter.notifyDataSetChanged();
				editText.setText("");
				listView.setSelection(messageAapter.getCount());
				break;
				
			case R.id.emojiconsLayout:
				EmojioLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,String arg1, String arg2, String arg3) 
	{
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch(methodid)
		{
			case 100416://收到会议消息
				UserInfor tempUser=QIhuaAPP.getInstance().dbSevice().getUserInfor(arg1);
				// Messages from senders not found in the local database are dropped.
				if(tempUser!=null){
					Toast.makeText(this, "收到了一条消息", Toast.LENGTH_LONG).show();
					ConfUserMsg cum=new ConfUserMsg();
					cum.content=arg2;
					cum.userInfo=tempUser;;
					cum.timestamp = System.currentTimeMillis();
					messageList.add(cum);
					messageAapter.notifyDataSetChanged();
					// While the user is reading older rows, VisitItemFlag is false, so each
					// arrival adds one to the badge instead of jumping to the end.
					if(VisitItemFlag){
						listView.setSelection(messageAapter.getCount());
					}else{
						SetCountRead();
					}
				}
				break;
				
			case 200319://发送消息
				if(status==0)
				{
					// Only the first message whose id equals dialogid is marked sent; on failure
					// its sendfail stays 3.
					for(ConfUserMsg temp : messageList){
						if(dialogid == temp.id){
							temp.sendfail = 0;
							break;
						}
					}
					messageAapter.notifyDataSetChanged();
					Toast.makeText(this,"发送成功",1).show();
				}else{
					Toast.makeText(this,"发送失败",1).show();
				}
				break;
		}
	}
	
	public void SetCountRead()
	{
		ChatReadCount.setVisibility(View.VISIBLE);
		count++;
		ChatReadCount.setText(""+count);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent=new Intent();
			intent.putExtra("msgs", messageList);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) 
	{
		// The last row is visible when the visible range reaches the total.
		if(firstVisibleItem + visibleItemCount == totalItemCount)
		{
			count=0;
			ChatReadCount.setVisibility(View.GONE);
			VisitItemFlag=true;
		}
		else
		{
			// Clamps the badge to the rows still below the view. Example: with 20 rows, the first
			// visible at 10 and 8 visible, 2 remain, so a count of 5 drops to 2.
			if(totalItemCount - firstVisibleItem - visibleItemCount < count)
			{
				count = totalItemCount - firstVisibleItem - visibleItemCount;
				ChatReadCount.setText(""+count);
			}
			VisitItemFlag=false;
		}
	}

}

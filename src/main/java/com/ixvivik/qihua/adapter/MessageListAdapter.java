package com.ixvivik.qihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ClientLoginSettingActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ChatGroupView;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class MessageListAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public class ViewHold {
		// 联系人名字
		public TextView txtName;
		// 信息内容
		public TextView txtContent;

		public TextView time;

		public TextView NewImg;
		public TextView dotImg;
		// 头像控件
		private ChatGroupView chatGroupView;
	}

	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private int currentType;
	ArrayList<Message> arrayList;
	private QihuaJni jni;
	private Context context;

	public MessageListAdapter(ArrayList<Message> arrayList,QihuaJni jni,Context context) {
		this.arrayList = arrayList;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		this.jni=jni;
		this.context= context;
		dbservice=QIhuaAPP.getInstance().dbSevice();
		result = jni.IsDeviceLogin(1);
		isflag = (result == 1 ? true : false);
	}

	private Message tempMessage;
	boolean isflag ;

	public void setPcLogin(boolean isflag)
	{
		this.isflag = isflag;
		this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		if (tempMessage == null) {
			tempMessage = new Message();
			tempMessage.isservice = -1;
			tempMessage.msgtype = -1;
		}
		if (isflag) {
			if (arrayList == null){
				arrayList = new ArrayList<>();
			}
			if (!arrayList.contains(tempMessage))
				arrayList.add(0, tempMessage);
		} else if (arrayList != null && arrayList.contains(tempMessage)) {
			arrayList.remove(tempMessage);
		}
		super.notifyDataSetChanged();
	}

	protected DisplayImageOptions options;

	@Override
	public int getCount() {
		
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		
		return position == 0 && isflag ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private DBSevice dbservice ;
	int result;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE)
			convertView = configPCOnlineView();
		else {
			ViewHold hold = null;
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_adapter1, parent, false);
				hold.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
				hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
				hold.time = (TextView) convertView.findViewById(R.id.Time);
				hold.NewImg = (TextView) convertView.findViewById(R.id.redNew);
				hold.dotImg = (TextView) convertView.findViewById(R.id.redDot);
				hold.chatGroupView = (ChatGroupView) convertView.findViewById(R.id.view_head);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			Message msg = arrayList.get(position);

			if (msg.isservice == 0) {// 普通消息
				configChatItemView(position, hold, msg);
			} else if (msg.isservice == 1) {// 服务通知
				configServiceView(position, parent, hold, msg);
			}
		}
		return convertView;
	}

	private void configChatItemView(int position, ViewHold hold, Message msg) {
		if (msg.msgtype == 0) {
			if (msg.totype == 0) {
				// 单聊
				if(msg.isDraft == true){
					String draftStr;
					if (msg.content.length() > 14){
						draftStr = msg.content.substring(0,14) + "···";
					}else {
						draftStr = msg.content;
					}
					SpannableString span = MessageDraftUtil.getDraftSpannable(draftStr);
					hold.txtContent.setText(span);
				}else{
					hold.txtContent.setText(msg.content);
				}
				
			} else if (msg.totype == 1) {

				if(msg.isDraft == true){
					String draftStr;
					if (msg.content.length() > 14){
						draftStr = msg.content.substring(0,14) + "···";
					}else {
						draftStr = msg.content;
					}
					SpannableString span = MessageDraftUtil.getDraftSpannable(draftStr);
					hold.txtContent.setText(span);
				}else{
					msg.userInfor = dbservice.getUserInfor(msg.fromuser);
					if (msg.userInfor!=null && msg.userInfor.Name != null) {
						String prefix = "";
						boolean hasAtMessage = dbservice.isHasAtMessage((msg.chatGroup.GroupAccount),jni.GetUserAccount());
						if (hasAtMessage){
							prefix += "[有人@我] ";
						}
						String content = msg.userInfor.Name + " : " + msg.content;
						if (!TextUtils.isEmpty(prefix)) {
							SpannableString msp = new SpannableString(prefix + content);
							msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.qihua_message_at)), 0, prefix.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							hold.txtContent.setText(msp);
						}else {
							hold.txtContent.setText(content);
						}
					}
				}
			}

		} else if (msg.msgtype == 5) {
			hold.txtContent.setText("[文件]");
			if (msg.userInfor == null){
				msg.userInfor =  dbservice.getUserInfor(msg.fromuser);
			}

			if (msg.totype.intValue() == 1 && msg.userInfor != null){
				hold.txtContent.setText(msg.userInfor.Name+" : [文件]");
			}
		}
		// 图片
		else if (msg.msgtype == 6) {
			hold.txtContent.setText("[图片]");
			if (msg.userInfor == null){
				msg.userInfor =  dbservice.getUserInfor(msg.fromuser);
			}

			if (msg.totype == 1 && msg.userInfor != null){
				hold.txtContent.setText(msg.userInfor.Name+" : [图片]");
			}
		}
		// 语音
		else if (msg.msgtype == 7) {
			hold.txtContent.setText("[音频]" + msg.duration + "秒");
			if (msg.userInfor == null){
				msg.userInfor =  dbservice.getUserInfor(msg.fromuser);
			}

			if (msg.totype == 1 && msg.userInfor != null){
				hold.txtContent.setText(msg.userInfor.Name+" : [音频]" + msg.duration + "秒");
			}
		}
		// 视频
		else if (arrayList.get(position).msgtype == 8) {
			hold.txtContent.setText("[视频]");
			if (msg.userInfor == null){
				msg.userInfor =  dbservice.getUserInfor(msg.fromuser);
			}

			if (msg.totype == 1 && msg.userInfor != null){
				hold.txtContent.setText(msg.userInfor.Name+" : [视频]");
			}
		}
		else if (arrayList.get(position).msgtype == 9) {

			hold.txtContent.setText(msg.content);
			if (msg.userInfor == null){
				msg.userInfor =  dbservice.getUserInfor(msg.fromuser);
			}

			if (msg.totype == 1 && msg.userInfor != null){
				hold.txtContent.setText(msg.content);
			}

		}
		else {
			hold.txtContent.setText("");
		}

		if (arrayList.get(position).totype == 0) {
			// 单聊
			hold.txtName.setText(msg.userInfor.Name);
			hold.time.setText(msg.userInfor.UpdateTime + "");
			hold.chatGroupView.setImageResource(R.drawable.moren_icon);
			if (!TextUtils.isEmpty(msg.userInfor.user_icon))
				hold.chatGroupView.setUrl(msg.userInfor.user_icon);
		} else if (arrayList.get(position).totype == 1) {
			// 群聊
			hold.txtName.setText(jni.GetGroupName(msg.chatGroup.GroupAccount));
			hold.chatGroupView.setUrls(arrayList.get(position).chatGroup.images);
		}

		if (msg.MessageCont > 0) {


			if (msg.totype == 0)
			{
				hold.dotImg.setVisibility(View.GONE);
				hold.NewImg.setVisibility(View.VISIBLE);
				if (arrayList.get(position).MessageCont > 100) {
					hold.NewImg.setText("99+");
				} else {
					hold.NewImg.setText(msg.MessageCont + "");
				}
			}else if (msg.totype != 1) {

				hold.dotImg.setVisibility(View.VISIBLE);
				hold.NewImg.setVisibility(View.GONE);
				hold.NewImg.setText("");
			}else{

				hold.dotImg.setVisibility(View.GONE);
				hold.NewImg.setVisibility(View.VISIBLE);
				if (arrayList.get(position).MessageCont > 100) {
					hold.NewImg.setText("99+");
				} else {
					hold.NewImg.setText(msg.MessageCont + "");
				}
			}
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
			hold.NewImg.setText("");
		}
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
	}

	/**
	 * 服务消息
	 * 
	 * @param position
	 * @param parent
	 * @param hold
	 * @param msg
	 */
	private void configServiceView(int position, ViewGroup parent, ViewHold hold, Message msg) {
		
		switch (msg.servicetype) {
		case 0: // 公告
			hold.chatGroupView.setImageResource(R.drawable.xx_gonggao);
			hold.txtName.setText("公告");
			configNoticeView(position, hold, parent);
			break;
		case 1: // 调查
			hold.chatGroupView.setImageResource(R.drawable.xx_diaocha);
			hold.txtName.setText("调查");
			configNoticeView(position, hold, parent);
			break;
		case 2: // 通知
			hold.chatGroupView.setImageResource(R.drawable.xx_tongzhi);
			hold.txtName.setText("通知");
			configNoticeView(position, hold, parent);
			break;
		case 3: // 新闻资讯
			configNewsView(hold, msg);
			break;
		case 4: // 通话记录
			configNetPhoneView(hold, msg);
			break;
		case 5: // 电话会议
			configPhoneMeetingView(hold, msg);
			break;
		case 6: // 审批消息
			configNewsApprovalView(hold, msg);
			break;
		case 7: // 电话通知
			configTelNoticeView(hold, msg);
			break;
		case 8: // 提醒
			configRemindView(hold, msg);
			break;
		case 9: // 应用消息
			configAppMessageView(hold, msg);
			break;
		case 10: // 会议通知
			hold.chatGroupView.setImageResource(R.drawable.xx_conf_notice);
			hold.txtName.setText("会议通知");
			configNoticeView(position, hold, parent);
			break;
		case 11: // 会议纪要
			configConfSummaryView(hold, msg);
			break;
		case 12: // 办事申请
			configFlowInfowView(hold, msg);
			break;
		case 13: // 审批事项
			configApproveMsgView(hold, msg);
			break;
		default:
			break;
		}
	}

	private void configApproveMsgView(ViewHold hold, Message msg) {
		hold.chatGroupView.setImageResource(R.drawable.xx_shenpishixiang);
		hold.txtName.setText("审批事项");
		int approveCount = dbservice.getApprovalMsgNotReadCount();
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (approveCount > 0) {

			hold.NewImg.setVisibility(View.VISIBLE);
			if (approveCount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(approveCount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
			hold.NewImg.setText("");
		}

		ApproveMsg approveMsg = dbservice.getApprovalMsg(msg.msgid);
		if (approveMsg == null)
		{
			hold.txtContent.setText("");
		} else {
			// 审批类型： 1.新闻；2.请假；3. 办事
			if (approveMsg.servtype == 1) {
				hold.txtContent.setText("[新闻] 您有新闻待审批");
			} else if (approveMsg.servtype == 2) {
				hold.txtContent.setText("[会议请假] 您有会议请假待审批");
			} else if (approveMsg.servtype == 3){
				// 根据ServID查流程类型，2--用章，其余为车辆
				MLog.i("aaa","approveMsg.ServID=="+approveMsg.ServID);
				YqflowInfo yqflowInfo = dbservice.getFlowInfoBySerID(approveMsg.ServID);
				if (yqflowInfo != null){
					if (yqflowInfo.flowtype == 2){
						hold.txtContent.setText("[用章申请] 您有用章申请待审批");
					}else{
						hold.txtContent.setText("[车辆申请] 您有车辆申请待审批");
					}
				}
			}else{
				hold.txtContent.setText("");
			}
		}
	}

	/**
	 * 办事
	 * @param hold
	 * @param msg
     */
	private void configFlowInfowView(ViewHold hold, Message msg) {

		YqflowInfo yqflowInfo = dbservice.getFlowInfoByID(msg.msgid);
		hold.dotImg.setVisibility(View.GONE);
		hold.NewImg.setVisibility(View.GONE);
		hold.chatGroupView.setImageResource(R.drawable.xx_flow_notice);
		hold.txtName.setText("办事申请");
		int summaryCount = dbservice.getFlowInfoNotReadCountNew();
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (summaryCount > 0) {

			hold.NewImg.setVisibility(View.VISIBLE);
			if (summaryCount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(summaryCount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}

		if (yqflowInfo == null)
		{
			hold.txtContent.setText("");
		} else {
			String result = yqflowInfo.prompttext;
			if (TextUtils.isEmpty(yqflowInfo.prompttext))
				result = yqflowInfo.reason;

			hold.txtContent.setText(result);
		}
	}

	/**
	 * 会议纪要
	 * @param hold
	 * @param msg
	 */
	private void configConfSummaryView(ViewHold hold, Message msg) {
		ConfNoticeSummary summary = dbservice.getConfNoticeSummaryByID(msg.msgid);
		hold.chatGroupView.setImageResource(R.drawable.xx_conf_summary);
		hold.txtName.setText("会议纪要");
		int summaryCount = dbservice.getMeetingSummaryNotReadCount();
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (summaryCount > 0) {

			hold.NewImg.setVisibility(View.VISIBLE);
			if (summaryCount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(summaryCount + "");
			}
			hold.dotImg.setVisibility(View.GONE);

		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}

		if (summary == null)
		{
			hold.txtContent.setText("");
		} else {
			if ((summary.subject != null) && summary.subject.length()>17){
				hold.txtContent.setText(summary.subject.substring(0, 17)+"···");
			}else {
				hold.txtContent.setText(summary.subject);
			}
		}
	}

	private void configAppMessageView(ViewHold hold, Message msg) {
		/**
		 * servtype：1 有新闻发布申请待审批（SeeFlag 为 1 时为暂无）；2 新闻发布申请已通过；3 新闻发布申请被驳回；
		 * 4 有请假申请待审批；5 请假申请已批准；6 请假申请未批准。
		 */
		AppMessage appMessage = dbservice.getAppMessageById(msg.msgid);
		hold.chatGroupView.setImageResource(R.drawable.xx_appmsg);
		hold.txtName.setText("应用消息");
		int appMessageCount = dbservice.getUnReadAppMessageCount();
		String contentStr = "";
		if (appMessage != null) {
			switch (appMessage.servtype) {
				case 1:

					if (appMessage.SeeFlag == 1)
						contentStr = "[新闻资讯]暂无新闻发布申请待审批。";
					else
						contentStr = "[新闻资讯]您有新闻发布申请待审批。";
					break;
				case 2:
					contentStr = "[新闻资讯]您的新闻发布申请已通过。";
					break;
				case 3:
					contentStr = "[新闻资讯]您的新闻发布申请被驳回。";
					break;
				case 4:
					contentStr = "[会议]您有请假申请待审批。";
					break;
				case 5:
					contentStr = "[会议]您的请假申请已批准。";
					break;
				case 6:
					contentStr = "[会议]您的请假申请未批准。";
					break;
			}
		}
		hold.txtContent.setText(contentStr);
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (appMessageCount > 0) {
			hold.NewImg.setVisibility(View.VISIBLE);
			if (appMessageCount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(appMessageCount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	private void configRemindView(ViewHold hold, Message msg) {
		Recvremind recvremind = dbservice.getRecvRemindById(msg.msgid);
		hold.chatGroupView.setImageResource(R.drawable.xx_tixing);
		hold.txtName.setText("提醒");
		int remindCount = dbservice.getUnreadRecvRemindCount();
		if (recvremind != null) {
			if (!TextUtils.isEmpty(recvremind.Subject)) {
				if (recvremind.Subject.length() > 17) {
					hold.txtContent.setText(
							recvremind.Subject.substring(0, 17) + "···");
				} else {
					hold.txtContent.setText(recvremind.Subject);
				}
			}
		} else {
			hold.txtContent.setText("");
		}
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (remindCount > 0) {
			hold.NewImg.setVisibility(View.VISIBLE);
			if (remindCount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(remindCount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	private void configTelNoticeView(ViewHold hold, Message msg) {
		TelNotice telNotice = dbservice.getTelNoticeById(msg.msgid);
		hold.chatGroupView.setImageResource(R.drawable.xx_dianhuatongzhi);
		int count = dbservice.getUnreadTelNoticeCount();
		hold.txtName.setText("电话通知");
		if (telNotice != null) {
			if (!TextUtils.isEmpty(telNotice.Subject)) {
				hold.txtContent.setText(telNotice.Subject);
			}
		} else {
			hold.txtContent.setText("");
		}
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (count > 0) {
			hold.NewImg.setVisibility(View.VISIBLE);
			if (count > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(count + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	private void configNewsApprovalView(ViewHold hold, Message msg) {
		hold.chatGroupView.setImageResource(R.drawable.icon_shenpi);
		hold.txtName.setText("审批");
		DBServiceNews dbnews = new DBServiceNews(context, Save.getDBName(context.getApplicationContext()), jni);
		int newsicount = dbnews.getApprNewsNotReadCount();
		NewsVo news = dbnews.getNewsByID(msg.msgid);
		if (news.Subject != null && news.Subject.trim().length() > 0) {
			if (news.Subject.length() > 17) {
				hold.txtContent.setText(news.Subject.substring(0, 17) + "···");
			} else {
				hold.txtContent.setText(news.Subject);
			}
		} else if (news.content != null && news.content.trim().length() > 0) {
			hold.txtContent.setText(news.content);
		}
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		if (newsicount > 0) {
			hold.NewImg.setVisibility(View.VISIBLE);
			if (newsicount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(newsicount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 电话会议
	 * 
	 * @param hold
	 * @param msg
	 */
	private void configPhoneMeetingView(ViewHold hold, Message msg) {
		hold.chatGroupView.setImageResource(R.drawable.message_meet);
		hold.txtName.setText("电话会议");

		hold.time.setText(StringUtils.getNewsData(msg.crtime));

		// 从数据库中获取会议主题

		String content = dbservice.getConfSubjectByid(msg.msgid);
		hold.txtContent.setText(content);

		hold.dotImg.setVisibility(View.GONE);
		hold.NewImg.setVisibility(View.GONE);
	}

	/**
	 * 通话记录
	 * 
	 * @param hold
	 * @param msg
	 */
	private void configNetPhoneView(ViewHold hold, Message msg) {
		hold.chatGroupView.setImageResource(R.drawable.message_internetphone);
		hold.txtName.setText("通话记录");
		Call call = dbservice.GetCallById(msg.msgid);

		if (call != null) {
			UserInfor user =  dbservice.getUserInfor(call.calluser);
			if (user != null) {

				if (user.SeeFlag == 1) {
					boolean pVisible = !TextUtils.isEmpty(user.Mobile) && jni.PhoneVisible(user.UserID, 0) != 0;
					if (pVisible) {
						if (call.callnumber.length() > 11) {
							hold.txtContent.setText(user.Name + "  " + user.Mobile);
						} else {
							hold.txtContent.setText(user.Name + "  " + call.callnumber);
						}
					} else {
						hold.txtContent.setText(user.Name + "  ");
					}

				}else{

					hold.txtContent.setText(user.Name + "  ");
				}
			} else {
				hold.txtContent.setText(call.callnumber);
			}
		}
		hold.time.setText(StringUtils.getNewsData(msg.crtime));

		int icount = jni.UnReadCallTimes();
		if (icount > 0) {
			hold.NewImg.setVisibility(View.VISIBLE);
			if (icount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(icount+"");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	private void configNewsView(ViewHold hold, Message msg) {
		hold.chatGroupView.setImageResource(R.drawable.xx_xinwen);
		hold.txtName.setText("新闻资讯");
		DBServiceNews dbnews = new DBServiceNews(context, Save.getDBName(context.getApplicationContext()), jni);
		int newsicount = dbnews.getAllNewsNotReadCount();
		NewsVo news = dbnews.getNewsByID(msg.msgid);
		if ((news != null) && (news.Revoke == 0)) {
			if (news.Subject != null && news.Subject.length() > 0) {
				hold.txtContent.setText(news.Subject);
			} else if (news.content != null) {
				hold.txtContent.setText(news.content);
			}
		} else {
			hold.txtContent.setText("");
		}

		hold.time.setText(StringUtils.getNewsData(msg.crtime));

		if (newsicount > 0) {

			hold.NewImg.setVisibility(View.VISIBLE);
			if (newsicount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(newsicount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}
	}

	private View configPCOnlineView() {
		
		View firstItemView = LayoutInflater.from(context).inflate(R.layout.client_login_hint_layout, null);

		TextView client_login_hint_text = (TextView) firstItemView.findViewById(R.id.client_login_hint_text);

		if (Save.getClientState(context)) {
			client_login_hint_text.setText("Windows林信通已登录，手机消息通知已关闭");
		} else {
			client_login_hint_text.setText("Windows林信通已登录");
		}

		firstItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, ClientLoginSettingActivity.class);
				context.startActivity(in);
			}
		});
		
		View convertView = firstItemView;
		return convertView;
	}

	public void configNoticeView(int position, ViewHold hold, ViewGroup parent) {
		
		Message msg = arrayList.get(position);
		hold.time.setText(StringUtils.getNewsData(msg.crtime));
		int icount = 0;
		Notice notice = dbservice.getNoticeById(msg.msgid);

		if (notice != null) {
			
			if(notice.Type.equals("2"))
			{
				if(notice.subtype == 1){
					// 会议通知 提醒
					icount=dbservice.getMeetingMsgNotReadCount(2);
				}
				else{
					// 会议签到提醒
					icount=dbservice.GetServicMsgNotReadCount(msg.servicetype);
				}
			}
			else
			{
				icount=dbservice.getNoticeNoReadCountByType(msg.servicetype);
			}
			
		}

		if (icount > 0) {

			hold.NewImg.setVisibility(View.VISIBLE);
			if (icount > 100) {
				hold.NewImg.setText("99+");
			} else {
				hold.NewImg.setText(icount + "");
			}
			hold.dotImg.setVisibility(View.GONE);
		} else {
			hold.dotImg.setVisibility(View.GONE);
			hold.NewImg.setVisibility(View.GONE);
		}

		if ((notice != null) && notice.Revoke.equals("0")) {
			hold.txtContent.setText(notice.Subject);
		} else {

			if(notice !=null) {

				UserInfor model = dbservice.getUserInfor(notice.sendUser);

				String optName = "";

				switch (msg.servicetype) {
					case 1:

						if (!TextUtils.isEmpty(notice.RevokeName)) {
							optName = notice.RevokeName;
						}
						break;
				}

				if (TextUtils.isEmpty(optName)) {
					if (model != null && model.Name != null && model.Name.length() > 0) {
						optName = model.Name;
					} else {
						optName = notice.sendname;
					}
				}

				hold.txtContent.setText("");
			}
		}

	}
}

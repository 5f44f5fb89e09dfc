/*
 * Fills a screen-notice list, one row per MessageNotice, each with a time, a title and a content
 * line. getView reuses rows through a ViewHolder and dispatches on notice.type to one config
 * method per record kind. The kinds are chat Message, AppMessage, TelNotice, Recvremind,
 * ConfNoticeSummary, YqflowInfo, ApproveMsg and NewsVo, with a default for the rest. Most methods
 * load the full record from DBSevice by msgid and format its time with StringUtils.getNewsData.
 * Every method sets all three text views, so recycled rows never keep earlier text.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * 
 *	屏保通知 页面
 */
public class ScreenNoticeMulMessagesAdapter extends BaseAdapter {
	private Context context;
	private DBSevice db;
	private ArrayList<MessageNotice> datas;
	private QihuaJni jni;

	public ScreenNoticeMulMessagesAdapter(Context context,
			ArrayList<MessageNotice> datas, DBSevice db, QihuaJni jni) {
		this.context = context;
		this.datas = datas;
		this.db = db;
		this.jni = jni;
	}

	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged.
	 */
	public void setDatas(ArrayList<MessageNotice> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_screennotice_mul,
					null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageNotice notice = datas.get(position);

		// Types 4, 5 and 6 share one renderer. Any type not listed here, including 0 to 2, falls
		// to configNoticeItem.
		switch (notice.type) {
		case -1:
			// 消息
			configMsgItem(holder, notice);
			break;
		case 4:
		// 接收请假
		case 5:
		// 发给谁
		case 6:// 请假发起人收的通知
			// 请假通知
			configAskLeave(holder, notice);
			break;
		case 7:
			// 电话通知
			configTelNotice(holder, notice);
			break;
		case 8:
			// 提醒
			configRemind(holder, notice);
			break;
		case 11:
			// 会议通知纪要
			configCNSummary(holder, notice);
			break;

		case 12:
			// 办事申请
			configFlow(holder, notice);
			break;
		case 13:
			// 审批事项
			configApproval(holder, notice);
			break;
		case 10087:// 新闻的类型
			configNewsItem(holder, notice);
			break;
		default:
			// 公告、调查、会议（普通）提醒
			configNoticeItem(holder, notice);
			break;
		}

		return convertView;
	}

	/**
	 * 审批
	 */
	private void configApproval(ViewHolder holder, MessageNotice notice) {
		// The title is a fixed label, the time comes from the stored ApproveMsg, and the content
		// is the notice's own subject.
		ApproveMsg approveMsg = db.getApprovalMsg(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(approveMsg.msgtime));
		holder.tv_name.setText("审批事项");
		holder.tv_content.setText(notice.subject);
	}
	/**
	 * 加载申请办事
	 */
	private void configFlow(ViewHolder holder, MessageNotice notice) {
		holder.tv_name.setText("办事申请");
		// A missing flow record falls back to the notice's send date and subject. Otherwise
		// prompttext is shown, or reason when prompttext is null or empty.
		YqflowInfo yqflowInfo = db.getFlowInfoByID(notice.msgid);
		if (yqflowInfo != null) {
			holder.tv_time
					.setText(StringUtils.getNewsData(yqflowInfo.updatetime));
			String s = TextUtils.isEmpty(yqflowInfo.prompttext) ? yqflowInfo.reason
					: yqflowInfo.prompttext;
			holder.tv_content.setText(s);
		} else {
			holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
			holder.tv_content.setText(notice.subject);
		}
	}

	/**
	 * 会议通知纪要
	 */
	private void configCNSummary(ViewHolder holder, MessageNotice notice) {

		// The summary record supplies all three fields: time, sender name inside the title, and
		// subject.
		ConfNoticeSummary confNoticeSummary = db
				.getConfNoticeSummaryByID(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(confNoticeSummary.curtime));
		holder.tv_name.setText(confNoticeSummary.sendName + "发出的会议纪要");
		holder.tv_content.setText(confNoticeSummary.subject);
	}

	/**
	 * 加载请假
	 */
	private void configAskLeave(ViewHolder holder, MessageNotice notice) {
		// 请假
		AppMessage appMessage = db.getAppMessageById(notice.msgid);
		// Time and title suffix come from the AppMessage, while the content is the notice subject.
		holder.tv_time.setText(StringUtils.getNewsData(appMessage.msgtime));
		holder.tv_name.setText("[会议]-" + appMessage.msgdesc);
		holder.tv_content.setText(notice.subject);
	}

	/**
	 * 加载提醒
	 */
	private void configRemind(ViewHolder holder, MessageNotice notice) {
		Recvremind recvremind = db.getRecvRemindById(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(recvremind.CreateTime));
		holder.tv_name.setText(recvremind.SendName + "发出的提醒");
		holder.tv_content.setText(recvremind.Subject);
	}

	public void configTelNotice(ViewHolder holder, MessageNotice notice) {
		// Every field comes from the stored TelNotice, with the sender's name wrapped into the
		// title.
		TelNotice telNotice = db.getTelNoticeById(notice.msgid);
		holder.tv_time.setText(StringUtils.getNewsData(telNotice.CreateTime));
		holder.tv_name.setText("来自" + telNotice.SendName + "的电话通知");
		holder.tv_content.setText(telNotice.Subject);
	}

	/**
	 * 消息类配置Item
	 */
	public void configMsgItem(ViewHolder holder, MessageNotice notice) {

		// The content starts from msgtype: the text itself for types 0 and 9, a fixed bracketed
		// tag for types 5 to 8, and empty for anything else. Example: an image from a known sender
		// in a person chat reads as the sender's name, a colon and the image tag.
		Message msg = db.GetUserMessage(notice.msgid);
		if (msg != null) {
			String subject = "";
			switch (msg.msgtype) {
			// 消息
			case 0:
				subject = msg.content;
				break;
			case 5:
				subject = "[文件]";
				break;
			case 6:
				subject = "[图片]";
				break;
			case 7:
				subject = "[语音]";
				break;
			case 8:
				subject = "[小视频]";
				break;
			case 9:
				subject = msg.content;
				break;
			default:
				break;
			}

			UserInfor fromuser = db.getUserInfor(msg.fromuser);
			// A person message falls back to the raw fromuser id when the sender is unknown. A
			// group message gets the group name and sender prefix only when the sender's name is
			// known, and otherwise shows the bare content.
			if (msg.totype == 0) {
				// 对个人
				if (fromuser != null && fromuser.Name != null)
					subject = fromuser.Name + ":" + subject;
				else
					subject = msg.fromuser + ":" + subject;
			} else {

				if (fromuser != null && fromuser.Name != null) {
					// 对群组
					subject = "(" + jni.GetGroupName(msg.touser) + ")"
							+ fromuser.Name + ":" + subject;
				}
			}
			MLog.i("news", "subject:=" + subject);
			holder.tv_time.setText(StringUtils.getNewsData(msg.sendtime));
			holder.tv_name.setText("消息");
			holder.tv_content.setText(subject);

		} else {
			// Without a stored message, the notice's own date and subject are used.
			holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
			holder.tv_name.setText("消息");
			holder.tv_content.setText(notice.subject);
		}
	}

	/**
	 * 配置通知类信息
	 */
	public void configNoticeItem(ViewHolder holder, MessageNotice notice) {

		String noticetitle = "";
		// Types 0 and 1 get fixed labels. Type 2 reads the Notice and picks the meeting label when
		// its subtype is 1. Other types reaching here get an empty title.
		switch (notice.type) {
		case 0:
			noticetitle = "公告";
			break;
		case 1:
			noticetitle = "调查";
			break;
		case 2:

			Notice n = db.getNoticeById(notice.msgid);
			if (n.subtype == 1) {
				noticetitle = "会议通知";
			} else {
				noticetitle = "通知";
			}
			break;

		default:
			break;
		}

		holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
		holder.tv_name.setText(noticetitle);
		holder.tv_content.setText(notice.subject);

	}

	/**
	 * 配置新闻
	 */
	public void configNewsItem(ViewHolder holder, MessageNotice notice) {
		// A new DBServiceNews is built on every bind, using the database name Save returns for the
		// application context.
		DBServiceNews dbnews = new DBServiceNews(context, Save.getDBName(context.getApplicationContext()),
				jni);
		NewsVo news = dbnews.getNewsByID(notice.msgid);
		String title = "";
		if (news != null) {
			// ApproveFlag 0 and 2 get their own titles, and any other flag or a missing record
			// gets the plain news title. Time and content always come from the notice.
			if (news.ApproveFlag == 0) {
				title = "我的审批";

			} else if (news.ApproveFlag == 2) {
				title = "您的新闻被驳回";

			} else
				title = "新闻 ";
		} else
			title = "新闻 ";

		holder.tv_time.setText(StringUtils.getNewsData(notice.senddate));
		holder.tv_name.setText(title);
		holder.tv_content.setText(notice.subject);
	}

	/**
	 * The three text views held for each recycled row.
	 */
	public class ViewHolder {
		public TextView tv_time;
		public TextView tv_name;
		public TextView tv_content;
	}
}

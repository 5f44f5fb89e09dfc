/*
 * Builds announcements and notices through the native QihuaJni layer and either sends them or
 * marks them as drafts, showing a toast on failure. sendNotify creates the native message first
 * and stores its id in notifyID, which every attach, recipient and send helper then reads, so
 * those helpers only make sense after that creation step. The public helpers resolve a notice's
 * comma-separated recipients to UserInfor records from DBSevice and check a file's length against
 * the native size limit.
 */
package com.ixvivik.qihua.uimore.send;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.util.ArrayList;

public class NoticeManager {
	public static final int ANNOUNCE = 100;//公告
	public static final int NORMAL_NOTICE = 200;//通知
	public static final int MEETING_NOTICE = 300;//会议通知
	public static final int ACTIVITY_NOTICE = 400;//活动通知
	public  static final int SEND_SUCCESS_OR_FAIl = 111;
	public  static final int SAVE_SUCCESS_OR_FAIL = 222;

	/**
	 * Id of the message most recently created by sendNotify; the attach, recipient and send calls
	 * for that message all read it.
	 */
	private int notifyID = 0;
	private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    public static int isSendorSave;
	private Context context;
	public NoticeManager(Context context,QihuaJni mQihuaJni,DBSevice dbSevice) {
		this.context = context.getApplicationContext();
		this.mQihuaJni = mQihuaJni;
		this.dbSevice = dbSevice;
	}
	
	public boolean setDraft(Notice sendNotice,int type){
		return sendNotify(sendNotice, type, true);
	}
	
	public boolean sendNotify(Notice sendNotice,int type)
	{
		return sendNotify(sendNotice, type, false);
	}
	/**
	 * Returns true only when the native send call returns non-zero. With no network it returns
	 * false without creating anything or showing a toast. The attach steps run in order and the
	 * first one that fails stops the chain with a toast, so the send call is reached only after
	 * all of them succeed.
	 */
	private boolean sendNotify(Notice sendNotice,int  type,boolean draft)
	{
		boolean issend = false;
		if (!ConUtil.isConn(context)) {
		}
		else {
			if (type == ANNOUNCE) {
				notifyID = mQihuaJni.CreateMsgBoard(sendNotice.Subject+"", sendNotice.Summary+"", sendNotice.isZan, sendNotice.toptime+"");
			}
			//通知，会议通知，活动通知
			else if (type == NORMAL_NOTICE || 
					type ==  ACTIVITY_NOTICE || 
					type ==MEETING_NOTICE ) {
				notifyID = mQihuaJni.CreateMsgNotice(sendNotice.Subject, sendNotice.Summary, sendNotice.isQueRen, 
						sendNotice.isHuifu, sendNotice.isZan, sendNotice.toptime);
				//保存扩展信息
				int subtyp = 0;
				// Subtype passed to SetNoticeExtInfo: 0 for a normal notice, 1 for a meeting and 2
				// for an activity.
				if (type == NORMAL_NOTICE) {
					subtyp = 0;
				}
				if (type == MEETING_NOTICE) {
					subtyp = 1;
				}
				if (type ==  ACTIVITY_NOTICE ) {
					subtyp = 2;
				}
				mQihuaJni.SetNoticeExtInfo(notifyID, subtyp, sendNotice.startTime, sendNotice.stopTime, sendNotice.answerTime, sendNotice.place, sendNotice.ConfType, sendNotice.ConfManager);
			}
			if (draft) {
				mQihuaJni.SetDraft(notifyID);
			}
			if (!sendImg(sendNotice)) {
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			else if(!sendRecord(sendNotice)){
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			else if (setReciveDepts() == 0) {
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			else if(setReciveUsers(sendNotice) == 0 && !draft){
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			else if(!setDocFile(sendNotice)){
				Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
			}
			
			else {
				
				int success = 0;
				if (type == ANNOUNCE) {
					success = mQihuaJni.SendMsgBoard(notifyID);
				}
				else if (type == NORMAL_NOTICE || 
						type ==  ACTIVITY_NOTICE || 
						type ==MEETING_NOTICE ) {
					success = mQihuaJni.SendMsgNotice(notifyID);
				}
				
				// A zero result from the native send means failure; the toast wording depends on
				// whether this was a draft save.
				if (success == 0) {
					if (draft) {
						Toast.makeText(context, "保存失败,稍后再试", Toast.LENGTH_SHORT).show();
						
					}else {
						Toast.makeText(context, "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					issend = true;
				}
			}

		}
		return issend;
	}
	
	private boolean setDocFile(Notice sendNotice) {
		boolean success = true;
		if (sendNotice != null && sendNotice.localDocFile != null) {		
			int flag = mQihuaJni.SetDocFile(notifyID, sendNotice.localDocFile );
			if (flag == 0) {
				success = false;
			}
		}
		return success;		
		
	}
	
	/**
	 * Tries every image even after one fails, so a single zero flag makes the result false while
	 * later images are still attached. No images counts as success.
	 */
	private boolean sendImg(Notice sendNotice){
		boolean success = true;
		if (sendNotice != null && sendNotice.imgPaths != null && sendNotice.imgPaths.size() > 0) {
			for (int i = 0; i < sendNotice.imgPaths.size(); i++) {
				int flag = mQihuaJni.AddPictrueFile(notifyID, sendNotice.imgPaths.get(i));
				if (flag == 0) {
					success = false;
				}
			}
		}
		return success;		
	}
	
	private boolean sendRecord(Notice sendNotice){
		boolean success = true;
		if (sendNotice != null && sendNotice.soundPath != null && sendNotice.soundPath.length()>0) {
			File file = new File(sendNotice.soundPath);
			long size = 0;
			if (file.exists()) {
				// A missing file is reported with size 0; the long length is narrowed to int for
				// the native call.
				size = file.length();
			}
			int flag = mQihuaJni.SetRecordFile(notifyID, sendNotice.soundPath, (int)size, sendNotice.audioduration);
			if (flag == 0) {
				success = false;
			}
		}
		return success;		
	}
	
	private int setReciveDepts() {
		// Always passes an empty department string; a zero return aborts the send.
		int success = mQihuaJni.SetRecvDepartment(notifyID, "");
		return success;
	}
	
	private int setReciveUsers(Notice sendNotice) {
		int success = 0;
		
		// Null recvusers yields 0, the same as a native failure.
		if (sendNotice.recvusers != null) {
			success = mQihuaJni.SetRecvUsers(notifyID, sendNotice.recvusers);
		}
		
		return success;
	}
	
	/**
	 * Splits recvusers on commas. When fromtype is 3 each entry is looked up by account string;
	 * any other value parses it as an integer id, which throws NumberFormatException on
	 * non-numeric text. Entries with no record are dropped, and duplicates are filtered with
	 * contains, so UserInfor's equals decides what counts as the same user.
	 */
	public ArrayList<UserInfor> getRecvUsers(Notice sendNotice,int fromtype,int noticeType)
	{
		ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
		if (sendNotice != null) {
			if (!TextUtils.isEmpty(sendNotice.recvusers)) {
				MLog.i("aaa", "=====sendNotice.recvusers===="+sendNotice.recvusers);
				for (String account:sendNotice.recvusers.split(",")) {
					UserInfor model = null;
					if (fromtype == 3) {
						model = dbSevice.getUserInfor(account, false);
						MLog.i("aaa", "=====getUserInfor.account===="+model);
					}
					else {
						model = dbSevice.getUserInfor(Integer.parseInt(account));
						MLog.i("aaa", "=====Integer.parseInt(account)===="+model);
					}
					if (model != null && !worksArray.contains(model)) {
						worksArray.add(model);
					}
				}
			}
		}
		// For an announcement with no resolved recipients, falls back to every employee of the
		// company from GetCompID, skipping null entries.
		if (noticeType == ANNOUNCE) {//公告时没有选择人员默认所有员工可见
			if (worksArray.size() == 0) {
				ArrayList<UserInfor> worksArray1 = dbSevice.getAllEmpoyeesList(mQihuaJni.GetCompID());
				MLog.i("aaa", "=====worksArray1.size===="+worksArray1.size());
				for (UserInfor userInfor : worksArray1) {
					if (userInfor != null) {
						worksArray.add(userInfor);
					}
				}
			}
		}
		return worksArray;
	}
	
	/**
	 * Compares the raw byte length with GetMaxFileSize. A limit of 0 skips the check, and an empty
	 * path gives size 0, so both return false. Example: a 5000-byte file against a limit of 4096
	 * returns true.
	 */
	public boolean isFileOutOfSize(String filePath)
	{
		boolean result = false;
		long fileSize = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			fileSize = file.length();
		}
		long maxSize = mQihuaJni.GetMaxFileSize();
		if (maxSize == 0) {
			return result;
		}
		if (fileSize > maxSize) {
			result = true;
		}
		return result;
	}
}

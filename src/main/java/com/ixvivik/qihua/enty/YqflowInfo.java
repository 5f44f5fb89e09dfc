/*
 * Serializable approval flow record with snapshot-and-compare support. generateTempFlow copies a
 * fixed subset of fields into a fresh object, and isChanged later compares this object against
 * such a copy to tell whether those fields were edited, so the snapshot has to be taken before
 * editing begins.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

public class YqflowInfo implements Serializable{
	public int ID;
	public int servID;// ServID
	public String sendname; // 审批人名称
	public String crtime;
	public int flowtype;
	public int draftFlag;// 1表示草稿、2表示待提交,3表示审批中,4表示已废弃
	public int sendFlag; // 1表示系统通知，2表示我提交的
	public int recvFlag;
	public int seeFlag; // 1表示已查看,0表示未查看
	public int deleted; // 0表示已删除
	public String updatetime;

	public int sendUser;// 申请人id号
	public int revoke;//1表示已撒回
	public int isFast;

	public String handletext;
	public int handlestate;
	public int handleflag;
	public String startTime;
	public String endTime;
	public String reason;
	public String approvalUsers;
	public UserInfor sendUserInfo;
	public String revokeTime;

	// 车辆参数
	public int useCarType;
	public String fromPlace;
	public String toPlace;
	public String passPlace;
	public int personCount;
	public String driverMan;
	public int sendStatus;// 0 申请中，1审批通过，2审批未通过
	public int handleFinish;
	public int approvflag; // 1草稿 2待提交 3审批中 4已废弃
	public String revokeName;
	public String prompttext;
	public String canceldesc;
	//驻场或集中
	public String exeuser;

	public String docfile;
	//是否重新选择过公文
	public String localDocFile;

	//印章类型
	public int sealType;
	//印章个数
	public int sealCount;

	/**
	 * Only the fields assigned here are copied; IDs, flags, status and sender fields stay at their
	 * defaults, so the result serves as a comparison snapshot rather than a full clone.
	 */
	public YqflowInfo generateTempFlow() {
		YqflowInfo info = new YqflowInfo();
		info.useCarType=this.useCarType;
		info.startTime=this.startTime;
		info.endTime=this.endTime;
		info.driverMan=this.driverMan;
		info.fromPlace=this.fromPlace;
		info.toPlace=this.toPlace;
		info.passPlace=this.passPlace;
		info.personCount=this.personCount;
		info.reason=this.reason;
		info.approvalUsers=this.approvalUsers;
		// exeuser is copied here but not compared in isChanged, so a change to it alone is not
		// reported.
		info.exeuser=exeuser;
		info.isFast=this.isFast;
		info.localDocFile=this.localDocFile;
		info.sealType=this.sealType;
		info.sealCount=this.sealCount;
		return info;
	}

	/**
	 * Returns true when no snapshot is given or any compared field differs.
	 */
	public boolean isChanged(YqflowInfo infoCopy) {
		boolean isChanged =false;
		if (infoCopy == null) isChanged =true;
		else{
			boolean useCarTypes=infoCopy.useCarType==this.useCarType;
			// Each string pair treats null and "" alike through TextUtils.isEmpty: a snapshot
			// value of null against a current "" counts as equal, while a snapshot "9:00" against
			// a current null reaches "9:00".equals(null) and counts as changed.
			boolean startTimes = TextUtils.isEmpty(infoCopy.startTime)?TextUtils.isEmpty(startTime):infoCopy.startTime.equals(startTime);
			boolean endTimes = TextUtils.isEmpty(infoCopy.endTime)?TextUtils.isEmpty(endTime):infoCopy.endTime.equals(endTime);
			boolean driverMans = TextUtils.isEmpty(infoCopy.driverMan)?TextUtils.isEmpty(driverMan):infoCopy.driverMan.equals(driverMan);
			boolean fromPlaces = TextUtils.isEmpty(infoCopy.fromPlace)?TextUtils.isEmpty(fromPlace):infoCopy.fromPlace.equals(fromPlace);
			boolean toPlaces = TextUtils.isEmpty(infoCopy.toPlace)?TextUtils.isEmpty(toPlace):infoCopy.toPlace.equals(toPlace);
			boolean passPlaces = TextUtils.isEmpty(infoCopy.passPlace)?TextUtils.isEmpty(passPlace):infoCopy.passPlace.equals(passPlace);
			boolean personCounts=infoCopy.personCount==this.personCount;
			boolean reasons = TextUtils.isEmpty(infoCopy.reason)?TextUtils.isEmpty(reason):infoCopy.reason.equals(reason);
			boolean users = TextUtils.isEmpty(infoCopy.approvalUsers)?TextUtils.isEmpty(approvalUsers):infoCopy.approvalUsers.equals(approvalUsers);
			boolean isFast=infoCopy.isFast==this.isFast;
			boolean localDocFiles = TextUtils.isEmpty(infoCopy.localDocFile)?TextUtils.isEmpty(localDocFile):infoCopy.localDocFile.equals(localDocFile);
			boolean sealTypes = infoCopy.sealType==this.sealType ;
			boolean sealCounts = infoCopy.sealCount==this.sealCount ;

			// Int fields compare exactly, and the results are joined with OR, so a single
			// differing field is enough to return true.
			isChanged = !useCarTypes||!startTimes||!endTimes||!driverMans||!fromPlaces
					||!toPlaces||!passPlaces||!personCounts||!reasons
					||!users||!isFast||!localDocFiles||!sealTypes||!sealCounts;
		}
		return isChanged;
	}


}

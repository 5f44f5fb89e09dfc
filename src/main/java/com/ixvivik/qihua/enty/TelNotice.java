/*
 * Serializable record of a phone conference notice with public fields and no behaviour; it
 * declares no serialVersionUID, so the runtime derives one from the class shape, and adding or
 * removing a field stops earlier serialized copies from being read back.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class TelNotice implements Serializable {
	public int ID;
	public String Subject;
	public String SendUser; //发布人
	public String SendName;
	public String RecvUsers;
	public String CreateTime;//电话会议时间
	public String StopTime;//电话会议结束时间
	public int NeedAnswer;
	public int RepeatTimes;
	public int RepeatInteval;
	public int SeeFlag;
	public int EndFlag;
	public int Deleted;
	public int draftflag;
	public int sendflag;
	public int recvflag;
	public String audiofile;
	public int audioduration;
	public int audiosize;
	public int sendfail;
	public String NotReceive;//表示未接听
	public String NotJoin; //表示未加入
	public String Joined; //表示已加入
	public String Received;//接收方
	public String NotDecide;//未决定

	public int ServID;
	public int mychoide;
}

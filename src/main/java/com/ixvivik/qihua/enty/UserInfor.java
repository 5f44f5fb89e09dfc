/*
 * Serializable contact record with public fields; the marked block separates server-backed fields
 * from locally kept ones. toString lists every field but hides the password value, and setChoosed
 * is the only mutator method.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserInfor implements Serializable {


	/**
	 * Fixing the serial version keeps earlier serialized instances readable when compatible fields
	 * are added; without it the runtime derives an ID from the class shape.
	 */
	private static final long serialVersionUID = 4933299049724623803L;
	public int UserID;
	public int CompID;
	public String Account;
	public String Phone1;
	public String Phone2;
	public String Phone3;
	public String PhoneExt;
	public String Mobile;
	public String Password;
	public String Name;
	public String FullSpell;
	public String InitSpell;
	public String Email;
	public int Gender;
	public String Birthday;
	public String Position = "";
	public int Ringtone_id;
	public int photo_id;
	public int times_contacted; // 联系次数
	public Long last_time_contacted; // 最后一次联系时间
	public String Note;
	public String Areacode;
	public String puDuty;
	public String user_icon;
	public String user_bigicon;
	public String Address;

	public String Postcode;
	public String City;

	/**
	 * These boxed fields can be null, whereas the int fields default to 0; unboxing a null one
	 * into an int throws NullPointerException.
	 */
	public Integer UserRole;
	public Integer UserLevel;
	public Integer UserSerial;
	public String PhoneBookUri;

	public Integer Deleted;
	public String CreateTime;
	public String UpdateTime;

	/*
	 * 以下的不需要从服务器读取和更新
	 */
	public int SeeFlag=0;
	public int deptid=0;
	public int isTop=0;
	public Date topTime;
	public int SortOrder;
	public int isInCompany=0;
	public int tag=0;
	public boolean IsSection=false;
	public int NODE=0;
	// 该人员所在部门的数据
	public Department Dept;

	// 是否展开下级部门的数据，为了优化展开效率，默认没有展开，展开动作应该传递到最下级的部门
	public boolean ismore=false;

	/**
	 * Left null until assigned, unlike the zero-initialized int fields in this block.
	 */
	public ArrayList<Integer> depts;

	// 用乘增强通讯录，为了选人通用
	public boolean isChoosed;
	/**
	 * Boxed like the role and level fields, so it starts as null rather than 0.
	 */
	public Integer userstate;

	// 下面为临时使用字段
	public String surname;
	public String firstspell;

	@Override
	public String toString() {
		// A non-null password prints as ****** while a null one prints as 'null'; nested values
		// such as Dept and depts print through their own toString, and the whole string is rebuilt
		// on every call.
		return "UserInfor{" +
				"UserID=" + UserID +
				", CompID=" + CompID +
				", Account='" + Account + '\'' +
				", Phone1='" + Phone1 + '\'' +
				", Phone2='" + Phone2 + '\'' +
				", Phone3='" + Phone3 + '\'' +
				", PhoneExt='" + PhoneExt + '\'' +
				", Mobile='" + Mobile + '\'' +
				", Password='" + (Password == null ? null : "******") + '\'' +
				", Name='" + Name + '\'' +
				", FullSpell='" + FullSpell + '\'' +
				", InitSpell='" + InitSpell + '\'' +
				", Email='" + Email + '\'' +
				", Gender=" + Gender +
				", Birthday='" + Birthday + '\'' +
				", Position='" + Position + '\'' +
				", Ringtone_id=" + Ringtone_id +
				", photo_id=" + photo_id +
				", times_contacted=" + times_contacted +
				", last_time_contacted=" + last_time_contacted +
				", Note='" + Note + '\'' +
				", Areacode='" + Areacode + '\'' +
				", puDuty='" + puDuty + '\'' +
				", user_icon='" + user_icon + '\'' +
				", user_bigicon='" + user_bigicon + '\'' +
				", Address='" + Address + '\'' +
				", Postcode='" + Postcode + '\'' +
				", City='" + City + '\'' +
				", UserRole=" + UserRole +
				", UserLevel=" + UserLevel +
				", UserSerial=" + UserSerial +
				", PhoneBookUri='" + PhoneBookUri + '\'' +
				", Deleted=" + Deleted +
				", CreateTime='" + CreateTime + '\'' +
				", UpdateTime='" + UpdateTime + '\'' +
				", SeeFlag=" + SeeFlag +
				", deptid=" + deptid +
				", isTop=" + isTop +
				", topTime=" + topTime +
				", SortOrder=" + SortOrder +
				", isInCompany=" + isInCompany +
				", tag=" + tag +
				", IsSection=" + IsSection +
				", NODE=" + NODE +
				", Dept=" + Dept +
				", ismore=" + ismore +
				", depts=" + depts +
				", isChoosed=" + isChoosed +
				", userstate=" + userstate +
				", surname='" + surname + '\'' +
				", firstspell='" + firstspell + '\'' +
				'}';
	}


	/**
	 * Sets the same public flag that callers can also write directly.
	 */
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}
}

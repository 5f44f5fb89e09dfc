/*
 * Looks up the newest call-log entry for one phone number and turns it into a Call, taking the
 * display name and ID from the app's database when that number is stored there.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Call;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassUtils {

		/**
		 * @Description 获取拨打电话的最近一条记录
		 * @param context
		 * @param resolver
		 *            内容解析者
		 * @param number
		 *            呼叫记录中的号码
		 * @return 呼叫记录信息的JavaBean
		 */
			@SuppressLint("SimpleDateFormat")
			public static Call getCallHistoryList(Context  context,ContentResolver resolver,String number ) {
				Cursor recordCursor = null;
                // The limit clause rides in the sort-order argument, so the provider returns at
                // most the newest row for an exact number match.
                recordCursor = resolver.query(CallLog.Calls.CONTENT_URI, null,"number=?",new String[] {number},"date desc limit 1");
                // Returned even when no row matches, with its fields left at their defaults.
                Call call=new Call();
                SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
                if (recordCursor!=null&&recordCursor.getCount()>0) {
                		if(recordCursor.moveToFirst()){
    					// 本次呼叫的时间
    					long time = recordCursor.getLong(recordCursor.getColumnIndex(CallLog.Calls.DATE));
    					// 要显示的时间
    					String datetime=sfd.format(new Date(time));
    					String phoneNum = recordCursor.getString(recordCursor.getColumnIndex(CallLog.Calls.NUMBER));
    					// The CallLog.Calls.TYPE value such as incoming, outgoing or missed,
    					// stored as status; duration is in seconds.
    					int type=recordCursor.getInt(recordCursor.getColumnIndex(CallLog.Calls.TYPE));
    					 int duration = recordCursor.getInt(recordCursor.getColumnIndex(CallLog.Calls.DURATION));
    					
    					call.callnumber=phoneNum;
    					call.status=type;
    					call.duration=duration;
    					 
    					Call newCall=QIhuaAPP.getInstance().dbSevice().GetCallByCallNumber(phoneNum);
    					// Falls back to the raw number when the contact is unknown or its name is
    					// null; ID 0 marks a number not in the database.
    					if(newCall!=null){
    						call.calluser=newCall.calluser!=null?newCall.calluser:phoneNum;
    						call.ID=newCall.ID;
    					}else{
    						call.calluser=phoneNum;
    						call.ID=0;
    					}
                		}
				}
                // Closed before returning, whether or not a row matched.
                if (recordCursor != null) {
                	recordCursor.close();
                }
                	return call;
			}
	}

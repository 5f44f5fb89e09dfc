/*
 * Static helpers that turn dates, file sizes, durations, counts and streams into display strings,
 * most with Chinese labels, and parse strings back into numbers and dates. The relative-time
 * formatters first measure the gap to the current clock in whole minutes, then in whole hours.
 * Past those limits they compare against midnight of today and of the previous day. They get each
 * midnight by formatting a date with a fixed 00:00:00 time and reading it back through parseDate,
 * which uses the class-wide pattern, so those strings must keep that layout. Most parse helpers
 * print the exception and return a fallback value instead of throwing.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	public static final String CHARSET = "UTF-8";
	 /**
	  * Used by the one-argument parseDate, so every string it reads must match this layout; the
	  * smart date formatters rely on it for their midnight boundaries.
	  */
	 private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");							  
	/**
	 * Returns null for a null array and "" for an empty one; otherwise the separator goes only
	 * between elements, so {"a","b","c"} with "," gives "a,b,c".
	 */
	public static String join(String joinString, String arrary[]) {
        
        if (arrary == null) {
            return null;
        } else if (arrary.length == 0) {
            return "";
        } else {
            // at least one element, so start with the first and prefix the rest with joinString
            StringBuilder builder = new StringBuilder(arrary[0]);
            
            int length = arrary.length;
			for (int i = 1; i < length; i++) {
                builder.append(joinString).append(arrary[i]);
            }		

            return builder.toString();
        }
    }
	
	/**
	 * Same layout as the String version; elements after the first go through append(Object), so a
	 * null there appears as "null".
	 */
	public static String join(String joinString, Integer arrary[]) {
        
        if (arrary == null) {
            return null;
        } else if (arrary.length == 0) {
            return "";
        } else {
            // at least one element, so start with the first and prefix the rest with joinString
            StringBuilder builder = new StringBuilder(arrary[0].toString());
            
            int length = arrary.length;
			for (int i = 1; i < length; i++) {
                builder.append(joinString).append(arrary[i]);
            }		

            return builder.toString();
        }
    }
	
	/**
	 * Chat label chosen by the gap to now: whole minutes up to 2 give "刚刚" and up to 59 give
	 * "N分钟前"; whole hours up to 8 give "N小时前"; older times get "今天 HH:mm" or "昨天 HH:mm" by
	 * midnight boundaries, and anything earlier uses dtf. A future date gives a negative gap and
	 * so "刚刚"; a null date gives null. Example: 150 minutes ago gives 150/60 = 2, so "2小时前".
	 */
	public static  String formatSmartDateTimeChat(Date date,final String dtf) {
		String dateStr = null;

		if (date == null) {
		} else {
			//一小时内
			long d = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (d <= 59) {
				  if(d <=2 )
				  {
					  dateStr = "刚刚";
				  }
				  else
				  {
					  dateStr = (d) + "分钟前";				  
				  }
			
			} else {
				//8小时内
				d = (System.currentTimeMillis() - date.getTime()) / (60 * 60000);
				if (d <= 8) {
					dateStr = (d) + "小时前";
				} else {
					
					Date now =new Date();
					// Formatting now with a fixed 00:00:00 time and parsing it back yields the
					// start of today in local time.
					Date today = StringUtils.parseDate(StringUtils.formatDateTime(now, "yyyy-MM-dd 00:00:00"));
					
					if(date.getTime() >  today.getTime())
					{
						dateStr = formatDateTime(date, "今天 HH:mm");
						
					}
					else
					{
						// Stepping back 24 hours before truncating yields the start of the
						// previous day, which is the lower bound for the "昨天" label.
						Date yesterday = StringUtils.parseDate(StringUtils.formatDateTime(new Date(now.getTime() -  24 * 60 * 60 * 1000), "yyyy-MM-dd 00:00:00"));
						if(date.getTime() > yesterday.getTime() )
					   {
							 dateStr = formatDateTime(date, "昨天 HH:mm");
					   }
						else
						{
							 dateStr = formatDateTime(date, dtf);
						}
					}
				}
			}
		}
		return dateStr;
	}
	
	/**
	 * Same today, yesterday or dtf choice as formatSmartDateTimeChat, but with no minute or hour
	 * labels, so a time five minutes ago still shows as "今天 HH:mm".
	 */
	public static  String formatSmartDateTimeChatNotice(Date date,final String dtf) {
		String dateStr = null;

		if (date == null) {
		} else {
				
			    Date now =new Date();
				Date today = StringUtils.parseDate(StringUtils.formatDateTime(now, "yyyy-MM-dd 00:00:00"));
				
				if(date.getTime() >  today.getTime())
				{
					dateStr = formatDateTime(date, "今天 HH:mm");
					
				}
				else
				{
					Date yesterday = StringUtils.parseDate(StringUtils.formatDateTime(new Date(now.getTime() -  24 * 60 * 60 * 1000), "yyyy-MM-dd 00:00:00"));
					if(date.getTime() > yesterday.getTime() )
				   {
						 dateStr = formatDateTime(date, "昨天 HH:mm");
				   }
					else
					{
						 dateStr = formatDateTime(date, dtf);
					}
				}
			
		}
		return dateStr;
	}
	
	/**
	 * Picks the unit by repeated division by 1024 and rounds half up with BigDecimal: no decimals
	 * for KB, one decimal for MB, GB and TB.
	 */
	public static String formatFileSize(long fileSize)
	{
		String sizeString = "";
		
		// The division is done on longs before widening, so temp holds whole kilobytes: 1536 bytes
		// gives 1.0 and the result "1KB", while 1023 bytes gives 0 and "1023Byte(s)".
		double temp = fileSize / 1024;
		if(temp < 1f)
		{
			sizeString = fileSize + "Byte(s)";
		}
		else 
		{
			double megaByte = temp/ 1024;
			if(megaByte < 1f)
			{
				// Building from Double.toString rounds the value as printed rather than its exact
				// binary expansion.
				BigDecimal bd =  new BigDecimal(Double.toString(temp));
		        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		        String sTemp = bd.toPlainString();
		        sizeString = sTemp+"KB";
				
			}
			else
			{	
				double gigaByte = megaByte /(float) 1024;
				if(gigaByte < 1f)
				{
					BigDecimal bd =  new BigDecimal(Double.toString(megaByte));
			        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			        String sTemp = bd.toPlainString();
			        sizeString = sTemp+"MB";
				}
				else
				{
					double teraBytes = gigaByte /(float) 1024;
					if(teraBytes < 1f)
					{
						BigDecimal bd =  new BigDecimal(Double.toString(gigaByte));
				        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				        String sTemp = bd.toPlainString();
				        sizeString = sTemp+"GB";
					}
					else
					{
						BigDecimal bd =  new BigDecimal(teraBytes);
				        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				        String sTemp = bd.toPlainString();
				        sizeString = sTemp+"TB";
					}	
				}
			}
		}
		return sizeString;
	}
	
	/**
	 * Builds a new formatter on every call, using the default locale and time zone; a null date
	 * returns null rather than throwing.
	 */
	public static String formatDateTime(final Date date, final String dtf) {
		if (date == null) {
			return null;
		}

		SimpleDateFormat formater = new SimpleDateFormat(dtf);
		return formater.format(date);
	}

	
	/**
	 * Appends days, hours and, only when the total is under a day, minutes, skipping units that
	 * are zero and dropping leftover seconds. Example: 3725 seconds gives "1小时2分", 90061 gives
	 * "1天1小时", and 30 gives an empty string.
	 */
	public static  String formatDuration(int secondOfDuration) {
		StringBuilder durationBuilder = new StringBuilder();
		
		//天
		int day = (secondOfDuration / (24 * 3600));
		if(day > 0) 
		{
			durationBuilder.append(day);
			durationBuilder.append("天");
			secondOfDuration = secondOfDuration % (24 * 3600);
		}
		
		//小时
		int hour = (secondOfDuration / 3600);
		if(hour > 0) 
		{
			durationBuilder.append(hour);
			durationBuilder.append("小时");
			secondOfDuration = secondOfDuration % 3600;
		}
		
		//不足一天时显示分
		if(day <= 0)
		{
			int minute = (secondOfDuration / 60);
			if(minute > 0)
			{
				durationBuilder.append(minute);
				durationBuilder.append("分");
			}
		}
		
		return durationBuilder.toString();
	}

	
	/**
	 * 格式化字符串，比如说字符串="abcsb_{0}_{1}_{2}"，则调用format(字符串, param1, param2, param3)
	 * 
	 * @param str
	 * @param params
	 * @return
	 */
	public static String format(String str, Object... params) {
		// Null or empty input becomes ""; with no params the string is returned unchanged.
		if ((str == null) || "".equals(str)) {
			str = "";
		} else if (params.length == 0) {
		} else {
			String s = str;
			Pattern p = Pattern.compile("\\{(\\d+)\\}");
			Matcher m = p.matcher(str);

			// Each match replaces every copy of that exact token in s, so a repeated "{0}" is
			// filled on its first match; indices at or past params.length stay in the text.
			// Example: format("a_{0}_{1}", "x", 5) gives "a_x_5".
			while (m.find()) {
				int index = Integer.parseInt(m.group(1));
				if (index < params.length) {
					String rep = params[index] == null ? "null" : params[index].toString();
					s = s.replace(m.group(), rep);
				}
			}
			str = s;
		}

		return str;
	}

	/**
	 * 提取html标签中的文本
	 * 
	 * @param htmlstr
	 * @return
	 */
	public static String innerText(final String htmlstr) {
		// Non-greedy matching removes each tag separately, so the text between tags is kept.
		// "&nbsp;" becomes a space before trimming.
		return htmlstr.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
	}
	
	/**
	 * 计算字符串的MD5值（小写十六进制）
	 * 
	 * @param strInputString
	 * @return
	 */
	public static String MD5Encode(String strInputString)
	{
		String md5Encode = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(strInputString.getBytes("UTF-8"));

			byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");

            // Each signed byte is shifted into 0..255 and padded to two hex digits, giving 32
            // lowercase characters; -1 becomes 255, shown as "ff", and 10 becomes "0a".
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];

                if (i < 0)
                    i += 256;

                if (i < 16)
                    buf.append("0");

                buf.append(Integer.toHexString(i));
            }
            md5Encode =  buf.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null if the MD5 algorithm or the UTF-8 charset is unavailable.
		return md5Encode;
	}

	/**
	 * String转Long类型，格式错误时返回0
	 * 
	 * @param val
	 * @return
	 */
	public static Long parseLong(final String val) {
		// Null input gives null and valid text gives its value; when parsing throws, the initial 0
		// is kept, so "12x" gives 0.
		Long result = 0L;
		try {
			result = val == null ? null : Long.parseLong(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * String转Integer类型，格式错误时返回0
	 * 
	 * @param val
	 * @return
	 */
	public static Integer parseInt(final String val) {
		// Same rules as parseLong: null for null input, 0 when the text is not a valid int.
		Integer result = 0;
		try {
			result = val == null ? null : Integer.parseInt(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * String转Double类型，格式错误时返回0.0
	 * 
	 * @param val
	 * @return
	 */
	public static Double parseDouble(final String val) {
		// Same rules as parseLong: null for null input, 0.0 when the text is not a valid double.
		Double result = 0.0;
		try {
			result = val == null ? null : Double.parseDouble(val);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * 解析 yyyy-MM-dd HH:mm:ss 格式的日期字符串
	 * 
	 * @param val
	 * @return
	 */
	public static Date parseDate(String val) {
		Date result = null;
		// Null, empty or blank strings skip parsing and give null; text that does not match the
		// shared pattern also gives null, after the stack trace is printed.
		if (val != null && val.trim().length() > 0) {
			try {
			
				result = dateFormat.parse(val.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Same rules as the one-argument version, but parses with the caller's format instead of the
	 * shared one.
	 */
	public static Date parseDate(String val,SimpleDateFormat dateFormat) {
		Date result = null;
		if (val != null && val.trim().length() > 0) {
			try {
				result = dateFormat.parse(val.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 获取GBK编码下的字节长度
	 *
	 * @param txt
	 * @return
	 */
	public static int getBytes(String txt) {
		// Counts bytes in GBK, where ASCII characters take one byte and Chinese characters two, so
		// "a中" gives 3; null gives 0.
		int i = 0;
		try {
			i = txt != null ? txt.getBytes("GBK").length : 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 显示更新时间，刚刚、几分钟前、几小时前，否则按指定格式
	 *
	 * @param datetime
	 * @return
	 */
	public static String formatSmartTime(Date datetime, final String dtf) {
		// Unlike formatSmartDateTime, "刚刚" covers gaps up to 9 minutes, hours run up to 23, and
		// anything older goes straight to dtf with no today or yesterday label.
		String str = null;

		if (datetime == null) {
		} else {
			// Whole minutes since datetime; a 75-minute gap is past 59, so it is recomputed as 1
			// hour and the result is "1小时前".
			long d = (System.currentTimeMillis() - datetime.getTime()) / 60000;
			if (d <= 59) {
				if (d <= 9) {//十分钟之内为刚刚
					str = "刚刚";
				} else {
					str = d + "分钟前";
				}
			} else {
				d = (System.currentTimeMillis() - datetime.getTime()) / (60 * 60000);
				if (d <= 23) {
					str = d + "小时前";
				} else {
					str = formatDateTime(datetime, dtf);
				}
			}
		}
		return str;
	}



	/**
	 * 更新时间：刚刚、几分钟前、几小时前、今天10:00、昨天22:00，更早的按指定格式显示
	 *
	 * @return
	 */

	public static  String formatSmartDateTime(Date date,final String dtf) {
		// Same steps as formatSmartDateTimeChat, except that "刚刚" covers gaps up to 9 minutes.
		String dateStr = null;

		if (date == null) {
		} else {
			//一小时内
			long d = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (d <= 59) {
				  if(d <=9 )
				  {
					  dateStr = "刚刚";
				  }
				  else
				  {
					  dateStr = (d) + "分钟前";				  
				  }
			
			} else {
				//8小时内
				d = (System.currentTimeMillis() - date.getTime()) / (60 * 60000);
				if (d <= 8) {
					dateStr = (d) + "小时前";
				} else {
					
					Date now =new Date();
					Date today = StringUtils.parseDate(StringUtils.formatDateTime(now, "yyyy-MM-dd 00:00:00"));
					
					if(date.getTime() >  today.getTime())
					{
						dateStr = formatDateTime(date, "今天 HH:mm");
						
					}
					else
					{
						Date yesterday = StringUtils.parseDate(StringUtils.formatDateTime(new Date(now.getTime() -  24 * 60 * 60 * 1000), "yyyy-MM-dd 00:00:00"));
						if(date.getTime() > yesterday.getTime() )
					   {
							 dateStr = formatDateTime(date, "昨天 HH:mm");
					   }
						else
						{
							 dateStr = formatDateTime(date, dtf);
						}
					}
				}
			}
		}
		return dateStr;
	}


	/**
	 * 格式化大整数(一万（含）以上显示为xxx万+)
	 * 
	 * @param i
	 * @return
	 */
	public static String formatBigInt(long i) {
		// Integer division truncates, so 12345 gives "1万+" while 9999 stays "9999"; negative
		// values are printed as they are.
		return i >= 10000 ? ((i / 10000) + "万+") : (String.valueOf(i));
	}

	/**
	 * InputStream转换String
	 */
	public static String inpString(InputStream in) {
		// Reads in 10 KB chunks until read returns -1, then decodes the collected bytes as GBK; an
		// IOException gives null.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[10240];
		String requset = null;
		try {
			while (true) {
				int count = in.read(data, 0, data.length);
				if (count == -1) {
					break;
				}
				outStream.write(data, 0, count);
			}
			return requset = new String(outStream.toByteArray(), "gbk");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return requset;

	}
	// 0: equal, 1: DATE1 earlier, 2: DATE1 later, -1: a date could not be parsed
	private static int caomparDate(String DATE1, String DATE2) {
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Calendar c1 = Calendar.getInstance();
	Calendar c2 = Calendar.getInstance();
	try {
	// If parsing fails, no comparison is made and -1 is returned.
	c1.setTime(df.parse(DATE1));
	c2.setTime(df.parse(DATE2));
	} catch (ParseException e) {
	System.err.println("格式不正确");
	return -1;
	}
	// Calendar.compareTo is negative when c1 is earlier, which maps to 1; a later c1 maps to 2.
	int result = c1.compareTo(c2);
	MLog.i("daystime", "result"+result);
	return result == 0 ? 0 : result < 0 ? 1 : 2;
	}
	
	/**
	 * True only when isTop is 1 and datestr, in yyyy-MM-dd HH:mm:ss, is at or after the current
	 * second; a null or unparsable datestr gives false, since the -1 code matches neither check.
	 */
	public static boolean isShowTopImg(String datestr ,int isTop){
		boolean isShow=false;
		MLog.i("daystime", "isTop="+isTop);
		if(datestr==null||isTop!=1){
			return isShow;
		}
		String durdatestr=StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		MLog.i("daystime", "durdatestr="+durdatestr);
		MLog.i("daystime", "dateStr="+datestr);
		if(caomparDate(datestr, durdatestr) == 0||caomparDate(datestr, durdatestr)==2){
			isShow=true;
		}
		return isShow;
	}
	
	
	
	/****
     * 今天 昨天 只有年份 不是当前年的
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return
     */
	@SuppressLint("SimpleDateFormat")
	public static String getNewsData(String time) {
		// Returns "" for null or unparsable input; any exception is printed and not rethrown.
		String display = "";
		int tMin = 60 * 1000;
		int tHour = 60 * tMin;
		int tDay = 24 * tHour;
		if (time != null) {
			try {
				Date tDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
				Date today = new Date();
				SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
				SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
				Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today)).getTime());
				// Holds midnight at the start of today; beforeYes is midnight one day earlier.
				Date yesterday = new Date(todayDf.parse(todayDf.format(today)).getTime());
				Date beforeYes = new Date(yesterday.getTime() - tDay);
				if (tDate != null) {
					SimpleDateFormat halfDf = new SimpleDateFormat("MM月dd日");
					SimpleDateFormat halfDff = new SimpleDateFormat("yyyy年MM月dd日");
					long dTime = today.getTime() - tDate.getTime();
					// Order matters: anything before 1 January of this year gets the full date;
					// then times after today's midnight and under 24 hours old get "今天", times
					// between the previous midnight and today's get "昨天", and the rest of this
					// year get "MM月dd日".
					if (tDate.before(thisYear)) {
						display = halfDff.format(tDate);
						MLog.i("day", "display="+display);
					} else if (dTime < tDay && tDate.after(yesterday)) {
						display = "今天" + new SimpleDateFormat("HH:mm").format(tDate);
					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
						display = "昨天" + new SimpleDateFormat("HH:mm").format(tDate);
					} else {
						display = halfDf.format(tDate);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display;
	}

  /****
     * 当年的显示月日时分，往年的显示年月日时分
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return
     */
	public static String getFlowFormatTime(String time) {
		// Only the year boundary picks the layout: times before 1 January of the current year
		// include the year, others use "MM-dd HH:mm"; null or unparsable input gives "".
		String display = "";
		int tMin = 60 * 1000;
		int tHour = 60 * tMin;
		int tDay = 24 * tHour;
		if (time != null) {
			try {
				Date tDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
				Date today = new Date();
				SimpleDateFormat thisYearDf = new SimpleDateFormat("yyyy");
				SimpleDateFormat todayDf = new SimpleDateFormat("yyyy-MM-dd");
				Date thisYear = new Date(thisYearDf.parse(thisYearDf.format(today)).getTime());
				Date yesterday = new Date(todayDf.parse(todayDf.format(today)).getTime());
				Date beforeYes = new Date(yesterday.getTime() - tDay);
				if (tDate != null) {
					SimpleDateFormat halfDf = new SimpleDateFormat("MM-dd HH:mm");
					SimpleDateFormat halfDff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					long dTime = today.getTime() - tDate.getTime();
					if (tDate.before(thisYear)) {
						display = halfDff.format(tDate);
					} else {
						display = halfDf.format(tDate);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display;
	}
	public static boolean isMobileNO(String mobiles) {
		// matches requires the whole string to fit, so only exactly 11 digits pass: a leading 1,
		// then 3, 5, 7 or 8 as the second digit.
		String telRegex = "[1][3758]\\d{9}";// "[1]"代表第1位为数字1，"[3758]"代表第二位可以为3、7、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (mobiles == null || mobiles.length() == 0)
			return false;
		else
			return mobiles.matches(telRegex);
	}
	
	 public static boolean isphoto(String url){
		 // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
		 // string is compared, case-insensitively, against the four extensions.
		 String surl= (String)url.subSequence(url.lastIndexOf(".")+1, url.length());
		 boolean flag=false;
		  if(surl.equalsIgnoreCase("jpg")||surl.equalsIgnoreCase("jpeg")||surl.equalsIgnoreCase("png")||surl.equalsIgnoreCase("bmp")){
			  flag=true;
		  }
		  return flag;
	  }

}

/*
 * Keeps one unsent chat text per conversation account in a SharedPreferences file named for the
 * logged-in account and company, stored as the string "<millis>-<toType>-<content>".
 * setMessageDraft writes or deletes an entry, and getDraft returns only its content part.
 * getMessageNewWithDraft turns every stored draft into a draft Message, replaces the non-service
 * messages whose account has a draft, and sorts the list newest first by crtime. getDraftSpannable
 * builds the red-labelled text for showing a draft.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDraftUtil{
    /**
     * The field initializer has already set FileName to "draft_message" when this body runs, so
     * the file becomes "draft_message<account>-<compid>" and each user and company keeps separate
     * drafts.
     */
    public MessageDraftUtil(Context mContext) {
    	this.ctx = mContext;
    	FileName = FileName + QIhuaAPP.getUserAccount(ctx) +"-"+QIhuaAPP.getContxtQihuajin(ctx).GetCompID();
    }
    private String FileName = "draft_message";

    private Context ctx;
    
    private String getString (String name, String defaultValue) {
    	SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
    	return sharePre.getString(name, defaultValue);
    }
    
    private void putString (String name, String value) {
    	SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putString(name, value);
		editor.commit();
    }
    
    private void remove (String name) {
    	SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.remove(name);
		editor.commit();
    }
    
    private boolean contains (String name) {
    	SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
    	return sharePre.contains(name);
    }
    @SuppressWarnings("unchecked")
	private Map<String, Object> getAllMap () {
    	SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
                Context.MODE_PRIVATE);
    	return (Map<String, Object>) sharePre.getAll();
    }

    /**
     * The first "-" ends the timestamp and the next ends toType; the content keeps any later
     * dashes, so "1000-0-hi-there" gives toType 0 and content "hi-there". Returns null for empty
     * info or when no ChatGroup is found.
     */
    private Message getMessageDraft(String account, String info) {
		Message msg = null;
		if (!TextUtils.isEmpty(info)) {
			int index = info.indexOf("-");
			if (index != -1) {
				String date = info.substring(0, index);
				String s = info.substring(index + 1, info.length());
				int index2 = s.indexOf("-");
				String toType = s.substring(0, index2);
				String content = s.substring(index2 + 1, s.length());
				msg = new Message();
				msg.isDraft = true;
				msg.isservice = 0;
				msg.account = account;
				msg.content = content;
				msg.fromuser = QIhuaAPP.getUserAccount(ctx);
				msg.touser = account;
				msg.msgtype = 0;
				msg.totype = Integer.valueOf(toType);
				// A toType of 1 needs a ChatGroup record for the account, and the draft is dropped
				// without one; any other toType attaches the account's UserInfor instead.
				if (msg.totype == 1) {
					ChatGroup chatGroup = QIhuaAPP.getInstance()
							.dbSevice().GetChatGroupAccont(account);
					if (chatGroup == null) {
						return null;
					}
					msg.chatGroup = chatGroup;
				} else {
					msg.userInfor = QIhuaAPP.getInstance().dbSevice()
							.getUserInfor(account);
				}
				// crtime is written as "yyyy-MM-dd HH:mm:ss", so plain string comparison orders
				// the values by time; the compareTo at 290 and MessageComparator both depend on
				// this.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date d = new Date(Long.parseLong(date));

				msg.crtime = sdf.format(d);
			}
		}
		return msg;
	}

	private void addMessageDraft(String account, String content, int toType) {
		if (!TextUtils.isEmpty(content)) {
			// Each save stamps the current time, so a draft's time is when it was last edited.
			putString(account, System.currentTimeMillis() + "-" + toType + "-"
					+ content);
		}
	}

	private void removeMessageDraft(String account) {
		remove(account);
	}

	/**
	 * Empty or null content deletes the entry, so an empty draft is never stored.
	 */
	public void setMessageDraft(String account, String content, int toType) {
		if (TextUtils.isEmpty(content))
			removeMessageDraft(account);
		else
			addMessageDraft(account, content, toType);
	}

	/**
	 * Returns "" when no draft exists; otherwise it skips the timestamp and toType fields and
	 * returns the rest.
	 */
	public String getDraft(String account) {
		String result = "";
		String info = getString(account, "");
		if (!TextUtils.isEmpty(info)) {
			int index = info.indexOf("-");
			if (index != -1) {
				info = info.substring(index + 1, info.length());
				int index2 = info.indexOf("-");
				result = info.substring(index2 + 1, info.length());
			}
		}
		return result;
	}

	/**
	 * Keys are conversation accounts. Entries that cannot be built into a Message are skipped.
	 */
	private List<Message> getAllMessageDraft() {
		SharedPreferences sharePre = ctx.getSharedPreferences(FileName,
				Context.MODE_PRIVATE);
		Map<String, String> map = (Map<String, String>) sharePre.getAll();
		List<Message> list = new ArrayList<Message>();
		if (map != null && map.size() > 0) {
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String account = (String) it.next();
				String info = map.get(account);
				Message msg = getMessageDraft(account, info);
				if(msg!=null){
					list.add(msg);
				}
			}
		}

		return list;
	}
    
	/**
	 * When drafts exist, the passed list itself is changed, sorted and returned; when there are
	 * none, it is returned untouched and unsorted.
	 */
	public List<Message> getMessageNewWithDraft(List<Message> list) {
		List<Message> drafts = getAllMessageDraft();
		int len = drafts.size();
		if (len == 0)
			return list;
		else {
			List<Message> temps = new ArrayList<Message>();
			for (int i = 0; i < list.size(); i++) {
				Message msg = list.get(i);
				if (msg.isservice == 0) {
					// A non-service message whose account has a draft gives the draft its
					// MessageCont and the later of the two crtimes, then is queued for removal, so
					// that conversation appears only once, as the draft.
					if (contains(msg.account)) {
						Message draft = getMessageDraft(drafts, msg.account);
						if(draft!=null){
							draft.MessageCont = msg.MessageCont;
							int compare = draft.crtime.compareTo(msg.crtime);
							if (compare < 0)
								draft.crtime = msg.crtime;
						}
						temps.add(msg);
					}
				}
			}
			list.removeAll(temps);
			// Drafts whose account had no message in the list are added as well.
			list.addAll(drafts);
			Collections.sort(list, new MessageComparator());
			return list;
		}
	}

	/**
	 * Returns the first draft whose account matches, or null.
	 */
	private Message getMessageDraft(List<Message> messages, String account) {
		for (Message message : messages) {
			if (account.equals(message.account))
				return message;
		}
		return null;
	}
	
	class MessageComparator implements Comparator<Message> {

		@Override
		public int compare(Message lhs, Message rhs) {
			// Compares right to left, which puts the newest crtime first.
			return rhs.crtime.compareTo(lhs.crtime);
		}
	}

	public static SpannableString getDraftSpannable(String content) {
		String prefix = "[草稿] ";
		SpannableString msp = new SpannableString(prefix + content);
		// The span ends at prefix.length() - 1, so the trailing space after the label is not
		// coloured.
		msp.setSpan(new ForegroundColorSpan(Color.RED), 0, prefix.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}
}

/*
 * Serializable record for one contact row, read field by field by SortAdapter.
 */
package com.ixvivik.qihua.view;

import com.ixvivik.qihua.enty.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;

public class SortModel implements Serializable {
	private static final long serialVersionUID = 4933299049724623803L;
	public String name; // 姓名
	/**
	 * Starts empty, so it is never null.
	 */
	public ArrayList<PhoneNumber> numberList=new ArrayList<PhoneNumber>();
	public String sortLetters; // 显示数据拼音的首字母
	public String contacts_id;
	public boolean isExpanded;
	
	}

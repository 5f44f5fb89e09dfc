/*
 * Holds one shop category record as seven String fields, each with a getter and setter. The fields
 * are also public, so direct field access and the accessors read and write the same value.
 */
package com.ixvivik.qihua.enty;

public class ShopCategoryItemBean {
	public String mallclassification_id;
	public String mallclassification_img;
	/**
	 * Level, list order and the other numeric-looking values are kept as Strings; comparing them
	 * as stored is lexical, so a listorder of "10" sorts before "9".
	 */
	public String mallclassification_level;
	public String mallclassification_listorder;
	public String mallclassification_name;
	public String mallclassification_pid;
	public String mallclassification_time;

	/**
	 * Getters and setters do no checking or conversion, so null or empty values pass through
	 * unchanged.
	 */
	public String getMallclassification_id() {
		return mallclassification_id;
	}

	public void setMallclassification_id(String mallclassification_id) {
		this.mallclassification_id = mallclassification_id;
	}

	public String getMallclassification_img() {
		return mallclassification_img;
	}

	public void setMallclassification_img(String mallclassification_img) {
		this.mallclassification_img = mallclassification_img;
	}

	public String getMallclassification_level() {
		return mallclassification_level;
	}

	public void setMallclassification_level(String mallclassification_level) {
		this.mallclassification_level = mallclassification_level;
	}

	public String getMallclassification_listorder() {
		return mallclassification_listorder;
	}

	public void setMallclassification_listorder(String mallclassification_listorder) {
		this.mallclassification_listorder = mallclassification_listorder;
	}

	public String getMallclassification_name() {
		return mallclassification_name;
	}

	public void setMallclassification_name(String mallclassification_name) {
		this.mallclassification_name = mallclassification_name;
	}

	public String getMallclassification_pid() {
		return mallclassification_pid;
	}

	public void setMallclassification_pid(String mallclassification_pid) {
		this.mallclassification_pid = mallclassification_pid;
	}

	public String getMallclassification_time() {
		return mallclassification_time;
	}

	public void setMallclassification_time(String mallclassification_time) {
		this.mallclassification_time = mallclassification_time;
	}
}

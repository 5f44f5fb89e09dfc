/*
 * Value object of seven display fields, two ints and five strings, each reached through a getter
 * and setter.
 */
package com.ixvivik.qihua.enty;

public class MessageRightVo {
	/**
	 * Fields are private, so callers read and write them only through the accessors below.
	 */
	private int img_zhiding;
	private String title_name;
	private String title_content;
	private String msg_tv_time;
	private String msg_tv_luokuang;
	private int image_color;
	private String confirm_text;
	public int getImg_zhiding() {
		return img_zhiding;
	}
	public void setImg_zhiding(int img_zhiding) {
		this.img_zhiding = img_zhiding;
	}
	public String getTitle_name() {
		return title_name;
	}
	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}
	public String getTitle_content() {
		return title_content;
	}
	public void setTitle_content(String title_content) {
		this.title_content = title_content;
	}
	public String getMsg_tv_time() {
		return msg_tv_time;
	}
	public void setMsg_tv_time(String msg_tv_time) {
		this.msg_tv_time = msg_tv_time;
	}
	public String getMsg_tv_luokuang() {
		return msg_tv_luokuang;
	}
	public void setMsg_tv_luokuang(String msg_tv_luokuang) {
		this.msg_tv_luokuang = msg_tv_luokuang;
	}
	public int getImage_color() {
		return image_color;
	}
	public void setImage_color(int image_color) {
		this.image_color = image_color;
	}
	public String getConfirm_text() {
		return confirm_text;
	}
	public void setConfirm_text(String confirm_text) {
		this.confirm_text = confirm_text;
	}
	/**
	 * Prints all seven fields in declaration order inside brackets; null strings appear as null.
	 */
	@Override
	public String toString() {
		return "MessageRightVo [img_zhiding=" + img_zhiding + ", title_name="
				+ title_name + ", title_content=" + title_content
				+ ", msg_tv_time=" + msg_tv_time + ", msg_tv_luokuang="
				+ msg_tv_luokuang + ", image_color=" + image_color
				+ ", confirm_text=" + confirm_text + "]";
	}
	/**
	 * Assigns all seven fields in parameter order; the arguments are positional and five of them
	 * are Strings, so passing them out of order still compiles and silently fills the wrong
	 * fields.
	 */
	public MessageRightVo(int img_zhiding, String title_name,
			String title_content, String msg_tv_time, String msg_tv_luokuang,
			int image_color, String confirm_text) {
		super();
		this.img_zhiding = img_zhiding;
		this.title_name = title_name;
		this.title_content = title_content;
		this.msg_tv_time = msg_tv_time;
		this.msg_tv_luokuang = msg_tv_luokuang;
		this.image_color = image_color;
		this.confirm_text = confirm_text;
	}
	/**
	 * Leaves both ints at 0 and all strings null until the setters fill them.
	 */
	public MessageRightVo() {
		super();
	}
}

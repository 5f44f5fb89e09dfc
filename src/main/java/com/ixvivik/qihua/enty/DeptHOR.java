/*
 * Serializable holder of an int image value and two strings, tvname and tvcontent, with getters,
 * setters and a bracketed toString.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class DeptHOR implements Serializable {
	private int image;
	private String tvname;
	private String tvcontent;

	/**
	 * Sets all three fields; the no-argument constructor instead leaves image at 0 and both
	 * strings null.
	 */
	public DeptHOR(int image, String tvname, String tvcontent) {
		super();
		this.image = image;
		this.tvname = tvname;
		this.tvcontent = tvcontent;
	}

	public DeptHOR() {
		super();
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getTvname() {
		return tvname;
	}

	public void setTvname(String tvname) {
		this.tvname = tvname;
	}

	public String getTvcontent() {
		return tvcontent;
	}

	public void setTvcontent(String tvcontent) {
		this.tvcontent = tvcontent;
	}

	@Override
	public String toString() {
		return "DeptHOR [image=" + image + ", tvname=" + tvname + ", tvcontent="
				+ tvcontent + "]";
	}
}

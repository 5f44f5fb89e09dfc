/*
 * Pairs a count string with an int image value, set through the constructor or the setters.
 */
package com.ixvivik.qihua.enty;

public class ImageItem {
	private String icount;
	private int image;
	public String getIcount() {
		return icount;
	}
	public void setIcount(String icount) {
		this.icount = icount;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	@Override
	public String toString() {
		return "ImageItem [icount=" + icount + ", image=" + image + "]";
	}
	/**
	 * There is no no-argument constructor, so every instance needs both values up front.
	 */
	public ImageItem(String icount, int image) {
		super();
		this.icount = icount;
		this.image = image;
	}
	
}

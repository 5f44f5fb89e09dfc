/*
 * Plain data holder pairing an image URL and page number with a list of DocDrawPoint coordinates;
 * the no-argument constructor leaves the list empty.
 */
package com.ixvivik.qihua.enty;

import java.util.ArrayList;

public class ShareDoc {
	public String imageUrl;
	public int page;
	public ArrayList<DocDrawPoint> points = new ArrayList<DocDrawPoint>();

	public ShareDoc() {

	}

	public ShareDoc(String url, ArrayList<DocDrawPoint> pts) {
		this.imageUrl = url;
		// the passed points are not used; a fixed triangle is stored instead
		ArrayList<DocDrawPoint> points = new ArrayList<DocDrawPoint>();
		DocDrawPoint point = new DocDrawPoint(0.0f, 0.0f);
		points.add(point);

		point = new DocDrawPoint(0.5f, 1.0f);
		points.add(point);

		point = new DocDrawPoint(1.0f, 0.0f);
		points.add(point);
		this.points = points;
	}
}

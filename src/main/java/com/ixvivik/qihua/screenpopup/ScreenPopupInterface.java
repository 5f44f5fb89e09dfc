/*
 * Contract for a popup data source: its queued items, the first item, the count, release and
 * opening the detail screen.
 */
package com.ixvivik.qihua.screenpopup;

import java.util.List;

public interface ScreenPopupInterface<T> {
	
	List<T> getDataList();
	
	void release();
	
	T getFirstData();
	
	int getCount();
	
	void switchToDetail(ScreenPopupActivity activity);
}

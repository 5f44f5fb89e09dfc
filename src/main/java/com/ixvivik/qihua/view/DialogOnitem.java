/*
 * Receives the zero-based index of the row tapped in DialogList.
 */
package com.ixvivik.qihua.view;

public interface DialogOnitem {
    public  void onItemClickListener(int position);

}

/*
 * Click callback that passes the clicked view plus three integers.
 */
package com.ixvivik.qihua.utils;

import android.view.View;

public interface MyOnClickListener {
	public void onClick(View v,int oid,int itype,int otherid);
}

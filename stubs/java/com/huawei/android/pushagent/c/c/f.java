// Stand-in for an internal class of the Huawei Push SDK (V2): runs a query against the push server.
package com.huawei.android.pushagent.c.c;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class f {

    /** There is no push server here: no result. */
    public static e a(Context context, String query) {
        return null;
    }
}

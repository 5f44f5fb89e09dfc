// Stand-in for an internal class of the Huawei Push SDK (V2) that the SDK's query thread b (in src) works for.
package com.huawei.android.pushagent.b.b;

import android.content.Context;
import android.util.Log;

import com.huawei.android.pushagent.a.e;

class a {

    Context d;

    a(Context context) {
        this.d = context;
    }

    /** What is being queried, for the log. */
    String a() {
        return "trs";
    }

    /** The query text. */
    String b() {
        return "";
    }

    /** Takes the query's result (the SDK's synthetic accessor name, called from b). */
    static void access$4000(a owner, e result) {
        Log.d("PushLogSC2705", "query trs result for " + owner.a());
    }
}

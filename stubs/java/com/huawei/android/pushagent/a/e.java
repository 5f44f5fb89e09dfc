// Stand-in for an internal class of the Huawei Push SDK (V2): a query result.
package com.huawei.android.pushagent.a;

import android.content.Context;

public class e {

    public e(Context context) {
    }

    /** Whether the result is valid; without a push service it never is. */
    public boolean V() {
        return false;
    }
}

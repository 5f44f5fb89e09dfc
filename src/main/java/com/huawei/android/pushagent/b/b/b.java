/*
 * Runs on its own named thread, builds a result from the owner's fields, passes it to the owner
 * only when its check succeeds, and otherwise logs an error; an exception is logged, never
 * rethrown.
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final /* synthetic */ a a_3;

    b(a owner, String name) {
        super(name);
        this.a_3 = owner;
    }

    @Override
    public void run() {
        try {
            e result = f.a(this.a_3.d, this.a_3.b());
            // A null result is replaced by one built from the same owner field, so the check below
            // never sees null.
            if (result == null) {
                result = new e(this.a_3.d);
            }
            if (result.V()) {
                a.access$4000(this.a_3, result);
            } else {
                com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + this.a_3.a());
            }
        } catch (Exception ex) {
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", ex.toString(), ex);
        }
    }
}

// Stand-in for the Huawei Push SDK (V2): the receiver's event kinds.
package com.huawei.android.pushagent;

public class PushReceiver {

    public enum Event {
        NOTIFICATION_OPENED
    }
}

// Stand-in for the Huawei Push SDK (V2): its checked exception.
package com.huawei.android.pushagent.api;

public class PushException extends Exception {

    public PushException(String message) {
        super(message);
    }
}

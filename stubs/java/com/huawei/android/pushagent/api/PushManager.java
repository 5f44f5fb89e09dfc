// Stand-in for the Huawei Push SDK (V2): a push service, so no token is requested; tags are kept in memory.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final Map<String, String> tags = new HashMap<String, String>();

    /**
     * This stub only logs, so no token ever reaches a receiver's onToken, whereas the SDK asks its
     * push service for one.
     */
    public static void requestToken(Context context) {
        Log.d(TAG, "requestToken: no push service here");
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        Log.d(TAG, "enableReceiveNormalMsg " + enable);
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        Log.d(TAG, "enableReceiveNotifyMsg " + enable);
    }

    public static synchronized Map<String, String> getTags(Context context) {
        return new HashMap<String, String>(tags);
    }

    public static synchronized void setTags(Context context, Map<String, String> newTags) {
        tags.putAll(newTags);
    }

    public static synchronized void deleteTags(Context context, List<String> keys) throws PushException {
        tags.keySet().removeAll(keys);
    }
}

// Stand-in for the Java side of the app's WebRTC voice engine (libwebrtcdll): the recording-permission check.
package org.webrtc.voiceengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class WebRtcAudioRecord {

    /** True when the app holds the microphone permission. */
    public static boolean IsAudioEnabled(Context context) {
        return context.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}

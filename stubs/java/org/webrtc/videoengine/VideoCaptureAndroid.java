// Stand-in for the Java side of the app's WebRTC video engine: where the camera preview goes.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {

    private static SurfaceHolder localPreview;

    public static void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }
}

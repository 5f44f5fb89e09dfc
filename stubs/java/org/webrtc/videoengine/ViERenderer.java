// Stand-in for the Java side of the app's WebRTC video engine: the surfaces the native renderer draws into.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

    /** A surface for a remote picture. */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }

    /** A surface for the local camera preview. */
    public static SurfaceView CreateRenderer(Context context) {
        return new SurfaceView(context);
    }
}

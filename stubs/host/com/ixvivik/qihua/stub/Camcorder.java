// Stand-in for the phone's camcorder: MediaRecorder writes a video of one steady colour, as long as the recording ran.
package com.ixvivik.qihua.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/**
 * A Robolectric shadow of MediaRecorder (named in robolectric.properties): Robolectric's own shadow keeps the
 * recorder's settings and states; stop() writes an H.264 video (MP4 container, no sound) at the output path,
 * at the size and frame rate asked for, of plain frames for the time between start() and stop() on the phone's clock,
 * and hands the host's frame grabber (MediaMetadataRetriever, which decodes nothing here) the first frame it wrote.
 */
@Implements(MediaRecorder.class)
public class Camcorder extends ShadowMediaRecorder {
    private static final int[] RGB = {40, 90, 160}; // what the lens sees: one even blue
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) return;
        int w = getVideoWidth() > 0 ? getVideoWidth() : 320, h = getVideoHeight() > 0 ? getVideoHeight() : 240;
        int fps = getVideoFrameRate() > 0 ? getVideoFrameRate() : 15;
        long frames = Math.max(1, (SystemClock.uptimeMillis() - started) * fps / 1000);
        Picture frame = Picture.create(w & ~1, h & ~1, ColorSpace.RGB);
        byte[] px = frame.getPlaneData(0);
        for (int i = 0; i < px.length; i++) px[i] = (byte) (RGB[i % 3] - 128); // jcodec stores each sample minus 128
        try {
            SequenceEncoder video = SequenceEncoder.createSequenceEncoder(new File(getOutputPath()), fps);
            for (long i = 0; i < frames; i++) video.encodeNativeFrame(frame);
            video.finish();
            Bitmap first = Bitmap.createBitmap(w & ~1, h & ~1, Bitmap.Config.ARGB_8888);
            first.eraseColor(Color.rgb(RGB[0], RGB[1], RGB[2]));
            // at its start, 0 µs, and at 1 µs, where the grabber's getFrameAtTime() looks for a representative frame
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, first);
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, first);
        } catch (Exception e) {
            Log.w("Camcorder", "writing " + getOutputPath(), e);
        }
    }
}

// Stand-in for the phone's media player: MediaPlayer plays an MP3 file or raw resource for as long as its frames last.
package com.ixvivik.qihua.stub;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * A Robolectric shadow of MediaPlayer (named in robolectric.properties): Robolectric's own shadow plays (on the
 * phone's clock) what it has media info for; this one gives it the length of a local MP3 file or of the app's raw
 * MP3 resource (MediaPlayer.create(context, R.raw.x)), counted from its MPEG layer III frames. Other sources stay
 * unknown, as before.
 */
@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[][] RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    /** What this player was given, as the device's output names it when it plays. */
    private String sound;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        sound = path;
        if (path.startsWith("android.resource://")) {
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            sound = "R.raw." + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
                know(DataSource.toDataSource(path), in.readAllBytes());
            }
        } else {
            know(path, new File(path));
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        if (isPlaying()) System.out.println("speaker: plays " + sound + " (" + getDuration() + " ms" + (isLooping() ? ", over and over)" : ")"));
    }

    @Implementation
    @Override
    protected void _stop() {
        if (isPlaying()) System.out.println("speaker: stops " + sound);
        super._stop();
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        sound = uri.toString();
        if ("file".equals(uri.getScheme())) know(uri.toString(), new File(uri.getPath()));
        super.setDataSource(context, uri);
    }

    private static void know(String source, File f) throws IOException {
        if (f.isFile()) know(DataSource.toDataSource(source), Files.readAllBytes(f.toPath()));
    }

    private static void know(DataSource ds, byte[] mp3) {
        int ms = getMediaInfo(ds) == null ? millis(mp3) : 0;
        if (ms > 0) addMediaInfo(ds, new MediaInfo(ms, 0));
    }

    /** The frames' samples over their sample rate, in ms; 0 when there is no layer III frame. */
    static int millis(byte[] b) {
        double ms = 0;
        for (int i = 0; i + 4 <= b.length; ) {
            int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
            int ver = h >> 19 & 3, layer = h >> 17 & 3, br = h >> 12 & 15, sr = h >> 10 & 3, pad = h >> 9 & 1;
            if (h >>> 21 != 0x7ff || ver == 1 || layer != 1 || br == 0 || br == 15 || sr == 3) {
                i++; // not a frame header: look on
                continue;
            }
            int rate = RATES[ver][sr], kbps = (ver == 3 ? KBPS_V1 : KBPS_V2)[br];
            ms += (ver == 3 ? 1152 : 576) * 1000.0 / rate;
            i += (ver == 3 ? 144 : 72) * kbps * 1000 / rate + pad;
        }
        return (int) Math.round(ms);
    }
}

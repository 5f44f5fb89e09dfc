package com.ixvivik.qihua.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pocketdigi.utils.FLameUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

// The encoder needs none of the app, so a plain Application hosts it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FLameUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One second of a 440 Hz tone, written the way AudioRecorder2Mp3Util writes its raw file. */
    @Test
    public void raw2mp3WritesMp3Frames() throws Exception {
        File raw = tmp.newFile("voice.raw");
        File mp3 = new File(tmp.getRoot(), "voice.mp3");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
            for (int i = 0; i < 8000; i++) {
                out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
            }
        }

        assertTrue(new FLameUtils(1, 8000, 96).raw2mp3(raw.getPath(), mp3.getPath()));

        byte[] data = Files.readAllBytes(mp3.toPath());
        assertTrue(data.length > 1000);
        // frame sync (11 bits set), then MPEG version 2.5 (8000 Hz) and layer III
        assertEquals(0xFF, data[0] & 0xFF);
        assertEquals(0xE0, data[1] & 0xE0);
        assertEquals(0x00, data[1] & 0x18);
        assertEquals(0x02, data[1] & 0x06);
    }
}

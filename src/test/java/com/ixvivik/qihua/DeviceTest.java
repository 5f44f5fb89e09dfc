package com.ixvivik.qihua;

import static org.junit.Assert.assertTrue;

import com.ixvivik.qihua.stub.Device;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test
    public void startsTheManifestLauncherAndReadsCommands() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("wait 10\nnonsense\n".getBytes()));
        System.setOut(new PrintStream(b, true));
        try {
            new Device().run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String s = b.toString();
        assertTrue(s, s.contains("> start\nactivity com.ixvivik.qihua.StartPageActivity\n"));
        assertTrue(s, s.contains("> wait 10\n") && s.contains("commands: screen"));
    }
}

// Stand-in for the phone's microphone: AudioRecord hears a steady 440 Hz tone, delivered at the rate it is recorded.
package com.ixvivik.qihua.stub;

import org.robolectric.shadows.ShadowAudioRecord;

/** What AudioRecord reads: 16-bit samples of a 440 Hz tone at 8000 samples a second, as fast as time passes. */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 8000;
    private long sample;

    public static void install() {
        ShadowAudioRecord.setSourceProvider(r -> new Microphone());
    }

    @Override
    public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(size * 1000L / RATE); // the samples take their time to arrive
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < size; i++, sample++) buf[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * sample / RATE));
        return size;
    }
}

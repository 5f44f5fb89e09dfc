// Stand-in for the phone's microphone: AudioRecord hears a steady 440 Hz tone, delivered at the rate it is recorded.
package com.ixvivik.qihua.stub;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What AudioRecord reads: 16-bit samples of a 440 Hz tone at 8000 samples a second, as fast as time passes. As on a
 * phone, stopping the recorder ends a read that is waiting: it returns the samples heard so far.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 8000;
    private final AudioRecord record;
    private long sample;

    private Microphone(AudioRecord record) {
        this.record = record;
    }

    public static void install() {
        ShadowAudioRecord.setSourceProvider(Microphone::new);
    }

    @Override
    public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
        int n = 0;
        try {
            while (n < size && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                Thread.sleep(10); // the samples take their time to arrive
                n = Math.min(size, n + RATE / 100);
            }
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < n; i++, sample++) buf[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * sample / RATE));
        return n;
    }
}

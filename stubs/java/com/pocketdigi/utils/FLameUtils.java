// Stand-in for the LAME wrapper com.pocketdigi.utils.FLameUtils: encodes with the jump3r Java MP3 encoder.
package com.pocketdigi.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class FLameUtils {

    private final int numChannels;
    private final int sampleRate;
    private final int bitRate;

    /**
     * @param bitRate in kbit/s
     */
    public FLameUtils(int numChannels, int sampleRate, int bitRate) {
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /**
     * Encodes a raw 16-bit signed PCM file into an MP3 file. The samples are read big-endian, the
     * order DataOutputStream.writeShort gives them in AudioRecorder2Mp3Util. Returns false on any
     * failure.
     */
    public boolean raw2mp3(String rawPath, String mp3Path) {
        AudioFormat format = new AudioFormat(sampleRate, 16, numChannels, true, true);
        LameEncoder encoder = new LameEncoder(format, bitRate,
                numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int read;
            while ((read = readFully(in, pcm)) > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            encoder.close();
        }
    }

    /** Fills buf as far as the stream allows, so no sample is split between two reads. */
    private static int readFully(InputStream in, byte[] buf) throws java.io.IOException {
        int n = 0;
        int r;
        while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
            n += r;
        }
        return n;
    }
}

package com.ixvivik.qihua;

import java.io.File;

/**
 * Free-space check before the update package is downloaded.
 */
public class MemorySpaceCheck {

    /** Room kept free for the package. */
    private static final long NEED_BYTES = 50L * 1024 * 1024;

    /** path is where the file will go; the space of the nearest existing folder counts. */
    public static boolean hasEnoughMemory(String path) {
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        return dir.getUsableSpace() >= NEED_BYTES;
    }
}

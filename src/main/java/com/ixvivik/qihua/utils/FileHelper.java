package com.ixvivik.qihua.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers for the app's folders under /sdcard/qihua/.
 */
public class FileHelper {

    /** Creates the folder and its parents if missing. */
    public static void creatDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean checkFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes the folder with everything in it (or the file). */
    public static void deleteFileDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileDirectory(child);
            }
        }
        file.delete();
    }

    /** A missing source throws; other I/O failures are printed, the partial copy is removed and they throw too. */
    public static void copyFile(String srcPath, String dstPath) throws FileNotFoundException {
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(dstPath);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            new File(dstPath).delete();
            FileNotFoundException failure = new FileNotFoundException("Copy to " + dstPath + " failed: " + e.getMessage());
            failure.initCause(e);
            throw failure;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}

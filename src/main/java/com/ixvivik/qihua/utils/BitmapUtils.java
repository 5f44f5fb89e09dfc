package com.ixvivik.qihua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes pictures to files: thumbnails for upload and video covers.
 */
public class BitmapUtils {

    /** Saves the bitmap as JPEG at path, creating its folder. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a copy of the picture at srcPath to targetPath, scaled down so that its longer side is
     * at most maxSide pixels. Returns targetPath, or srcPath when it cannot be read.
     */
    public static String getThumbUploadPath(String srcPath, String targetPath, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        saveBitmap(bitmap, targetPath);
        bitmap.recycle();
        return targetPath;
    }
}

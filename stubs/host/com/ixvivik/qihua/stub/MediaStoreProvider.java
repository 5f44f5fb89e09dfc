// Stand-in for the phone's storage and its media provider (MediaStore): lists the pictures in the phone's picture folder.
package com.ixvivik.qihua.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The phone's media provider: a query of MediaStore's images lists the pictures (jpg, png, gif, bmp,
 * webp) in the phone's picture folder and its subfolders, newest first, with the columns _id, _data,
 * _display_name, bucket_display_name and date_modified. The picture folder is the folder named by
 * the setting qihua.pictures, else the phone's Pictures folder. The storage is mounted from the start (the shadow
 * Storage, which the device names, so it is before the Application starts); install() makes it the phone's storage
 * volume and copies into its Download folder the files of the folder the setting qihua.files names.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

    /** Mounts the phone's storage and registers the provider, as the phone has them from the start. */
    public static void install() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        Shadows.shadowOf((StorageManager) c.getSystemService(android.content.Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "手机存储", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        String dir = System.getProperty("qihua.files");
        File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
        File download = new File(storage, Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        for (File f : files == null ? new File[0] : files) Files.copy(f.toPath(), new File(download, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The phone's storage is mounted from the start, before the app's Application starts. */
    @Implements(Environment.class)
    public static class Storage extends ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_MOUNTED;
        }
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String dir = System.getProperty("qihua.pictures");
        List<File> found = new ArrayList<>();
        pictures(dir != null ? new File(dir) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor c = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (int i = 0; i < found.size(); i++) {
            File f = found.get(i);
            Object[] all = {i + 1, f.getAbsolutePath(), f.getName(), f.getParentFile().getName(), f.lastModified() / 1000};
            Object[] row = new Object[c.getColumnCount()];
            for (int k = 0; k < row.length; k++) {
                int at = Arrays.asList(COLUMNS).indexOf(c.getColumnName(k));
                row[k] = at < 0 ? null : all[at];
            }
            c.addRow(row);
        }
        return c;
    }

    private static void pictures(File dir, List<File> out) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) pictures(f, out);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) out.add(f);
        }
    }

    @Override public String getType(Uri uri) { return "vnd.android.cursor.dir/image"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

/*
 * Encodes a known text as a QR code, saves it as a PNG and passes the file to CaptureActivity as
 * the intent data. The test then checks that the activity finishes at once with RESULT_OK and
 * returns the same text under codedContent. Native graphics mode is selected so Robolectric really
 * draws and compresses the bitmap.
 */
package com.ixvivik.qihua.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvivik.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Test
    public void decodesGivenQrImageAndReturnsItsText() throws Exception {
        String text = "http://127.0.0.1/yxt/qr/setuserinfo.xml?id=42";
        // The 200 by 200 matrix matches the bitmap size, so each matrix cell maps to exactly one
        // bitmap pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set cells become black and all others white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The image is written to a temporary file so the activity can reach it through a file
        // URI.
        File file = File.createTempFile("qrcode", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect and the pixels are kept
        // exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent().setData(Uri.fromFile(file));
        Activity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();

        // The checks run right after setup, so the decode, the result and the finish must all
        // happen while the activity is being created and resumed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("codedContent"));
    }
}

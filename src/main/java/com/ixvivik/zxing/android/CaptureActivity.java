/*
 * Decodes a code from a still picture rather than a camera feed. The picture comes either from the
 * launching Intent's data Uri, decoded at once in onCreate, or from the file chooser's result.
 * decodeUri reads the Uri into a Bitmap and runs its pixels through ZXing. On success it finishes
 * with RESULT_OK and the text under codedContent; otherwise it shows a toast and stays open.
 */
package com.ixvivik.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ixvivik.qihua.R;

import java.io.InputStream;

/**
 * 扫描二维码：解码选来的图片（文件选择器选的，或启动时 Intent 带的图片 Uri），
 * 成功后以 RESULT_OK 返回，文字放在 "codedContent"。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_CODE_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.capture_pick_image).setOnClickListener(this);
        // A caller can skip the chooser by passing the picture's Uri as the Intent data.
        if (getIntent().getData() != null) {
            decodeUri(getIntent().getData());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.capture_pick_image:
                // No camera frame comes here: the user picks a picture holding the code in the app's file chooser.
                startActivityForResult(new Intent(this, FileChooserActivity.class).putExtra("titleName", "选择二维码图片"), REQUEST_CODE_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, is ignored and the screen stays open.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeUri(data.getData());
        }
    }

    private void decodeUri(Uri uri) {
        String content = null;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            content = decode(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content == null) {
            Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, content);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, rows width apart; a 1000 x 1000 picture takes four million
        // bytes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // With no hints, MultiFormatReader tries every format it supports, not only QR codes.
        return new MultiFormatReader().decode(binaryBitmap).getText();
    }
}

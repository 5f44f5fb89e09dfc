package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SaveImageToGalleryUtil;
import com.ixvivik.qihua.view.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class browPhotoAcitivity extends BaseActivity implements View.OnClickListener {

    /**
     * The file the crop step writes to, and the plain path later passed to UploadUserLogo.
     */
    private static final String TEMP_HEAD_PATH = Environment
            .getExternalStorageDirectory() + "/qihua/head.jpg";
    private static final String IMAGE_FILE_LOCATION = "file://"
            + TEMP_HEAD_PATH;// temp file
    /**
     * Passed as the crop's EXTRA_OUTPUT, which makes the crop write its result to TEMP_HEAD_PATH.
     */
    Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
    public static final int UPDATE_LISTRESULT_CODE = 0x79;
    private RelativeLayout back;
    private ImageView update_photo;//更改头像
    private TextView delimg;//删除
    private TouchImageView photoView;
    private Bitmap head;
    /**
     * The app data directory; only setPicToView writes here.
     */
    private String path = QIhuaAPP.getInstance().getAppDataDir();
    private String Url;
    private TextView saveToGallery;
    private SaveImageToGalleryUtil su;
    /**
     * Set from the "saveToGallery" extra; only when it is true does the save button appear.
     */
    private boolean isSave = false;
    //默认头像.
    private int defaultIcon = R.drawable.pic_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brow_photo);
        // The caller may pass its own placeholder; pic_default is used when the extra is missing.
        defaultIcon = getIntent().getIntExtra("defaultIcon",
                R.drawable.pic_default);
        // The `"" +` turns a missing extra into the text "null", so the toLowerCase calls below
        // never see null.
        Url = "" + getIntent().getStringExtra("Url");
        isSave = getIntent().getBooleanExtra("saveToGallery", false);
        photoView = (TouchImageView) findViewById(R.id.iv_photo);

        update_photo = (ImageView) findViewById(R.id.update_photo);
        saveToGallery = (TextView) findViewById(R.id.save_to_gallery);
        saveToGallery.setOnClickListener(this);
        su = new SaveImageToGalleryUtil(this);
        if (isSave)
            saveToGallery.setVisibility(View.VISIBLE);
        UserInfor phototag = (UserInfor) getIntent().getSerializableExtra("photo_Tag");

        // The avatar-change button appears only when the shown user's account equals the current
        // account. Without a photo_Tag extra, the button keeps the visibility set in the layout.
        if (phototag != null) {
            if (phototag.Account.equals(mQihuaJni.GetUserAccount())) {
                update_photo.setVisibility(View.VISIBLE);
            } else
                update_photo.setVisibility(View.GONE);

        }
        update_photo.setOnClickListener(this);
        delimg = (TextView) findViewById(R.id.delimg);
        delimg.setOnClickListener(delClickListener);
        // The delete button appears only when the caller passes TAG 1.
        if (getIntent().getIntExtra("TAG", -1) == 1) {
            delimg.setVisibility(View.VISIBLE);
        } else {
            delimg.setVisibility(View.GONE);
        }
        if (Url.toLowerCase().contains("file://")) {
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView, Url,
                    defaultIcon);
        } else if (Url.toLowerCase().contains("http")) {

            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView, Url,
                    defaultIcon);
        } else {

            // getSeverUrl is given the Url itself, so the base it returns may depend on the path.
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView,
                    QIhuaAPP.getSeverUrl(Url) + Url, defaultIcon);
        }
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_to_gallery:
                String dir;
                String name;
                File cache = null;
                // Builds the same full URL that onCreate loaded, because the image loader's disk
                // cache is keyed by that exact string.
                if(Url.toLowerCase().contains("file://")){
                    dir=Url;
                    name=FileUtils.UrlFileName(Url);
                    cache = ImageLoader.getInstance().getDiskCache().get(dir);
                }else if(Url.toLowerCase().contains("http")) {
                    dir=Url;
                    name=FileUtils.UrlFileName(Url);
                    cache = ImageLoader.getInstance().getDiskCache().get(dir);
                }else {
                    dir=QIhuaAPP.getSeverUrl(Url) + Url;
                    // In every branch the file name comes from the raw Url, not from the prefixed
                    // address.
                    name= FileUtils.UrlFileName(Url);
                    cache = ImageLoader.getInstance().getDiskCache().get(dir);
                }
                // The gallery copy is made from the cached download, so it succeeds only if the
                // image loader has already stored this URL on disk.
                if(cache.exists()){
                    su.saveToGallery(cache.getAbsolutePath(),name);
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.update_photo:
                photoView.setFocusable(false);
                // The dialog is shown before its window content is replaced, so the custom
                // bottom-menu layout takes the place of the default AlertDialog content.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.dialog_bottom_menu_view_layout);
                window.setGravity(Gravity.BOTTOM);
                TextView paizhao = (TextView) window
                        .findViewById(R.id.paizhao);
                TextView xiangce = (TextView) window
                        .findViewById(R.id.xiangce);
                TextView cancel_btn = (TextView) window
                        .findViewById(R.id.cancel_btn);
                paizhao.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // When CameraUtil reports no usable camera, the dialog closes and nothing
                        // else happens.
                        if (CameraUtil.isCameraEnable()) {

                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full photo to head.jpg at the root of external
                            // storage; case 2 reads it back from that path.
                            intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(),
                                            "head.jpg")));
                            startActivityForResult(intent, 2);
                        }
                    }
                });
                xiangce.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // The picked image's content Uri comes back as data.getData() under
                        // request 1.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(intent, 1);
                    }
                });
                cancel_btn
                        .setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                MLog.i("aaa", "====case 1======");
                // A cancelled pick is ignored, with no toast.
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData()); // 裁剪图片

                }

                break;
            case 2:
                MLog.i("aaa", "====case 2======");
                if (resultCode == RESULT_OK) {
                    // Must be the same file the camera intent was told to write to.
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp)); // 裁剪图片

                }

                break;
            case 3:
                MLog.i("aaa", "====case 3======");
                // This step checks for a non-null result intent, not for resultCode.
                if (data != null) {
                    // Without a network connection it returns before anything is shown or
                    // uploaded, and the old avatar stays on screen.
                    if (!ConUtil.isConn(this)) {
                        showToast("请检测网络连接");
                        return;
                    }
                    // Shows the cropped file right away, before the upload has finished.
                    ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(photoView, IMAGE_FILE_LOCATION,
                            defaultIcon);
                    mQihuaJni.UploadUserLogo(TEMP_HEAD_PATH);
                    // The loading dialog stays until HanderRecvMsg handles method id 100210.
                    showLoadingDialog("上传中...");
                }
                break;
            default:
                break;
        }

    }

    /**
     *
     * @param uri
     *            image to crop
     */
    public void cropPhoto(Uri uri) {
        // 裁剪图片意图:
        MLog.i("aaa", "====cropPhoto======");
        // Asks any activity that handles this crop action to crop the given image.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // A 1:1 ratio with a 640 by 640 output gives a square avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);// 输出图片大小
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        // With return-data false the bitmap is not put in the result intent; the cropped image
        // goes to the imageUri file, which case 3 then displays and uploads.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Request 3 routes the crop result to the display and upload step.
        startActivityForResult(intent, 3);
    }

    /**
     *
     * @param mBitmap
     *            内存中的Bitmap
     */
    private void setPicToView(Bitmap mBitmap) {
        // Returns without writing anything when external storage is not mounted.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
            return;
        }

        File file = new File(path);
        if (!file.exists())
            file.mkdirs();// 创建文件夹

        String fileName = path + "head.jpg";

        File headfile = new File(path, "head.jpg");
        // Any earlier head.jpg is deleted before the new one is written.
        if (headfile.exists() == true)
            headfile.delete();
        try {
            FileOutputStream b = new FileOutputStream(fileName);
            // 把数据写入文件
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
            b.flush();
            b.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Write errors are only printed, and the caller is not told of them.
            e.printStackTrace();
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 100210:
                MLog.i("aaa", "_EVENT_RES_UPLOADUSERLOGO");
                MLog.i("aaa", "status =" + status);
                // On success the screen closes. On failure it stays open so the user can try
                // again.
                if (status == 0) {
                    dismissDialog();
                    showToast("修改成功");
                    finish();

                } else {
                    dismissDialog();
                    showToast("修改失败");
                }
                break;
            default:
                break;
        }


    }

    /**
     * Deletion itself is left to the caller; this listener only returns RESULT_OK with an empty
     * intent and closes the screen.
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}

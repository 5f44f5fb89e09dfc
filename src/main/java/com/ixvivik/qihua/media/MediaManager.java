package com.ixvivik.qihua.media;

import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新建拍照/录像的输出文件：1 图片（.jpg），2 视频（.3gp，与录像的输出格式一致）
 */
public class MediaManager {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static File getOutputMediaFile(int type) {
        String dir = Utility.CreatSdcard() + "/media";
        FileHelper.creatDir(dir);
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        if (type == MEDIA_TYPE_VIDEO) {
            return new File(dir, "VID_" + time + ".3gp");
        }
        return new File(dir, "IMG_" + time + ".jpg");
    }
}

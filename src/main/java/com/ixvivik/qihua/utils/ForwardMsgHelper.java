/*
 * Forwards an existing chat message to another account after the user confirms in a dialog.
 * sendMsg refuses forwarding to oneself and shows a short preview built by getMsgContent. On
 * confirmation it dispatches by message type: text goes straight through the JNI instance, and
 * files and videos are sent from a local or previously downloaded path. Images and audio fall back
 * to the image loader's disk cache, copying the cached file to a temp path on a background thread
 * before sending. The optional callback then reports the account and message.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 消息转发帮助类
 */
public class ForwardMsgHelper {
    private Context context;
    private FileUtils fileUtils;
    public QihuaJni mQihuaJni;
    public ForwardMsgHelper(Context context, QihuaJni qihuaJni) {
        this.context = context;
        this.mQihuaJni = qihuaJni;
        fileUtils = new FileUtils();
    }

    /**
     * Called after the user confirms a forward, once the send has been dispatched; it is not told
     * whether the send succeeded.
     */
    public interface ForwardMsgCallback {
        void callback(String account, Message message);
    }

    /**
     * 发送消息
     * @param account
     * @param message
     * @param name
     * @param callback
     */
    public void sendMsg(final String account, final Message message, String name, final ForwardMsgCallback callback){
        // Compares the logged-in user's account with the target; forwarding to oneself only shows
        // a notice and never calls the callback.
        if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account.equals(account)){
            new UIAlertView().show("提示", "不能转发消息给自己", "", "确定", null, context);
        } else {
            // Shortens long names for the dialog title: a 7-character name becomes its first 6
            // characters followed by "···".
            if (name.length()>=6) {
                name = name.substring(0,6) + "···";
            }
            new UIAlertView().show("发送到  " + name,getMsgContent(message),"取消","发送", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean result) {
                    if (result) {
                        // Type codes match the labels in getMsgContent: 0 text, 5 file, 6 image, 7
                        // audio, 8 video; any other type sends nothing but still reaches the
                        // callback.
                        if (message.msgtype.intValue() == 0) {
                            mQihuaJni.SendMsgIM("" + account, message.content, 0, "");
                            Toast.makeText(context, "已发送", Toast.LENGTH_LONG).show();
                        } else if (message.msgtype.intValue() == 5 ||
                                   message.msgtype.intValue() == 8) {
                            sendFileVideoMsg(account,message);
                        } else if (message.msgtype.intValue() == 6) {
                            sendImageMsg(account,message);
                        } else if (message.msgtype.intValue() == 7) {
                            sendSoundMsg(account,message);
                        }
                        // Runs as soon as the send is started, so for images and audio it fires
                        // before the background copy finishes, and it also fires when a file was
                        // missing.
                        if (callback != null) {
                            callback.callback(account,message);
                        }
                    }

                }
            },context);
        }
    }

    /**
     * Builds the dialog preview: text up to 16 characters is shown whole, while a 20-character
     * text is cut to its first 17 characters plus "···"; unknown types yield an empty string.
     */
    private String getMsgContent(Message message) {
        String content = "";
        if (message.msgtype.intValue() == 0) {
            if (message.content.length() < 17) {
                content = message.content;
            } else {
                content = message.content.substring(0, 17) + "···";
            }
        } else if (message.msgtype.intValue() == 5) {
            content = "[文件]";
        } else if (message.msgtype.intValue() == 6) {
            content = "[图片]";
        } else if (message.msgtype.intValue() == 7) {
            content = "[音频]";
        } else if (message.msgtype.intValue() == 8) {
            content = "[视频]";
        }
        return content;
    }

    private void sendFileVideoMsg(String account, Message message) {
        // Fallback location where a downloaded copy of the file would be stored, named after the
        // file name taken from the message's remote file path.
        String path = fileUtils.Path() +  "/qihua/downloder/" + FileUtils.UrlFileName(message.filepath);
        if (fileUtils.isFilePathExist(message.localpath)) {// 本地存在文件
            mQihuaJni.SendMsgFile(
                    account, message.localpath, message.msgtype, "", 0, 1, 0);// 发送文件
        } else if (fileUtils.isFilePathExist(path)) {// 下载的文件存在，直接发送
            mQihuaJni.SendMsgFile(
                    account, path, message.msgtype, "", 0, 1, 0);
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void sendImageMsg(final String account, final Message message) {
        // Rebuilds the remote URL from the file server returned for the content key, because the
        // image loader's disk cache is looked up by that URL.
        String urlPath = "http://" + mQihuaJni.GetFileServer("" + message.content) + message.content;
        final File file = DiskCacheUtils.findInCache(urlPath, ImageLoader.getInstance().getDiskCache());
        if (fileUtils.isFilePathExist(message.localpath)) {
            mQihuaJni.SendMsgFile(account, message.localpath,
                    message.msgtype, "", 0, 1, 0);
        } else if (file != null && file.exists()){//如果本地没有图片文件，则判断是否缓存中是存在
            // The copy and the send both run on a new thread, so this method returns before either
            // finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String tempPath = tempFilePath(FileUtils.UrlFileName(message.filepath));
                    if (tempPath == null) {
                        return;
                    }
                    copyFile(file, tempPath); // UIL缓存图片copy到文件夹
                    // copyFile deletes a partial target on failure, so a missing file here means
                    // nothing could be copied and nothing is sent.
                    if (!new File(tempPath).exists()) {
                        return;
                    }
                    mQihuaJni.SendMsgFile(account, tempPath,
                            message.msgtype, "", 0, 1, 0);
                }
            }).start();
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    private void sendSoundMsg(final String account, final Message message) {
        String urlPath = "http://" + mQihuaJni.GetFileServer("" + message.content) + message.content;
        final File file = DiskCacheUtils.findInCache(urlPath, ImageLoader.getInstance().getDiskCache());

        if (fileUtils.isFilePathExist(message.localpath)) {
            // Audio additionally passes the message's duration, converted with Integer.valueOf.
            mQihuaJni.SendMsgFile(account, message.localpath,
                    message.msgtype, "", Integer.valueOf(message.duration), 1, 0);
        } else if (file != null && file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String tempPath = tempFilePath(FileUtils.UrlFileName(message.filepath));
                    if (tempPath == null) {
                        return;
                    }
                    copyFile(file, tempPath); // UIL缓存文件copy到文件夹
                    if (!new File(tempPath).exists()) {
                        return;
                    }
                    mQihuaJni.SendMsgFile(account, tempPath,
                            message.msgtype, "", Integer.valueOf(message.duration), 1, 0);
                }
            }).start();
        } else {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the temp path in the download directory, or null when its canonical form falls
     * outside that directory, as with a file name containing "../" segments, or when canonical
     * resolution fails.
     */
    private String tempFilePath(String fileName) {
        String dirPath = fileUtils.Path() + "/qihua/downloder/";
        String path = dirPath + "temp-" + fileName;
        try {
            String base = new File(dirPath).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    private void copyFile(File oldfile, String newPath) {
        File file = new File(newPath);
        // An existing target is kept as is, so a temp file copied by an earlier forward is reused
        // without copying again.
        if (file.exists()) {
            return;
        }
        int bytesum = 0;
        int byteread = 0;
        try {
            // A missing source, or any exception during the copy, is logged and a partial target is
            // removed; the caller sends the target path only if it exists.
            if (oldfile.exists()) { // 文件存在时
                // Creates the download directory on first use so the output stream can open the
                // target.
                file.getParentFile().mkdirs();
                InputStream inStream = new FileInputStream(oldfile); // 读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }
}

/*
 * Fetches content over HTTP with HttpURLConnection. One overload reads a whole response as text;
 * the other saves a remote file into a directory through FileUtils, reporting progress events to a
 * DownloaderLietener. The file download opens its stream with getInputStreamFromUrl, which asks
 * for compressed transfer and unwraps it, then hands the stream to FileUtils for writing. The url
 * field is overwritten by every call.
 */
package com.ixvivik.qihua.utils;

import android.util.Log;

import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpDownloader {

    private URL url = null;

    // 使用Java代码实现Url读取内容
    public String download(String urlStr) {

        // Lines are appended without separators, and any failure returns whatever was read so far,
        // possibly an empty string.
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;

        try {
            url = new URL(urlStr);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                Log.e("io", "HttpURLConnection -> IOException");
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            Log.e("url", "url -> MalformedURLException");
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /*
     * 下载文件到指定目录：0成功，1文件已存在，-1失败
     */
    public int download(DownloaderLietener downloaderLietener, String url, String dir, String fileName) {
        int resoult = 0;
        InputStream is = null;
        FileUtils fileUtils = new FileUtils();
        // When the target already exists the listener gets event 2 with size 0 and no request is
        // made.
        if (fileUtils.isFileExist(dir + fileName)) {// 文件已存在
            downloaderLietener.HttpDownLoaderMsg(2, 0);
            resoult= 1;
        } else {
            // If opening the connection throws, is stays null and is still handed to
            // writeToSDFromInput, whose return value then decides the result.
            try {
                is = this.getInputStreamFromUrl(downloaderLietener, url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File file = fileUtils.writeToSDFromInput(downloaderLietener, dir, fileName, is);
            if (file == null) {
                resoult= -1;
            } else {
                resoult= 0;
            }
        }
        return resoult;
    }

    /*
     * 根据URL得到输入流
     */
    public InputStream getInputStreamFromUrl(DownloaderLietener downloaderLietener, String urlStr) throws IOException {
        InputStream is = null;
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setDoInput(true);
        urlConn.setRequestMethod("POST");
        urlConn.setDoOutput(true);

        urlConn.setRequestProperty("Accept-Encoding", "gzip, deflate");   // 设置gzip压缩
        urlConn.connect();

        // getContentEncoding returns the Content-Encoding header, or null when the server sent
        // none.
        String content_encode = urlConn.getContentEncoding();     // 检验压缩方式

        // A header of exactly "gzip" or "deflate" is unwrapped. Other encodings are passed through
        // as received.
        if (content_encode != null && !"".equals(content_encode) && content_encode.equals("gzip"))
            is = new GZIPInputStream(urlConn.getInputStream());
        else if ("deflate".equals(content_encode))
            is = new InflaterInputStream(urlConn.getInputStream());
        else {   // 无压缩
            is = urlConn.getInputStream();
            // The size event is sent only for an uncompressed response; getContentLength reports
            // -1 when the length is unknown. The caller owns the returned stream and must close
            // it.
            int fileSize = urlConn.getContentLength();// 根据响应获取文件大小
            downloaderLietener.HttpDownLoaderMsg(0, fileSize);
        }
        return is;
    }
}

package com.ixvivik.qihua.ui;

import com.ixvivik.qihua.media.VideoRecorderActivity;

/**
 * 聊天里录小视频的界面：读 "name"，录好后以 RESULT_OK 返回视频文件的 Uri，
 * 这些都由 VideoRecorderActivity 完成。
 */
public class FFmpegRecorderActivity extends VideoRecorderActivity {
}

package com.ixvivik.qihua.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.photo.ImageChooserActivity;

import java.util.ArrayList;

/**
 * 发新闻第一步：标题、内容、图片；"下一步"把 sendnews 交给 AddNewsSecondActivity。
 * 编辑时由 "news" 带入原新闻，新建的新闻用 ID 10086（第二步据此不删本地记录）。
 */
public class AddNewsActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_IMAGE = 10080;
    private EditText subjectEdit;
    private EditText summaryEdit;
    private TextView pictureText;
    private NewsVo news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news);
        news = (NewsVo) getIntent().getSerializableExtra("news");
        if (news == null) {
            news = new NewsVo();
            news.ID = 10086;
        }
        if (news.imgPaths == null) {
            news.imgPaths = new ArrayList<String>();
        }
        ((TextView) findViewById(R.id.title_layout_title)).setText("新闻");
        ((TextView) findViewById(R.id.tvRight)).setText("下一步");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setOnClickListener(this);
        subjectEdit = (EditText) findViewById(R.id.news_subject);
        summaryEdit = (EditText) findViewById(R.id.news_summary);
        pictureText = (TextView) findViewById(R.id.news_add_picture);
        pictureText.setOnClickListener(this);
        if (news.Subject != null) {
            subjectEdit.setText(news.Subject);
        }
        if (news.Summary != null) {
            summaryEdit.setText(news.Summary);
        }
        showPictureCount();
    }

    private void showPictureCount() {
        pictureText.setText("添加图片（" + news.imgPaths.size() + "）");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.news_add_picture:
                Intent intent = new Intent(this, ImageChooserActivity.class);
                intent.putStringArrayListExtra("imgpaths", news.imgPaths);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
                break;
            case R.id.title_layout_rightRel:
                String subject = subjectEdit.getText().toString().trim();
                String summary = summaryEdit.getText().toString().trim();
                if (TextUtils.isEmpty(subject)) {
                    showToast("请输入标题");
                } else if (TextUtils.isEmpty(summary)) {
                    showToast("请输入内容");
                } else {
                    news.Subject = subject;
                    news.Summary = summary;
                    Intent next = new Intent(this, AddNewsSecondActivity.class);
                    next.putExtra("sendnews", news);
                    startActivity(next);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null
                && data.getStringArrayListExtra("data") != null) {
            news.imgPaths = data.getStringArrayListExtra("data");
            showPictureCount();
        }
    }
}

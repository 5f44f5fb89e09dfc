/*
 * Shows one phone contact passed as the SortModel extra "phone": its name, and its numbers in a
 * plain list. Tapping a number dials it, and the title bar's left part closes the screen.
 */
package com.ixvivik.qihua.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

/**
 * 手机通讯录里一个联系人的详情（"phone" = SortModel）：姓名和号码，点号码拨打
 */
public class MyPhoneInfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_phone_info);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        SortModel model = (SortModel) getIntent().getSerializableExtra("phone");
        ((TextView) findViewById(R.id.phone_info_name)).setText(model.name);
        // The list is filled in numberList order, so a tapped position maps straight to the same
        // index here.
        final ArrayList<String> numbers = new ArrayList<String>();
        for (PhoneNumber number : model.numberList) {
            numbers.add(number.number);
        }
        ListView listView = (ListView) findViewById(R.id.phone_info_numbers);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, "13800000000" becomes tel:13800000000. ACTION_CALL starts the call
                // at once instead of opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numbers.get(position)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }
}

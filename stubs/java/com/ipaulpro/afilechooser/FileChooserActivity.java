// Stand-in for com.ipaulpro.afilechooser.FileChooserActivity (aFileChooser library, modified copy): browse folders, pick one file.
package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extras: "path" the folder it opens at and cannot leave, "maxSize" the largest file in MB (0: no
 * limit), "titleName" the title. Returns RESULT_OK with the file's file:// Uri as data.
 */
public class FileChooserActivity extends Activity {

    private static final String UP = "..";

    private File root;
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("titleName"));
        String path = getIntent().getStringExtra("path");
        root = new File(path == null ? "/" : path);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file == null) {
                    show(current.getParentFile());
                } else if (file.isDirectory()) {
                    show(file);
                } else {
                    choose(file);
                }
            }
        });
        setContentView(listView);
        show(root);
    }

    /** Lists a folder: ".." first unless it is the root, then folders, then files, each by name. */
    private void show(File dir) {
        current = dir;
        files.clear();
        adapter.clear();
        if (!dir.equals(root)) {
            files.add(null);
            adapter.add(UP);
        }
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : list) {
                if (!file.isHidden()) {
                    files.add(file);
                    adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
    }

    private void choose(File file) {
        int maxSize = getIntent().getIntExtra("maxSize", 0);
        if (maxSize > 0 && file.length() > maxSize * 1024L * 1024L) {
            Toast.makeText(this, "文件不能超过" + maxSize + "M", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    /** Back goes up one folder, and leaves from the root. */
    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root)) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}

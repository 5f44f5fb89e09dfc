/*
 * Browses a company file cabinet of nested folders and files and downloads a tapped file. A stack
 * of folder ids tracks the path, with 0 as the root pushed in onCreate, and its top is the folder
 * on screen. onCreate shows a loading dialog and asks mQihuaJni for the cabinet on a worker
 * thread; the 200027 callback then reads the root folders and files from dbSevice. Tapping a
 * folder pushes its id and shows its children, and tapping a file downloads it through
 * loadFileUtil. Back pops one level until the stack empties and the activity finishes.
 */
package com.ixvivik.qihua.uimore;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.enty.FileClass;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class CompanyFileCabinet extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ListView listView;
    private ArrayList<FileClass> listFileClass = new ArrayList<FileClass>();
    private ArrayList<Companyfile> listCompanyfile = new ArrayList<Companyfile>();
    /**
     * Holds the rows shown by the adapter, with FileClass folders first and then Companyfile
     * files; it is rebuilt whenever the level changes.
     */
    private ArrayList<Object> list = new ArrayList<Object>();
    /**
     * Holds one folder id per level entered; the top is the folder on screen, and 0 means the
     * root.
     */
    private Stack<Integer> stack = new Stack<Integer>();
    private LoadFileUtil loadFileUtil;
    private CompanyFileCabinetAdapter adapter;
    private ImageView emptyView;
    /**
     * Time of the last accepted download tap; taps within 500 ms of it are ignored.
     */
    long lastTime = 0;
    /**
     * Folder icons: the first four rows use these in order, and later folders pick one at random.
     */
    int icons[] = new int[]{R.drawable.wenjiangui01, R.drawable.wenjiangui02, R.drawable.wenjiangui03,
            R.drawable.wenjiangui04};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_cabinet);
        // The root level is pushed before anything loads, so the first Back pops it and finishes
        // the activity.
        stack.push(0);
        initView();
        initData();
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler,
               0);
    }

    private void initData() {
        // The dialog stays up until the 200027 callback dismisses it, while GetCompanyFile runs
        // off the UI thread.
        showLoadingDialog("请稍等");
        new Thread(new Runnable() {

            @Override
            public void run() {
                mQihuaJni.GetCompanyFile();
            }
        }).start();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("文件柜");
        this.findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.my_cabinet_list);
        listView.setEmptyView(emptyView);
        adapter = new CompanyFileCabinetAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                backToLastLevel();
                break;

            default:
                break;
        }
    }

    private void getChildData(FileClass fileClass) {
        listFileClass.clear();
        listCompanyfile.clear();
        // Subfolders are looked up by the folder's id, but files are looked up by its fileclass
        // field. The two lists are then joined with folders first, and the title becomes the
        // folder's subject.
        listFileClass = dbSevice.getCompanyfileClass(fileClass.id);
        listCompanyfile = dbSevice.getCompanyfileByClass(fileClass.fileclass);
        list.clear();
        list.addAll(listFileClass);
        list.addAll(listCompanyfile);
        title.setText(fileClass.subject);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String result, String UDID, String UID) {
        super.HanderRecvMsg(methodid, status, dialogid, result, UDID, UID);


        switch (methodid) {
            case 200027:
                // Closes the dialog from initData and re-reads the root. The stack is not reset,
                // so the list is redrawn only if the user is still at the root.
                dismissDialog();
                getFileData();
                break;
        }
    }

    private void getFileData() {
        int fileclass = stack.peek();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two dbSevice queries run on a worker thread, and only the runOnUiThread
                // block touches the views and row lists.
                final ArrayList<FileClass> classes = dbSevice.getCompanyfileClass(0);
                final ArrayList<Companyfile> files = dbSevice.getCompanyfileByClass(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query may finish after the user has opened a folder, and the result
                        // is then dropped so it does not replace that folder's rows. For example,
                        // with stack [0, 12] the peek gives 12 and the method returns.
                        if (stack.isEmpty() || stack.peek() != 0) {
                            return;
                        }
                        title.setText("文件柜");
                        listFileClass = classes;
                        listCompanyfile = files;
                        list.clear();
                        list.addAll(listFileClass);
                        list.addAll(listCompanyfile);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back moves up one folder level instead of closing the screen, and the key event is
        // always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastLevel();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison, so a
     * name such as "../x" that leads out of baseDir fails the prefix test. The target must lie
     * strictly below the base plus a separator. The base itself returns false, as does a sibling
     * such as "/sdx/a" for base "/sd", and so does any IOException.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void backToLastLevel() {
        // Pops the level being left, so the stack must not be empty here or pop throws
        // EmptyStackException. From [0, 12, 30] the pop leaves 12, and folder 12 is fetched by id
        // and its children shown; a top of 0 reloads the root through getFileData. From [0] the
        // pop empties the stack and the activity finishes.
        stack.pop();
        if (stack.size() > 0) {
            int fileclass = stack.peek();
            if (fileclass == 0) {
                getFileData();
            } else {
                FileClass fileClass = dbSevice.getFileClassById(fileclass);
                getChildData(fileClass);
            }
        } else {
            finish();
        }
    }

    class CompanyFileCabinetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyFileCabinet.this).inflate(
                        R.layout.activity_company_info_item_cabinet, null);
                holder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                holder.file_user = (TextView) convertView.findViewById(R.id.file_user);
                holder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object object = list.get(position);
            if (object instanceof FileClass) {
                FileClass fileClass = (FileClass) object;
                int resId;
                // The row position, not the folder id, picks the icon. Rows 0 to 3 get the four
                // icons in order, and later folders get Math.random()*4 truncated to 0..3, so
                // their icon can change each time the row is redrawn.
                if (position < icons.length) {
                    resId = icons[position];
                } else {
                    resId = icons[(int) (Math.random() * 4)];
                }
                holder.file_icon.setImageResource(resId);
                holder.file_name.setText(fileClass.subject);
                holder.file_user.setText("");
                holder.file_create_time.setText("");
            } else if (object instanceof Companyfile) {
                final Companyfile companyfile = (Companyfile) object;
                // The extension is the text after the last dot, matched without regard to case;
                // "Plan.DOCX" gives "DOCX" and geshi03. Names without a dot, with a trailing dot
                // or with an unlisted extension get geshi05.
                if (companyfile.filename.contains(".")) {
                    String houzhui = companyfile.filename.substring(companyfile.filename.lastIndexOf(".") + 1);
                    if (houzhui.equalsIgnoreCase("txt")) {
                        holder.file_icon.setImageResource(R.drawable.geshi04);
                    } else if (houzhui.equalsIgnoreCase("doc")) {
                        holder.file_icon.setImageResource(R.drawable.geshi03);
                    } else if (houzhui.equalsIgnoreCase("docx")) {
                        holder.file_icon.setImageResource(R.drawable.geshi03);
                    } else if (houzhui.equalsIgnoreCase("gif")) {
                        holder.file_icon.setImageResource(R.drawable.geshi02);
                    } else if (houzhui.equalsIgnoreCase("psd")) {
                        holder.file_icon.setImageResource(R.drawable.geshi01);
                    } else if (houzhui.equalsIgnoreCase("jpg")) {
                        holder.file_icon.setImageResource(R.drawable.geshi06);
                    } else if (houzhui.equalsIgnoreCase("png")) {
                        holder.file_icon.setImageResource(R.drawable.geshi07);
                    } else if (houzhui.equalsIgnoreCase("zip")) {
                        holder.file_icon.setImageResource(R.drawable.geshi09);
                    } else if (houzhui.equalsIgnoreCase("xlsx")) {
                        holder.file_icon.setImageResource(R.drawable.geshi08);
                    } else if (houzhui.equalsIgnoreCase("xls")) {
                        holder.file_icon.setImageResource(R.drawable.geshi08);
                    } else {
                        holder.file_icon.setImageResource(R.drawable.geshi05);
                    }
                } else {
                    holder.file_icon.setImageResource(R.drawable.geshi05);
                }
                holder.file_name.setText(companyfile.filename);
                holder.file_user.setText(companyfile.sendname);
                holder.file_create_time.setText(companyfile.createtime);
            }

            // A new listener is set on every bind and captures this position. The row is read from
            // list again at click time, because a level change may have rebuilt the list.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object object = list.get(position);
                    if (object instanceof FileClass) {
                        FileClass fileClass = (FileClass) object;
                        stack.push(fileClass.id);
                        getChildData(fileClass);
                    } else {
                        final Companyfile companyfile = (Companyfile) object;
                        // The target directory is the base plus the file's subject. The full path
                        // is checked with isInsideDir before any directory is created, and a path
                        // outside the base ends the tap without a message.
                        final String base = Utility.CreatSdcard() + "/";
                        final String path = base + companyfile.subject + "/";
                        if (!isInsideDir(base, path + companyfile.filename)) {
                            return;
                        }
                        FileHelper.creatDir(path);
                        // A result of 0 shows a toast and downloads nothing, 1 downloads at once,
                        // and any other value first asks for confirmation with a prompt about a
                        // non-wifi network.
                        final int isnetwork = Utility.isNetworkAvailable(CompanyFileCabinet.this);
                        if (isnetwork == 0) {
                            showToast("网络无法连接");
                        } else if (isnetwork == 1) {
                            long time = System.currentTimeMillis();
                            // Taps within 500 ms of the last accepted one are ignored, and
                            // lastTime moves only when a tap is accepted. For example, taps at
                            // 1000 and 1300 ms start one download, and a tap at 1600 ms starts
                            // another.
                            if (time - lastTime > 500L) {
                                // Skips the download if the list no longer reaches this row's
                                // position.
                                if (list != null && list.size() > position) {
                                    loadFileUtil.loadFile(companyfile, path + companyfile.filename);
                                }
                                lastTime = time;
                            }
                        } else {
                            new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",
                                    new UIAlertView.AlertCallBack() {
                                        @Override
                                        public void onCallBack(boolean flag) {
                                            // Only a confirmed dialog downloads, under the same
                                            // 500 ms guard and size check as the direct path.
                                            if (flag) {
                                                long time = System.currentTimeMillis();
                                                if (time - lastTime > 500L) {
                                                    if (list != null && list.size() > position) {
                                                        loadFileUtil.loadFile(companyfile, path
                                                                + companyfile.filename);
                                                    }
                                                    lastTime = time;
                                                }
                                            }
                                        }
                                    }, CompanyFileCabinet.this);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views in the view's tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView file_icon;
            TextView file_name;
            TextView file_user;
            TextView file_create_time;
        }
    }
}

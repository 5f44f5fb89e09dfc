package com.ixvivik.qihua.db;

import com.ixvivik.qihua.jni.QihuaJni;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** The DBSevice tests' one setup: a DBSevice on a fresh local database in a temporary folder. */
abstract class DBSeviceRun {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    QihuaJni jni;
    DBSevice db;

    @Before
    public void openDatabase() throws Exception {
        jni = QihuaJni.getInstance(null);
        jni.SetDatabase(tmp.newFolder().getPath() + "/t.db");
        db = new DBSevice(RuntimeEnvironment.getApplication(), "qihuat", jni);
    }

    void sql(String s) {
        jni.DBRelease(jni.DBExecSql(s));
    }
}

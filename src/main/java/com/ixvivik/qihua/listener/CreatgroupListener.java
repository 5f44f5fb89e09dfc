/*
 * Callback that reports an integer type and a text context through a single statuas method.
 */
package com.ixvivik.qihua.listener;

public interface CreatgroupListener {
    void statuas(int type,String context);
}

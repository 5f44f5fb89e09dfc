/*
 * Four setup steps a screen implements: XML views, data, listeners, filling.
 */
package com.ixvivik.qihua;

public interface ViewInit {
    void initViewFromXML();

    void initData();

    void initListener();

    void fillView();
}

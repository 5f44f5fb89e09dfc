package com.ixvivik.qihua.enty;

public class FlowType {

    /**
     * type and subtype together identify an entry; name belongs to the subtype.
     */
    public int type;//一级分类编号（流程类型）
    public int subtype;//二级分类编号
    public String name;//二级分类名称
}

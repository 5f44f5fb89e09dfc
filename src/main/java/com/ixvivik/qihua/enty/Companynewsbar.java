/*
 * Serializable news-bar category with id, name, sort index and creation time; the sort index is a
 * String.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Companynewsbar implements Serializable {
    public Integer NewsBarID;
    public String NewsBarName;
    public String SortIndex;
    public String CreateTime;

}

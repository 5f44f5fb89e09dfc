/*
 * File category node with id, name, file-or-folder code, parent id and creation time.
 */
package com.ixvivik.qihua.enty;

public class FileClass {
    public int id;
    public String subject;//文件类名称
    public int fileclass;//文件类型，0为文件，1为文件夹
    public int parentid;
    public String createtime;
}

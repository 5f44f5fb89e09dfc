/*
 * Non-serializable company file or folder entry with name, summary, class code, remote path, size
 * kept as a String, creation time, sender and local path.
 */
package com.ixvivik.qihua.enty;

public class Companyfile {

    public Integer id;
    public String filename;//文件名称
    public String summary;
    public Integer fileclass;//文件类型，1为文件，2为文件夹
    public String filepath;
    public String filesize;
    public String createtime;
    public String senduser;
    public String subject;
    public String sendname;
    public String localpath;
}

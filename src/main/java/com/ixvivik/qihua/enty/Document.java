/*
 * Serializable local file description: path, name, size, type and last-modified value held as a
 * long.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Document implements Serializable {
    public String filePath;
    public String fileName;
    public long fileSize;
    public String fileType;
    public long lastmodified;

    private static final long serialVersionUID = -1492964332352060529L;

}

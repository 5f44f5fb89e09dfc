package com.ixvivik.qihua.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets through folders (to walk into) and Word documents.
 */
public class FileFilterWord implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return !file.isHidden();
        }
        String name = file.getName().toLowerCase();
        return name.endsWith(".doc") || name.endsWith(".docx");
    }
}

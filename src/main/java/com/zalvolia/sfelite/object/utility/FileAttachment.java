/*
 * Pairs a File with its name, folder and index text. Those three have setters but no getters, so
 * code that only reads this object sees just the File.
 */
package com.zalvolia.sfelite.object.utility;

import java.io.File;

/**
 * The file sent with a multipart request, with its name, folder and index (the device id). Only
 * the file itself is read back, as the request's file body.
 */
public class FileAttachment {

    /**
     * Only this field is read back, through getData.
     */
    private File data;
    private String dir;
    private String index;
    private String name;

    public File getData() {
        return data;
    }

    public void setData(File data) {
        this.data = data;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }
}

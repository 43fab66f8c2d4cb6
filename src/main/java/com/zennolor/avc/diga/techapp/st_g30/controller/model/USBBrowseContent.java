package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import java.io.Serializable;

/**
 * One entry of a USB folder listing on the music server: its name and type ("folder" or "file").
 */
public class USBBrowseContent implements Serializable {

    private static final long serialVersionUID = 5120879385569315718L;

    private String mName;
    private String mType;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}

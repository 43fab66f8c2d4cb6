/*
 * Carries a USB browse reply: a total file count and a list of USBBrowseContent entries, set
 * together by the constructor or separately by setters.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import com.zennolor.avc.diga.techapp.st_g30.controller.model.USBBrowseContent;

import java.io.Serializable;
import java.util.ArrayList;

public class G30Response_USBBrowseContent extends G30Res_Base implements Serializable {

    private static final long serialVersionUID = 6315638149261590262L;

    /**
     * Stored as an Integer but read back as an int. getTotal_file unboxes it, so calling that
     * getter after the no-argument constructor, before any count is set, throws
     * NullPointerException.
     */
    private Integer total_file;

    private ArrayList<USBBrowseContent> usbBrowseContents;

    public G30Response_USBBrowseContent() {
    }

    public G30Response_USBBrowseContent(int total_file,
            ArrayList<USBBrowseContent> usbBrowseContents) {
        this.total_file = total_file;
        this.usbBrowseContents = usbBrowseContents;
    }

    public int getTotal_file() {
        return total_file;
    }

    public void setTotal_file(Integer total_file) {
        this.total_file = total_file;
    }

    public ArrayList<USBBrowseContent> getUsbBrowseContents() {
        return usbBrowseContents;
    }

    public void setUsbBrowseContents(
            ArrayList<USBBrowseContent> usbBrowseContents) {
        this.usbBrowseContents = usbBrowseContents;
    }

}

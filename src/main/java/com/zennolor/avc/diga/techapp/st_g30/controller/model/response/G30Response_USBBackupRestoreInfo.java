/*
 * Holds a folder name and two counts, file_num and folder_num, all as strings, filled by the
 * three-argument constructor or by setters. G30Response_USBRestoreList carries a list of these.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import java.io.Serializable;

public class G30Response_USBBackupRestoreInfo extends G30Res_Base implements Serializable {

    private static final long serialVersionUID = -5913937914508024011L;

    private String folder_name;

    /**
     * The counts are Strings, so comparing them as numbers means parsing them first.
     */
    private String file_num;

    private String folder_num;

    public G30Response_USBBackupRestoreInfo() {
    }

    /**
     * Only folder_name goes through its setter. The two counts are assigned directly, which has
     * the same effect, since their setters only assign.
     */
    public G30Response_USBBackupRestoreInfo(String folder_name, String file_num, String folder_num) {
        this.setFolder_name(folder_name);
        this.file_num = file_num;
        this.folder_num = folder_num;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getFile_num() {
        return file_num;
    }

    public void setFile_num(String file_num) {
        this.file_num = file_num;
    }

    public String getFolder_num() {
        return folder_num;
    }

    public void setFolder_num(String folder_num) {
        this.folder_num = folder_num;
    }

}

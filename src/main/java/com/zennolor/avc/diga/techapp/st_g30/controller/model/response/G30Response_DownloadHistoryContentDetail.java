/*
 * Reply holder that adds the entry number and the file name, both raw strings, to the shared base
 * response; both stay null until set.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

/**
 * Download history detail (get_history, action=get_detail): the entry's number and file.
 */
public class G30Response_DownloadHistoryContentDetail extends G30Res_Base {

    private static final long serialVersionUID = 4467702390215874571L;

    private String mNo;
    private String mFile;

    public String getNo() {
        return mNo;
    }

    public void setNo(String no) {
        mNo = no;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        mFile = file;
    }
}

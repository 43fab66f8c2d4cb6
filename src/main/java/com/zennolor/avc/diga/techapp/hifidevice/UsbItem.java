/*
 * Holds one entry of a USB file listing, with a file type (1 marks a folder), its name, a list
 * object id, a path array, a current id and four optional strings. Only the type and name are
 * fixed at construction; the rest are filled through setters.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * USB 曲情報（ファイル/フォルダ）
 */
public class UsbItem {
    /** ファイル種別 フォルダ or ファイル */
    private int mFileType; // フォルダ or ファイル
    /** ファイル名 */
    private String mFileName;
    /** リストの表示ID */
    private int mObjectId;
    /** canInnerガード判定に使用するパス */
    private int[] mPath;
    /** canInnerガード判定に使用するObjectID */
    private int mCurrentId;
    /** 再生情報 */
    private String mACC_1;
    private String mACC_2;
    private String mACC_3;
    private String mACC_4;

    /**
     * コンストラクタ
     * @param fileType ファイル種別
     * @param fileName ファイル（フォルダ）名
     */
    public UsbItem(int fileType, String fileName) {
        mFileType = fileType;
        mFileName = fileName;
        // The path always has eight slots, all 0 at first. setPath accepts depths 0 to 7, and any
        // other depth throws ArrayIndexOutOfBoundsException.
        mPath = new int[8];
    }

    public int getFileType(){
        return mFileType;
    }

    public String getFileName(){
        return mFileName;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }

    /**
     * Returns the field itself, so any change the caller makes to the array is seen by this item.
     */
    public int[] getPath() {
        return mPath;
    }

    public void setPath(int depth,int pathId) {
        mPath[depth] = pathId;
    }
    
    public int getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(int currentId) {
        mCurrentId = currentId;
    }

    public String getACC_1() {
        return mACC_1;
    }

    public void setACC_1(String str) {
        mACC_1 = str;
    }

    public String getACC_2() {
        return mACC_2;
    }

    public void setACC_2(String str) {
        mACC_2 = str;
    }

    public String getACC_3() {
        return mACC_3;
    }

    public void setACC_3(String str) {
        mACC_3 = str;
    }

    public String getACC_4() {
        return mACC_4;
    }

    public void setACC_4(String str) {
        mACC_4 = str;
    }

    // ファイル種別 1 がフォルダ
    public boolean isFolder() {
        return mFileType == 1;
    }
}

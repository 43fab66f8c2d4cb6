/*
 * Associates each tuner mode with a fixed string code, and getEnum finds a mode by exact code
 * match, giving null for a null, empty or unmatched value.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import android.text.TextUtils;

public enum VTunerMode {
    NORMAL("3"),
    FAVORITE("4"),
    SEARCH("6");

    private String mValue;

    private VTunerMode(String value){
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    static public VTunerMode getEnum(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        }
        for(VTunerMode obj : VTunerMode.values()) {
            if(value.equals(obj.getValue())) {
                return obj;
            }
        }
        return null;
    }
}

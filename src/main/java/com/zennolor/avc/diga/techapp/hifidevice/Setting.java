/*
 * Identifies settings screens by a fixed integer; getSetting turns such an integer back into its
 * constant and returns null for anything outside 0 to 6.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 設定画面の種別
 */
public enum Setting {
     POWER(0)
    , TONECONTROL(1)
    , BLUETOOTH(2)
    , SOUND(3)
    , NETWORK(4)
    , SYSTEM(5)
    , SPACE_TUNE(6);
    
    Setting(int val) {
        this.mVal = val;
    }
    
    public int getValue() {
        return mVal;
    }
    
    int mVal;
    
    public static Setting getSetting(int val) {
        for (Setting s : Setting.values()) {
            if (s.getValue() == val) {
                return s;
            }
        }
        return null;
    }

}

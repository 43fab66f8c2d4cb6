/*
 * Names the device's input sources by their integer selector position and turns each into a
 * display string from Android resources. The static lookup returns the constant that has a given
 * position. NONE has no resource, and VTUNER and INTERNET_RADIO share one string resource, so both
 * show the same name.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import android.content.res.Resources;

import com.zennolor.avc.diga.techapp.R;

public enum Selector {
     NONE(0)
    ,USB(1 , R.string.selector_usb)
    ,CD(2 , R.string.selector_cd)
    ,PC(3 , R.string.selector_pc)
    ,OPT(4 , R.string.selector_opt)
    ,LINE(5 , R.string.selector_line)
    ,PHONO(6 , R.string.selector_phono)
    ,COAX1(7 , R.string.selector_coax1)
    ,COAX2(8 , R.string.selector_coax2)
    ,BLUETOOTH(9 , R.string.selector_bluetooth)
    ,VTUNER(10 , R.string.selector_internetradio)
    ,SPOTIFY(11 , R.string.selector_spotify)
    ,TIDAL(12 , R.string.selector_tidal)
    ,AUX(13 , R.string.selector_aux)
    ,INTERNET_RADIO(99 , R.string.selector_internetradio);    
    private Selector(int val) {
        this.mValue = val;
        this.mId = 0;
    }
    
    private Selector(int val , int id) {
        this.mValue = val;
        this.mId = id;
    }

    /* セレクタのポジションを取得*/
    public int getValue() {
        return mValue;
    }

    /* セレクタ名を取得*/
    public String getValueName(Resources r) {
        // Resource id 0 marks NONE; returning "" here means r is never touched, so it may even be
        // null for NONE.
        if (mId == 0) {
            return "";
        } 
        return r.getString(mId);
    }

    // セレクタのポジション
    private int mValue;
    /* セレクタ名に該当するResourceID*/
    private int mId;

    /**
     * セレクターの値からセレクターenumを取得します。
     * @param value セレクタの値
     * @return セレクタ値に対応するセレクタenum 該当なしの場合null
     */
    public static Selector getHifiDeviceSelector (int value) {
        Selector selector = null;
        
        // Positions are distinct, so the first match is the only one; an unknown value such as 14
        // returns null.
        for (Selector sel : values()) {
            if (sel.getValue() == value) {
                selector = sel;
                break;
            }
        }
        
        return selector;
    }
}

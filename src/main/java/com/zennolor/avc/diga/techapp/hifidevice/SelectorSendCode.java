/*
 * Maps the string codes sent to the device for each input source to the matching Selector
 * constant, in both directions, and keeps an extra integer per constant that getRes exposes. The
 * send codes run from "0" to "12" and do not follow the Selector positions: CD is sent as "0",
 * while Selector.CD has value 2. NONE and INTERNET_RADIO have no send code.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

/* セレクタ値とセレクタenumの対応 */
public enum SelectorSendCode {
     CD("0" , Selector.CD , 1)
    ,USB("1" , Selector.USB , 2)
    ,PC("2" , Selector.PC , 3)
    ,OPT("3" , Selector.OPT , 4)
    ,COAX1("4" , Selector.COAX1 , 5)
    ,COAX2("5" , Selector.COAX2 , 6)
    ,PHONO("6" , Selector.PHONO , 7)
    ,LINE("7" , Selector.LINE , 8)
    ,BLUETOOTH("8" , Selector.BLUETOOTH , 9)
    ,VTUNER("9" , Selector.VTUNER , 10)
    ,SPOTIFY("10" , Selector.SPOTIFY , 11)
    ,TIDAL("11" , Selector.TIDAL , 12)
    ,AUX("12" , Selector.AUX , 13);
    
    private SelectorSendCode(String code , Selector sel , int res) {
        this.mCode = code;
        this.mSelector= sel;
        this.mRes = res;
    }
    
    /* セレクタ値を取得*/
    public String getCode() {
        return mCode;
    }
    /* セレクタenumを取得*/
    public Selector getSelector() {
        return mSelector;
    }
    public int getRes() {
        return mRes;
    }
    
    // セレクタ値
    private String mCode;
    // セレクタenum
    private Selector mSelector;
    private int mRes;

    /**
     * セレクタ値からセレクタenumを取得します。<br>
     * @param code セレクタ値
     * @return code値に対応する enum値 ただしCODEがnull or空の場合はnullを返す
     */
    public static SelectorSendCode getSelectorSendCode(String code) {
        SelectorSendCode ret = null;
        for (SelectorSendCode ssc : SelectorSendCode.values()) {
            // equals is called on the stored code, so a null argument matches nothing and returns
            // null, as do "" and "13".
            if (ssc.getCode().equals(code)) {
                ret = ssc;
                break;
            }
        }

        return ret;
    }
    
    /**
     * セレクタenumからセレクタ値を取得します。<br>
     * @param selector セレクタenum
     * @return selector値に対応する 値 該当なしはnull
     */
    public static SelectorSendCode getSelectorSendCode(Selector selector) {
        SelectorSendCode ret = null;
        for (SelectorSendCode ssc : SelectorSendCode.values()) {
            // Selector.NONE, INTERNET_RADIO and null match no entry and return null.
            if (ssc.getSelector() == selector) {
                ret = ssc;
                break;
            }
        }

        return ret;
    }
}

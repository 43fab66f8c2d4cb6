package com.zennolor.avc.diga.techapp.hifidevice;

/**
 * 設定値変更コード定義
 */

public enum SettingSendCode {
    /** 電源(オンスタ/スタンバイのみ) */
    POWER("0"),
    /** Sound 【ToneControl】 */
    TONECONTROL("1"),
    /** Sound 【Bluetooth】 */
    BLUETOOTH("2"),
    /** Sound 【Sound】 */
    SOUND("3"),
    /** NetWorks 【有効】 */
    NETWORK_DHCP_ON("4"),
    /** NetWorks 【無効】 */
    NETWORK_DHCP_OFF("5"),
    /** System */
    SYSTEM("6"),
    /** Internet Radio */
    INTERNET_RADIO("7"),
    /** DLNA CODEC */
    DLNA_CODEC("8"),
    /** Bluetooth MAC address */
    BLUETOOTH_MAC("9"),
    /** Friendly Name */
    FRIENDLY_NAME("10"),
    /** SETTING 【SETUP2】 */
    SETUP2("11"),
    /** SETTING 【SETUP3】 */
    SETUP3("12"),
    /** SETTING 【SETUP4】 */
    SETUP4("13");

    /**
     * The codes are the unique decimal strings "0" to "13", so a lookup matches at most one
     * constant.
     */
    private String mCode;

    SettingSendCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * This matches by string equality, so "12" gives SETUP3. Unknown codes return null, and so
     * does null input, because equals(null) is false.
     */
    public static SettingSendCode getSettingSendCode(String code) {
        for (SettingSendCode s : SettingSendCode.values()) {
            if (s.getCode().equals(code)) {
                return s;
            }
        }
        return null;
    }

}

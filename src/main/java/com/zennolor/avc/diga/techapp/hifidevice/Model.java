package com.zennolor.avc.diga.techapp.hifidevice;

import android.text.TextUtils;

/**
 * Lists the device model names the app recognizes, each with a version number and a USB-DAC
 * display name. The static lookup maps a model name read from a device back to its constant.
 * Several constants share one version and one display name, so getVer and getUsbDacName alone
 * cannot tell those constants apart.
 */
public enum Model {
    C700("C700", 1, "ST-C700/SU-C700"),
    C700PP("C700PP", 1, "ST-C700/SU-C700"),
    C700EG("C700EG", 1, "ST-C700/SU-C700"),
    C700EB("C700EB", 1, "ST-C700/SU-C700"),
    C700PU("C700PU", 1, "ST-C700/SU-C700"),
    R1("R1", 1, "SU-R1"),
    R1PP("R1PP", 1, "SU-R1"),
    R1E("R1E", 1, "SU-R1"),
    C500("C500", 2, "SC-C500/SU-C550"),
    C500PP("C500PP", 2, "SC-C500/SU-C550"),
    C500EG("C500EG", 2, "SC-C500/SU-C550"),
    C500EB("C500EB", 2, "SC-C500/SU-C550"),
    C500GN("C500GN", 2, "SC-C500/SU-C550"),
    C550EG("C550EG", 2, "SC-C500/SU-C550"),
    C550EB("C550EB", 2, "SC-C500/SU-C550"),
    G30AMP("G30AMP", 2, "SU-G30"),
    G30AMPPP("G30AMPPP", 2, "SU-G30"),
    G30AMPEG("G30AMPEG", 2, "SU-G30"),
    G30AMPEB("G30AMPEB", 2, "SU-G30"),
    C700DE("C700DE", 3, "ST-C700/SU-C700"),
    R1AE("R1AE", 3, "SU-R1"),
    /**
     * For the C70 constants the USB-DAC name equals the model name, so each of them has its own
     * display name.
     */
    C70("C70", 4, "C70"),
    C70PP("C70PP", 4, "C70PP"),
    C70EG("C70EG", 4, "C70EG"),
    C70EB("C70EB", 4, "C70EB");

    private Model(String name, int ver, String usbDacName) {
        this.mModelName = name;
        this.mVer = ver;
        this.mUsbDacName = usbDacName;
    }

    /* モデル名を取得*/
    public String getModelName() {
        return mModelName;
    }

    /* USB-DAC名を取得*/
    public String getUsbDacName() {
        return mUsbDacName;
    }

    /* モデルバージョンを取得*/
    public int getVer() {
        return mVer;
    }
    
    /**
     * モデル名からモデルを取得します。<br>
     * @param modelName 機器から取得したモデル名
     * @return 該当するモデル、該当なければnull
     */
    public static Model getModel(String modelName) {
        // TextUtils.isEmpty is true for both null and "", so neither is compared against the list.
        if (TextUtils.isEmpty(modelName)) {
            return null;
        }

        for (Model mod : Model.values()) {
            // Matching is exact and case-sensitive: "c700" finds nothing and returns null, while
            // "C700PP" returns C700PP with version 1.
            if (modelName.equals(mod.getModelName())) {
                return mod;
            }
        }

        return null;
    }

    // 機器から取得するモデル名
    private String mModelName;
    // 機器から取得するモデルのバージョン
    private int mVer;
    // USB-DACで使用する名称
    private String mUsbDacName;
}

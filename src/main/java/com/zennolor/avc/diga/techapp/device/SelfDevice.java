package com.zennolor.avc.diga.techapp.device;

import android.os.Build;

/**
 * Stands for this handset in the SELF list, named after Build.MODEL.
 */
public class SelfDevice extends Device {
	/** SerialVersionUID */
    private static final long serialVersionUID = 6049061802202211986L;

	/** アイコンID */
	private int mIconId;

    /**
     * コンストラクタ
     */
    public SelfDevice() {
    	super(Build.MODEL, DeviceType.SELF);
    }

    /**
     * アイコンID設定
     *
     * @param iconId アイコンID
     */
    @Override
    public void setIconId(int iconId) {
    	mIconId = iconId;
    }

    /**
     * アイコンID取得
     *
     * @return アイコンID
     */
    @Override
    public int getIconId() {
    	return mIconId;
    }

    /**
     * デバイス比較
     *
     * @param device 比較対象デバイス
     * @return 判定結果(true:一致,false:不一致)
     */
    @Override
	public boolean compare(Device device) {
		// Any SELF device matches, as each SELF list holds exactly one entry.
		return (device != null) && (device.getDeviceType() == DeviceType.SELF);
	}

}

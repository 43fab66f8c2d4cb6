/*
 * Holds the state the app keeps for one networked hi-fi unit: its address and UUID, the selector
 * list and current selector, model version, volume limits and capability flags. The methods
 * switchSelector, inPreparation and asycHaveEQ send commands through the HifiDeviceManager
 * singleton. Each passes a wrapping callback that first updates this object's selector, CD type or
 * EQ flag from the result, then hands the result to the caller's callback. An apiId of 0 counts as
 * success, and a failed selector command clears the selector. A state code and a retry counter are
 * read together to decide whether function acquisition is finished.
 */
package com.zennolor.avc.diga.techapp.device;

import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Model;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.Setting;

import java.util.ArrayList;
import java.util.List;

public class TechnicsDevice extends Device 
{
	private static final long serialVersionUID = 8127973747147106297L;
	private String mIpString;
	private String mUuid;
	private int     mIconId;
    private Selector mCurrentSelector = Selector.NONE;
    private List<Selector> mSelectors = null;
    private List<Setting>mSettings = null;
    private int mCdType = 0;
    private int mModelVer = 0;
    /**
     * The default 0x000B makes all four wired and wireless CD/USB control checks true until a
     * device value is set.
     */
    private int mCdUsbSelectorControl = 0x000B;
    private int mAttenuator_PHONO = 0;
    private int mVolumeMax;
    private int mVolumeStep;
    /**
     * Counts the setBeingAcquiredFunction calls left before isAcquiredFunction reports true
     * whatever the state is.
     */
    private int mBeingAcquiredFunctionCnt = 3;
    /**
     * Static, so every instance returns the same port from getPort.
     */
    private static final int mPort = 61602;
    private Model mModel;
    private int mAcquiredFunction; // 0:complete, 2:being, 3:yet
    private boolean mIsMqa = false;
    
	@Override
	public void setIconId(int icon) { mIconId = icon; }
	@Override
	public int getIconId() { return mIconId; }
	
	/**
	 * Leaves the UUID and IP null and mAcquiredFunction at 0, so isAcquiredFunction is true at
	 * once and compare and compareUUID never match.
	 */
	public TechnicsDevice(String name)
	{
		super(name, Device.DeviceType.USB);
	}
	
	/**
	 * Starts in the not-yet-acquired state with EQ assumed present until asycHaveEQ reports
	 * otherwise.
	 */
	public TechnicsDevice(String name, String uuid, String ipstring) 
	{
		super(name, Device.DeviceType.USB);
    	setHasEq(true);
        mUuid = uuid;
        mIpString = ipstring;
        mAcquiredFunction = 3;
	}

	/**
	 * Matches only another Technics device with the same non-empty UUID; IP and name are not
	 * compared.
	 */
	@Override
	public boolean compare(Device dev)
	{
		if (dev != null) {
			if (dev.isTechnics()) {
				if (!TextUtils.isEmpty(mUuid)) {
					if (mUuid.equals(((TechnicsDevice)dev).getUuid())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike compare, this also reads the UUID of a UpnpDevice; null or any other type leaves the
	 * empty string, which never equals a non-empty mUuid.
	 */
	public boolean compareUUID(Device dev)
	{
		String uuid = "";
		if (dev != null) { 
			if (dev instanceof UpnpDevice) {
				uuid = ((UpnpDevice)dev).getUuid();
			} else if (dev instanceof TechnicsDevice) {
				uuid = ((TechnicsDevice)dev).getUuid();
			}
		}
		if (!TextUtils.isEmpty(mUuid)) {
			if (mUuid.equals(uuid)) {
				return true;
			}
		}
		return false;
	}
	
	public void setIpString(String ipstr) { mIpString = ipstr; }
	public String getIpString() { return mIpString; }
	public void setUuid(String uuid) { mUuid = uuid; }
	public String getUuid() { return mUuid; }

	public List<Selector> getSelectors() { return mSelectors; }
    /**
     * Stores a copy made by ArrayList.clone, so the argument must be a non-null ArrayList, and
     * later changes to the caller's list do not reach this device.
     */
    public void setSelectors(List<Selector> selectors) { mSelectors = (List)((ArrayList)selectors).clone(); }

    public List<Setting> getSettings() { return mSettings; }
    /**
     * Keeps the caller's list itself, unlike setSelectors.
     */
    public void setSettings(List<Setting> settings) { mSettings = settings; }

	public Selector getCurrentSelector() { return mCurrentSelector; }
	public void setCurrentSelector(Selector selector) { mCurrentSelector = selector; }

	/**
	 * mCdType holds param1 from a successful CD selection and is 0 for any other selector or after
	 * a failure.
	 */
	public boolean isCdTypeCDMP3() { return ( mCdType == 0x0003 ) ? true: false; }
	public boolean isCdTypeCDDA() { return ( mCdType == 0x0002 ) ? true: false; }

	public void setModelVer(int ver) { mModelVer = ver; }
	public boolean isModelVer1() { return ( mModelVer == 0x0001 ) ? true: false; }
	public boolean isModelVer2() { return ( mModelVer == 0x0002 ) ? true: false; }
	/**
	 * Example: with mModelVer 3, isModelVer2OrOver and isModelVer3OrOver are true and
	 * isModelVer4OrOver is false.
	 */
	public boolean isModelVer2OrOver() { return ( mModelVer >= 0x0002 ) ? true: false; }
	public boolean isModelVer3() { return ( mModelVer == 0x0003 ) ? true: false; }
	public boolean isModelVer3OrOver() { return ( mModelVer >= 0x0003 ) ? true: false; }
	public boolean isModelVer4() { return ( mModelVer == 0x0004 ) ? true: false; }
	public boolean isModelVer4OrOver() { return ( mModelVer >= 0x0004 ) ? true: false; }
	public boolean isModelVer2Or3() { return ( mModelVer == 0x0002 || mModelVer == 0x0003 ) ? true: false; }
	public boolean isModelVer2Or3Or4() { return ( mModelVer == 0x0002 || mModelVer == 0x0003 || mModelVer == 0x0004 ) ? true: false; }

	public void setModel(Model model) { mModel = model; }
	public Model getModel() { return mModel; }
	public boolean isC70Series() { return ((mModel == Model.C70) || (mModel == Model.C70PP) || (mModel == Model.C70EG) || (mModel == Model.C70EB)) ? true : false; }

	public void setVolumeMax(int volumeMax) { mVolumeMax = volumeMax; }
	public int getVolumeMax() { return mVolumeMax; }

	public void setVolumeStep(int volumeStep) { mVolumeStep = volumeStep; }
	public int getVolumeStep() { return mVolumeStep; }

	public void setCdUsbSelectorControl(int value) { mCdUsbSelectorControl = value; }
	/**
	 * Wired checks pass for 0x0001 or 0x000B and wireless checks for 0x000A or 0x000B, so 0x000B
	 * enables both; the USB and CD variants use the same test.
	 */
	public boolean isWiredSelectorUsbControl() { return ((mCdUsbSelectorControl == 0x0001) || (mCdUsbSelectorControl == 0x000B)) ? true : false; }
	public boolean isWiredSelectorCdControl() { return ((mCdUsbSelectorControl == 0x0001) || (mCdUsbSelectorControl == 0x000B)) ? true : false; }
	public boolean isWirelessSelectorUsbControl() { return ((mCdUsbSelectorControl == 0x000A) || (mCdUsbSelectorControl == 0x000B)) ? true : false; }
	public boolean isWirelessSelectorCdControl() { return ((mCdUsbSelectorControl == 0x000A) || (mCdUsbSelectorControl == 0x000B)) ? true : false; }

	public void setAttenuator_PHONO(int value) { mAttenuator_PHONO = value; }
	/**
	 * Only the value 1 counts as on; any other value reads as off.
	 */
	public boolean isAttenuator_PHONO() { return (mAttenuator_PHONO == 1) ? true : false; }

	public int getPort() { return mPort; }
    
    /**
     * Turns the given selector on or off through the manager and updates the local selector state
     * before passing the result unchanged to callback, which must not be null.
     */
    public void switchSelector(final boolean onoff, final Selector selector, final HifiDeviceManager.HifiDeviceCallback callback)
    {
    	HifiDeviceManager.getInstance().remoteControl(this, onoff, selector, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int apiId, int param1, int param2, int param3, int param4, Object... params)
			{
				if (apiId == 0) {
					if (onoff) {
						// A successful Spotify switch-on leaves mCurrentSelector and mCdType as
						// they were.
						if (selector != Selector.SPOTIFY) {
							mCurrentSelector = selector;
							if (selector == Selector.CD) {
								// For CD, param1 carries the disc type that isCdTypeCDMP3 (3) and
								// isCdTypeCDDA (2) test.
								mCdType = param1;
							} else {
								mCdType = 0;
							}
						}
					} else {
						mCurrentSelector = Selector.NONE;
						mCdType = 0;
					}
				} else {
					// error: clear the current selector
					mCurrentSelector = Selector.NONE;
					mCdType = 0;
				}
				callback.result(apiId, param1, param2, param3, param4, params);
			}
		});    	
    }

    /**
     * Applies the same state update as a successful switch-on in switchSelector, but to every
     * selector, Spotify included.
     */
    public void inPreparation(final Selector selector, final HifiDeviceManager.HifiDeviceCallback callback)
    {
    	HifiDeviceManager.getInstance().inPreparation(this, selector, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int apiId, int param1, int param2, int param3, int param4, Object... params)
			{
				if (apiId == 0) {
					mCurrentSelector = selector;
					if (selector == Selector.CD) {
						mCdType = param1;
					} else {
						mCdType = 0;
					}
				} else {
					mCurrentSelector = Selector.NONE;
					mCdType = 0;
				}
				callback.result(apiId, param1, param2, param3, param4, params);
			}
		});    	
    }

    /**
     * On success, param1 sets the EQ flag: 0 means no EQ and any other value means EQ; on failure
     * the flag keeps its value. The caller gets only apiId, with the four ints zeroed and no extra
     * params.
     */
    public void asycHaveEQ(final HifiDeviceManager.HifiDeviceCallback callback)
    {
    	final TechnicsDevice finalDevice = this;
    	HifiDeviceManager.getInstance().hasEQ(this, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int apiId, int param1, int param2, int param3, int param4, Object... params)
			{
				if (apiId == 0) {
		    		if (param1 == 0) {
		    			finalDevice.setHasEq(false);
		    		} else {
		    			finalDevice.setHasEq(true);
		    		}
		    		callback.result(apiId, 0, 0, 0, 0);
				} else {
	    			callback.result(apiId, 0, 0, 0, 0);
				}
			}
		});
    }
    
    /**
     * Marks acquisition as in progress and uses up one retry. Example: from the starting count of
     * 3, the third call brings the count to 0, and isAcquiredFunction turns true while the state
     * is still 2.
     */
    public void setBeingAcquiredFunction()
    {
    	mAcquiredFunction = 2;
    	mBeingAcquiredFunctionCnt--;
    }
    public void setAcquiredFunction() 
    {
    	mAcquiredFunction = 0;
    	mBeingAcquiredFunctionCnt = 0;
    }
    /**
     * Returns to the not-yet state but leaves the retry counter unchanged, so a counter already at
     * 0 still makes isAcquiredFunction true.
     */
    public void resetAcquiredFunction() { mAcquiredFunction = 3; }
    public boolean isBeingAcquiredFunction() { return (mAcquiredFunction == 2) ? true : false; }
    public boolean isAcquiredFunction()
    {
    	if (mAcquiredFunction == 0 ||
    		mBeingAcquiredFunctionCnt <= 0)
    	{
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * The flag can only be set; nothing in this class clears it.
     */
    public void setIsMqaOn() { mIsMqa = true; }
    public boolean isMqa() { return mIsMqa;  }
}

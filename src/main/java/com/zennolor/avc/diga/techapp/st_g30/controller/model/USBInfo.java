/*
 * Identifies a USB device by its vendor and product ID strings and maps the pair to a model name
 * through the fixed SUPPORTED_USB_DEVICES table, or to a display name from string resources. The
 * table holds four product IDs under one vendor ID. equals compares both IDs ignoring case and
 * hashCode returns a constant, so a table lookup depends only on equals: for example, "4da"/"23bf"
 * finds the entry stored under "4DA"/"23BF".
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model;

import android.content.res.Resources;

import com.zennolor.avc.diga.techapp.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class USBInfo implements Serializable {

	private static final long serialVersionUID = -4650308809008895326L;

	public static final Map<USBInfo, String> SUPPORTED_USB_DEVICES;

	static {
		Map<USBInfo, String> usbInfo = new HashMap<USBInfo, String>();
		usbInfo.put(new USBInfo("4DA",
				"23BC"), "SU-R1");
		usbInfo.put(new USBInfo("4DA",
				"23BD"), "ST-C700/SU-C700");
		usbInfo.put(new USBInfo("4DA",
				"23BF"), "SU-G30");
		usbInfo.put(new USBInfo("4DA",
				"23C1"), "SC-C500/SU-C550");
		SUPPORTED_USB_DEVICES = Collections
				.unmodifiableMap(usbInfo);
	}

	// /Manufacturer name
	private String mVendorID;
	// /USB Type 
	private String mProductID;
	
	private String mUSBName;

	public USBInfo(){
        super();
    }

    /**
     * A null ID is ignored and the field stays null; the setters below behave the same way.
     */
    public USBInfo(String mVendorID, String mProductID) {
		super();
		if(mVendorID != null)
			this.mVendorID = mVendorID;
		if(mProductID != null)
			this.mProductID = mProductID;
	}

	public String getVendorID() {
		return mVendorID;
	}

	public void setVendorID(String vendorID) {
		if(vendorID != null)
			mVendorID = vendorID;
	}

	public String getProductID() {
		return mProductID;
	}

	public void setProductID(String productID) {
		if(productID != null)
			mProductID = productID;
	}


	/**
	 * Each of the four known ID pairs resolves to the same shared string resource. Any other pair
	 * returns whatever name an earlier call or setUSBName left behind, possibly null.
	 */
	public String getUSBName(Resources resources) {

	    if(mVendorID != null && mProductID != null){
	        if (mVendorID.equalsIgnoreCase("4DA") && mProductID.equalsIgnoreCase("23BC")) {

	            mUSBName = resources.getString(R.string.stg30_usb_dac_common); // SU-R1
			} else if (mVendorID.equalsIgnoreCase("4DA") && mProductID.equalsIgnoreCase("23BD")) {
				mUSBName = resources.getString(R.string.stg30_usb_dac_common);
			} else if (mVendorID.equalsIgnoreCase("4DA") && mProductID.equalsIgnoreCase("23BF")) {
				mUSBName = resources.getString(R.string.stg30_usb_dac_common);
			} else if (mVendorID.equalsIgnoreCase("4DA") && mProductID.equalsIgnoreCase("23C1")) {
				mUSBName = resources.getString(R.string.stg30_usb_dac_common);
			}
		}

		return mUSBName;
	}

	public void setUSBName(String name) {
		mUSBName = name;
	}

	/**
	 * Returns "" when either ID is null, and null when the pair is not in the table.
	 */
	public String getModel(){
		if (mProductID != null && mVendorID != null) {
			return SUPPORTED_USB_DEVICES.get(this);
		}
		else return "";
	}

	@Override
	public boolean equals(Object otherObj) {
		if ((!(otherObj instanceof USBInfo))
				|| (!mVendorID
						.equalsIgnoreCase(((USBInfo) otherObj).getVendorID())) 
				|| (!mProductID
						.equalsIgnoreCase(((USBInfo) otherObj).getProductID()))) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}
}

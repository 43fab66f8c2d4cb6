/*
 * Response reporting one status string per device function: ripping, import, backup, restore,
 * eonkyo, ttrack, USB DAC and USB HDD. OPERATION_STATUS_INACTIVE and OPERATION_STATUS_ACTIVE are
 * the two values defined for these strings. The eight-argument constructor sets all of them at
 * once. The empty constructor leaves every status null, which matches neither constant.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_GetOperationStatus extends G30Res_Base {

	private static final long serialVersionUID = -5545112099620367955L;

	/**
	 * A status that is null, or any other string, matches neither constant, so a check written as
	 * OPERATION_STATUS_ACTIVE.equals(status) treats it as not active and does not throw.
	 */
	public static final String OPERATION_STATUS_INACTIVE = "inactive";
	public static final String OPERATION_STATUS_ACTIVE = "active";
	
	/**
	 * Fields
	 */
	
	private String ripping_status;
	private String import_status;
	private String backup_status;
	private String restore_status;
	private String eonkyo_status;
	private String ttrack_status;
	private String usb_dac_status;
	private String usb_hdd_status;

	/**
	 * Constructors
	 */
	public G30Response_GetOperationStatus() {

	}
	
	/**
	 * Constructors
	 * @param ripping_status
	 * @param import_status
	 * @param backup_status
	 * @param restore_status
	 * @param eonkyo_status
	 * @param ttrack_status
	 * @param usb_dac_status
	 * @param usb_hdd_status
	 */
	public G30Response_GetOperationStatus(String ripping_status, String import_status, String backup_status,
			String restore_status, String eonkyo_status, String ttrack_status, String usb_dac_status,
			String usb_hdd_status) {

		// Arguments are taken by position in the order ripping, import, backup, restore, eonkyo,
		// ttrack, usb_dac, usb_hdd. All eight are Strings, so swapping two of them still compiles.
		this.ripping_status = ripping_status;
		this.import_status = import_status;
		this.backup_status = backup_status;
		this.restore_status = restore_status;
		this.eonkyo_status = eonkyo_status;
		this.ttrack_status = ttrack_status;
		this.usb_dac_status = usb_dac_status;
		this.usb_hdd_status = usb_hdd_status;
	}

	/**
	 * Getter/Setter
     */
	public String getRipping_status() {
		return ripping_status;
	}

	public void setRipping_status(String ripping_status) {
		this.ripping_status = ripping_status;
	}

	public String getImport_status() {
		return import_status;
	}

	public void setImport_status(String import_status) {
		this.import_status = import_status;
	}

	public String getBackup_status() {
		return backup_status;
	}

	public void setBackup_status(String backup_status) {
		this.backup_status = backup_status;
	}

	public String getRestore_status() {
		return restore_status;
	}

	public void setRestore_status(String restore_status) {
		this.restore_status = restore_status;
	}

	public String getEonkyo_status() {
		return eonkyo_status;
	}

	public void setEonkyo_status(String eonkyo_status) {
		this.eonkyo_status = eonkyo_status;
	}

	public String getTtrack_status() {
		return ttrack_status;
	}

	public void setTtrack_status(String ttrack_status) {
		this.ttrack_status = ttrack_status;
	}

	public String getUsb_dac_status() {
		return usb_dac_status;
	}

	public void setUsb_dac_status(String usb_dac_status) {
		this.usb_dac_status = usb_dac_status;
	}

	public String getUsb_hdd_status() {
		return usb_hdd_status;
	}

	public void setUsb_hdd_status(String usb_hdd_status) {
		this.usb_hdd_status = usb_hdd_status;
	}

}

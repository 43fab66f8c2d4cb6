package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

/**
 * Device state response: MAC address, total and remaining space, DAC connection and USB id.
 */
public class G30Response_GetState extends G30Res_Base {

	private static final long serialVersionUID = -6705120323347084489L;
	
	/**
	 * Fields
	 */
	private String mac_addr;
	/**
	 * Space values are kept as received strings with no unit fixed here. They must be parsed
	 * before any arithmetic.
	 */
	private String total_space;
	private String remain_space;
	private String dac_connect;
	private String usb_id;

	/**
	 * Constructors
	 */
	public G30Response_GetState() {
		
	}
	
	/**
	 * Constructors
	 * @param mac_addr
	 * @param total_space
	 * @param remain_space
	 * @param dac_connect
	 * @param usb_id
	 */
	public G30Response_GetState(String mac_addr, String total_space,
			String remain_space, String dac_connect, String usb_id) {
		
		// Construction goes through the setters, so logic added to a setter also applies here.
		setMac_addr(mac_addr);
		setTotal_space(total_space);
		setRemain_space(remain_space);
		setDac_connect(dac_connect);
		setUsb_id(usb_id);
	}

	/**
	 * Getter of mac_addr
	 */
	public String getMac_addr() {
		return mac_addr;
	}

	/**
	 * Setter of mac_addr
	 */
	public void setMac_addr(String mac_addr) {
		this.mac_addr = mac_addr;
	}

	/**
	 * Getter of total_space
	 */
	public String getTotal_space() {
		return total_space;
	}

	/**
	 * Setter of total_space
	 */
	public void setTotal_space(String total_space) {
		this.total_space = total_space;
	}

	/**
	 * Getter of remain_space
	 */
	public String getRemain_space() {
		return remain_space;
	}

	/**
	 * Setter of remain_space
	 */
	public void setRemain_space(String remain_space) {
		this.remain_space = remain_space;
	}

	/**
	 * Getter of dac_connect
	 */
	public String getDac_connect() {
		return dac_connect;
	}

	/**
	 * Setter of dac_connect
	 */
	public void setDac_connect(String dac_connect) {
		this.dac_connect = dac_connect;
	}

	/**
	 * Getter of usb_id
	 */
	public String getUsb_id() {
		return usb_id;
	}

	/**
	 * Setter of usb_id
	 */
	public void setUsb_id(String usb_id) {
		this.usb_id = usb_id;
	}

}

/*
 * Proxy settings response with a status string, a proxy address and a port number, alongside the
 * inherited result code. The three-argument constructor sets all three; the empty constructor
 * leaves them null.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_Proxy extends G30Res_Base{

	private static final long serialVersionUID = 6827151605720621509L;
	
	/**
	 * Contructors
	 */
	public G30Response_Proxy() {
		
	}

	/**
	 * Contructors
	 * @param status
	 * @param proxy_address
	 * @param port_number
	 */
	public G30Response_Proxy(String status, String proxy_address,
			Integer port_number) {
		
		this.status = status;
		this.proxy_address = proxy_address;
		this.port_number = port_number;
	}
	
	/**
	 * Fields
	 */
	private String status;
	private String proxy_address;
	/**
	 * Boxed Integer, so a missing port is null rather than 0, and unboxing it without a check
	 * throws NullPointerException.
	 */
	private Integer port_number;
	
	/**
	 * Getter/Setter of Status
	 * 
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Getter/Setter of ProxyAddress
	 * 
	 */
	public String getProxy_address() {
		return proxy_address;
	}

	public void setProxy_address(String proxy_address) {
		this.proxy_address = proxy_address;
	}

	/**
	 * Getter/Setter of PortNumber
	 * 
	 */
	public Integer getPort_number() {
		return port_number;
	}

	public void setPort_number(Integer port_number) {
		this.port_number = port_number;
	}
	
}

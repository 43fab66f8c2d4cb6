/*
 * Response carrying account details, a user and a dev_auth_keyuser, both held as plain strings
 * alongside the inherited result code.
 */
package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

public class G30Response_AccSetting extends G30Res_Base {

	private static final long serialVersionUID = 384799158542796791L;

	/**
	 * Constructors
	 */
	public G30Response_AccSetting() {

	}
	
	/**
	 * Constructors
	 * @param accJson
	 * @param account
	 */
	public G30Response_AccSetting(String accJson, String account) {
		// Both fields receive the same account value, so right after construction getUser and
		// getDev_auth_keyuser return equal strings.
		setUser(account);
		setDev_auth_keyuser(account);
	}
	
	 /**
     *  Fields
     */
    private String user;
    private String dev_auth_keyuser;

    /**
     *  Getter/Setter of user
     */
    public String getUser() {
        return user;
    }

    public void setUser(String account1) {
        this.user = account1;
    }

    /**
     *  Getter/Setter of dev_auth_keyuser
     */
    public String getDev_auth_keyuser() {
        return dev_auth_keyuser;
    }

    public void setDev_auth_keyuser(String account) {
        this.dev_auth_keyuser = account;
    }
}

/*
 * Holds one account's login data as six strings: user ID, password, session ID, country code,
 * highest sound quality and an authentication ID. The constructor fills every field at once, and
 * each field then has a plain getter and setter. Because it implements Serializable with no
 * transient fields, all six values, including the password, go into the serialized form.
 */
package com.zennolor.avc.diga.techapp.tidal;

import java.io.Serializable;

public class TidalLoginInfo implements Serializable{
	private String mUserId;
	private String mPassword;
	private String mSessionId;
	private String mCountryCode;
	private String mHighestSoundQuality;
	private String mUserAuthenticationId;

	/**
	 * Arguments are stored exactly as given, with no null or format checks.
	 */
	public TidalLoginInfo(String strUserId,String strPassword, String strSessionId,String strCountryCode,String strHighestSoundQuality,String strUserAuthenticationId) {
		this.mUserId = strUserId;
		this.mPassword = strPassword;
		this.mSessionId = strSessionId;
		this.mCountryCode = strCountryCode;
		this.mHighestSoundQuality = strHighestSoundQuality;
		this.mUserAuthenticationId = strUserAuthenticationId;
	}
	public void setUserId(String strUserId){
		this.mUserId = strUserId;
	}
	public String getUserId(){
		return this.mUserId;
	}
	public void setPassword(String strPassword){
		this.mPassword = strPassword;
	}
	public String getPassword(){
		return this.mPassword;
	}
	public void setSessionId(String strSessionId){
		this.mSessionId = strSessionId;
	}
	public String getSessionId(){
		return this.mSessionId;
	}
	public void setCountryCode(String strCountryCode){
		this.mCountryCode = strCountryCode;
	}
	public String getCountryCode(){
		return this.mCountryCode;
	}
	public void setHighestSoundQuality(String strHighestSoundQuality){
		this.mHighestSoundQuality = strHighestSoundQuality;
	}
	public String getHighestSoundQuality(){
		return this.mHighestSoundQuality;
	}
	public String getUserAuthenticationId() {
		return mUserAuthenticationId;
	}
	public void setUserAuthenticationId(String strUserAuthenticationId) {
		this.mUserAuthenticationId = strUserAuthenticationId;
	}
	
}

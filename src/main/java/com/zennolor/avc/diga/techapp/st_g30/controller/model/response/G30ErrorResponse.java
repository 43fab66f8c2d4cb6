package com.zennolor.avc.diga.techapp.st_g30.controller.model.response;

import android.content.Context;

import com.zennolor.avc.diga.techapp.R;

import java.io.Serializable;

/**
 * Wraps the HTTP status code of a G30 request. Only 200 counts as success.
 */
public class G30ErrorResponse implements Serializable {

	private static final long serialVersionUID = 9208842502478195256L;

	private int httpCode;
	
	public G30ErrorResponse() {
	}
	
	/**
	 * Constructors
	 * @param httpCode
	 */
	public G30ErrorResponse(int httpCode) {
		this.httpCode = httpCode;
	}

	/**
	 * Get HttpCode
	 * @return
	 */
	public int getHttpCode() {
		return httpCode;
	}

	/**
	 * Set HttpCode
	 * @param httpCode
	 */
	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}
	
	/**
	 * @return true|false
	 */
	public boolean isError() {

		// Any other code is an error, including 0 left by the no-argument constructor.
		if(httpCode!=200) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The method to get text from httpCode level
	 * @param context
	 */
	public String getErrorStringMessage(Context context){
		
		// With no context there is no text to look up, so callers must handle null.
		if(context==null)
			return null;

		// Every http code maps to the same network error text
		switch(httpCode)
		{
			default:
				return context.getString(R.string.stg30_g30network_error);
		}

	}

}

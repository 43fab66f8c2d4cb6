/*
 * Sends one HTTP or HTTPS request and turns the outcome into a TidalManager status code, keeping
 * the parsed reply for later reads. connectTidalServer opens the connection and applies the
 * timeouts and the caller's headers. It writes an optional UTF-8 body, then reads the status code,
 * logs the headers, stores the ETag and parses the body as a JSON object or array. Callers read
 * those results through getResponseData, getResponseArray and getEtagValue after the call returns,
 * so the instance carries state from a request to those reads.
 */
package com.zennolor.avc.diga.techapp.tidal;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TidalHttpCommunication { 
	private static final String TAG =TidalHttpCommunication.class.getSimpleName();

	/**
	 * Both timeouts are in milliseconds: 5 seconds to connect and 25 seconds to read.
	 */
	private static final int CONNECT_TIMEOUT_SET_VALUE = 5*1000;
	private static final int READ_TIMEOUT_SET_VALUE = 25*1000;
	/**
	 * Compared against the "subStatus" string of a 4xx or 5xx JSON body; either value turns the
	 * result into STATUS_CONNTENTS_MAX.
	 */
	private static final String RESPONSE_SUBSTATUS_USER_HAS_TO_MANY_FAVOURITES = "7004";
	private static final String RESPONSE_SUBSTATUS_REACHED_MAX_ALLOWED_NUMBER_OF_TRACKS = "7003";
	/**
	 * Written by connectTidalServer: an object body goes here, an array body goes to
	 * mResponseArray, and the ETag header goes to mEtagValue.
	 */
	private JSONObject mResponseData;
	private JSONArray mResponseArray;
	private String mEtagValue;

	public JSONObject getResponseData() {
		return mResponseData;
	}
	public void setResponseData(JSONObject mResponseData) {
		this.mResponseData = mResponseData;
	}
	public JSONArray getResponseArray() {
		return mResponseArray;
	}
	public void setResponseArray(JSONArray mResponseArray) {
		this.mResponseArray = mResponseArray;
	}
	public String getEtagValue() {
		return mEtagValue;
	}

	/**
	 * Returns STATUS_OK for any 2xx reply and STATUS_PRECONDITION_FAILED for 412. A 4xx or 5xx
	 * whose subStatus is 7003 or 7004 gives STATUS_CONNTENTS_MAX, a socket timeout gives
	 * STATUS_CONNECT_TIME_OUT, and Wi-Fi off gives STATUS_WIFI_OFF; anything else is STATUS_NG.
	 * mapRequestProperty and body may be null.
	 */
	public int connectTidalServer(boolean https, String method, String strUrl, Map<String, String> mapRequestProperty, String body) {

		HttpURLConnection oHttpConn = null;
		BufferedReader oReader = null;

		if(method == null || strUrl == null)
			return TidalManager.STATUS_NG;

		TidalManager oTidalManager = TidalManager.getInstance();
		if (oTidalManager == null)
			return TidalManager.STATUS_NG;
		if (!oTidalManager.isWifiConnected())
			return TidalManager.STATUS_WIFI_OFF;

		int rc = TidalManager.STATUS_NG;
		int tidalRC;

		try {
			// The https flag only chooses the cast, so an http URL passed with https true throws
			// ClassCastException and ends as STATUS_NG in the catch.
			if (https)
				oHttpConn = (HttpsURLConnection) new URL(strUrl).openConnection();
			else
				oHttpConn = (HttpURLConnection) new URL(strUrl).openConnection();

			oHttpConn.setRequestMethod(method);
			oHttpConn.setRequestProperty("Connection", "keep-alive");
			oHttpConn.setConnectTimeout(CONNECT_TIMEOUT_SET_VALUE);
			oHttpConn.setReadTimeout(READ_TIMEOUT_SET_VALUE);
			URL reqURL = oHttpConn.getURL();
			String strURL = reqURL.toString(); 
			MyLog.d(false, TAG, "url:"+strURL);
			MyLog.d(false, TAG, "method:"+oHttpConn.getRequestMethod());
			oTidalManager.displayTidalHttpDebugUrl(method,strURL);

			if(mapRequestProperty != null) {
				for (Object objKey : mapRequestProperty.keySet()) {
					oHttpConn.setRequestProperty(objKey.toString(), mapRequestProperty.get(objKey));
				}
			}
			Map<String, List<String>> reqPropertyMap = oHttpConn.getRequestProperties();
			MyLog.d(false, TAG, "Request Property:");
			for(Map.Entry<String, List<String>> headers : reqPropertyMap.entrySet())
			{
				MyLog.i(false, TAG, "  " + headers.getKey() + ": " + headers.getValue());
			}
			String mDispStr = null;
			// Content-Length and fixed-length streaming use the UTF-8 byte count, not the
			// character count; for example, "é" counts as 2. Both must be set before
			// getOutputStream opens the connection.
			if(body != null && body.length() != 0) {
				byte[] bBody = body.getBytes("UTF-8");
				int contentLength = bBody.length;
				oHttpConn.setRequestProperty( "Content-Length", String.valueOf(contentLength));
				mDispStr = new String(bBody,"UTF-8");
				MyLog.d(false, TAG, "body data:" + mDispStr);
				oTidalManager.displayTidalHttpDebugRequestBody(mDispStr);
				oHttpConn.setDoOutput(true);
				oHttpConn.setFixedLengthStreamingMode(contentLength);
				OutputStream os = oHttpConn.getOutputStream();

				os.write(bBody);
				os.flush();
			} else {
				oTidalManager.displayTidalHttpDebugRequestBody(body);
			}
			// When a body was written, getOutputStream has already connected, and this call then
			// has no further effect.
			oHttpConn.connect();
			tidalRC = oHttpConn.getResponseCode();
			// Integer division groups codes by class: 204/100 = 2 is success, while 412/100 = 4
			// goes to getTidalManagerStatus.
			if( tidalRC/100 != 2){
				rc = getTidalManagerStatus(tidalRC);
			} else {
				rc = TidalManager.STATUS_OK;
			}
			MyLog.d(false, TAG, "response code:"+tidalRC);
			MyLog.d(false, TAG, "response message:"+oHttpConn.getResponseMessage());
			oTidalManager.displayTidalHttpDebugResponse(tidalRC);

			// レスポンスヘッダー出力
			Map<String, List<String>> responsePropertyMap = oHttpConn.getHeaderFields();
			MyLog.d(false, TAG, "レスポンスヘッダ:");
			for(Map.Entry<String, List<String>> responseHeaders : responsePropertyMap.entrySet())
			{
				MyLog.i(false, TAG, "  " + responseHeaders.getKey() + ": " + responseHeaders.getValue());
			}
			mEtagValue = oHttpConn.getHeaderField("ETag");

			// レスポンスBODY取得
			if(tidalRC/100 == 4 || tidalRC/100 == 5){
				if (oHttpConn.getErrorStream() != null)
					oReader = new BufferedReader( new InputStreamReader(oHttpConn.getErrorStream(), "ISO-8859-1"));
			} else if(tidalRC/100 == 2){
				oReader = new BufferedReader(new InputStreamReader(oHttpConn.getInputStream(),"UTF-8"));
			}
			if (oReader != null) {
				// Lines are joined without separators, which JSON parsing does not need.
				StringBuffer sb = new StringBuffer();
				while (true) {
					String line = oReader.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				String responseStr = sb.toString();
				// Only a body starting with '{' or '[' is parsed; an empty body or any other text
				// sets neither response field.
				if(responseStr.length()>0){
					char firstChar = responseStr.charAt(0);
					if( firstChar  == '{' ){
						mResponseData = new JSONObject(responseStr);
					} else if(  firstChar  == '[' ) {
						mResponseArray = new JSONArray(responseStr);
					}
				}
			}
			MyLog.d(false, TAG, "response data:");
			if(null != mResponseData){
				if(tidalRC/100 == 4 || tidalRC/100 == 5){
					String strSubStatus = null;
					// getString throws when subStatus is missing, and the general catch then makes
					// the result STATUS_NG.
					strSubStatus = mResponseData.getString("subStatus");

					if( RESPONSE_SUBSTATUS_USER_HAS_TO_MANY_FAVOURITES.equals(strSubStatus) || RESPONSE_SUBSTATUS_REACHED_MAX_ALLOWED_NUMBER_OF_TRACKS.equals(strSubStatus)){
						rc = TidalManager.STATUS_CONNTENTS_MAX;
					}
				}
				MyLog.d(false, TAG, mResponseData.toString(2));

				// The debug display receives an empty string on success and the compact error JSON
				// otherwise.
				if(rc == TidalManager.STATUS_OK){
					oTidalManager.displayTidalHttpDebugAdditionalInformation("");
				} else {
					oTidalManager.displayTidalHttpDebugAdditionalInformation(mResponseData.toString());
				} 
			}else if(null != mResponseArray){
				MyLog.d(false, TAG, mResponseArray.toString(2));
			}

		} catch (SocketTimeoutException e) {
			MyLog.d(false, TAG, "SocketTimeoutException Message:"+e.getMessage());
			rc = TidalManager.STATUS_CONNECT_TIME_OUT;
		} catch (Exception e) {
			MyLog.d(false, TAG, "Exception Message:"+e.getMessage());
			rc = TidalManager.STATUS_NG;
		} finally {
			// Runs on every path, so the connection is disconnected and the reader closed even
			// after an exception.
			if (oHttpConn != null) {
				oHttpConn.disconnect();
			}
			if (oReader != null) {
				try {
					oReader.close();
				} catch (IOException e) {
				}
			}
		}
		return rc; 
	}

	/**
	 * Only 412 has its own status; every other non-2xx code maps to STATUS_NG.
	 */
	private int getTidalManagerStatus(int responseCode) {
		switch(responseCode) {
		case HttpURLConnection.HTTP_PRECON_FAILED:
			return TidalManager.STATUS_PRECONDITION_FAILED;
		default:
			return TidalManager.STATUS_NG;
		}
	}
}

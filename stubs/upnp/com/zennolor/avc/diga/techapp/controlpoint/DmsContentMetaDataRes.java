/* Stands in for a result holder of the missing UPnP control-point library (see ControlPoint_Wrapper). */
package com.zennolor.avc.diga.techapp.controlpoint;

/** DIDL-Lite of one content of the phone's own media server */
public class DmsContentMetaDataRes {
	String mContentMetaData;

	public String getContentMetaData() { return mContentMetaData; }
}

package com.zennolor.avc.diga.techapp.controlpoint;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.zennolor.avc.diga.techapp.util.FileIO;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Control Point
 */
public class ControlPoint {
	private static final String TAG = ControlPoint.class.getSimpleName();
	
	/* check emulator */
	final boolean emulatorTEST = true;

	/** Message status identifier of located Device */
	public static final int MESSAGE_UPDATE_DEVICE = 1;
	/** Message status identifier of volume */
	public static final int MESSAGE_UPDATE_VOLUME = 2;
	/** Message status identifier of status */
	public static final int MESSAGE_UPDATE_STATUS = 3;
	/** Message status identifier of ALIVE Not found Media server */
	public static final int MESSAGE_NOT_FOUND_MEDIA_SERVER = 4;
	/** Message status identifier of ALIVE Not found Media renderer */
	public static final int MESSAGE_NOT_FOUND_MEDIA_RENDERER = 5;
	/** Message status identifier of monitored Media server lost */
	public static final int MESSAGE_MONITOR_SERVER_LOST = 6;
	/** Message status identifier of monitored Media server alive */
	public static final int MESSAGE_MONITOR_SERVER_ALIVE = 7;
	/** Message status identifier of search found Media server */
	public static final int MESSAGE_FOUND_MEDIA_SERVER = 8;
	/** Message status identifier of search found Media renderer */
	public static final int MESSAGE_FOUND_MEDIA_RENDERER = 9;
	/** Message status identifier of TIDAL data */
	public static final int MESSAGE_TIDAL = 10;
	
	/** Message status identifier of Device Monitor */
	public static final int MESSAGE_DEVICE_MONITOR = 2;
	/** Message status identifier of Device Alive */
	public static final int MESSAGE_DEVICE_ALIVE = 4;
	/** Message status identifier of Device Dead */
	public static final int MESSAGE_DEVICE_DEAD = 5;

	/** Device Type of DMR */
	public static final int DEVICE_TYPE_DMR = 0;
	/** Device Type of DMS */
	public static final int DEVICE_TYPE_DMS = 1;
	/** Device Type of NG */
	public static final int DEVICE_TYPE_UNKNOWN = 9;

	/** Attribute name holding the value of an event variable */
	private static final String ATTRIBUTE_NAME_VALUE = "val";

	/** Tag names of the event data of subscribe */
	private static final String TAG_NAME_CURRENT_TRACK_URI = "CurrentTrackURI";
	/**
	 * Compared case-insensitively with start-tag names. Each such element carries its value in the
	 * "val" attribute.
	 */
	private static final String TAG_NAME_CURRENT_TRANSPORT_ACTIONS = "CurrentTransportActions";
	private static final String TAG_NAME_MUTE = "Mute";
	private static final String TAG_NAME_TIDAL_CONTROLLERID = "X_TIDAL_ControllerID";
	private static final String TAG_NAME_TIDAL_INSTANCEID = "InstanceID";
	private static final String TAG_NAME_TRANSPORT_STATE = "TransportState";
	private static final String TAG_NAME_TRANSPORT_STATUS = "TransportStatus";
	private static final String TAG_NAME_TRANSPORT_URI_METADATA = "AVTransportURIMetaData";
	private static final String TAG_NAME_VOLUME = "Volume";

	/** Header in front of the mime type in the metadata */
	private static final String META_DATA_MIME_TYPE_HEADER = "protocolInfo=&quot;http-get:*:";

	/** ProtocolInfo entries checked and added for Flac / Wav */
	private static final String DMC_PROTOCOL_CHK_FLAC = "http-get:*:audio/flac:";
	/**
	 * The CHK entries end at the colon so that any fourth field matches. The added entries use "*"
	 * as the fourth field. "http-get:*:audio/flac:" is not a substring of the x-flac entry, so
	 * each pair is checked independently.
	 */
	private static final String DMC_PROTOCOL_CHK_WAV = "http-get:*:audio/wav:";
	private static final String DMC_PROTOCOL_CHK_XFLAC = "http-get:*:audio/x-flac:";
	private static final String DMC_PROTOCOL_CHK_XWAV = "http-get:*:audio/x-wav:";
	private static final String DMC_PROTOCOL_FLAC = "http-get:*:audio/flac:*";
	private static final String DMC_PROTOCOL_WAV = "http-get:*:audio/wav:*";
	private static final String DMC_PROTOCOL_XFLAC = "http-get:*:audio/x-flac:*";
	private static final String DMC_PROTOCOL_XWAV = "http-get:*:audio/x-wav:*";

	/** Services to subscribe */
	private static final String RENDERER_SERVICE_AT1 = "urn:schemas-upnp-org:service:AVTransport:1";
	/**
	 * Service types used for subscription. Events come back tagged with the SUBSCR_NAME, not the
	 * service type.
	 */
	private static final String RENDERER_SERVICE_RC1 = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String RENDERER_SERVICE_TD1 = "urn:schemas-panasonic-com:service:tidal:1";
	private static final String SERVER_SERVICE_CM1 = "urn:schemas-upnp-org:service:ConnectionManager:1";

	/** Names of the subscriptions */
	private static final String SUBSCR_NAME_AT1 = "AT1";
	/**
	 * Passed to regSubscribe and unRegSubscribe. notify_subscriber_callback compares uuid against
	 * these exact strings. CM1 has no branch there, so its events are only logged.
	 */
	private static final String SUBSCR_NAME_RC1 = "RC1";
	private static final String SUBSCR_NAME_TD1 = "TD1";
	private static final String SUBSCR_NAME_CM1 = "CM1";

	/** subscribe event data : Transport */
	private SubscribeTransportData mTransportData;
	/** subscribe event data : Volume */
	private SubscribeVolumeData mVolumeData;
	/** subscribe event data : Tidal */
	private NotifyTidalData mNotifyTidalData;

	/** Search Target UUID of Media Server */
	private String uuidMediaServer;
	/** Search Target UUID of Media Renderer */
	private String uuidMediaRenderer;

	/** Instance of control point */
	private static ControlPoint ctrlPoint = new ControlPoint();
	/** DeviceUpnp class to access device information */
	DeviceUpnp dev = null;
	/** Handler for notifying playback status and volume. */
	private Handler mHandlerPlaying = null;
	/** Handler for notifying the detection or monitoring of device. */
	private Handler mHandlerSearchDevice = null;
	/** Handler for notifying the browse result of media server. */
	private Handler mHandlerResBrowseData = null;

	/** Thread to search the media server */
	private volatile Thread threadMSearchMediaServer = null;
	/** Thread to search the media renderer */
	private volatile Thread threadMSearchMediaRenderer = null;

	/**
	 * LOCK guards the handler fields and every send through them. Sending under the lock means a
	 * handler replaced or cleared by a setter receives nothing after the setter returns. The other
	 * locks each guard only the state named after them.
	 */
	final Object LOCK = new Object();
	final Object lockDeviceList = new Object();
	final Object lockBrowse = new Object();
	final Object lockMediaRendererProtocolInfo = new Object();
	final Object lockUuidMediaServer = new Object();
	final Object lockUuidMediaRenderer = new Object();
	/**
	 * Maps a renderer UUID to its completed sink protocolInfo. Only non-empty values are stored,
	 * and nothing in this class removes entries.
	 */
	Map<String, String> rendererProtocolInfoMap = Collections.synchronizedMap(new HashMap<String, String>());

	/** Flag that indicates if ControlPoint is initialized */
	private boolean mIsInit = false;
	/** Flag that indicates if register subscribe RenderingControl */
	private boolean mSubscrRegRC1;
	/** Flag that indicates if register subscribe AVTransport */
	private boolean mSubscrRegAT1;
	/** Flag that indicates if register subscribe ConnectionManager */
	private boolean mSubscrRegCM1;
	/** Flag that indicates if register subscribe Tidal */
	private boolean mSubscrRegTD1;

	/**
	 * The only instance is ctrlPoint, created when the class loads and returned by getInstance().
	 */
	private ControlPoint() {
	}

	/**
	 * Instance acquisition
	 * 
	 * @return the single instance
	 */
	public static ControlPoint getInstance() {
		return ctrlPoint;
	}

	/**
	 * Set handler for Initial search for UPnP devices. Handler for notifying
	 * the device detection result
	 * 
	 * @param mHandlerResSearch
	 *            Handler
	 */
	public void setHandlerSearchDevice(Handler mHandlerResSearch) {
		synchronized (LOCK) {
			this.mHandlerSearchDevice = mHandlerResSearch;
		}
	}

	/**
	 * Send a handler message. Returns the result of the device detection
	 * 
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	public void sendMessageSearchDevice(int what, int arg1, int arg2, Object obj) {
		// With no handler set, the message is dropped without being sent anywhere.
		synchronized (LOCK) {
			if (mHandlerSearchDevice != null) {
				Message msg = mHandlerSearchDevice.obtainMessage(what, arg1, arg2, obj);
				mHandlerSearchDevice.sendMessage(msg);
			}
		}
	}

	/**
	 * Set handler for playback status and volume
	 * 
	 * @param handlerPlaying
	 *            Handler
	 */
	public void setHandlerPlaying(Handler handlerPlaying) {
		synchronized (LOCK) {
			mHandlerPlaying = handlerPlaying;
		}
	}

	/**
	 * Send handler message. Playback status and volume
	 * 
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 */
	public void sendMessageHandlerPlaying(int what, int arg1, int arg2, Object obj) {
		synchronized (LOCK) {
			if (mHandlerPlaying != null) {
				Message msg = mHandlerPlaying.obtainMessage(what, arg1, arg2, obj);
				mHandlerPlaying.sendMessage(msg);
			}
		}
	}

	/**
	 * Set the handler to receive the Browse results.
	 * 
	 * @param handler
	 *            Handler
	 */
	public void setHandlerResBrowseData(Handler handler) {
		synchronized (LOCK) {
			// setmHandlerResBrowseData itself takes no lock; only this wrapper assigns under LOCK.
			setmHandlerResBrowseData(handler);
		}
	}

	/**
	 * Set the handler to receive the Browse results
	 * 
	 * @param mHandlerResBrowseData
	 */
	public void setmHandlerResBrowseData(Handler mHandlerResBrowseData) {
		this.mHandlerResBrowseData = mHandlerResBrowseData;
	}
	
	/**
	 * Get the handler to receive the Browse results
	 */
	public Handler getmHandlerResBrowseData() {
		return mHandlerResBrowseData;
	}

	/**
	 * Get UUID of media server.
	 * 
	 * @return Media Server UUID
	 */
	public String getMediaServerUUID() {
		// Each UUID has its own lock, separate from the instance monitor used by the synchronized
		// actions.
		synchronized (lockUuidMediaServer) {
			return uuidMediaServer;
		}
	}

	/**
	 * Set UUID of media server.
	 * 
	 * @param uuidMediaServer
	 *            UUID of Media Server
	 */
	private void setMediaServerUUID(String uuidMediaServer) {
		synchronized (lockUuidMediaServer) {
			this.uuidMediaServer = uuidMediaServer;
		}
	}

	/**
	 * Get UUID of media renderer.
	 * 
	 * @return UUID of Media Renderer
	 */
	public String getMediaRendererUUID() {
		synchronized (lockUuidMediaRenderer) {
			return uuidMediaRenderer;
		}
	}

	/**
	 * Set UUID of media renderer.
	 * 
	 * @param uuidMediaRenderer
	 *            UUID of Media Renderer
	 */
	private void setMediaRendererUUID(String uuidMediaRenderer) {
		synchronized (lockUuidMediaRenderer) {
			this.uuidMediaRenderer = uuidMediaRenderer;
		}
	}

	/**
	 * Clear UUID of media server.
	 */
	public void clearMediaServerUUID() {
		synchronized (lockUuidMediaServer) {
			uuidMediaServer = null;
		}
	}

	/**
	 * Clear UUID of media renderer.
	 */
	public void clearMediaRendererUUID() {
		synchronized (lockUuidMediaRenderer) {
			uuidMediaRenderer = null;
		}
	}

	/**
	 * Check Wi-Fi
	 * 
	 * @param mWifiManager
	 *            WifiManager
	 * @return always true
	 */
	private boolean getWifiState(WifiManager mWifiManager) {
		mWifiManager.getWifiState();
		return true;
	}

	/**
	 * Check Host
	 * 
	 * @param telephonyManager
	 *            TelephonyManager
	 * @return always false
	 */
	private boolean getDataState(TelephonyManager telephonyManager) {
		telephonyManager.getDataState();
		return false;
	}

	/**
	 * initiate Action <Browse: BrowseDirectChildren (...)>
	 *
	 * @param objId
	 * @param filter
	 * @param sortCriteria
	 * @param initial
	 * @param reqCount
	 * @param res
	 * @return
	 */
	private int browseDirectChildren(String objId, String filter,String sortCriteria, int initial, int reqCount, DmcBrowseRes res) {
		int result = ControlPoint_Wrapper.actionBrowse(objId, "BrowseDirectChildren", filter, initial, reqCount, sortCriteria, res);
		if (result < 0) {
			MyLog.d(true, TAG, "result:" + result);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			if(res!=null){
				MyLog.d(true, TAG, "resBrw " + res.getResult());
			}
		}
		return result;
	}
	
	/**
	 * initiate Action <Browse: BrowseMetadata (...)>
	 * 
	 * @param objId
	 * @param filter
	 * @param sortCriteria
	 * @param initial
	 * @param reqCount
	 * @param res
	 * @return
	 */
	private int browseMetadata(String objId, String filter, String sortCriteria, int initial, int reqCount, DmcBrowseRes res) {
		
		int result = ControlPoint_Wrapper.actionBrowse(objId, "BrowseMetadata", filter, initial, reqCount, sortCriteria, res);
		if (result < 0) {
			MyLog.d(true, TAG, "result:" + result);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			if(res!=null){
				MyLog.d(true, TAG, "resBrw " + res.getResult());
			}
		}
		return result;
	}
	

	/**
	 * get Volume data of subscribe buffer
	 * 
	 * @return event data : Volume
	 */
	public SubscribeVolumeData getVolumeData() {
		// null until the first accepted event. Replaced only by events that parse and differ from
		// the stored one.
		return mVolumeData;
	}

	/**
	 * get Transport data of subscribe buffer
	 * 
	 * @return event data : Transport
	 */
	public SubscribeTransportData getTransportData() {
		return mTransportData;
	}

	/**
	 * get Tidal data of subscribe buffer
	 *
	 * @return event data : Tidal
	 */
	public NotifyTidalData getNotifyTidalData() {
		return mNotifyTidalData;
	}

	/**
	 * Parsing the xml data of Transport the event data of subscribe
	 *
	 * @param xmlData
	 * @return Transport data
	 */
	public static SubscribeTransportData parseEventMessageForDmrAVTransport(String xmlData) {
		// Defaults used when a tag is missing: state -1, status 0, title and protocolInfo "". The
		// uri "----" marks "no CurrentTrackURI seen"; notify_subscriber_callback turns it into ""
		// before handing it on.
		int state = SubscribeTransportData.TRANSPORT_STATE_NO_CHANGE;
		int status = SubscribeTransportData.TRANSPORT_STATUS_NONE;
		String uri = "----";
		String title = "";
		String protocolInfo = "";
		ArrayList<String> actions = null;

		// The event carries its XML entity-escaped, so it is unescaped before parsing. For
		// example, "&lt;Volume val=&quot;20&quot;/&gt;" becomes <Volume val="20"/>, which the
		// parser then sees as a tag with a "val" attribute.
		xmlData = replace(xmlData);

		XmlPullParser mXmlPullParser = Xml.newPullParser();
		try {
			mXmlPullParser.setInput(new StringReader(xmlData));
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "Parse Error:" + xmlData);
			return null;
		}

		try {
			int eventType = mXmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = mXmlPullParser.getName();
					if (tagName.equalsIgnoreCase(TAG_NAME_TRANSPORT_STATE)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							if (nameValue.equalsIgnoreCase("PLAYING")) {
								// Numeric state codes sent as arg1 of MESSAGE_UPDATE_STATUS:
								// PLAYING 0, PAUSED_PLAYBACK 1, STOPPED 2, NO_MEDIA_PRESENT 3,
								// TRANSITIONING 4. Any other value leaves the previous state,
								// which is -1 if none was seen.
								state = SubscribeTransportData.TRANSPORT_STATE_PLAY;
							} else if (nameValue.equalsIgnoreCase("STOPPED")) {
								state = SubscribeTransportData.TRANSPORT_STATE_STOP;
							} else if (nameValue.equalsIgnoreCase("PAUSED_PLAYBACK")) {
								state = SubscribeTransportData.TRANSPORT_STATE_PAUSE;
							} else if (nameValue.equalsIgnoreCase("NO_MEDIA_PRESENT")) {
								state = SubscribeTransportData.TRANSPORT_STATE_NO_MEDIA;
							} else if (nameValue.equalsIgnoreCase("TRANSITIONING")) {
								state = SubscribeTransportData.TRANSPORT_STATE_TRANSITIONING;
							}
							MyLog.d(true, TAG, "TRANSPORT STATE : " + nameValue);
						}
					} else if (tagName.equalsIgnoreCase(TAG_NAME_TRANSPORT_STATUS)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							if (nameValue.equalsIgnoreCase("OK")) {
								// Status codes sent as arg2: OK 1, ERROR_OCCURRED 2. Any other or
								// missing value keeps 0.
								status = SubscribeTransportData.TRANSPORT_STATUS_OK;
							} else if (nameValue.equalsIgnoreCase("ERROR_OCCURRED")) {
								status = SubscribeTransportData.TRANSPORT_STATUS_ERROR;
							}
							MyLog.d(true, TAG, "TRANSPORT STATUS : " + nameValue);
						}
					} else if (tagName.equalsIgnoreCase(TAG_NAME_CURRENT_TRACK_URI)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							uri = nameValue;
						}
						MyLog.d(true, TAG, "CURRENT TRACK URI : " + nameValue);
					} else if (tagName.equalsIgnoreCase(TAG_NAME_CURRENT_TRANSPORT_ACTIONS)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							// Only the text after "X_DLNA_PS=" is used, up to the end of the
							// value. Backslashes are removed and the rest is split on commas. For
							// example, "Play,X_DLNA_PS=Pause\,Seek" gives [Pause, Seek]. Without
							// the marker, actions stays null.
							final String START_STRING = "X_DLNA_PS=";
							int start = nameValue.indexOf(START_STRING);
							if (start != -1) {
								start = start + START_STRING.length();
								nameValue = nameValue.substring(start);
								nameValue = nameValue.replace("\\", "");
								String[] sArray = nameValue.split(",");
								actions = new ArrayList<String>(Arrays.asList(sArray));
							}
						}
					} else if (tagName.equalsIgnoreCase(TAG_NAME_TRANSPORT_URI_METADATA)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							// These searches match only while the attribute value still holds
							// entity text. replace() and the XML parser each undo one level of
							// escaping, and &amp; is left for the parser. For example,
							// "&amp;lt;dc:title&amp;gt;Song&amp;lt;/dc:title&amp;gt;" reaches this
							// point as "&lt;dc:title&gt;Song&lt;/dc:title&gt;" and yields the
							// title "Song". The first start and the first end are used, and the
							// end must come after the start.
							final String TITLE_START_STRING = "dc:title&gt;";
							int titleStart = nameValue.indexOf(TITLE_START_STRING);
							final String TITLE_END_STRING = "&lt;/dc:title";
							int titleEnd = nameValue.indexOf(TITLE_END_STRING);
							if (titleStart != -1 && titleEnd > titleStart) {
								titleStart = titleStart + TITLE_START_STRING.length();
								title = nameValue.substring(titleStart, titleEnd);
							}

							// The MIME type is the text from just after the header up to the next
							// colon. For example, "protocolInfo=&quot;http-get:*:audio/flac:*"
							// gives "audio/flac". When the header is absent, mimeTypeStart is -1
							// and the guard below leaves protocolInfo as "".
							final String MIME_TYPE_END_STRING = ":";
							int mimeTypeStart = nameValue.indexOf(META_DATA_MIME_TYPE_HEADER);
							int mimeTypeEnd = nameValue.indexOf(MIME_TYPE_END_STRING, mimeTypeStart
									+ META_DATA_MIME_TYPE_HEADER.length());
							if (mimeTypeStart != -1 && mimeTypeEnd > mimeTypeStart) {
								mimeTypeStart = mimeTypeStart + META_DATA_MIME_TYPE_HEADER.length();
								protocolInfo = nameValue.substring(mimeTypeStart, mimeTypeEnd);
							}
						}
					}
				}
				// Every start tag in the document is examined. If a tag appears more than once,
				// the later occurrence overwrites the earlier value.
				eventType = mXmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "XmlPullParserException empty?"+e);
			return null;
		} catch (IOException e) {
			MyLog.d(true, TAG, "IOException");
			return null;
		} catch (IndexOutOfBoundsException e) {
			MyLog.d(true, TAG, "IndexOutOfBoundsException");
			return null;
		} catch (Exception e) {
			MyLog.d(true, TAG, "Exception");
			return null;
		}

		SubscribeTransportData data = new SubscribeTransportData(state, status, uri, actions, title, protocolInfo);
		return data;
	}

	/**
	 * Parsing of the Volume xml data of the event data of subscribe
	 *
	 * @param xmlData
	 *            xml Data
	 * @return Volume data
	 */
	public static SubscribeVolumeData parseEventMessageForDmrVolume(String xmlData) {
		// volume is -1 when no Volume tag is present, and 0 when its value is not an integer. Mute
		// is true only for "1" or for "true" in any case; every other value leaves it false.
		int volume = -1;
		boolean mute = false;

		xmlData = replace(xmlData);
		XmlPullParser mXmlPullParser = Xml.newPullParser();
		try {
			mXmlPullParser.setInput(new StringReader(xmlData));
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "Parse Error:" + xmlData);
			return null;
		}

		try {
			int eventType = mXmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = mXmlPullParser.getName();
					if (tagName.equalsIgnoreCase(TAG_NAME_VOLUME)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							try {
								volume = Integer.parseInt(nameValue);
							} catch (Exception e) {
								volume = 0;
							}
						}
					} else if (tagName.equalsIgnoreCase(TAG_NAME_MUTE)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							// isDigitsOnly accepts "" and overlong digit strings. parseInt then
							// throws, and the outer catch returns null for the whole event.
							if (TextUtils.isDigitsOnly(nameValue)) {
								if (Integer.parseInt(nameValue) == 1 ) {
									mute = true;
								}
							} else {
								if (nameValue.equalsIgnoreCase("true")) {
									mute = true;
								}
							}
						}
					}
				}
				eventType = mXmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "XmlPullParserException empty?"+e);
			return null;
		} catch (IOException e) {
			MyLog.d(true, TAG, "IOException");
			return null;
		} catch (Exception e) {
			MyLog.d(true, TAG, "Exception");
			return null;
		}

		SubscribeVolumeData data = new SubscribeVolumeData(volume, mute);
		return data;
	}

	/**
	 * Parsing of the Tidal xml data of the event data of subscribe
	 *
	 * @param xmlData
	 *            xml Data
	 * @return Tidal data
	 */
	public static NotifyTidalData parseEventMessageForDmrTidal(String xmlData) {

		xmlData = replace(xmlData);
		XmlPullParser mXmlPullParser = Xml.newPullParser();
		try {
			mXmlPullParser.setInput(new StringReader(xmlData));
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "Parse Error:" + xmlData);
			return null;
		}

		// Missing tags leave "", so a returned NotifyTidalData never holds null IDs.
		String instanceID = "";
		String controllerID = "";
		try {
			int eventType = mXmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = mXmlPullParser.getName();
					if (tagName.equalsIgnoreCase(TAG_NAME_TIDAL_INSTANCEID)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							instanceID = nameValue;
						}
					} else if (tagName.equalsIgnoreCase(TAG_NAME_TIDAL_CONTROLLERID)) {
						String nameValue = mXmlPullParser.getAttributeValue(null, ATTRIBUTE_NAME_VALUE);
						if (nameValue != null) {
							controllerID = nameValue;
						}
					}
				}
				eventType = mXmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			MyLog.d(true, TAG, "XmlPullParserException empty?"+e);
			return null;
		} catch (IOException e) {
			MyLog.d(true, TAG, "IOException");
			return null;
		} catch (Exception e) {
			MyLog.d(true, TAG, "Exception");
			return null;
		}

		NotifyTidalData data = new NotifyTidalData(instanceID, controllerID);
		return data;
	}

	/**
	 * Replace the characters
	 *
	 * @param xmlData
	 * @return replaced xml string data
	 */
	private static String replace(String xmlData) {
		// Only &lt;, &gt; and &quot; are replaced, and none of them produces another's text, so
		// their order does not matter. &amp; is deliberately kept, which leaves one level of
		// escaping inside nested values. replaceAll takes a regex, but these patterns contain no
		// special characters. A null xmlData throws here, before the callers' try blocks.
		xmlData = xmlData.replaceAll("&lt;", "<");
		xmlData = xmlData.replaceAll("&gt;", ">");
		xmlData = xmlData.replaceAll("&quot;", "\"");
		return xmlData;
	}

	/**
	 * (Callback) Notifying the Event of subscribe
	 *
	 * @param uuid
	 *            subscription name
	 * @param kd
	 * @param data
	 * @param seq
	 */
	public void notify_subscriber_callback(String uuid, int kd, String data, int seq) {
		if (uuid != null) {
			MyLog.d(true, TAG, "notify_callback:" + uuid + ":" + kd + ":" + data + ":" + seq);

			if (uuid.equals(SUBSCR_NAME_AT1)) {
				SubscribeTransportData transportData = parseEventMessageForDmrAVTransport(data);
				// Only events that parse and differ by equals() from the last accepted one are
				// forwarded. The stored copy is replaced after the message is sent, so repeated
				// identical events produce no messages.
				if (transportData != null && !transportData.equals(mTransportData)) {
					int state = transportData.getState();
					int status = transportData.getStatus();
					String currentUri = transportData.getCurrentUri();
					// The "----" default is mapped to "" so that handlers never see it.
					sendMessageHandlerPlaying(MESSAGE_UPDATE_STATUS, state, status,
							(currentUri.indexOf("----") >= 0) ? "" : currentUri);
					mTransportData = transportData;
				}
			}

			if (uuid.equals(SUBSCR_NAME_RC1)) {
				SubscribeVolumeData volumeData = parseEventMessageForDmrVolume(data);
				if (volumeData != null && !volumeData.equals(mVolumeData)) {
					int volume = volumeData.getVolume();
					// arg1 carries mute as 1 or 0 and arg2 the volume. The volume is -1 when the
					// event had no Volume tag.
					sendMessageHandlerPlaying(MESSAGE_UPDATE_VOLUME, (volumeData.isMute() ? 1 : 0), volume, null);
					mVolumeData = volumeData;
				}
			}

			if (uuid.equals(SUBSCR_NAME_TD1)) {
				NotifyTidalData tidalData = parseEventMessageForDmrTidal(data);
				// TIDAL events are not compared with the previous one; every event that parses is
				// sent. obj is a String[2] of {instanceID, controllerID}.
				if (tidalData != null) {
					MyLog.d(true, TAG, "notifyTidalData : " + tidalData.getInstanceID());
					MyLog.d(true, TAG, "notifyTidalData : " + tidalData.getControllerID());
					sendMessageHandlerPlaying(MESSAGE_TIDAL, 0, 0,
							new String[]{tidalData.getInstanceID(), tidalData.getControllerID()});
					mNotifyTidalData = tidalData;
				}
			}
		}
	}

	/**
	 * Get ControlPoint initialization status.
	 * 
	 * @return initialization status
	 */
	public boolean isInit() {
		return mIsInit;
	}

	public void init(Context ctx) {
		// A successful init makes later calls return at once. A failed init leaves mIsInit false,
		// so init can be called again.
		if (getInstance().isInit()) {
			return;
		}

		WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		/** For internal storage */
		File path = ctx.getFilesDir();
		// mkdir() also returns false when the directory already exists, so this log line does not
		// by itself mean the directory is unusable.
		boolean makedirFlag = path.mkdir();
		if (makedirFlag == false){
			MyLog.i(true, TAG, "path.mkdir() error !!");
		}
		
		byte[] uuid = null;
		
		try {
			FileIO fio = new FileIO(ctx);
			uuid = fio.loadUuid();
		} catch (FileNotFoundException e) {
			MyLog.i(true, TAG, "loadUuid() error1 !!");
			/** DO NOTHING */
		} catch (Exception e) {
			MyLog.i(true, TAG, "loadUuid() error2 !!");
			/** DO NOTHING */
		}
		
		// With no stored identifier, 6 random bytes are generated once and saved, so later
		// launches reuse the same value. A stored array must hold at least 6 bytes for the loop
		// below.
		if (uuid == null) {
			uuid = new byte[6];
			Random rnd = new Random();
			rnd.nextBytes(uuid);
			FileIO fio = new FileIO(ctx);
			fio.saveUuid(uuid);
		}

		// Each byte is masked to 0 to 255 before hex formatting. For example, byte -1 prints as
		// "ff" rather than "ffffffff".
		for (int i = 0; i < 6; i++) {
			MyLog.i(true, TAG,"uuid:" + Integer.toHexString(uuid[i] & 0xFF));
		}

		// The context is handed to the wrapper before the engine is started below.
		ControlPoint_Wrapper.setContext(ctx);
		
		/** For internal storage */
		String dbFullPath = path.getPath() + "/";
		// The files directory is passed with a trailing "/".
		init(wifiManager, telephonyManager, dbFullPath, uuid);
	}

	private boolean init(WifiManager wifiManager, TelephonyManager telephonyManager, String pStr, byte[] uuid) {
		MyLog.i(true, TAG, "init start dbPath:[" + pStr + "]");
		
		if (getWifiState(wifiManager) == false) {
			/** WiFi can not be used. */
			MyLog.i(true, TAG, " init error - 1");
			return false;
		}
		if (getDataState(telephonyManager) != false) {
			/** Host network can be used */
			MyLog.i(true, TAG, " init error - 2");
			return false;
		}
		/** Start the Control Point Engine. (Library) */
		int result = ControlPoint_Wrapper.startUpnpd(pStr, uuid);
		// A negative result leaves mIsInit false, and release() then returns early.
		if (result < 0) {
			/** Control Point Engine failed to start. */
			MyLog.i(true, TAG, " init error - 3");
			return false;
		}
		mIsInit = true;
		MyLog.i(true, TAG, "init end");
		return true;
	}

	/**
	 * Disconnect from the Control Point engine
	 */
	synchronized public void release() {
		MyLog.i(true, TAG, " release start");
		if (isInit() == false) {
			MyLog.i(true, TAG, " release end[not init]");
			return;
		}

		if (isInitDMS()) {
			endDMS();
		}

		// Teardown order: DMS is ended and all searches and monitor threads are stopped before the
		// subscriptions are removed. The engine is stopped last because the earlier steps call
		// into it. The unsubscribe calls read the current server and renderer UUIDs, so those must
		// still be set at this point.
		stopMSearchMediaServer();
		stopMSearchMediaRenderer();

		/** MSEARCH thread stop. */
		stopMSearchRootDevice();
		stopMSearchMediaServerUUID();
		stopMSearchMediaRendererUUID();

		/** unregist the subscribe. */
		unRegSubscribeRenderingControl();
		unRegSubscribeConnectionManager();
		unRegSubscribeAVTransport();
		unRegSubscribeServiceTidal();

		/** Control Point Engine Shutdown. */
		ControlPoint_Wrapper.stopUpnpd();

		// Only the playing handler is cleared here. The search and browse handlers keep their
		// values.
		setHandlerPlaying(null);
		mIsInit = false;
		MyLog.i(true, TAG, " release end");
	}

	/**
	 * Get the FriendlyName of root device
	 * 
	 * @param uuid
	 * @return FriendlyName
	 */
	public String getFriendlyName(String uuid) {
		// A null or empty UUID returns null without calling the engine.
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}

		return ControlPoint_Wrapper.getFriendlyName(uuid);
	}

	/**
	 * to acquire a list of devices of the UPnP device
	 * 
	 * @param typeList
	 *            type of the list
	 * @return Device List
	 */
	public DeviceUpnpList getDeviceList(int typeList) {
		MyLog.i(false, TAG, " getDeviceList start[" + typeList + "]");
		DeviceUpnpList deviceList;
		synchronized (lockDeviceList) {
			// A fresh list is registered with the wrapper, which fills it. The lock keeps
			// concurrent callers from filling each other's list.
			deviceList = new DeviceUpnpList();
			ControlPoint_Wrapper.setDeviceListInstance(deviceList);
			ControlPoint_Wrapper.getDeviceList(typeList);
		}
		MyLog.i(false, TAG, " getDeviceList end[" + deviceList.size() + "]");
		return deviceList;
	}

	/**
	 * to detect (search) of root devices. MSEARCH custom thread
	 */
	public void startMSearchRootDevice() {
		ControlPoint_Wrapper.startMsrchRootDevice(0);
	}

	/**
	 * to stop the (search) of the root device. MSEARCH custom thread stop
	 */
	public void stopMSearchRootDevice() {
		ControlPoint_Wrapper.stopMsrchRootDevice();
	}

	/**
	 * to detect (search) Media Server.
	 */
	public void startMSearchMediaServer() {
		ControlPoint_Wrapper.startMsrchMediaServer(0);
	}

	/**
	 * to detect (search) Media Server.
	 * 
	 * @param mx
	 */
	public void startMSearchMediaServer(int mx) {
		ControlPoint_Wrapper.startMsrchMediaServer(mx);
	}

	/**
	 * Stop the thread to detect (search) Media Server.
	 */
	public void stopMSearchMediaServer() {
		ControlPoint_Wrapper.stopMsrchMediaServer();
	}

	/**
	 * to detect (search) Media Renderer.
	 */
	public void startMSearchMediaRenderer() {
		ControlPoint_Wrapper.startMsrchMediaRenderer(0);
	}

	/**
	 * to detect (search) Media renderer.
	 * 
	 * @param mx
	 */
	public void startMSearchMediaRenderer(int mx) {
		ControlPoint_Wrapper.startMsrchMediaRenderer(mx);
	}

	/**
	 * Stop the thread to detect (search) Media renderer.
	 */
	public void stopMSearchMediaRenderer() {
		ControlPoint_Wrapper.stopMsrchMediaRenderer();
	}

	/**
	 * to detect (search) of the specified UUID of Media Server. MSEARCH custom
	 * thread
	 * 
	 * @param uuid
	 */
	public void startMSearchMediaServerUUID(String uuid) {
		// Any running monitor is detached first by clearing the field and then interrupted. Its
		// loop sees it is no longer the registered thread and exits. An empty UUID therefore only
		// stops monitoring.
		if (threadMSearchMediaServer != null) {
			Thread thread = threadMSearchMediaServer;
			threadMSearchMediaServer = null;
			thread.interrupt();
		}

		final String msearchUUID = uuid;
		if (TextUtils.isEmpty(msearchUUID)) {
			return;
		}

		if (threadMSearchMediaServer == null) {
			threadMSearchMediaServer = new Thread(new Runnable() {
				public void run() {
					Thread thisThread = Thread.currentThread();
					// The loop runs only while this thread is the one stored in the volatile
					// field. Replacing or clearing the field is the stop signal.
					while (threadMSearchMediaServer == thisThread) {
						String uuid = "";
						// A missing "uuid:" prefix is added for the search target. For example,
						// "1234" is searched as "uuid:1234".
						if (msearchUUID.startsWith("uuid:")) {
							uuid = msearchUUID;
						} else {
							uuid = "uuid:" + msearchUUID;
						}
						int result = ControlPoint_Wrapper.msearch(uuid);
						// This message goes only to the search handler. There, what 2
						// (MESSAGE_DEVICE_MONITOR) with arg1 4 (alive) or 5 (dead) is a monitor
						// result. These numbers coincide with MESSAGE_UPDATE_VOLUME and
						// MESSAGE_NOT_FOUND_*, so a handler must decide by what first. obj is the
						// UUID as given, without the added prefix. A result of 0 or below counts
						// as dead.
						if (result > 0) {
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_ALIVE, 0,
									msearchUUID);
						} else {
							MyLog.e(false, TAG, "MSEARCH Media Server not found [" + uuid + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_DEAD, 0,
									msearchUUID);
						}

						try {
							// Probes run every 15 s. An interrupt only cuts the sleep short, and
							// the loop condition then decides whether to go on.
							Thread.sleep(15000);
						} catch (InterruptedException e) {
							/** DO NOTHING */
						}
					}
				}
			});
			threadMSearchMediaServer.start();
		}
	}

	public void startMSearchMediaServerUUID() {
		startMSearchMediaServerUUID(getMediaServerUUID());
	}

	/**
	 * This does not wait for the thread. A probe already in progress finishes and can still post
	 * one more result.
	 */
	public void stopMSearchMediaServerUUID() {
		if (threadMSearchMediaServer != null) {
			Thread thread = threadMSearchMediaServer;
			threadMSearchMediaServer = null;
			thread.interrupt();
		}
	}

	/**
	 * to detect (search) of the specified UUID of Media Renderer. MSEARCH
	 * custom thread
	 * 
	 * @param uuid
	 */
	public void startMSearchMediaRendererUUID(String uuid) {
		
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID start["+uuid+"]");
		
		// Same replacement protocol as startMSearchMediaServerUUID, using
		// threadMSearchMediaRenderer.
		if (threadMSearchMediaRenderer != null) {
			Thread thread = threadMSearchMediaRenderer;
			threadMSearchMediaRenderer = null;
			thread.interrupt();
		}

		final String msearchUUID = uuid;
		if (TextUtils.isEmpty(msearchUUID)) {
			return;
		}

		if (threadMSearchMediaRenderer == null) {
			threadMSearchMediaRenderer = new Thread(new Runnable() {
				public void run() {
					Thread thisThread = Thread.currentThread();
					while (threadMSearchMediaRenderer == thisThread) {
						String uuid = "";
						if (msearchUUID.startsWith("uuid:")) {
							uuid = msearchUUID;
						} else {
							uuid = "uuid:" + msearchUUID;
						}
						int result = ControlPoint_Wrapper.msearch(uuid);
						if (result > 0) {
							MyLog.e(false, TAG, "MSEARCH Media Renderer found [" + uuid + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_ALIVE, 0,
									msearchUUID);
						} else {
							MyLog.e(false, TAG, "MSEARCH Media Renderer not found [" + uuid + "]");
							sendMessageSearchDevice(MESSAGE_DEVICE_MONITOR, MESSAGE_DEVICE_DEAD, 0,
									msearchUUID);
						}

						try {
							Thread.sleep(15000);
						} catch (InterruptedException e) {
							/** DO NOTHING */
						}
					}
				}
			});
			threadMSearchMediaRenderer.start();
		}
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID end");
	}

	public void startMSearchMediaRendererUUID() {
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID start");
		startMSearchMediaRendererUUID(getMediaRendererUUID());
		MyLog.i(true, TAG, "startMSearchMediaRendererUUID end");
	}

	public void stopMSearchMediaRendererUUID() {
		MyLog.i(true, TAG, "stopMSearchMediaRendererUUID start");

		if (threadMSearchMediaRenderer != null) {
			MyLog.i(true, TAG, "stopMSearchMediaRendererUUID .....");
			Thread thread = threadMSearchMediaRenderer;
			threadMSearchMediaRenderer = null;
			thread.interrupt();
		}

		MyLog.i(true, TAG, "stopMSearchMediaRendererUUID end");
	}

	/**
	 * to set the target to the UUID of media server. By setting this, you can
	 * use these parameters as action parameters.
	 * 
	 * @param uuid
	 *            Media Server UUID
	 */
	synchronized public boolean setMediaServer(String uuid) {
		MyLog.i(true, TAG, "setMediaServer start["+uuid+"]");
		// The stored UUID is cleared first, so an empty UUID or an engine refusal leaves no media
		// server selected. The UUID is stored only after the engine accepts it.
		clearMediaServerUUID();

		if (TextUtils.isEmpty(uuid) != false) {
			MyLog.i(true, TAG, "setMediaServer error - 1");
			return false;
		}
		int result = ControlPoint_Wrapper.setMediaServer(uuid);
		if (result < 0) {
			MyLog.i(true, TAG, "setMediaServer error - 2 - ["+result+"]");
			return false;
		}
		setMediaServerUUID(uuid);
		MyLog.i(true, TAG, "setMediaServer end");
		return true;
	}

	/**
	 * to set the target to the UUID of media renderer. By setting this, you can
	 * use these parameters as action parameters.
	 * 
	 * @param uuid
	 *            Media Renderer UUID
	 */
	synchronized public boolean setMediaRenderer(String uuid) {
		MyLog.i(true, TAG, "setMediaRenderer start["+uuid+"]");
		// Same rule as setMediaServer: the renderer UUID is stored only when the engine returns 0
		// or more.
		clearMediaRendererUUID();

		if (TextUtils.isEmpty(uuid) != false) {
			MyLog.i(true, TAG, "setMediaRenderer error - 1");
			return false;
		}
		int result = ControlPoint_Wrapper.setMediaRenderer(uuid);
		if (result < 0) {
			MyLog.i(true, TAG, "setMediaRenderer error - 2 - ["+result+"]");
			return false;
		}
		setMediaRendererUUID(uuid);
		MyLog.i(true, TAG, "setMediaRenderer end");
		return true;
	}
	
	/** Browse's result data of acquisition using the member variable */
	ArrayList<ContentsData> contentsDatas;
	private int browseNumberReturned;
	private int browseTotalMatches;
	/** Search's result data of acquisition using the member variable */
	private int searchNumberReturned;
	private int searchTotalMatches;

	/**
	 * Action til Browse
	 * 
	 * @param objId
	 * @return Browse data
	 */
	public ArrayList<BrowseData> actionBrowse(String objId) {
		return actionBrowse(objId, 0);
	}

	/**
	 * Action til Browse
	 * 
	 * @param objId
	 * @param idx
	 * @return Browse data
	 */
	public ArrayList<BrowseData> actionBrowse(String objId, int idx) {
		MyLog.i(true, TAG, "actionBrowse start"+" idx["+idx+"]");

		MyLog.d(true, TAG, "objId[" + objId + "]");

		synchronized (lockBrowse) {
			ArrayList<BrowseData> outputArray = null;

			String filter = "*";

			DmcBrowseRes res = new DmcBrowseRes();
			// Requests at most 20 entries starting at index idx. On failure both counters are
			// reset to 0 and null is returned.
			if (browseDirectChildren(objId, filter, "", idx, 20, res) < 0) {
				browseNumberReturned = 0;
				browseTotalMatches = 0;
				MyLog.i(true, TAG, "actionBrowse end[null]");
				return null;
			}

			// contentsDatas holds the raw entries of the latest browse or search; each call
			// replaces it.
			contentsDatas = BrowseResultsXmlPaser.parse(res.getResult());
			outputArray = new ArrayList<BrowseData>();
			for (int l1 = 0; l1 < contentsDatas.size(); l1++) {
				String title = contentsDatas.get(l1).getTitle();
				String bid = contentsDatas.get(l1).getId();
				String parentID = contentsDatas.get(l1).getParentId();
				MyLog.d(true, TAG, "id:[" + bid + "][" + parentID + "]");
				String album = contentsDatas.get(l1).getAlbum();
				String artist = contentsDatas.get(l1).getArtist();
				String albumArtURI = contentsDatas.get(l1).getAlbumArtURI();
				String albumArtUriForList = contentsDatas.get(l1).getAlbumArtUriForList();
				String date = contentsDatas.get(l1).getDate();
				contentsDatas.get(l1).getYear();
				contentsDatas.get(l1).getTrackArtist();
				String genre = contentsDatas.get(l1).getGenre();
				String no = contentsDatas.get(l1).getOriginalTrackNumber();
				String year1 = contentsDatas.get(l1).getYear();
				String trackArtist1 = contentsDatas.get(l1).getTrackArtist();
				
				String duration = "";
				String protocolInfo = "";
				String bitrate = "";
				String sampleFrequency = "";
				String bitsPerSample = "";
				String url = "";
				
				ArrayList<BrowseResData> mBrwResData = new ArrayList<BrowseResData>();
				// Every item gets at least one BrowseResData. An item without any res element gets
				// one whose fields are all "", so index 0 can always be read.
				if (contentsDatas.get(l1).getResData().size()>0){
					for (int i4=0; i4 < contentsDatas.get(l1).getResData().size(); i4++) {
						if (contentsDatas.get(l1).getOneResData(i4)!= null) {		
							url = contentsDatas.get(l1).getOneResData(i4).getContentUri();
							duration = contentsDatas.get(l1).getOneResData(i4).getDuration();
							protocolInfo = contentsDatas.get(l1).getOneResData(i4).getProtocolInfo();
							bitrate = contentsDatas.get(l1).getOneResData(i4).getBitrate();
							sampleFrequency = contentsDatas.get(l1).getOneResData(i4).getSampleFrequency();
							bitsPerSample = contentsDatas.get(l1).getOneResData(i4).getBitsPerSample();
							
							MyLog.d(true, TAG, "url:" + url);
							MyLog.d(true, TAG, "duration:" + duration);
							MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);							
							mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url) );
						}
					}
				}
				else {
					mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url));
				}							
				
				
				// Only containers (flag false) and audio items (flag true) are kept. The list can
				// therefore be shorter than the page: with 20 entries of which 3 are other
				// classes, 17 come back, while getBrowseNumberReturned reports
				// res.getNumberReturned().
				if (contentsDatas.get(l1).isContainer()) {
					outputArray.add(new BrowseData(title, bid, parentID, false, artist, album,
							albumArtURI, albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData));
				} 
				else if (contentsDatas.get(l1).isObjectClassAudio()) {
					outputArray.add(new BrowseData(title, bid, parentID, true, artist, album,
							albumArtURI, albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData));
				}
			}
			// The counters are updated only after a successful browse, and the getters read them
			// without the lock.
			browseNumberReturned = res.getNumberReturned();
			browseTotalMatches = res.getTotalMatches();
			MyLog.i(true, TAG, "actionBrowse end[ok]");
			return outputArray;
		}
	}

	/**
	 * to get the number of returned data of Browse
	 * 
	 * @return number of returned data
	 */
	public int getBrowseNumberReturned() {
		return browseNumberReturned;
	}

	/**
	 * to get total matches of Browse
	 * 
	 * @return total matches
	 */
	public int getBrowseTotalMatches() {
		return browseTotalMatches;
	}

	/**
	 * "BrowseMetadata" to action for a single content.
	 * 
	 * @param s_uuid
	 *            of device to execute
	 * @param contentId
	 *            of one to be displayed
	 * @return
	 */
	public synchronized ContentMetaData actionBrowseMetadataOfOne(String s_uuid, String contentId) {
		MyLog.i(true, TAG, "actionBrowseMetadataOfOne start");
		MyLog.d(true, TAG, "uuid:[" + s_uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");

		String filter = "*";

		DmcBrowseRes res = new DmcBrowseRes();
		// Fetches one object (start 0, count 1) from the device named by s_uuid, which need not be
		// the selected server.
		int result = ControlPoint_Wrapper.actionBrowseFromUUID(s_uuid, contentId,
				"BrowseMetadata", filter, 0, 1, "", res);
		MyLog.d(true, TAG, "result:" + result);
		if (result < 0) {
			MyLog.d(true, TAG, "error !!");
			MyLog.i(true, TAG, "actionBrowseMetadataOfOne end");
			return null;
		}
		else {
			MyLog.d(true, TAG, "no error !!!");
			MyLog.i(true, TAG, "actionBrowseMetadataOfOne end");
			return new ContentMetaData(res.getResult());
		}
	}

	/**
	 * "GetTransportInfo" to action
	 * 
	 * @return Current data of Transport
	 */
	synchronized public TransportInfoData actionGetTransportInfo() {
		MyLog.i(true, TAG, "actionGetTransportInfo() start");

		// Requires a selected renderer; without one, null is returned and no action is sent.
		String udn = getMediaRendererUUID();
		if (TextUtils.isEmpty(udn) == false) {
			int result;
			// AVTransport actions in this class pass instanceId 1 and controlPointId 0. The
			// RenderingControl and TIDAL actions pass instanceId 0.
			int instanceId = 1;
			long controlPointId = 0;

			DmcTransportInfoRes res = new DmcTransportInfoRes();
			result = ControlPoint_Wrapper.actionGetTransportInfo(instanceId, controlPointId, res);
			if (result >= 0) {
				MyLog.d(true, TAG, "CurrentTransportState:" + res.getCurrentTransportState());
				MyLog.d(true, TAG, "CurrentTransportStatus:" + res.getCurrentTransportStatus());
				MyLog.d(true, TAG, "CurrentSpeed:" + res.getCurrentSpeed());
				TransportInfoData data = new TransportInfoData(res.getCurrentTransportState(),
						res.getCurrentTransportStatus());
				MyLog.i(true, TAG, "actionGetTransportInfo() end");
				return data;
			}
		}
		MyLog.i(true, TAG, "actionGetTransportInfo() end[null]");
		return null;
	}

	/**
	 * "GetVolume" to action
	 * 
	 * @return Volume
	 */
	synchronized public int actionGetVolume() {
		MyLog.d(true, TAG, "actionGetVolume start");

		int result;
		// A failed call also returns 0, so a failure cannot be told apart from volume 0.
		int retVolume = 0;

		int instanceId = 0;
		String channel = "Master";

		result = ControlPoint_Wrapper.actionGetVolume(instanceId, channel);
		if (result >= 0) {
			retVolume = result;
			MyLog.d(true, TAG, "actionGetVolume end[" + retVolume + "]");
			return retVolume;
		}

		MyLog.d(true, TAG, "actionGetVolume end");
		return retVolume;
	}

	/**
	 * Specify UUID "GetVolume" to action
	 * 
	 * @return Volume
	 */
	synchronized public int actionGetVolumeWithUUID(String s_uuid) {
		MyLog.d(true, TAG, "actionGetVolumeWithUUID start");

		int result;
		int retVolume = 0;

		int instanceId = 0;
		String channel = "Master";

		result = ControlPoint_Wrapper.actionGetVolumeWithUUID(s_uuid, instanceId, channel);
		if (result >= 0) {
			retVolume = result;
			MyLog.d(true, TAG, "actionGetVolumeWithUUID end[" + retVolume + "]");
			return retVolume;
		}

		MyLog.d(true, TAG, "actionGetVolumeWithUUID end");
		return retVolume;
	}

	/**
	 * "SetVolume" to action
	 * 
	 * @param volume
	 *            value of Volume which you changed
	 * @return HttpResult
	 */
	synchronized public int actionSetVolume(int volume) {
		MyLog.d(true, TAG, "actionSetVolume start[" + volume + "]");

		// The initial value is always overwritten by the engine result.
		int result = -9999;
		int instanceId = 0;
		String channel = "Master";

		result = ControlPoint_Wrapper.actionSetVolume(instanceId, channel, volume);
		MyLog.d(true, TAG, "actionSetVolume end[" + result + "]");
		return result;
	}

	/**
	 * Specify UUID "SetVolume" to action
	 * 
	 * @param volume
	 *            value of Volume which you changed
	 * @return HttpResult
	 */
	synchronized public int actionSetVolumeWithUUID(String s_uuid, int volume) {
		MyLog.d(true, TAG, "actionSetVolumeWithUUID start[" + volume + "]");

		int result = -9999;
		int instanceId = 0;
		String channel = "Master";

		result = ControlPoint_Wrapper.actionSetVolumeWithUUID(s_uuid, instanceId, channel, volume);
		MyLog.d(true, TAG, "actionSetVolumeWithUUID end[" + result + "]");
		return result;
	}

	/**
	 * "GetMute" to action
	 * 
	 * @return to mute
	 */
	synchronized public int actionGetMute() {
		MyLog.d(true, TAG, "actionGetMute start");

		int result;

		int instanceId = 0;
		String channel = "Master";

		result = ControlPoint_Wrapper.actionGetMute(instanceId, channel);
		MyLog.d(true, TAG, "actionGetMute end[" + result + "]");
		return result;
	}

	/**
	 * "SetMute" to action
	 * 
	 * @param mute
	 *            which you changed (0 or 1)
	 * @return HttpResult, -99 for an invalid value
	 */
	synchronized public int actionSetMute(int mute) {
		// A value other than 0 or 1 returns -99 without calling the engine.
		int result = -99;

		if ((mute == 0) || (mute == 1)) {
			int instanceId = 0;
			String channel = "Master";
			result = ControlPoint_Wrapper.actionSetMute(instanceId, channel, mute);
		}

		return result;
	}

	/**
	 * to action of acquiring the results of "GetPositionInfo"
	 * 
	 * @return data of PositionInfo
	 */
	synchronized public DmcPositionInfoRes actionGetPositionInfo() {
		MyLog.i(true, TAG, "actionGetPositionInfo() start");

		String udn = getMediaRendererUUID();
		if (TextUtils.isEmpty(udn) != false) {
			MyLog.i(true, TAG, "actionGetPositionInfo() end[null]");
			return null;
		}
		else {
			DmcPositionInfoRes res = new DmcPositionInfoRes();
			int instanceId = 1;
			long controlPointId = 0;
			int result = ControlPoint_Wrapper.actionGetPositionInfo(instanceId, controlPointId, res);
			if (result >= 0) {
				MyLog.d(true, TAG, "TrackDuration : " + res.getTrackDuration());
				MyLog.d(true, TAG, "RelTime : " + res.getRelTime());
				MyLog.d(true, TAG, "AbsTime : " + res.getAbsTime());
				MyLog.d(true, TAG, "  Track : " + res.getTrack());
				MyLog.i(true, TAG, "actionGetPositionInfo() end");
				return res;
			}
			MyLog.i(true, TAG, "actionGetPositionInfo() end[" + result + "]");
			return null;
		}
	}

	/**
	 * to action of acquiring the results of "GetMediaInfo"
	 * 
	 * @return data of MediaInfo
	 */
	synchronized public DmcMediaInfoRes actionGetMediaInfo() {
		MyLog.i(true, TAG, "actionGetMediaInfo start");

		DmcMediaInfoRes res = new DmcMediaInfoRes();
		int instanceId = 1;
		long controlPointId = 0;
		int result = ControlPoint_Wrapper.actionGetMediaInfo(instanceId, controlPointId, res);
		if (result >= 0) {
			MyLog.d(true, TAG, "CurrentTransportState:" + res.getCurrentUri());
			MyLog.d(true, TAG, "CurrentSpeed:" + res.getCurrentUriMetaData());
			MyLog.d(true, TAG, "CurrentTransportStatus:" + res.getDuration());
			MyLog.i(true, TAG, "actionGetMediaInfo end");
			return res;
		}
		MyLog.i(true, TAG, "actionGetMediaInfo end[null]");
		return null;

	}

	/**
	 * "SetAVTransportURI" to action
	 * 
	 * @param s_uuid
	 *            UUID of device to be executed
	 * @param contentId
	 *            of target
	 * @param uri
	 *            URI to be played
	 * @return HttpResult
	 */
	synchronized public int actionSetAVTransportURI(String s_uuid, String contentId, String uri) {
		MyLog.i(true, TAG, "actionSetAVTransportURI start");
		MyLog.d(true, TAG, "uuid:[" + s_uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");

		String filter = "*";

		DmcBrowseRes res = new DmcBrowseRes();
		int result = ControlPoint_Wrapper.actionBrowseFromUUID(s_uuid, contentId,
				"BrowseMetadata", filter, 0, 1, "", res);
		// When the metadata browse fails, its negative result is returned and no SetAVTransportURI
		// is sent.
		if (result < 0) {
			MyLog.d(true, TAG, "result:" + result);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			String metadata = res.getResult();
			// Removes albumArtURI elements before the metadata is sent. ".*" is greedy and does
			// not cross line breaks. On one line, everything from the first opening tag to the
			// last closing tag goes, including any text between two such elements.
			metadata = metadata.replaceAll("<upnp:albumArtURI.*/upnp:albumArtURI>", "");
			MyLog.d(true, TAG, "metadaya:" + metadata);
			int instanceId = 1;
			int controlPointId = 0;
			result = ControlPoint_Wrapper.actionSetAVTransportURI(instanceId, controlPointId, uri, metadata);
		}
		MyLog.i(true, TAG, "actionSetAVTransportURI end["+result+"]");
		return result;
	}

	/**
	 * Specify one single case "SetAVTransportURI" to action
	 * 
	 * @param contentId
	 *            of target
	 * @param uri
	 *            URI to be played
	 * @return HttpResult
	 */
	public int actionSetAVTransportURI(String contentId, String uri) {
		MyLog.i(true, TAG, "actionSetAVTransportURI start");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");

		// Uses the selected media server; when none is set, a null UUID is passed on.
		int result = actionSetAVTransportURI(getMediaServerUUID(), contentId, uri);
		
		MyLog.i(true, TAG, "actionSetAVTransportURI end["+result+"]");
		return result;
	}

	/**
	 * Specify one single case "SetAVTransportURI" to action
	 * 
	 * @param uri
	 *            URI to be played
	 * @param metaData
	 *            META data of one to be displayed
	 * @return HttpResult
	 */
	public int actionSetAVTransportURI2(String uri, String metaData) {
		MyLog.i(true, TAG, "actionSetAVTransportURI2 start");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");
		MyLog.d(true, TAG, "metaData:[" + metaData + "]");

		// metaData must not be null. It is cleaned with the same albumArtURI rule as the browsed
		// metadata.
		String metadata = metaData.replaceAll("<upnp:albumArtURI.*/upnp:albumArtURI>", "");
		MyLog.d(true, TAG, "metadaya:" + metadata);
		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionSetAVTransportURI(instanceId, controlPointId, uri, metadata);

		MyLog.i(true, TAG, "actionSetAVTransportURI2 end["+result+"]");
		return result;
	}

	/**
	 * "SetNextAVTransportURI" to action
	 * 
	 * @param s_uuid
	 *            UUID of device to be executed
	 * @param contentId
	 *            ID of target
	 * @param uri
	 *            URI which is specified once play completed
	 * @return result
	 */
	synchronized public int actionSetNextAVTransportURI(String s_uuid, String contentId, String uri) {
		MyLog.i(true, TAG, "actionSetNextAVTransportURI start");
		MyLog.d(true, TAG, "uuid:[" + s_uuid + "]");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");

		String filter = "*";

		DmcBrowseRes res = new DmcBrowseRes();
		int result = ControlPoint_Wrapper.actionBrowseFromUUID(s_uuid, contentId,
				"BrowseMetadata", filter, 0, 1, "", res);
		if (result < 0) {
			MyLog.d(true, TAG, "result:" + result);
		} else {
			MyLog.d(true, TAG, "Step - 1");
			String metadata = res.getResult();
			metadata = metadata.replaceAll("<upnp:albumArtURI.*/upnp:albumArtURI>", "");
			MyLog.d(true, TAG, "metadaya:" + metadata);
			int instanceId = 1;
			int controlPointId = 0;
			result = ControlPoint_Wrapper.actionSetNextAVTransportURI(instanceId,controlPointId, uri,metadata);
		}

		MyLog.i(true, TAG, "actionSetNextAVTransportURI end["+result+"]");
		return result;
	}

	/**
	 * Specify one single case "SetNextAVTransportURI" to action
	 * 
	 * @param contentId
	 *            ID of target
	 * @param uri
	 *            URI which is specified once play completed
	 * @return result
	 */
	public int actionSetNextAVTransportURI(String contentId, String uri) {
		MyLog.i(true, TAG, "actionSetNextAVTransportURI start");
		MyLog.d(true, TAG, "contentId:[" + contentId + "]");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");

		int result = actionSetNextAVTransportURI(getMediaServerUUID(), contentId, uri);

		MyLog.i(true, TAG, "actionSetNextAVTransportURI end["+result+"]");
		return result;
	}

	/**
	 * Specify one single case "SetNextAVTransportURI" to action
	 * 
	 * @param uri
	 *            URI which is specified once play completed
	 * @param metaData
	 *            METADATA to be displayed on one single case
	 * @return result
	 */
	public int actionSetNextAVTransportURI2(String uri, String metaData) {
		MyLog.i(true, TAG, "actionSetNextAVTransportURI2 start");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");
		MyLog.d(true, TAG, "metaData:[" + metaData + "]");

		String metadata = metaData.replaceAll("<upnp:albumArtURI.*/upnp:albumArtURI>", "");
		MyLog.d(true, TAG, "metadaya:" + metadata);
		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionSetNextAVTransportURI(instanceId, controlPointId, uri, metadata);

		MyLog.i(true, TAG, "actionSetNextAVTransportURI2 end["+result+"]");
		return result;
	}

	/**
	 * "Play" to action
	 * 
	 * @return HttpResult
	 */
	synchronized public int actionPlay() {
		MyLog.i(true, TAG, "actionPlay start");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionPlay(instanceId, controlPointId, "1");

		MyLog.i(true, TAG, "actionPlay end["+result+"]");
		return result;
	}

	/**
	 * "Seek" to action
	 * 
	 * @param reltime
	 *            position to move to, in the REL_TIME format
	 * @return
	 */
	synchronized public int actionSeek(String reltime) {
		MyLog.i(true, TAG, "actionSeek start["+reltime+"]");

		int instanceId = 1;
		int controlPointId = 0;
		// reltime is a time position in REL_TIME form, for example "00:01:30".
		int result = ControlPoint_Wrapper.actionSeek(instanceId, controlPointId, "REL_TIME", reltime);

		MyLog.i(true, TAG, "actionSeek end["+result+"]");
		return result;
	}

	/**
	 * "Pause" to action
	 * 
	 * @return HttpResult
	 */
	synchronized public int actionPause() {
		MyLog.i(true, TAG, "actionPause start");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionPause(instanceId, controlPointId);

		MyLog.i(true, TAG, "actionPause end["+result+"]");
		return result;
	}

	/**
	 * "Stop" to action
	 * 
	 * @return HttpResult
	 */
	synchronized public int actionStop() {
		MyLog.i(true, TAG, "actionStop start");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionStop(instanceId, controlPointId);

		MyLog.i(true, TAG, "actionStop end["+result+"]");
		return result;
	}

	/**
	 * "Next" to action
	 * 
	 * @return HttpResult
	 */
	synchronized public int actionNext() {
		MyLog.i(true, TAG, "actionNext start");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionNext(instanceId, controlPointId);

		MyLog.i(true, TAG, "actionNext end["+result+"]");
		return result;
	}

	/**
	 * "Previous" to action
	 * 
	 * @return HttpResult
	 */
	synchronized public int actionPrevious() {
		MyLog.i(true, TAG, "actionPrevious start");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionPrevious(instanceId, controlPointId);

		MyLog.i(true, TAG, "actionPrevious end["+result+"]");
		return result;
	}

	/**
	 * "GetProtocolInfo" to action
	 * 
	 * @return ProtocolInfo, or null on error
	 */
	synchronized public DmcProtocolInfoRes actionGetProtocolInfo() {

		DmcProtocolInfoRes res = new DmcProtocolInfoRes();
		int instanceId = 1;
		int result = ControlPoint_Wrapper.actionGetProtocolInfo(instanceId, res);
		if (result >= 0) {
			MyLog.d(true, TAG, "prococolInfo sink : " + res.getSink());
			MyLog.d(true, TAG, "prococolInfo source : " + res.getSource());
			return res;
		}
		return null;
	}

	/**
	 * To change the playback mode of MediaRender
	 * 
	 * @param s_playMode
	 * @return
	 */
	synchronized public int actionSetPlayMode(String s_playMode) {
		MyLog.i(true, TAG, "actionSetPlayMode start[" + s_playMode + "]");

		int instanceId = 1;
		int controlPointId = 0;
		int result = ControlPoint_Wrapper.actionSetPlayMode(instanceId, controlPointId, s_playMode);

		MyLog.i(true, TAG, "actionSetPlayMode end[" + result + "]");
		return result;
	}

	/**
	 * to set the TIDAL tracks in the queue of media renderer
	 * 
	 * @param s_uuid
	 * @param urls
	 * @param query
	 * @param caption
	 * @param insertbefore
	 * @param credentials
	 * @return
	 */
	synchronized public int actionX_SetTIDALTracks(String s_uuid, String urls, String query, String caption, int insertbefore, String credentials) {
		MyLog.i(true, TAG, "actionX_SetTIDALTracks start[" + urls + "][" + caption + "][" + insertbefore + "]");

		int instanceId = 0;
		int result = ControlPoint_Wrapper.actionX_SetTIDALTracks(instanceId, s_uuid, urls, query, caption, insertbefore, credentials);

		MyLog.i(true, TAG, "actionX_SetTIDALTracks end[" + result + "]");
		return result;
	}

	/**
	 * to edit the TIDAL tracks in the queue of media renderer
	 * 
	 * @param s_uuid
	 * @param editType
	 *            , edit type
	 * @param editValue
	 *            , edit value
	 * @return
	 */
	synchronized public int actionX_EditTIDALTracks(String s_uuid, String editType, String editValue) {
		MyLog.i(true, TAG, "actionX_EditTIDALTracks start[" + editType + "][" + editValue + "]");

		int instanceId = 0;
		int result = ControlPoint_Wrapper.actionX_EditTIDALTracks(instanceId, s_uuid, editType, editValue);

		MyLog.i(true, TAG, "actionX_EditTIDALTracks end[" + result + "]");
		return result;
	}

	/**
	 * to set the TIDAL sound quality of media renderer
	 * 
	 * @param s_uuid
	 * @param soundQuality
	 *            , sound quality
	 * @return
	 */
	synchronized public int actionX_SetTIDALSoundQuality(String s_uuid, String soundQuality) {
		MyLog.i(true, TAG, "actionX_SetTIDALSoundQuality start[" + soundQuality + "]");

		int instanceId = 0;
		int result = ControlPoint_Wrapper.actionX_SetTIDALSoundQuality(instanceId, s_uuid, soundQuality);

		MyLog.i(true, TAG, "actionX_SetTIDALSoundQuality end[" + result + "]");
		return result;
	}

	/**
	 * to add the missing Flac entry when only one of flac / x-flac is in the obtained ProtocolInfo
	 *
	 * @param protocolInfo
	 *      , ProtocolInfo acquired from the device
	 * @return
	 */
	private String checkSpecificProtocolInfoFlac(String protocolInfo) {
		MyLog.i(true, TAG, "<<checkSpecificProtocolInfoFlac>> before:" + protocolInfo);

		// Exactly one of the pair present means the other is appended. For example,
		// "http-get:*:audio/flac:*" becomes "http-get:*:audio/flac:*,http-get:*:audio/x-flac:*".
		// Both present or both absent leaves the string unchanged.
		if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_FLAC) != -1 && protocolInfo.indexOf(DMC_PROTOCOL_CHK_XFLAC) != -1) {
			// (1) Both responds : Need not to add
			MyLog.d(true, TAG, "<<checkSpecificProtocolInfoFlac>> \u4e21\u65b9\u5bfe\u5fdc\u6e08\u3001\u4e0d\u8981");
		}
		else if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_FLAC) == -1 && protocolInfo.indexOf(DMC_PROTOCOL_CHK_XFLAC) == -1) {
			// (2) No responds by both : Need not to add
			MyLog.d(true, TAG, "<<checkSpecificProtocolInfoFlac>> \u4e21\u65b9\u672a\u5bfe\u5fdc\u3001\u4e0d\u8981");
		}
		else if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_FLAC) != -1) {
			// (3) Flac responds : Should add
			protocolInfo += "," + DMC_PROTOCOL_XFLAC;
		}
		else {
			// (4) Xflac responds : Should add
			protocolInfo += "," + DMC_PROTOCOL_FLAC;
		}

		MyLog.i(true, TAG, "<<checkSpecificProtocolInfoFlac>> after:" + protocolInfo);
		return protocolInfo;
	}

	/**
	 * to add the missing Wav entry when only one of wav / x-wav is in the obtained ProtocolInfo
	 *
	 * @param protocolInfo
	 *      , ProtocolInfo acquired from the device
	 * @return
	 */
	private String checkSpecificProtocolInfoWav(String protocolInfo) {
		MyLog.i(true, TAG, "<<checkSpecificProtocolInfoWav>> before:" + protocolInfo);

		if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_WAV) != -1 && protocolInfo.indexOf(DMC_PROTOCOL_CHK_XWAV) != -1) {
			// (1) Both responds : Need not to add
			MyLog.d(true, TAG, "<<checkSpecificProtocolInfoWav>> \u4e21\u65b9\u5bfe\u5fdc\u6e08\u3001\u4e0d\u8981");
		}
		else if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_WAV) == -1 && protocolInfo.indexOf(DMC_PROTOCOL_CHK_XWAV) == -1) {
			// (2) No responds by both : Need not to add
			MyLog.d(true, TAG, "<<checkSpecificProtocolInfoWav>> \u4e21\u65b9\u672a\u5bfe\u5fdc\u3001\u4e0d\u8981");
		}
		else if (protocolInfo.indexOf(DMC_PROTOCOL_CHK_WAV) != -1) {
			// (3) Wav only : Should add
			protocolInfo += "," + DMC_PROTOCOL_XWAV;
		}
		else {
			// (4) Xwav only : Should add
			protocolInfo += "," + DMC_PROTOCOL_WAV;
		}

		MyLog.i(true, TAG, "<<checkSpecificProtocolInfoWav>> after:" + protocolInfo);
		return protocolInfo;
	}

	/**
	 * to access the renderer protocol information
	 * 
	 * @param s_uuid
	 * @return
	 */
	public String getMediaRendererProtocolInfo(String s_uuid) {
		MyLog.i(true, TAG, "getMediaRendererProtocolInfo start"+" uuid:["+s_uuid+"]");

		if (TextUtils.isEmpty(s_uuid) == true) {
			return null;
		}

		synchronized (lockMediaRendererProtocolInfo) {
			String protocolInfo = null;
			// A cached value is returned without an engine call. Failures and empty sinks are not
			// stored, so they are fetched again on the next call.
			if (rendererProtocolInfoMap.containsKey(s_uuid)) {
				MyLog.i(true, TAG, "rendererProtocolInfoMap get");
				protocolInfo = rendererProtocolInfoMap.get(s_uuid);
			}
			else {
				DmcProtocolInfoRes res = new DmcProtocolInfoRes();
				int result = ControlPoint_Wrapper.getMediaRendererProtocolInfo(s_uuid, res);
				if (result >= 0) {
					protocolInfo = res.getSink();
					if (TextUtils.isEmpty(protocolInfo) == false) {
						// The Flac completion runs first, then the Wav one, and each appends at
						// most one entry. For example, a sink of
						// "...audio/x-flac:*,...audio/wav:*" gains
						// ",http-get:*:audio/flac:*,http-get:*:audio/x-wav:*".
						protocolInfo = checkSpecificProtocolInfoWav(checkSpecificProtocolInfoFlac(protocolInfo));
						rendererProtocolInfoMap.put(s_uuid, protocolInfo);
					}
				}
			}
			if (TextUtils.isEmpty(protocolInfo) == false) {
				MyLog.i(true, TAG, "protocolInfo:[OK]");
			}
			else {
				MyLog.i(true, TAG, "protocolInfo:[null]");
			}
			MyLog.i(true, TAG, "getMediaRendererProtocolInfo end");
			return protocolInfo;
		}
	}

	/**
	 * to acquires the system update ID of the connected Media Server
	 * 
	 * @return Id system update
	 */
	synchronized public long actionGetSystemUpdateID() {
		MyLog.i(true, TAG, "actionGetSystemUpdateID start");
		long id = ControlPoint_Wrapper.actionGetSystemUpdateID();
		MyLog.i(true, TAG, "actionGetSystemUpdateID end[" + id + "]");
		return id;
	}

	/**
	 * to acquire the search conditions available Media Server
	 * 
	 * @return Search Conditions
	 */
	synchronized public String[] actionGetSearchCapabilities() {
		DmcSearchCapRes res = new DmcSearchCapRes();
		int result = ControlPoint_Wrapper.actionGetSearchCapabilities(res);
		if (result >= 0) {
			MyLog.d(true, TAG, "SearchCaps : " + res.getSearchCaps());
			String searchCaps = res.getSearchCaps();
			if (searchCaps != null) {
				// Entries are split on commas without trimming. Failure or null capabilities give
				// an empty array, never null.
				String[] values = searchCaps.split(",");
				return values;
			}
		}
		return new String[0];
	}

	/** Get the Search conditions of specified UUID */
	synchronized public String[] actionGetSearchCapabilitiesFromUUID(String s_uuid) {
		DmcSearchCapRes res = new DmcSearchCapRes();
		int result = ControlPoint_Wrapper.actionGetSearchCapabilitiesFromUUID(s_uuid, res);
		if (result >= 0) {
			MyLog.d(true, TAG, "SearchCaps : " + res.getSearchCaps());
			String searchCaps = res.getSearchCaps();
			if (searchCaps != null) {
				String[] values = searchCaps.split(",");
				return values;
			}
		}
		return new String[0];
	}

	/**
	 * to execute the Search Action
	 * 
	 * @param containerId
	 *            Container ID
	 * @param criteria
	 *            Search Conditions
	 * @param start
	 *            starting index
	 * @return Results of search
	 */
	public ArrayList<BrowseData> actionSearch(String containerId, String criteria, int start) {
		MyLog.i(true, TAG, "actionSearch start");

		ArrayList<BrowseData> outputArray = null;

		String search = criteria;
		if (TextUtils.isEmpty(search)) {
			search = "*";
		}

		DmcSearchRes res = new DmcSearchRes();
		// An empty criteria string becomes "*". Pages hold 20 entries. The container and audio
		// filtering is the same as in actionBrowse.
		int result = ControlPoint_Wrapper.actionSearch(containerId, search, "*", start, 20, "", res);
		if (result >= 0) {
			ArrayList<ContentsData> contentsDatas = BrowseResultsXmlPaser.parse(res.getResult());
			synchronized (lockBrowse) {
				this.contentsDatas = contentsDatas;
			}
			outputArray = new ArrayList<BrowseData>();
			for (int l1 = 0; l1 < contentsDatas.size(); l1++) {
				String title = contentsDatas.get(l1).getTitle();
				String bid = contentsDatas.get(l1).getId();
				String parentID = contentsDatas.get(l1).getParentId();
				MyLog.d(true, TAG, "id:[" + bid + "][" + parentID + "]");
				String album = contentsDatas.get(l1).getAlbum();
				String artist = contentsDatas.get(l1).getArtist();
				String albumArtURI = contentsDatas.get(l1).getAlbumArtURI();
				String albumArtUriForList = contentsDatas.get(l1).getAlbumArtUriForList();
				String date = contentsDatas.get(l1).getDate();
				contentsDatas.get(l1).getYear();
				contentsDatas.get(l1).getTrackArtist();
				String genre = contentsDatas.get(l1).getGenre();
				String no = contentsDatas.get(l1).getOriginalTrackNumber();
				String year1 = contentsDatas.get(l1).getYear();
				String trackArtist1 = contentsDatas.get(l1).getTrackArtist();
								
				String duration = "";
				String protocolInfo = "";
				String bitrate = "";
				String sampleFrequency = "";
				String bitsPerSample = "";
				String url = "";
				ArrayList<BrowseResData> mBrwResData = new ArrayList<BrowseResData>();
				if (contentsDatas.get(l1).getResData().size()>0){
					for (int i4=0; i4 < contentsDatas.get(l1).getResData().size(); i4++) {
						if (contentsDatas.get(l1).getOneResData(i4)!= null) {		
							url = contentsDatas.get(l1).getOneResData(i4).getContentUri();
							duration = contentsDatas.get(l1).getOneResData(i4).getDuration();
							protocolInfo = contentsDatas.get(l1).getOneResData(i4).getProtocolInfo();
							bitrate = contentsDatas.get(l1).getOneResData(i4).getBitrate();
							sampleFrequency = contentsDatas.get(l1).getOneResData(i4).getSampleFrequency();
							bitsPerSample = contentsDatas.get(l1).getOneResData(i4).getBitsPerSample();
							mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url) );
						}
					}
				}
				else {
					mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url));
				}					
				
				if (contentsDatas.get(l1).isContainer()) {
					outputArray.add(new BrowseData(title, bid, parentID, false, artist, album, albumArtURI,
							albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData));
				} else if (contentsDatas.get(l1).isObjectClassAudio()) {
					outputArray.add(new BrowseData(title, bid, parentID, true, artist, album, albumArtURI,
							albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData));
				}
			}
			searchNumberReturned = res.getNumberReturned();
			searchTotalMatches = res.getTotalMatches();
			MyLog.i(true, TAG, "actionSearch end[ok]" + "[" + searchTotalMatches + "]");
			return outputArray;
		}

		// On failure the search counters are reset to 0 before null is returned.
		searchNumberReturned = 0;
		searchTotalMatches = 0;
		MyLog.i(true, TAG, "actionSearch end[null]");
		return null;
	}

	/**
	 * to get the number of returned data of the search result
	 * 
	 * @return Number of returned data
	 */
	public int getSearchNumberReturned() {
		return searchNumberReturned;
	}

	/**
	 * to get the total matches of the search result
	 * 
	 * @return total matches
	 */
	public int getSearchTotalMatches() {
		return searchTotalMatches;
	}

	/**
	 * to execute the Search Action
	 * 
	 * @param s_uuid
	 *            UUID
	 * @param containerId
	 *            Container ID
	 * @param s
	 *            Search Conditions
	 * @param start
	 *            starting index
	 * @return Search Result Based on DmcSearchRes
	 */
	public DmcSearchRes actionSearchFromUUID(String s_uuid, String containerId, String s, int start) {

		String searchCriteria = s;
		if (TextUtils.isEmpty(searchCriteria)) {
			searchCriteria = "*";
		}
		DmcSearchRes res = new DmcSearchRes();
		// res is returned whether or not the action succeeded, so the result alone does not show
		// failure.
		int result = ControlPoint_Wrapper.actionSearchFromUUID(s_uuid, containerId, searchCriteria, "*", start, 20, "", res);
		if (result < 0) {
			MyLog.d(true, TAG, "result:" + result);
		} else {
			MyLog.d(true, TAG, "resSearch " + res.getResult());
		}
		return res;
	}

	/*-------------------------------------------------*/
	/* Subscribe Section */
	/**
	 * subscribe RDR : RenderingControl
	 */
	synchronized public void subscribeRenderingControl() {
		MyLog.i(true, TAG, "subscribeRenderingControl start");

		String s_uuid = getMediaRendererUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			// The flag is set before registering and stays set even if registration fails, so
			// release() still attempts the unregister.
			mSubscrRegRC1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(s_uuid, RENDERER_SERVICE_RC1, SUBSCR_NAME_RC1);
			if (result >= 0) {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<RenderingControl>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, "subscribeRenderingControl end");
	}

	/**
	 * subscribe RDR : AVTransport
	 */
	synchronized public void subscribeAVTransport() {
		MyLog.i(true, TAG, "subscribeAVTransport start");

		String s_uuid = getMediaRendererUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			mSubscrRegAT1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(s_uuid, RENDERER_SERVICE_AT1, SUBSCR_NAME_AT1);
			if (result >= 0) {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<AVTransport>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, "subscribeAVTransport end");
	}

	/**
	 * subscribe MSV : ConnectionManager
	 */
	synchronized public void subscribeConnectionManager() {
		MyLog.i(true, TAG, "subscribeConnectionManager start");

		String s_uuid = getMediaServerUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			mSubscrRegCM1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(s_uuid, SERVER_SERVICE_CM1, SUBSCR_NAME_CM1);
			if (result >= 0) {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<ConnectionManager>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, "subscribeConnectionManager end");
	}

	/**
	 * subscribe RDR : Tidal
	 */
	synchronized public void subscribeServiceTidal() {
		MyLog.i(true, TAG, "subscribeServiceTidal start");

		String s_uuid = getMediaRendererUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			mSubscrRegTD1 = true;
			int result = ControlPoint_Wrapper.regSubscribe(s_uuid, RENDERER_SERVICE_TD1, SUBSCR_NAME_TD1);
			if (result >= 0) {
				MyLog.d(true, TAG, "<<ServiceTidal>> subscribe ok");
			} else {
				MyLog.d(true, TAG, "<<ServiceTidal>> subscribe ng");
			}
		}
		MyLog.i(true, TAG, "subscribeServiceTidal end");
	}

	/**
	 * unregist subscribe RDR : RenderingControl
	 */
	synchronized public void unRegSubscribeRenderingControl() {
		MyLog.i(true, TAG, "unRegSubscribeRenderingControl start");

		String s_uuid = getMediaRendererUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			// Unregistering uses the current renderer UUID. When that UUID is empty, the flag
			// stays set and nothing is sent.
			if (mSubscrRegRC1) {
				mSubscrRegRC1 = false;
				int result = ControlPoint_Wrapper.unRegSubscribe(s_uuid, SUBSCR_NAME_RC1);
				if (result >= 0) {
					MyLog.d(true, TAG, "<<RenderingControl>> subscribe unregist ok");
				} else {
					MyLog.d(true, TAG, "<<RenderingControl>> subscribe unregist ng");
				}
			}
		}
		MyLog.i(true, TAG, "unRegSubscribeRenderingControl end");
	}

	/**
	 * unregist subscribe RDR : AVTransport
	 */
	synchronized public void unRegSubscribeAVTransport() {
		MyLog.i(true, TAG, "unRegSubscribeAVTransport start");

		String s_uuid = getMediaRendererUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			if (mSubscrRegAT1) {
				mSubscrRegAT1 = false;
				int result = ControlPoint_Wrapper.unRegSubscribe(s_uuid, SUBSCR_NAME_AT1);
				if (result >= 0) {
					MyLog.d(true, TAG, "<<AVTransport>> subscribe unregist ok");
				} else {
					MyLog.d(true, TAG, "<<AVTransport>> subscribe unregist ng");
				}
			}
		}
		MyLog.i(true, TAG, "unRegSubscribeAVTransport end");
	}

	/**
	 * unregist subscribe MSV : ConnectionManager
	 */
	synchronized public void unRegSubscribeConnectionManager() {
		MyLog.i(true, TAG, "unRegSubscribeConnectionManager start");

		String s_uuid = getMediaServerUUID();
		if (TextUtils.isEmpty(s_uuid) != true) {
			if (mSubscrRegCM1) {
				mSubscrRegCM1 = false;
				int result = ControlPoint_Wrapper.unRegSubscribe(s_uuid, SUBSCR_NAME_CM1);
				if (result >= 0) {
					MyLog.d(true, TAG, "<<ConnectionManager>> subscribe unregist ok");
				} else {
					MyLog.d(true, TAG, "<<ConnectionManager>> subscribe unregist ng");
				}
			}
		}
		MyLog.i(true, TAG, "unRegSubscribeConnectionManager end");
	}

	/**
	 * unregist subscribe RDR : Tidal
	 */
	synchronized public void unRegSubscribeServiceTidal() {
		MyLog.i(true, TAG, "unRegSubscribeServiceTidal start");

		String s_uuid = getMediaRendererUUID();

		if (TextUtils.isEmpty(s_uuid) != true) {
			if (mSubscrRegTD1) {
				mSubscrRegTD1 = false;
				int result = ControlPoint_Wrapper.unRegSubscribe(s_uuid, SUBSCR_NAME_TD1);
				if (result >= 0) {
					MyLog.d(true, TAG, "<<ServiceTidal>> subscribe unregist ok");
				} else {
					MyLog.d(true, TAG, "<<ServiceTidal>> subscribe unregist ng");
				}
			}
		}
		MyLog.i(true, TAG, "unRegSubscribeServiceTidal end");
	}

	/*-------------------------------------------------*/
	/* DMS Section */

	/*
	 * DMS is Disabled. Flag and accessor.
	 */
	private boolean isDisabledDMS = false;

	synchronized public boolean isDisabledDMS() {
		return isDisabledDMS;
	}

	/*
	 * DMS is initialized. Flag and accessor.
	 */
	private boolean isInitDMS = false;

	synchronized public boolean isInitDMS() {
		return isInitDMS;
	}

	/*
	 * DMS server is started. Flag and accessor.
	 */
	private boolean isStartServerDMS = false;

	synchronized public boolean isStartServerDMS() {
		return isStartServerDMS;
	}

	/**
	 * to initialize DMS.
	 */
	synchronized public int initDMS(String mediaServerName, String descrInfo, String production) {
		MyLog.i(true, TAG, "initDMS start[" + mediaServerName + "][" + descrInfo + "][" + production + "]");
		int result = -999;

		// When DMS is disabled, both flags are reset and -999 is returned without calling the
		// engine.
		if (isDisabledDMS) {
			/* DMS can not be used */
			isInitDMS = false;
			isStartServerDMS = false;
		}
		else {
			result = ControlPoint_Wrapper.initDMS(mediaServerName, descrInfo, production);
			if (result >= 0) {
				isInitDMS = true;
			}
		}

		MyLog.i(true, TAG, "initDMS end[" + result + "]");
		return result;
	}

	/**
	 * Start the DMS server
	 */
	synchronized public int startServerDMS(String server_name, String root_dir, String ipAddr, String nic, String tcpPort) {
		MyLog.i(true, TAG, "startServerDMS start[" + server_name + "]");
		int result = -999;

		if (isDisabledDMS) {
			/* DMS can not be used */
		}
		else {
			/* Start the server */
			result = ControlPoint_Wrapper.startServerDMS(server_name, root_dir, ipAddr, nic, tcpPort);
			if (result >= 0) {
				isStartServerDMS = true;
			}
		}

		MyLog.i(true, TAG, "startServerDMS end[" + result + "]");
		return result;
	}

	/**
	 * to stop the DMS server.
	 */
	synchronized public int stopServerDMS() {
		MyLog.i(true, TAG, "stopServerDMS start");
		int result = -999;

		if (isDisabledDMS) {
			/* DMS can not be used */
		}
		else {
			/* Stop the server */
			result = ControlPoint_Wrapper.stopServerDMS();
			if (result >= 0) {
				isStartServerDMS = false;
			}
		}

		MyLog.i(true, TAG, "stopServerDMS end[" + result + "]");
		return result;
	}

	/**
	 * to add new delivering object; the resource data of its metadata is added to mBrwResData
	 * 
	 * @return result
	 */
	synchronized public int addContentDMS(String objId, String fname, String class_id, DmsContentDetail detail, ArrayList<BrowseResData> mBrwResData) {
		MyLog.i(true, TAG, "addContentDMS start");
		int result = -999;
		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		result = ControlPoint_Wrapper.addContentDMS(objId, fname,class_id, detail, res);
		if (result >= 0) {
			// Resources are appended to the caller's list, which must not be null. Each parsed
			// item without a res element adds one entry whose fields are all "".
			ArrayList<ContentsData> mContentsDatas = BrowseResultsXmlPaser.parse(res.getContentMetaData());
			MyLog.i(true, TAG, "ContentMetaData size : " + mContentsDatas.size());
			
			for (int l1 = 0; l1 < mContentsDatas.size(); l1++) {
				String url = "";
				String duration = "";
				String protocolInfo = "";
				String bitrate = "";
				String sampleFrequency = "";
				String bitsPerSample = "";
				if (mContentsDatas.get(l1).getResData().size()>0)
				{
					for (int i4=0; i4 < mContentsDatas.get(l1).getResData().size(); i4++) {
						if (mContentsDatas.get(l1).getOneResData(i4)!= null) {		
							url = mContentsDatas.get(l1).getOneResData(i4).getContentUri();
							duration = mContentsDatas.get(l1).getOneResData(i4).getDuration();
							protocolInfo = mContentsDatas.get(l1).getOneResData(i4).getProtocolInfo();
							bitrate = mContentsDatas.get(l1).getOneResData(i4).getBitrate();
							sampleFrequency = mContentsDatas.get(l1).getOneResData(i4).getSampleFrequency();
							bitsPerSample = mContentsDatas.get(l1).getOneResData(i4).getBitsPerSample();		
							
							MyLog.d(true, TAG, "url:" + url);
							MyLog.d(true, TAG, "duration:" + duration);
							MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);	
							mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url) );
						}
					}
				}
				else {
					mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url));	
				}					
			}		
		}
			
		MyLog.i(true, TAG, "addContentDMS end[" + result + "]");
		return result;
	}

	/**
	 * Deletes the contents added to the DMS.
	 * 
	 * @return
	 */
	synchronized public int deleteContentDMS() {
		MyLog.i(true, TAG, "deleteContentDMS start");
		int result = -999;

		result = ControlPoint_Wrapper.deleteContentDMS();

		MyLog.i(true, TAG, "deleteContentDMS end[" + result + "]");
		return result;
	}

	/**
	 * to send setAVTransportURI instruction for the resource of the DMS.
	 * 
	 * @param uri
	 * @return
	 */
	synchronized public int setContentURI(String uri) {
		MyLog.i(true, TAG, "setContentURI start");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");
		int result = -999;

		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		result = ControlPoint_Wrapper.getContentMetaDataDMS(uri, res);
		if (result < 0) {
		}
		else {
			MyLog.d(true, TAG, "metadata:" + res.getContentMetaData());

			String metaData = res.getContentMetaData();
			// Only this exact XML declaration is removed before the metadata is sent. On a failed
			// lookup, the negative result is returned.
			metaData = metaData.replace("<?xml version=\"1.0\"?>", "");

			int instanceId = 1;
			int controlPointId = 0;
			result = ControlPoint_Wrapper.actionSetAVTransportURI(instanceId, controlPointId, uri, metaData);
		}

		MyLog.i(true, TAG, "setContentURI end[" + result + "]");
		return result;
	}

	/**
	 * to send setNextAVTransportURI instruction for the resource of the DMS.
	 * 
	 * @param uri
	 * @return
	 */
	synchronized public int setNextContentURI(String uri) {
		MyLog.i(true, TAG, "setNextContentURI start");
		MyLog.d(true, TAG, "contentUri:[" + uri + "]");
		int result = -999;

		DmsContentMetaDataRes res = new DmsContentMetaDataRes();
		result = ControlPoint_Wrapper.getContentMetaDataDMS(uri, res);
		if (result < 0) {
		}
		else {
			MyLog.d(true, TAG, "metadata:" + res.getContentMetaData());

			String metaData = res.getContentMetaData();
			metaData = metaData.replace("<?xml version=\"1.0\"?>", "");

			int instanceId = 1;
			int controlPointId = 0;
			result = ControlPoint_Wrapper.actionSetNextAVTransportURI(instanceId, controlPointId, uri, metaData);
		}

		MyLog.i(true, TAG, "setNextContentURI end[" + result + "]");
		return result;
	}

	synchronized public int endDMS() {
		MyLog.i(true, TAG, "endDMS start");
		int result = -999;

		// Fetched on demand: the metadata is parsed at most once. mParsed stays true even when
		// parsing gives no container or audio item, so a null result is never retried. Metadata
		// whose parse yields no items also gives null.
		result = ControlPoint_Wrapper.endDMS();
		// The flags are cleared whatever endDMS returned.
		isStartServerDMS = false;
		isInitDMS = false;

		MyLog.i(true, TAG, "endDMS end[" + result + "]");
		return result;
	}

	public void actionGetCurrentConnectionInfo() {

	}

	public static class ContentMetaData {
		private String mMetaData = null;
		private BrowseData mBrowseData = null;
		private boolean mParsed = false;

		public ContentMetaData(String metaData) {
			mMetaData = metaData;
			mBrowseData = null;
			mParsed = false;
		}

		public String getMetaData() {
			return mMetaData;
		}

		public BrowseData getBrowseData() {
			if (mMetaData == null) {
				return null;
			}

			if ((mParsed == false) && (mBrowseData == null)) {
				mParsed = true;
				ArrayList<ContentsData> contentsDatas = BrowseResultsXmlPaser.parse(mMetaData);
				if (contentsDatas.isEmpty()) {
					return null;
				}
				ContentsData childContentsData = null;
				childContentsData = contentsDatas.get(0);
				String title = childContentsData.getTitle();
				String bid = childContentsData.getId();
				String parentID = childContentsData.getParentId();
				MyLog.d(true, TAG, "id:[" + bid + "][" + parentID + "]");
				String album = childContentsData.getAlbum();
				String artist = childContentsData.getArtist();
				String albumArtURI = childContentsData.getAlbumArtURI();
				String albumArtUriForList = childContentsData.getAlbumArtUriForList();
				String date = childContentsData.getDate();
				String genre = childContentsData.getGenre();
				String no =  childContentsData.getOriginalTrackNumber();
				String year1 = childContentsData.getYear();
				String trackArtist1 = childContentsData.getTrackArtist();

				
				String duration = ""; 
				String protocolInfo = "";
				String bitrate = "";
				String sampleFrequency = "";
				String bitsPerSample = "";
				String url = "";
				ArrayList<BrowseResData> mBrwResData = new ArrayList<BrowseResData>();
				if (childContentsData.getResData().size()>0){
					for (int i4=0; i4 < childContentsData.getResData().size(); i4++) {
						if (childContentsData.getOneResData(i4)!= null) {		
							url = childContentsData.getOneResData(i4).getContentUri();
							duration = childContentsData.getOneResData(i4).getDuration();
							protocolInfo = childContentsData.getOneResData(i4).getProtocolInfo();
							
							bitrate = childContentsData.getOneResData(i4).getBitrate();
							sampleFrequency = childContentsData.getOneResData(i4).getSampleFrequency();
							bitsPerSample = childContentsData.getOneResData(i4).getBitsPerSample();

							MyLog.d(true, TAG, "url:" + url);
							MyLog.d(true, TAG, "duration:" + duration);
							MyLog.d(true, TAG, "protocolInfo:" + protocolInfo);
							mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url) );
						}
					}
				}
				else {
					mBrwResData.add(new BrowseResData(duration, protocolInfo, bitrate, sampleFrequency, bitsPerSample, url));
				}	
								
				if (childContentsData.isContainer()) {
					mBrowseData = new BrowseData(title, bid, parentID, false, artist, album, albumArtURI,
							albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData);
				} 
				else if (childContentsData.isObjectClassAudio()) {
					mBrowseData = new BrowseData(title, bid, parentID, true, artist, album, albumArtURI,
							albumArtUriForList, date, null, genre, no, year1, trackArtist1, mBrwResData);
				}
			}
			return mBrowseData;
		}
	}
	
	/**
	 * Edit type of Tidal
	 */
	public enum TidalEditType {
		REMOVE(1, "REMOVE"),
		MOVE(2, "MOVE"),
		INSERT(3, "INSERT");

		public String getValue() {
			return mValue;
		}

		private int mId;
		private String mValue;

		private TidalEditType(int id, String value) {
			mId = id;
			mValue = value;
		}
	};	
	
	/**
	 * Sound Quality type of Tidal
	 */
	public enum TidalSoundQuality {
		NORMAL(1, "NORMAL"),
		HIGH(2, "HIGH"),
		LOSSLESS(3, "LOSSLESS");

		public String getValue() {
			return mValue;
		}

		private int mId;
		private String mValue;

		private TidalSoundQuality(int id, String value) {
			mId = id;
			mValue = value;
		}
	};	
	
	/**
	 * Playmode type 
	 */
	public enum PLAYMODE {
		NORMAL(1, "NORMAL"),
		/**
		 * RANDOM sends "SHUFFLE"; the value sent is getValue(), not the constant name.
		 */
		RANDOM(2, "SHUFFLE"),
		REPEAT_ONE(3, "REPEAT_ONE"),
		REPEAT_ALL(4, "REPEAT_ALL");

		public String getValue() {
			return mValue;
		}

		private int mId;
		private String mValue;

		private PLAYMODE(int id, String value) {
			mId = id;
			mValue = value;
		}
	};

}

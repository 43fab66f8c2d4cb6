/*
 * Drives a UPnP/DLNA media renderer through the ControlPoint singleton as a Playback
 * implementation. It hands the renderer a content URI, either from a remote media server or from a
 * local DMS it starts for on-device files, then issues play, pause, stop and seek actions and
 * mirrors the renderer's state into mMpStatus, reporting changes through mNotifyPalyback. Renderer
 * state arrives two ways: AVTransport event messages handled on the main looper, and a
 * transport-info poll every 4 s. After a successful play, a background loop polls the position
 * about every 500 ms; it emulates fast search with repeated seeks, notices when the renderer is
 * playing a URI this player did not set, requests the next content for gapless handoff, and
 * schedules a completion timer near the end of the track. initialize must succeed before the
 * actions reach a renderer, and release undoes its subscriptions, the local server and the loops.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.controlpoint.BrowseResData;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.controlpoint.DmcPositionInfoRes;
import com.zennolor.avc.diga.techapp.controlpoint.DmsContentDetail;
import com.zennolor.avc.diga.techapp.controlpoint.SubscribeTransportData;
import com.zennolor.avc.diga.techapp.controlpoint.TransportInfoData;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DmrPlayer extends Playback{
	private static final String TAG = DmrPlayer.class.getSimpleName();
	
	/**
	 * Last position in milliseconds reported to listeners. seek, getPosition, reset and the check
	 * loop update it, and getPositionPlaybackTime returns it; it is volatile because the loop
	 * thread and the completion timer write it.
	 */
	private volatile long mPositionAtPause = 0L;
	
	// static final value------------------------------
    private static final String TPS_STOPPED 				= "STOPPED";
    /**
     * These strings are compared with TransportInfoData.getState() in the polling timer; any state
     * not matched there, transitioning included, falls into the TRANSITIONING branch.
     */
    private static final String TPS_PLAYING 				= "PLAYING";
    private static final String TPS_TRANSITIONING			= "TRANSITIONING";
    private static final String TPS_PAUSED_PLAYBACK 		= "PAUSED_PLAYBACK";
    private static final String TPS_NO_MEDIA_PRESENT 		= "NO_MEDIA_PRESENT";
    /**
     * Caps how often the check loop asks for the next content per track; setting mSendNextCounter
     * straight to this value is how failures stop further requests.
     */
    private static final int SEND_NEXT_COUNT_LIMIT = 7;
	/**
	 * Ranking that checkContentProtocol applies, earliest first. Entries are matched as substrings
	 * of each resource's protocolInfo, so a broad entry such as "audio/mp4" claims any remaining
	 * resource containing it once the more specific entries above have taken theirs.
	 */
	private static final String[] sDmrCodecPriority = {
		"audio/dsd", 
		"audio/x-dsd", 
		"audio/alac", 
		"audio/x-alac", 
		"audio/flac", 
		"audio/x-flac", 
		"audio/L16;rate=44100;channels=2:DLNA.ORG_PN=LPCM", 
		"audio/L16;rate=48000;channels=2:DLNA.ORG_PN=LPCM", 
		"audio/L16;rate=44100;channels=1:DLNA.ORG_PN=LPCM", 
		"audio/L16;rate=48000;channels=1:DLNA.ORG_PN=LPCM", 
		"audio/L16", 
		"audio/wav", 
		"audio/x-wav", 
		"audio/aac", 
		"audio/x-aac", 
		"audio/vnd.dlna.adts:DLNA.ORG_PN=AAC_ADTS_320", 
		"audio/3gpp:DLNA.ORG_PN=AAC_ISO_320", 
		"audio/mp4:DLNA.ORG_PN=AAC_ISO_320", 
		"audio/mp4", 
		"audio/x-ms-wma:DLNA.ORG_PN=WMAFULL",
		"audio/x-ms-wma:DLNA.ORG_PN=WMABASE",
		"audio/x-ms-wma", 
		"audio/mpeg"
	};
	
	// control value------------------------------
	private Context mContext;
	
	/**
	 * Created in initialize; until then getVolumeMax falls back to 100.
	 */
	private DmrSoundController mDmrSoundController;
	/**
	 * Set by searchF and searchB; the check loop reads them on every tick to seek in steps of 4 s.
	 */
	private boolean mSearchF = false;
	private boolean mSearchB = false;
	/**
	 * True when a search call itself started playback, so the loop pauses again once that search
	 * flag is cleared.
	 */
	private boolean mSearchF_Player = false;
	private boolean mSearchB_Player = false;
	/**
	 * Target of the last search seek in milliseconds; 0 means no seek yet, and a new step is taken
	 * only after the reported position reaches this value.
	 */
	private long mPosition;
	
	/**
	 * Renderer sink protocol info copied in initialize; getUrl picks the first ranked resource
	 * that satisfies it.
	 */
	private String mProtocolInfo;
	
    // music variables------------------------------
    private volatile Timer mTimerSendComplete = null;
    /**
     * The check loop exits when this field no longer refers to its own thread, so nulling or
     * replacing it is the way to stop that loop.
     */
    private volatile Thread threadCheckEndOfMusic = null;
    /**
     * Polls the renderer's transport state; started by startMonitorTransportInfo and cancelled by
     * cancelMonitorTransportInfo.
     */
    private Timer timerGetTransportInfo = null;
    /**
     * Content currently set on the renderer, compared by identity in playDataSource and in the
     * codec callback.
     */
    private volatile Content mSetDataSrcContent = null;
    /**
     * Content the renderer accepted through SetNextAVTransportURI; when playDataSource is later
     * given this same object, no new SetAVTransportURI is sent.
     */
    private volatile Content mSetNextDataSrcContent = null;
    /**
     * Track URI matched on the previous position poll, letting getCurrentPosition skip the
     * resource scans while the renderer keeps reporting it.
     */
    private volatile String mSetPrevDataSrcUri = null;
    /**
     * Set when the renderer reports a track URI matching neither the current nor the next content,
     * or by setStopStatus. While set, the loop forces a stopped state and transport polls and
     * events are ignored; playDataSource and setDataSource clear it.
     */
    private volatile boolean mJack;
    /**
     * Number of next-content requests made for the current track, compared with
     * SEND_NEXT_COUNT_LIMIT.
     */
    private int mSendNextCounter = 0;
    /**
     * Consecutive failures to select the media server in setNextDataSource; reaching the limit
     * ends next requests for the track.
     */
    private int mSendNextUuidCounter = 0;
    /**
     * True while a wait dialog is shown; the first PLAYING, PAUSED or STOPPED update, from events
     * or polling, dismisses it.
     */
    private volatile boolean mShowWaitDialog = false;
    
    /**
     * Keeps a single codec query in flight; the query's callback clears it.
     */
    private boolean mRunGetTechnicsCodecs = false;
    /**
     * Set after a codec query succeeds, so the query is not repeated for the same track; cleared
     * on STOPPED, NO_MEDIA_PRESENT, completion and notifyCodecChanged.
     */
    private volatile boolean mHaveAlreadyGotCodecInfo;
    
    /**
     * Track duration in milliseconds. -9999 is written whenever the duration must be treated as
     * unknown, and the loop's end-of-track and next-content logic runs only while the value is
     * above 0.
     */
    private volatile long mContentDuration = -9999;
    /**
     * Last known renderer transport state, written both by the event handler and by the polling
     * timer.
     */
    private volatile TRANSPORT mTransport = TRANSPORT.NO_MEDIA_PRESENT;
    private UpnpDevice mUpnpDevice;
    /**
     * Target of the EQ calls, set by asycHaveEQ; the EQ methods return without action while it is
     * null.
     */
    private TechnicsDevice mUsbDevice = null;
    
	/**
	 * Starts idle and registers the queue listener; no renderer is selected until initialize is
	 * called.
	 */
	public DmrPlayer(Context context, Handler notifyHandler){
		mMpStatus = MP_STATUS_IDLE;
		setContext(context);
		mNotifyPalyback.setHandler(notifyHandler);
		initQueueListener();
	}

	private void setContext(Context context){
		mContext = context;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	/**
	 * Selects the renderer by UUID. On success it wires the event handler, subscribes to rendering
	 * control and AVTransport, and keeps the renderer's protocol info. Either way the connection
	 * result is reported, the duration is reset and a STOPED state is announced.
	 */
	@Override
	public void initialize(Device device) {
		ControlPoint controlPoint = ControlPoint.getInstance();
		UpnpDevice upnpDevice = (UpnpDevice)device;
		if(controlPoint.setMediaRenderer(upnpDevice.getUuid())){
			mUpnpDevice = upnpDevice;
			mDmrSoundController = new DmrSoundController();
	        ControlPoint.getInstance().setHandlerPlaying(mHandlerControlPoint);
	        ControlPoint.getInstance().subscribeRenderingControl();
	        ControlPoint.getInstance().subscribeAVTransport();
	        mProtocolInfo = upnpDevice.getProtocolInfo();
	        mRunGetTechnicsCodecs = false;
			DeviceManager.getInstance().connectedDmrDeviceMonitor(true);
	        mNotifyPalyback.sendConnectionDevice(true);
		}else{
			DeviceManager.getInstance().connectedDmrDeviceMonitor(false);
			mNotifyPalyback.sendConnectionDevice(false);
		}
		mContentDuration = -9999;
		mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
	}

	/**
	 * Same setup as initialize, but the connection result goes through
	 * sendConnectionDeviceForRestartPlayer.
	 */
	@Override
	public void initializeForRestartPlayer(Device device) {
		ControlPoint controlPoint = ControlPoint.getInstance();
		UpnpDevice upnpDevice = (UpnpDevice)device;
		if(controlPoint.setMediaRenderer(upnpDevice.getUuid())){
			mUpnpDevice = upnpDevice;
			mDmrSoundController = new DmrSoundController();
	        ControlPoint.getInstance().setHandlerPlaying(mHandlerControlPoint);
	        ControlPoint.getInstance().subscribeRenderingControl();
	        ControlPoint.getInstance().subscribeAVTransport();
	        mProtocolInfo = upnpDevice.getProtocolInfo();
	        mRunGetTechnicsCodecs = false;
			DeviceManager.getInstance().connectedDmrDeviceMonitor(true);
	        mNotifyPalyback.sendConnectionDeviceForRestartPlayer(true);
		}else{
			DeviceManager.getInstance().connectedDmrDeviceMonitor(false);
			mNotifyPalyback.sendConnectionDeviceForRestartPlayer(false);
		}
		mContentDuration = -9999;
		mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
	}
	
	/**
	 * Creates and registers the listener only once. Only current-content, next-content and
	 * remove-contents events are forwarded; the other callbacks are empty.
	 */
	@Override
	protected void initQueueListener(){
		if(mQueueListener == null) {
			mQueueListener = new QueueManager.QueueListener() {

				@Override
				public void onAddContents(int arg0, List<Content> arg1) {
					
				}

				@Override
				public void onCurrentContentChanged() { // 再生中のコンテンツが変わったときの処理
					procOnCurrentContentChanged();
				}

				@Override
				public void onMoveContent(Content arg0, int arg1, int arg2) {
					
				}

				@Override
				public void onNextContentChanged() {
					procOnNextContentChanged();
				}

				@Override
				public void onPlaylistDeleted(com.zennolor.avc.diga.techapp.queue.QueueManager.Error arg0, Playlist arg1) {
					
				}

				@Override
				public void onPlaylistLoaded(com.zennolor.avc.diga.techapp.queue.QueueManager.Error arg0, Playlist arg1) {
					
				}

				@Override
				public void onPlaylistSaved(com.zennolor.avc.diga.techapp.queue.QueueManager.Error arg0, Playlist arg1) {
					
				}

				@Override
				public void onQueueTitleChanged(boolean arg0) {
					
				}

				@Override
				public void onRemoveContents(List<Content> arg1, boolean arg2, int[] arg3) {
					procOnRemoveContents(arg1, arg2, arg3);
				}

				@Override
				public void onContentInfoUpdated() {
					
				}

				@Override
				public void onCurrentIndexChanged() {
					
				}

				@Override
				public void onCurrentPlaylistChanged() {
					
				}

				@Override
				public void onPlayModeChanged(final Queue.RepeatType arg0,final Queue.RandomSwitch arg1) {
					
				}

				@Override
				public void onQueueStyleChanged(final boolean arg0) {
					
				}
				
			};
			QueueManager.getInstance().addQueueListener(mQueueListener);
		}
	}

	/**
	 * The queue listener is removed first so no queue event arrives during teardown. The loop,
	 * polling and completion timer are stopped next, so no timer can send a completion later. Then
	 * the local DMS is cleared and ended, and the subscriptions and renderer selection are
	 * dropped.
	 */
	@Override
	public void release() {
		releaseQueueListener();
		stopCheckEndOfMusic();
		cancelTimerSendComplete();
		mContentDuration = -9999;
		if (ControlPoint.getInstance().isStartServerDMS()) {
			ControlPoint.getInstance().deleteContentDMS();
			ControlPoint.getInstance().stopServerDMS();
		}
		if (ControlPoint.getInstance().isInitDMS()) {
			ControlPoint.getInstance().endDMS();
		}
	    ControlPoint.getInstance().setHandlerPlaying(null);
	    ControlPoint.getInstance().unRegSubscribeRenderingControl();
	    ControlPoint.getInstance().unRegSubscribeAVTransport();
	    ControlPoint.getInstance().clearMediaRendererUUID();
	}

	/**
	 * Takes one of three paths. Content already prepared by setDataSource is just played. Content
	 * the renderer already holds as its next URI is promoted without sending a URI. Anything else
	 * is sent through setDataSrc and then played.
	 */
	@Override
	public void playDataSource(Content content) {
    	MyLog.i(true, TAG, "playDataSource start");
		// Identity comparison: only the same Content object that setDataSource prepared takes this
		// shortcut.
		if (mSetDataSrcContent == content && mIsSetDataSource) {
			if(mMpStatus == MP_STATUS_PREPARED || mMpStatus == MP_STATUS_PAUSED){
				MyLog.i(true, TAG, "playDataSource mMpStatus[MP_STATUS_PREPARED || MP_STATUS_PAUSED]");
				mShowWaitDialog = true;
	        	mNotifyPalyback.sendShowWaitDialog();
				play();
			}else{
				MyLog.i(true, TAG, "playDataSource mMpStatus[" + mMpStatus + "]");
			}
			mIsSetDataSource = false;
			return;
		}
		mPlayTo = true;
		mJack = false;
		mSendNextCounter = 0;
		
		// In this mode any next URI already on the renderer is cleared first, so the renderer does
		// not move on to it by itself.
		if(isOptUI()){
			// 次曲情報の解除（トラックアップ時など）
			clearNextAVTransportURI();
			mSendNextCounter = 0;
		}

		// The old loop is interrupted and joined, so it no longer runs once the current content is
		// replaced below.
		if (threadCheckEndOfMusic != null) {
			Thread threadstop = threadCheckEndOfMusic;
			threadCheckEndOfMusic = null;
			threadstop.interrupt();
			try {
				threadstop.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mContentDuration = -9999;
		}
		
		int errorStatus = PlaybackError.OK.ordinal();
		// Gapless handoff: the renderer was given this content through SetNextAVTransportURI, so
		// only local state changes. The duration comes from the first resource, and a new loop
		// starts tracking it.
		if(!isOptUI() && mSetNextDataSrcContent == content){
			mSetDataSrcContent = mSetNextDataSrcContent;
			mSetNextDataSrcContent = null;
			mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();
			mNotifyPalyback.sendContentInfoChanged(0, 2);
			startCheckEndOfMusic();
		}else{
			mSetNextDataSrcContent = null;
			
        	mShowWaitDialog = true;
        	mNotifyPalyback.sendShowWaitDialog();
        	
			// setDataSrc stops the renderer first, so a failure leaves nothing playing. Outside
			// opt-UI mode, a server or unsupported-song failure is reported as completion after
			// 500 ms, so the listener moves on instead of raising an error.
			errorStatus = setDataSrc(content);
			if (errorStatus != PlaybackError.OK.ordinal()) {
				mPlayTo = false;
				mIsSetDataSource = false;
				if(!isOptUI()){
					if(errorStatus == PlaybackError.ERR_SERVER_DISCONNECTED.ordinal() || errorStatus == PlaybackError.ERR_UNSUPPORTED_SONG.ordinal()) {
						Util.sleep(500L);
						mNotifyPalyback.sendComplete();
					}else {
						mNotifyPalyback.sendError(errorStatus);
					}
				}else {
					mNotifyPalyback.sendError(errorStatus);
				}
				mNotifyPalyback.sendDismissWaitDialog();
			} else {
				// PREPARED is set before play() because play acts only in the prepared, paused and
				// completed states.
				mMpStatus = MP_STATUS_PREPARED;
				mSetDataSrcContent = content;
				MyLog.i(true, TAG, "playDataSource ....");
				
				play();

				mIsSetDataSource = false;
			}
		}
		// Reached on every path except the prepared-content shortcut above, which returns early.
		optUIoff();
    	MyLog.i(true, TAG, "playDataSource end[" + PlaybackError.toEnum(errorStatus) + "]");
	}
	
	@Override
	public void setStopStatus(){
		MyLog.i(true, TAG, "setStopStatus start");
		// Setting mJack makes the check loop and the transport updates treat the renderer as no
		// longer following this player.
		mJack = true;
		mMpStatus = MP_STATUS_STOPED;
		mNotifyPalyback.sendStateChanged(mMpStatus);
		MyLog.i(true, TAG, "setStopStatus end");
	}
	
    /**
     * Rendererに対してデータをセットする（再生は行わない）。
     * @param content
     */
	@Override
	public void setDataSource(Content content) {
		// Prepares without playing: mIsSetDataSource stays true on success, so a later
		// playDataSource with the same object only calls play.
		MyLog.i(true, TAG, "setDataSource start");
		mIsSetDataSource = true;
		mPlayTo = false;
		mJack = false;
		mSetNextDataSrcContent = null;
		mSendNextCounter = 0;
		int errorStatus = setDataSrc(content);
		if(errorStatus != PlaybackError.OK.ordinal()){
			mSetDataSrcContent = null;
			mIsSetDataSource = false;
			mNotifyPalyback.sendError(errorStatus);
		}else{
			mMpStatus = MP_STATUS_PREPARED;
			mSetDataSrcContent = content;
		}
		MyLog.i(true, TAG, "setDataSource end[" + PlaybackError.toEnum(errorStatus) + "]");
	}
	
	/**
	 * Rendererに対するデータセット
	 */
	private int setDataSrc(Content content) {
		// Returns a PlaybackError ordinal. Local (SELF) content is registered in a DMS this app
		// starts, and its URI is set on the renderer. Remote content is browsed on its media
		// server, a URL is chosen with getUrl, and SetAVTransportURI is sent with the browsed
		// metadata. Successful paths replace the content's resource list.
		MyLog.i(true, TAG, "setDataSrc start");
    	int errorStatus = PlaybackError.OK.ordinal();
        // Cancelling here stops a completion timer from the previous track from firing
        // sendComplete after the new one is set.
        cancelTimerSendComplete();
        ControlPoint controlPoint = ControlPoint.getInstance();
        mRunGetTechnicsCodecs = false;
    	// Clears cached codec info so a later getTechnicsCodecs call fills it for this content.
    	content.setTechnicsCodecs(null);
        // Uses the last known transport state; the stop is skipped only when the renderer was last
        // seen STOPPED.
        if(mTransport != TRANSPORT.STOPPED){
        	controlPoint.actionStop();
        	mMpStatus = MP_STATUS_STOPED;
        	mNotifyPalyback.sendStateChanged(mMpStatus);
        }
        
        if (content.getSourceDevice().getDeviceType() == Device.DeviceType.SELF){
        	// 自端末のコンテンツ再生処理:SELF
        	if(!controlPoint.isInitDMS()){
        		controlPoint.initDMS(null, null, null);
        	}
        	if(!controlPoint.isStartServerDMS()) {
        		controlPoint.startServerDMS(Build.MODEL + " Technics Music App Server", null, null, null, null);
        	}
        	
        	DmsContentDetail contentDetail = new DmsContentDetail();
        	contentDetail.setTitle(content.getTitle());
        	contentDetail.setAlbum(content.getAlbum());
        	contentDetail.setArtist(content.getArtist());
        	// The DMS detail takes seconds, so a 215000 ms resource becomes 215.
        	contentDetail.setDuratin(content.getResList().get(0).getDuration() / 1000);
        	
        	ArrayList<BrowseResData> resList = new ArrayList<BrowseResData>();
        	// addContentDMS fills resList; a negative ID means registration failed, and the first
        	// resource supplies the URI sent to the renderer.
        	int contentID = controlPoint.addContentDMS(content.getPath(), null, null, contentDetail, resList);
        	if (contentID >= 0) {
        		int errOrOK = controlPoint.setContentURI(resList.get(0).getUrl());
        		if (errOrOK >= 0) {
                	ArrayList<ContentRes> conList = new ArrayList<ContentRes>();
            		for (BrowseResData r: resList) {
            			// Resource durations are scaled by 1000 to milliseconds, the unit used by
            			// mContentDuration and the position polls.
            			conList.add(new ContentRes(Util.changeDurationToLong(r.getDuration()) * 1000, r.getProtocolInfo(), r.getBitrate(), r.getSampleFrequency(), r.getBitsPerSample(), r.getUrl()));
            		}
            		content.setResListWithSelfDMS(conList);
            		mContentDuration = -9999;
        			content.setCannotPlay(false);
            		mNotifyPalyback.sendContentInfoChanged(0, 1);
        		} else {
                	errorStatus = PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal();
        		}
        	} else {
				MyLog.e(true, TAG, "ERROR ------------");
            	errorStatus = PlaybackError.ERROR.ordinal();
			}
        } else {
        	MyLog.i(false, TAG, "[" + content.getCodecInformaton() + "]");
        	
        	String uuid = ((UpnpDevice)content.getSourceDevice()).getUuid();
			if (!controlPoint.setMediaServer(uuid)) {
				// The can't-play flag is updated every time, but the content-info notice is sent
				// only when the flag flips, so repeated failures are not announced again.
				boolean lastError = content.getCannotPlay();
				content.setCannotPlay(true);
				if(!lastError){
					mNotifyPalyback.sendContentInfoChanged(0, 2);
				}
				errorStatus = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
			} else {
				ControlPoint.ContentMetaData md = controlPoint.actionBrowseMetadataOfOne(uuid, content.getContentId());
				if (md != null && md.getBrowseData() != null) {
					BrowseResData[] resList = md.getBrowseData().getResData().toArray(new BrowseResData[0]);
					String url = getUrl(resList, mProtocolInfo);
		    		
		    		if (url != null) {
						// A rejected SetAVTransportURI marks the player stopped with a speaker
						// error, yet the browsed resource list is still stored on the content.
						int errOrOK = controlPoint.actionSetAVTransportURI2(url, md.getMetaData());
						if(errOrOK < 0){
							if(mMpStatus != MP_STATUS_STOPED){
		                        mMpStatus = MP_STATUS_STOPED;
		                    	mNotifyPalyback.sendStateChanged(mMpStatus);
		                    }
							errorStatus = PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal();
						}
	                	ArrayList<ContentRes> conList = new ArrayList<ContentRes>();
                		for (BrowseResData r: resList) {
                			conList.add(new ContentRes(Util.changeDurationToLong(r.getDuration()) * 1000, r.getProtocolInfo(), r.getBitrate(), r.getSampleFrequency(), r.getBitsPerSample(), r.getUrl()));
                		}
                		content.setResList(conList);
                		mContentDuration = -9999;
	        			boolean lastError = content.getCannotPlay();
	        			content.setCannotPlay(false);
	        			if(lastError){
	            			mNotifyPalyback.sendContentInfoChanged(0, 2);
	        			}
		    		} else {
		    			if(mMpStatus != MP_STATUS_STOPED){
	                        mMpStatus = MP_STATUS_STOPED;
	                    	mNotifyPalyback.sendStateChanged(mMpStatus);
	                    }
	                	mContentDuration = -9999;
	        			boolean lastError = content.getCannotPlay();
	        			content.setCannotPlay(true);
	        			if(!lastError){
	            			mNotifyPalyback.sendContentInfoChanged(0, 2);
	        			}
		    			errorStatus = PlaybackError.ERR_UNSUPPORTED_SONG.ordinal();
		    		}
				}else{
					mContentDuration = -9999;
        			boolean lastError = content.getCannotPlay();
        			content.setCannotPlay(true);
        			if(!lastError){
            			mNotifyPalyback.sendContentInfoChanged(0, 2);
        			}
					errorStatus = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
				}
			}
        }
		MyLog.i(true, TAG, "setDataSrc end[" + PlaybackError.toEnum(errorStatus) + "]");
        return errorStatus;
    }

	
	@Override
	public void setNextDataSource(Content content) {
		// Queues the content the renderer should play after the current one. SELF content is not
		// sent, so the renderer's next URI is cleared for it. On a send failure, mSendNextCounter
		// is set to the limit so the loop stops asking for this track.
		MyLog.i(true, TAG, "SetNextDataSource start");
		
		// A null content clears the renderer's next URI.
		if(content == null){
			int returnvalue = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
			if(returnvalue < 0){
				MyLog.i(true, TAG, "SetNextDataSource: content==null, sendEmpty Error.");
				mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
			}
			mSetNextDataSrcContent = null;
			
			return;
		}
		int errorStatus = PlaybackError.OK.ordinal();
		boolean sendEmpty = true;
        ControlPoint controlPoint = ControlPoint.getInstance();
        if(content.getSourceDevice().getDeviceType() == Device.DeviceType.SELF){
        	// do nothing
        }else{// ローカルコンテンツ再生処理:LOCAL
        	String uuid = ((UpnpDevice)content.getSourceDevice()).getUuid();
        	
        	MyLog.i(false, TAG, "[" + content.getCodecInformaton() + "]");
        	if (!controlPoint.setMediaServer(uuid)) {
				errorStatus = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
				// A server-selection failure gives the request back (counter minus one), so the
				// loop can retry. Seven failures in a row end the retries; for example, with the
				// counter at 3 a failure makes it 2, and the loop's next request brings it back to
				// 3.
				mSendNextCounter--;
				mSendNextUuidCounter++;
				if(mSendNextUuidCounter >= SEND_NEXT_COUNT_LIMIT){
					mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
					mSendNextUuidCounter = 0;
				}
			} else {
				mSendNextUuidCounter = 0;
				ControlPoint.ContentMetaData md = controlPoint.actionBrowseMetadataOfOne(uuid, content.getContentId());
				if (md != null && md.getBrowseData() != null) {
					BrowseResData[] resList = md.getBrowseData().getResData().toArray(new BrowseResData[0]);
					String url = getUrl(resList, mProtocolInfo);
		    		
		    		if (url != null) {
						// Only an accepted URI is remembered as the next content; a rejection sets
						// the limit and reports a speaker error.
						int returnvalue = controlPoint.actionSetNextAVTransportURI2(url, md.getMetaData());
						if(returnvalue < 0){
			    			MyLog.i(true, TAG, "SetNextDataSource: actionSetNextAVTransportURI2 Error");
			    			mSetNextDataSrcContent = null;
			    			mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
							errorStatus = PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal();
						}else{
							mSetNextDataSrcContent = content;
						}
	                	ArrayList<ContentRes> conList = new ArrayList<ContentRes>();
                		for (BrowseResData r: resList) {
                			conList.add(new ContentRes(Util.changeDurationToLong(r.getDuration()) * 1000, r.getProtocolInfo(), r.getBitrate(), r.getSampleFrequency(), r.getBitsPerSample(), r.getUrl()));
                		}
                		content.setResList(conList);
                		// This is the one path that keeps the renderer's next URI; SELF content,
                		// server errors and a missing URL all fall through to the clearing below.
                		sendEmpty = false;
					}
				}else{
					errorStatus = PlaybackError.ERR_SERVER_DISCONNECTED.ordinal();
				}
			}
        }
        if(sendEmpty){
            int returnvalue = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
			MyLog.i(true, TAG, "SetNextDataSource: sendEmpty Error=`" + returnvalue + "`");
            if(returnvalue < 0){
    			mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
            }
            mSetNextDataSrcContent = null;
        }

		MyLog.i(true, TAG, "SetNextDataSource end[" + PlaybackError.toEnum(errorStatus) + "]");
	}
	
	/**
	 * 次曲情報の削除
	 */
	private void clearNextAVTransportURI(){
		// Does nothing when no next content is recorded; the renderer's reply is only logged, and
		// the local record is dropped either way.
		MyLog.i(true, TAG, "clearNextAVTransportURI start");
		if(mSetNextDataSrcContent == null){
			return;
		}
		int returnvalue = ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
		MyLog.i(true, TAG, "clearNextAVTransportURI: actionSetNextAVTransportURI2 Error=`" + returnvalue + "`");
		mSetNextDataSrcContent = null;
		MyLog.i(true, TAG, "clearNextAVTransportURI end");
	}
	
	@Override
	public boolean play() {
		MyLog.i(true, TAG, "play start");
        // Acts only in states 3, 5 and 7. Resuming from 5 keeps the known duration; otherwise it
        // is reloaded from the first resource and announced. Always returns false. The next-content
        // counter is reset even when nothing was sent.
        if(mMpStatus == MP_STATUS_PREPARED || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED){
			if(mSetDataSrcContent != null){
				if(mMpStatus == MP_STATUS_PAUSED){
					mShowWaitDialog = true;
					mNotifyPalyback.sendShowWaitDialog();
				}
				// Success does not set STARTED here; the state changes when the renderer reports
				// PLAYING through an event or a poll, and the loop started below tracks position
				// meanwhile.
				int returnvalue = ControlPoint.getInstance().actionPlay();
				if(returnvalue >= 0){
					if(mMpStatus != MP_STATUS_PAUSED){
						mContentDuration = mSetDataSrcContent.getResList().get(0).getDuration();
						mNotifyPalyback.sendContentInfoChanged(0, 2);
					}
					startCheckEndOfMusic();
				}else{
					// On failure, a wait dialog shown by this call or by playDataSource is closed
					// before the speaker error is reported.
					if(mShowWaitDialog){
						mShowWaitDialog = false;
						mNotifyPalyback.sendDismissWaitDialog();
					}
					if(mMpStatus != MP_STATUS_STOPED){
						mMpStatus = MP_STATUS_STOPED;
						mNotifyPalyback.sendStateChanged(mMpStatus);
					}
					mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
				}
			}else{
				if(mMpStatus != MP_STATUS_STOPED){
					mMpStatus = MP_STATUS_STOPED;
					mNotifyPalyback.sendStateChanged(mMpStatus);
				}
				mNotifyPalyback.sendError(PlaybackError.ERROR.ordinal());
			}
		}

		mSendNextCounter = 0;
		MyLog.i(true, TAG, "play end");
		return false;
	}

	@Override
	public boolean pause() {
		MyLog.i(true, TAG, "pause start");
        if(mMpStatus == MP_STATUS_STARTED){
        	mShowWaitDialog = true;
        	mNotifyPalyback.sendShowWaitDialog();
			// Cancelling the completion timer keeps a pause in the last 4 s from being followed by
			// a completion notice.
			if(ControlPoint.getInstance().actionPause() >= 0){
				cancelTimerSendComplete();
			}else{
				mShowWaitDialog = false;
				mNotifyPalyback.sendDismissWaitDialog();
			}
		}else if(mMpStatus == MP_STATUS_PAUSED){
			this.play();
		}

		MyLog.i(true, TAG, "pause end");
		return false;
	}
	
	@Override
	public boolean stop() {
		MyLog.i(true, TAG, "stop start");
	    if((mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARED || mMpStatus == MP_STATUS_STOPED || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED)){
			if(ControlPoint.getInstance().actionStop() >= 0){
				cancelTimerSendComplete();
			}
		}
		clearNextAVTransportURI();
		mSendNextCounter = 0;
		MyLog.i(true, TAG, "stop end");
		return false;
	}
	
	private int seekTo(long position) {
		// Returns -99999 without contacting the renderer outside the seekable states; otherwise it
		// returns actionSeek's result. Only the search steps of the check loop call it.
		if(mMpStatus != MP_STATUS_STARTED && mMpStatus != MP_STATUS_PREPARED && mMpStatus != MP_STATUS_PAUSED && mMpStatus != MP_STATUS_COMPLETED){
			return -99999;
		}
		// Converts milliseconds to the seek target string that actionSeek takes.
		String relativeTime = Util.changeMSecToSeekString(position);
		return ControlPoint.getInstance().actionSeek(relativeTime);
	}
	
	@Override
	public boolean seek(long position) {
    	MyLog.i(true, TAG, "seek start[" + position + "]");
		if(mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARED || mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED){
			
			// 終了Timerが動作していない、またはポジションが0以外の時
			if(!isSetTimerSendComplete() || position != 0) {
				MyLog.i(true, TAG, "seek .....[" + mPositionAtPause + "]");
				String relativeTime = Util.changeMSecToSeekString(position);
				int returnvalue = ControlPoint.getInstance().actionSeek(relativeTime);
				// A successful seek while the completion timer exists clears the next URI and the
				// counter, so next content can be requested again once the loop cancels that timer
				// away from the end.
				if(returnvalue >= 0 && mTimerSendComplete != null){
					clearNextAVTransportURI();
					mSendNextCounter = 0;
				}
				// Recorded even when the renderer rejects the seek.
				mPositionAtPause = position;
			}
		}

		MyLog.i(true, TAG, "seek end");
		return false;
	}
	
	
	/**
	 * 現在のポジションの取得<br>
	 * WARNING : 呼び出し元でエラー処理は行うこと！
	 */
	private long getCurrentPosition(){
		// Returns the renderer's RelTime in milliseconds, or -1 when there is no response or the
		// loop was cancelled. It also sets mJack when the reported URI matches no known resource,
		// and refreshes mContentDuration from TrackDuration when the URI belongs to the current
		// content.
		MyLog.i(true, TAG, "getCurrentPosition start");
		DmcPositionInfoRes res = ControlPoint.getInstance().actionGetPositionInfo();
		// Checked after the network call because clearContentDuration may run while that call is
		// waiting.
		if(mCancelThread){
			return -1;
		}
		if(res != null){
			String uri = res.getTrackURI();
			long sec = Util.changeDurationToLong(res.getRelTime()) * 1000;

			// check playing content
			boolean isMatch = false;
			// Fast path: the URI matched on the previous poll; a different URI drops the cache and
			// falls back to the scans.
			if(mSetPrevDataSrcUri != null){
				if(mSetPrevDataSrcUri.equals(uri)){
					isMatch = true;
					MyLog.d(true, TAG, "getCurrentPosition Not jack 1");
				}else{
					mSetPrevDataSrcUri = null;
				}
			}
			if(!isMatch){
				if (mSetDataSrcContent != null) {
					List<ContentRes> dataList = null;
					if(mSetDataSrcContent.isSourceSELF()){
						dataList = mSetDataSrcContent.getResListWithSelfDMS();
					}else{
						dataList = mSetDataSrcContent.getResList();
					}
					if (dataList != null) {
						for (ContentRes obj : dataList) {
							if(!TextUtils.isEmpty(obj.getUrl()) && obj.getUrl().equals(uri)){
								mSetPrevDataSrcUri = uri;
								isMatch = true;
								MyLog.d(true, TAG, "getCurrentPosition Not jack 2");
								break;
							}
						}
					}
				}
			}
			if(!isMatch){
				// Only non-SELF next content is scanned, matching setNextDataSource, which does
				// not send SELF content as next.
				if (mSetNextDataSrcContent != null) {
					List<ContentRes> dataList = null;
					if(!mSetNextDataSrcContent.isSourceSELF()){
						dataList = mSetNextDataSrcContent.getResList();
					}
					if (dataList != null) {
						for (ContentRes obj : dataList) {
							if(!TextUtils.isEmpty(obj.getUrl()) && obj.getUrl().equals(uri)){
								isMatch = true;
								MyLog.d(true, TAG, "getCurrentPosition Not jack 3");
								break;
							}
						}
					}
				}
			}
			// The renderer is playing something this player did not set; the loop reacts by
			// forcing a stopped state.
			if(!isMatch){
				mJack = true;
				MyLog.d(true, TAG, "getCurrentPosition : JACK !!");
			}
			
			MyLog.i(true, TAG, "getCurrentPosition TrackURI : " + uri);

			// check playing content
			boolean isMatchSearCurrentCotnent = false;
			if (mSetDataSrcContent != null) {
				List<ContentRes> list = null;
				if(mSetDataSrcContent.isSourceSELF()){
					list = mSetDataSrcContent.getResListWithSelfDMS();
				}else{
					list = mSetDataSrcContent.getResList();
				}
				if (list != null) {
					for (ContentRes obj : list) {
						if(!TextUtils.isEmpty(obj.getUrl()) && obj.getUrl().equals(uri)){
							// Transport情報のチェック
							if(mTransport == TRANSPORT.PLAYING || mTransport == TRANSPORT.PAUSED_PLAYBACK || mTransport == TRANSPORT.STOPPED){
								String durationStr = res.getTrackDuration();
								MyLog.d(true, TAG, "TrackDuration:" + res.getTrackDuration());
								long duration = Util.changeDurationToLong(durationStr) * 1000;
								// For example, a TrackDuration that converts to 215 gives 215000
								// ms; the notice is sent only when it differs from the stored
								// value and the loop is not being cancelled.
								if(duration != mContentDuration && !mCancelThread) {// 再生時間が変わったら...
									mContentDuration = duration;
									mNotifyPalyback.sendContentInfoChanged(0, 2);
								}
							}
							isMatchSearCurrentCotnent = true;
							break;
						}
					}
				}
			}
			
			String duration = res.getTrackDuration();
			
			long ms = sec;

			MyLog.i(true, TAG, "getCurrentPosition end[" + ms + "][" + duration + "][" + mTransport + "]");
			// When the URI is not the current content, for instance while the renderer already
			// plays the next content's URI, position 0 and an unknown duration are reported.
			if(!isMatchSearCurrentCotnent){
				ms = 0;
				mContentDuration = -9999;
				mNotifyPalyback.sendContentInfoChanged(0, 2);
			}
			return ms;
		}
		return -1;
	}
	
	@Override
	public void getPosition() {
		if(mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_INITIALIZED || mMpStatus == MP_STATUS_COMPLETED || mMpStatus == MP_STATUS_PAUSED){
			DmcPositionInfoRes res = ControlPoint.getInstance().actionGetPositionInfo();
			if(res != null){
				mPositionAtPause = Util.changeDurationToLong(res.getRelTime()) * 1000;
				mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
			}
		}else if(mMpStatus == MP_STATUS_STOPED || mMpStatus == MP_STATUS_IDLE || mMpStatus == MP_STATUS_PREPARED) {
			mPositionAtPause = 0;
			mNotifyPalyback.sendGetPositionComplete(0, 0L);
		}
	}
	
	@Override
	public boolean searchF(boolean flag) {
		MyLog.i(true, TAG, "searchF : " + flag);
		if(flag){// true
			mSearchF_Player = false;
			if(!isPlaying()){
				mSearchF_Player = true;
				play();
			}
		}
		mSearchF = flag;
		mPosition = 0;
		return false;
	}

	@Override
	public boolean searchB(boolean flag) {
		MyLog.i(true, TAG, "searchB : " + flag);
		if(flag){// true
			mSearchB_Player = false;
			if(!isPlaying()){
				mSearchB_Player = true;
				play();
			}
		}
		mSearchB = flag;
		mPosition = 0;
		return false;
	}

	@Override
	public void reset() {
		MyLog.i(true, TAG, "reset start");
		mPositionAtPause = 0;
		mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
		MyLog.i(true, TAG, "reset end");
	}

	@Override
	public long getPositionPlaybackTime() {
		return mPositionAtPause;
	}

	@Override
	public void clearPositionPlaybackTime() {
		MyLog.i(true, TAG, "clearPositionPlaybackTime start");
		MyLog.i(true, TAG, "clearPositionPlaybackTime end");
	}
	
	@Override
	public boolean isPlaying() {
		return mMpStatus == MP_STATUS_STARTED;
	}

	@Override
	public boolean isPregapPlay() {
		boolean isPregapPlay = false;
		return isPregapPlay;
	}

	/**
	 * Random and repeat are not handled by this player: these methods are empty and the getters
	 * return fixed OFF and NONE.
	 */
	@Override
	public void nextRandom() {
		
	}

	@Override
	public void nextRepeat() {
		
	}
	
	@Override
	public Queue.RandomSwitch getRandom() {
		return Queue.RandomSwitch.OFF;
	}

	@Override
	public Queue.RepeatType getRepeat() {
		return Queue.RepeatType.NONE;
	}

	@Override
	public boolean isPaused() {
		return mMpStatus == MP_STATUS_PAUSED;
	}
	
	@Override
	public void getVolume() {
		MyLog.i(true, TAG, "getVolume start");
		int volume = ControlPoint.getInstance().actionGetVolume();
		if(volume < 0){
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
		}else{
			int muteint = ControlPoint.getInstance().actionGetMute();
			int mute = muteint;
			if(muteint < 0){
				mute = 0;
			}
			int maxVol = getVolumeMax();
			if(mute == 0){
				mNotifyPalyback.sendVolumeChanged(0, false, volume, maxVol, 1);
			}else{
				mNotifyPalyback.sendVolumeChanged(0, true, volume, maxVol, 1);
			}
		}
		MyLog.i(true, TAG, "getVolume end");
	}

	@Override
	public void setVolume(int value) {
		MyLog.i(true, TAG, "setVolume start[" + value + "]");
		if(ControlPoint.getInstance().actionSetVolume(value) != 0){
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
		}else{
			int maxVol = getVolumeMax();
			mNotifyPalyback.sendVolumeChanged(0, false, value, maxVol, 1);
		}
		MyLog.i(true, TAG, "setVolume send");
	}
	
	@Override
	public int getVolumeMax() {
		int max = 100;
		if(mDmrSoundController != null){
			max = mDmrSoundController.getVolumeMax();
		}
		return max;
	}

	
	@Override
	public void getEq() {
		if(mUsbDevice == null){
			return;
		}
		HifiDeviceManager.getInstance().getEq(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
				if(requestId == 0){
					if(arg1 == 0){
						mNotifyPalyback.sendChangedEq(0, false, arg2, arg3, arg4);
					}else{
						mNotifyPalyback.sendChangedEq(0, true, arg2, arg3, arg4);
					}
				}else{// NG
					mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
				}
			}
		});
	}

	@Override
	public void setEq(boolean bool) {
		if(mUsbDevice == null){
			return;
		}
		HifiDeviceManager.getInstance().setEq(mUsbDevice, bool, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
				if(requestId == 0){
					if(arg1 == 0){
						mNotifyPalyback.sendChangedEq(0, false, arg2, arg3, arg4);
					}else{
						mNotifyPalyback.sendChangedEq(0, true, arg2, arg3, arg4);
					}
				}else{// NG
					mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
				}
			}
		});
	}

	@Override
	public void setBass(int bass) {
		if(mUsbDevice == null){
			return;
		}
		HifiDeviceManager.getInstance().setBass(mUsbDevice, bass, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
				if(requestId == 0){
					if(arg1 == 0){
						mNotifyPalyback.sendChangedEq(0, false, arg2, arg3, arg4);
					}else{
						mNotifyPalyback.sendChangedEq(0, true, arg2, arg3, arg4);
					}
				}else{// NG
					mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
				}
			}
		});
	}

	@Override
	public void setTrebble(int trebble) {
		if(mUsbDevice == null){
			return;
		}
		HifiDeviceManager.getInstance().setTrebble(mUsbDevice, trebble, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
				if(requestId == 0){
					if(arg1 == 0){
						mNotifyPalyback.sendChangedEq(0, false, arg2, arg3, arg4);
					}else{
						mNotifyPalyback.sendChangedEq(0, true, arg2, arg3, arg4);
					}
				}else{// NG
					mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
				}
			}
		});
	}

	@Override
	public void setMiddle(int middle) {
		if(mUsbDevice == null){
			return;
		}
		HifiDeviceManager.getInstance().setMiddle(mUsbDevice, middle, new HifiDeviceManager.HifiDeviceCallback() {
			@Override
			public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
				if(requestId == 0){
					if(arg1 == 0){
						mNotifyPalyback.sendChangedEq(0, false, arg2, arg3, arg4);
					}else{
						mNotifyPalyback.sendChangedEq(0, true, arg2, arg3, arg4);
					}
				}else{// NG
					mNotifyPalyback.sendError(PlaybackError.ERR_EQUALIZER.ordinal());
				}
			}
		});
	}

	@Override
	public void onNextContentChanged() {
		clearNextAVTransportURI();
		mSendNextCounter = 0;
	}
	
	/**
	 * 再生完了通知用Timerが動作中か
	 */
	private boolean isSetTimerSendComplete(){
		return mTimerSendComplete != null;
	}
	/**
	 * Local mirror of the renderer transport state, set from events and polls and read by the loop
	 * and getCurrentPosition.
	 */
	private enum TRANSPORT {
		TRANSITIONING,
		NO_MEDIA_PRESENT,
		PLAYING,
		STOPPED,
		PAUSED_PLAYBACK
	}
	
	/**
	 * コンテンツデータプロトコルのチェック。<br>
	 * 暗号化されていないものを最優先とし、以降はsDmrCodecPriorityの順に並べた添字リストを返す。<br>
	 * @param conList
	 */
	private int[] checkContentProtocol(BrowseResData[] conList){
		// Returns a permutation of resource indexes, best first. The first unencrypted resource
		// leads, then resources in sDmrCodecPriority order, then the rest in list order. For
		// example, [mpeg CI=1, x-flac CI=1, L16 44100 stereo CI=0] gives {2, 1, 0}.
		int len = conList.length;
		int[] prioNumList = new int[len];
		// A single resource is returned as {0} without checks.
		if(len == 1){
			prioNumList[0] = 0;
			return prioNumList;
		}
		for (int i = 0; i < len; i++) {
			prioNumList[i] = -1;
		}
		boolean[] isUsed = new boolean[len];
		for (int i = 0; i < len; i++) {
			isUsed[i] = false;
		}
		
		int prioSize = sDmrCodecPriority.length;
		int prioCounter = 0;
		// 暗号化されていないコンテンツは最上位優先。
		for(int loop = 0; loop < len; loop++){
			// Unencrypted means the protocol info has DLNA.ORG_CI=0 or no CI field at all; only
			// the first such resource is promoted.
			if(conList[loop].getProtocolInfo().contains("DLNA.ORG_CI=0") || !conList[loop].getProtocolInfo().contains("DLNA.ORG_CI")) {
				MyLog.d(false, TAG, "$$$$$ <<checkContentProtocol>> DLNA_ORG/num:" + loop + " /url:" + conList[loop].getProtocolInfo());
				prioNumList[0] = loop;
				isUsed[loop] = true;
				prioCounter = 1;
				break;
			}
		}
		
		// For each priority entry, every still unused resource that contains it is appended in
		// list order.
		for (int loop = 0; loop < prioSize; loop++) {
			for(int loop2 = 0; loop2 < len; loop2++) {
				if(conList[loop2].getProtocolInfo().contains(sDmrCodecPriority[loop]) && !isUsed[loop2]) {
					prioNumList[prioCounter] = loop2;
					isUsed[loop2] = true;
					prioCounter++;
				}
			}
		}
		
		MyLog.d(false, TAG, "prioNum:" + prioCounter + " conLeng:" + len);
		// Resources that matched nothing are appended, so every index appears exactly once.
		for (int loop = 0; loop < len; loop++) {
			if(!isUsed[loop]) {
				prioNumList[prioCounter] = loop;
				prioCounter++;
			}
		}
		for (int i : prioNumList) {
			MyLog.d(false, TAG, "[" + conList[i].getProtocolInfo() + "]");
			MyLog.d(false, TAG, "[" + conList[i].getUrl() + "]");
		}
		return prioNumList;
	}
	
	private void getTechnicsCodecs() {
		// Runs only for a device whose model check passes, only while content is set and its codec
		// info is not yet known, and only if no query is in flight. The callback stores the result
		// only if mSetDataSrcContent is still the same object, and it clears the in-flight flag in
		// every case.
		MyLog.i(true, TAG, "getTechnicsCodecs start");
		
		// mUpnpDevice is set by a successful initialize and is needed here.
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(mUpnpDevice.getUuid());
		if(technicsDevice != null && technicsDevice.isModelVer2OrOver()) {
			if (mSetDataSrcContent != null && !mHaveAlreadyGotCodecInfo) {
				if (mRunGetTechnicsCodecs) {
					MyLog.i(true, TAG, "getInfoDlnaCodec Running!!!");
				} else {
					MyLog.i(true, TAG, "getInfoDlnaCodec Start!!!");
					mRunGetTechnicsCodecs = true;
					final Content finalContent = mSetDataSrcContent;
					HifiDeviceManager.getInstance().getInfoDlnaCodec(technicsDevice, new HifiDeviceManager.HifiDeviceCallback() {
						@Override
						public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
							if(finalContent == mSetDataSrcContent){// 取得中にコンテンツが変わっていないか
								if(requestId == 0) {
									mHaveAlreadyGotCodecInfo = true;
									String[] infoDlnaCodec = (String[])values;
									finalContent.setTechnicsCodecs(infoDlnaCodec);
								}else{
									finalContent.setTechnicsCodecs(null);
								}
								mNotifyPalyback.sendContentInfoChanged(0, 99);
							}
							mRunGetTechnicsCodecs = false;
						}
					});
				}
			} else {
				MyLog.i(true, TAG, "getTechnicsCodecs @@@@");
			}
		}
		
		MyLog.i(true, TAG, "getTechnicsCodecs end");
	}

    /**
     * Rendererのプロトコル情報に合致するurlを優先順位に従って取得する。<br>
     * @param conList
     * @param protocolInfo Rendererのプロトコル情報
     */
    private String getUrl(BrowseResData[] conList, String protocolInfo){
    	// Walks the ranked indexes and returns the URL of the first resource whose protocol info
    	// Util.checkProtocolInfo accepts for the renderer. If none is accepted, the top-ranked URL
    	// is returned anyway. Null results from empty renderer info or an empty list. With the
    	// ranking {2, 1, 0} and a renderer accepting only mpeg, the walk stops at the third entry
    	// and returns the URL of resource 0.
    	String ret = null;
    	if(TextUtils.isEmpty(protocolInfo)){
    		MyLog.d(false, TAG, "<<getUrl>> get renderer proto err");
    	}else{
	        int len = conList.length;
	        int prioNum = 0;
			/**
			 * checked priority number list
			 */
			int[] prioNumList = checkContentProtocol(conList);
			for(prioNum = 0; prioNum < len; prioNum++){
				boolean isMatch = Util.checkProtocolInfo(conList[prioNumList[prioNum]].getProtocolInfo(), protocolInfo);
				if (isMatch){// 最初に合致したプロトコルのurl
					break;
				}
			}
			if(len > 0 && prioNum < len){
				ret = conList[prioNumList[prioNum]].getUrl();
			}else{
				MyLog.d(false, TAG, "<<getUrl>> DMC mode, checkProto no match");
				if(len > 0 && prioNum >= len){
					ret = conList[prioNumList[0]].getUrl(); // protoでMatchしない場合は先頭を返す。
				}
			}
    	}
    	
    	return ret;
    }
    
	private void startCheckEndOfMusic(){
		// Replaces any running loop without waiting for it. The earlier loop stops at its next
		// ownership check because the field no longer refers to it.
		if (threadCheckEndOfMusic != null) {
			Thread threadstop = threadCheckEndOfMusic;
			threadCheckEndOfMusic = null;
			threadstop.interrupt();
		}
		
		// Cleared before starting so a cancel requested for the previous track does not stop the
		// new loop.
		mCancelThread = false;
		
		// Restarting the poll also makes the first transport query run immediately.
		startMonitorTransportInfo();

		if (threadCheckEndOfMusic == null) {
			threadCheckEndOfMusic = new Thread(new Runnable() {
				@Override
				public void run() {
					Thread thisthread = Thread.currentThread();
					do{
						// Exits once another thread owns the field or it is nulled by
						// stopCheckEndOfMusic, the completion timer or a replacement.
						if (threadCheckEndOfMusic != thisthread) {
							break;
						}
						// Set by clearContentDuration; the loop clears it and gives up ownership.
						if(mCancelThread){
							mCancelThread = false;
							threadCheckEndOfMusic = null;
							break;
						}
						// In these states the renderer is not queried; paused reports the stored
						// position and prepared reports 0.
						if (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_STOPED || mMpStatus == MP_STATUS_IDLE || mMpStatus == MP_STATUS_PREPARED) {
							if(mMpStatus == MP_STATUS_PAUSED){
								mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
							}else if(mMpStatus == MP_STATUS_PREPARED){
								mNotifyPalyback.sendGetPositionComplete(0, 0L);
							}
						} else {
							MyLog.i(true, TAG, "timer check!!![" + mMpStatus + "]");
							long sec = getCurrentPosition();

							// The field may have been cleared during the position query, and
							// transitioning or empty transport states give no usable position, so
							// the tick is skipped.
							if ((threadCheckEndOfMusic != null) && (mTransport != TRANSPORT.TRANSITIONING) && (mTransport != TRANSPORT.NO_MEDIA_PRESENT)) {
								// Foreign playback: search and completion are abandoned and the
								// player is shown as stopped at 0.
								if (mJack) {
									cancelTimerSendComplete();
									mSearchF = false;
									mSearchF_Player = false;
									mSearchB = false;
									mSearchB_Player = false;
									if (mMpStatus != MP_STATUS_STOPED) {
		                            	mMpStatus = MP_STATUS_STOPED;
		                            	mNotifyPalyback.sendStateChanged(mMpStatus);
		                            }
		                            mNotifyPalyback.sendGetPositionComplete(0, 0L);
									mPositionAtPause = 0;
								}else if(sec >= 0){
        							// SEARCH処理
		                            if(mSearchF){
		                            	// 再生中のポジションが前回保持しているポジションより前の場合は処理しない
										if(mPosition == 0 || mPosition <= sec)
										{
			                            	mNotifyPalyback.sendGetPositionComplete(0, sec);
			                            	mPositionAtPause = sec;

											// Example: at sec 30000 the target becomes 34000, and
											// the next step waits until the renderer reports at
											// least 34000.
											mPosition = sec + 4000;
			                            	seekTo(mPosition);
										}
		                            }else if(mSearchB) {
										// Backward search cancels the completion timer so a step
										// away from the end is not followed by completion.
										cancelTimerSendComplete();
										// Reaching the start ends backward search by stopping
										// playback.
										if(sec == 0){
											mSearchB = false;
											mSearchB_Player = false;
			                            	mNotifyPalyback.sendGetPositionComplete(0, 0L);
			                            	mPositionAtPause = 0;
			                            	stop();
		                            	}else{
											if(mPosition == 0 || mPosition <= sec)
											{
				                            	mNotifyPalyback.sendGetPositionComplete(0, sec);
				                            	mPositionAtPause = sec;
												
												// Example: at sec 30000 the target is 26000; at sec
												// 3000 it would be -1000 and is clamped to 0.
												mPosition = sec - 4000;
												if (mPosition < 0){
													mPosition = 0;
												}
				                            	seekTo(mPosition);
											}
		                            	}
		                            }else{
		                            	// With search off, playback that a search call started is
		                            	// paused again, restoring the state from before the
		                            	// search.
		                            	if(mSearchF_Player){
		                            		mSearchF_Player = false;
		                            		pause();
		                            	}
		                            	if(mSearchB_Player){
		                            		mSearchB_Player = false;
		                            		pause();
		                            	}
		                            	
		                            	// Reported only while this loop still owns the field, so a
		                            	// loop being replaced does not overwrite the new position.
		                            	if(threadCheckEndOfMusic != null) {
			                            	mNotifyPalyback.sendGetPositionComplete(0, sec);
			                            	mPositionAtPause = sec;
		                            	}
		                            }
		                            // End-of-track checks are skipped during backward search.
		                            if(!mSearchB){
		                            	// Called on each started tick; getTechnicsCodecs itself
		                            	// stops repeats.
		                            	if(mMpStatus == MP_STATUS_STARTED) {
		                            		getTechnicsCodecs();
		                            	}
										if(mContentDuration > 0){
											// Within the last 4 s a completion timer is scheduled
											// for the remaining time, at least 1000 ms. For
											// example, duration 215000 and sec 212000 give 3000
											// ms, and sec 216000 gives 1000 ms.
											if (sec >= mContentDuration - 4000) {
												// when contentDuration is almost done.
												mSearchF = false;
												if(mSearchF_Player){
				                            		if(!isPlaying()){
					                            		mSearchF_Player = false;
					                            		pause();
				                            		}
												}
												// Only one completion timer exists at a time; later
												// ticks near the end leave it running.
												if (mTimerSendComplete == null) {
													long remainMSec = mContentDuration - sec;
													if(remainMSec <= 0){
														remainMSec = 1000;
													}
													final Timer sendCompleteTimer = new Timer(false);
													mTimerSendComplete = sendCompleteTimer;
													mTimerSendComplete.schedule(new TimerTask() {
														@Override
														public void run() {
															// The timer hands over the loop: nulling
															// threadCheckEndOfMusic ends it, position 0 is
															// reported after 300 ms, and after another 1400 ms a
															// STOPED state and completion are sent.
															sendCompleteTimer.cancel();
															mSendNextCounter = 0;
			                                                mTimerSendComplete = null;
			                                                threadCheckEndOfMusic = null;
			                                                Util.sleep(300L);
			                                                mNotifyPalyback.sendGetPositionComplete(0, 0L);
			                                                mPositionAtPause = 0;
															Util.sleep(1400L);
				                                        	mHaveAlreadyGotCodecInfo = false;
				                                        	if (mMpStatus != MP_STATUS_STOPED) {
				                                                mMpStatus = MP_STATUS_STOPED;
				                                            	mNotifyPalyback.sendStateChanged(mMpStatus);
				                                            }
			                                            	mNotifyPalyback.sendComplete();
														}
													}, remainMSec);
												}
											}else{
												// Moving away from the last 4 s, as after a seek
												// back, cancels a pending completion; a position of
												// 0 leaves the timer alone.
												if(sec != 0){
													cancelTimerSendComplete();
												}
												if(sec >= 1000){// 1秒経過したら次曲を要求する
													// Each tick past 1 s asks again until the counter
													// hits the limit, so at most 7 requests go out,
													// about 3.5 s apart in total, unless play, stop,
													// seek, a server failure or the timer resets or
													// lowers the counter.
													if(mSendNextCounter < SEND_NEXT_COUNT_LIMIT){
														mSendNextCounter++;
														mNotifyPalyback.sendGetNextContent();
													}
												}
		                                	}
		                                }else{
		                                	// 再生時間が不明な場合は次曲を空にする
		                                	if(sec >= 1000 && mSendNextCounter < SEND_NEXT_COUNT_LIMIT){
												// With no known duration, no gapless handoff is
												// tried: the next URI is cleared once and the
												// counter is set to the limit so no requests follow.
												mSendNextCounter = SEND_NEXT_COUNT_LIMIT;
												ControlPoint.getInstance().actionSetNextAVTransportURI2("", "");
		                                	}
		                                }
		                            }
								}
							}
						}
						// The tick period is 500 ms plus the time spent in renderer calls.
						Util.sleep(500L);
					}while(true);
				}
			});
			threadCheckEndOfMusic.start();
		}
	}
	
	/**
	 * 終了チェックスレッドの停止
	 */
	private void stopCheckEndOfMusic(){
		// Ownership is dropped without waiting for the loop to exit, and transport polling stops
		// as well.
		if (threadCheckEndOfMusic != null) {
			Thread threadstop = threadCheckEndOfMusic;
			threadCheckEndOfMusic = null;
			threadstop.interrupt();
		}
		cancelMonitorTransportInfo();
	}
	
	/**
	 * Replaces any earlier poll and queries at once, then every 4000 ms. The state mapping matches
	 * the MESSAGE_UPDATE_STATUS handler, so polls and events change mMpStatus the same way; IDLE
	 * is never left here.
	 */
	private void startMonitorTransportInfo() {
		if (timerGetTransportInfo != null) {
			timerGetTransportInfo.cancel();
			timerGetTransportInfo.purge();
			timerGetTransportInfo = null;
		}
		timerGetTransportInfo = new Timer(false);
		timerGetTransportInfo.schedule(new TimerTask() {
			@Override
			public void run() {
				MyLog.i(true, TAG, "TransportInfoData start");
				// Polling is skipped while another source controls the renderer, so mTransport
				// keeps its last value.
				if(mJack){
					MyLog.i(true, TAG, "mJack[" + mJack + "]");
				}else{
					TransportInfoData data = ControlPoint.getInstance().actionGetTransportInfo();
					if(data != null){
						MyLog.i(true, TAG, "TransportInfoData : " + data.getState());
						MyLog.i(true, TAG, "TransportInfoData : " + data.getStatus());
						String transport = data.getState();
						if(transport.equals(TPS_PLAYING)){
							mTransport = TRANSPORT.PLAYING;
							if(mShowWaitDialog){
								mShowWaitDialog = false;
								mNotifyPalyback.sendDismissWaitDialog();
							}
							if((mMpStatus != MP_STATUS_IDLE) && (mMpStatus != MP_STATUS_STARTED)){
								mMpStatus = MP_STATUS_STARTED;
								mNotifyPalyback.sendStateChanged(mMpStatus);
								getTechnicsCodecs();
							}
						}else if(transport.equals(TPS_PAUSED_PLAYBACK)){
							mTransport = TRANSPORT.PAUSED_PLAYBACK;
							if(mShowWaitDialog){
								mShowWaitDialog = false;
								mNotifyPalyback.sendDismissWaitDialog();
							}
							if((mMpStatus != MP_STATUS_IDLE) && (mMpStatus != MP_STATUS_PAUSED)){
								mMpStatus = MP_STATUS_PAUSED;
								mNotifyPalyback.sendStateChanged(mMpStatus);
							}
						}else if(transport.equals(TPS_STOPPED)){
							mTransport = TRANSPORT.STOPPED;
							mHaveAlreadyGotCodecInfo = false;
		                    if (mMpStatus != MP_STATUS_STOPED) {
		                        mMpStatus = MP_STATUS_STOPED;
		                    	mNotifyPalyback.sendStateChanged(mMpStatus);
		                    }
		                }else if(transport.equals(TPS_NO_MEDIA_PRESENT)){
		                    mTransport = TRANSPORT.NO_MEDIA_PRESENT;
		                    mHaveAlreadyGotCodecInfo = false;
		                    if (mMpStatus != MP_STATUS_STOPED) {
		                        mMpStatus = MP_STATUS_STOPED;
		                    	mNotifyPalyback.sendStateChanged(mMpStatus);
		                    }
						}else{// TPS_TRANSITIONING
							mTransport = TRANSPORT.TRANSITIONING;
						}
					}
				}
				MyLog.i(true, TAG, "TransportInfoData end");
			}
		}, 0, 4000);
	}
	
	private void cancelMonitorTransportInfo(){
		// Cancels the poll timer and drops it, so a later startMonitorTransportInfo creates a
		// fresh one.
		if (timerGetTransportInfo != null) {
			timerGetTransportInfo.cancel();
			timerGetTransportInfo.purge();
			timerGetTransportInfo = null;
		}
	}
	
	/**
	 * 再生完了通知用Timer cancel
	 */
	private void cancelTimerSendComplete(){
		// Cancelling before the timer fires suppresses its completion notice; a run already in
		// progress is not stopped by this call.
		MyLog.i(true, TAG, "cancelTimerSendComplete start");
		if(mTimerSendComplete != null){
			MyLog.i(true, TAG, "cancelTimerSendComplete .....");
			mTimerSendComplete.cancel();
			mTimerSendComplete.purge();
			mTimerSendComplete = null;
		}
		MyLog.i(true, TAG, "cancelTimerSendComplete end");
	}

	/**
	 * ControlPointからの通知を処理するHandler
	 */
	private final Handler mHandlerControlPoint = new Handler(Looper.getMainLooper()){
		// Runs on the main looper for messages ControlPoint posts. Volume events pass arg2 as the
		// volume and report arg1 of 0 as unmuted. Transport events update mTransport and mMpStatus
		// unless mJack is set.
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			case ControlPoint.MESSAGE_UPDATE_VOLUME:// volume info
				int max = getVolumeMax();
				int volume = msg.arg2;
				if(msg.arg1 == 0){
            		mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, volume, max, 1);
            	}else{
            		mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), true, volume, max, 1);
            	}
				break;
				
			case ControlPoint.MESSAGE_UPDATE_STATUS:// transport state
				String uri = (String)msg.obj;
				if(TextUtils.isEmpty(uri)){
					MyLog.i(true, TAG, "Subscr Content URI = [null]");
				}else{
					MyLog.i(true, TAG, "Subscr Content URI = [" + uri + "]");
				}
				// Events are ignored while another source controls the renderer, so its state
				// cannot revive this player.
				if(!mJack){
					// A transport error on known content is reported as unsupported, independently
					// of the state change handled below.
					if(msg.arg2 == SubscribeTransportData.TRANSPORT_STATUS_ERROR && mSetDataSrcContent != null){// 正常にコンテンツ情報が得られない
		    			mNotifyPalyback.sendError(PlaybackError.ERR_UNSUPPORTED_SONG.ordinal());
		    		}
		            switch(msg.arg1){
		            /* msg.arg1
		            0 : PLAY
		            1 : PAUSE
		            2 : STOP
		            3 : NO_MEDIA
		            4 : TRANSITIONING
		            -1: NONE
		            */
		            case SubscribeTransportData.TRANSPORT_STATE_NO_CHANGE:
		            	break;
		            	
		            case SubscribeTransportData.TRANSPORT_STATE_PLAY:
		            	mTransport = TRANSPORT.PLAYING;
		            	
		            	MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PLAY [" + mMpStatus + "]");
		            	if(mShowWaitDialog){
		            		mShowWaitDialog = false;
		            		mNotifyPalyback.sendDismissWaitDialog();
		            	}
		            	// IDLE is never left by a transport event, and an already started player
		            	// sends no duplicate notice.
		            	if((mMpStatus != MP_STATUS_IDLE) && (mMpStatus != MP_STATUS_STARTED)){
		            		mMpStatus = MP_STATUS_STARTED;
		                	mNotifyPalyback.sendStateChanged(mMpStatus);
		                    getTechnicsCodecs();
		                }
		            	break;
		            	
		            case SubscribeTransportData.TRANSPORT_STATE_PAUSE:
		            	mTransport = TRANSPORT.PAUSED_PLAYBACK;
		            	
		            	MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_PAUSE [" + mMpStatus + "]");
		            	if(mShowWaitDialog){
		            		mShowWaitDialog = false;
		            		mNotifyPalyback.sendDismissWaitDialog();
		            	}
		            	if((mMpStatus != MP_STATUS_IDLE) && (mMpStatus != MP_STATUS_PAUSED)){
		            		mMpStatus = MP_STATUS_PAUSED;
		                	mNotifyPalyback.sendStateChanged(mMpStatus);
		                }
		            	break;
		            	
		            case SubscribeTransportData.TRANSPORT_STATE_STOP:
		            	mTransport = TRANSPORT.STOPPED;
		            	// Allows a fresh codec query when the next track starts.
		            	mHaveAlreadyGotCodecInfo = false;
		            	
		                MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_STOP [" + mMpStatus + "]");
		            	if(mShowWaitDialog){
		            		mShowWaitDialog = false;
		            		mNotifyPalyback.sendDismissWaitDialog();
		            	}
		            	
		                if (mMpStatus != MP_STATUS_STOPED) {
		                    mMpStatus = MP_STATUS_STOPED;
		                	mNotifyPalyback.sendStateChanged(mMpStatus);
		                }
		                break;
		                
		            case SubscribeTransportData.TRANSPORT_STATE_NO_MEDIA:
		            	mTransport = TRANSPORT.NO_MEDIA_PRESENT;
		            	mHaveAlreadyGotCodecInfo = false;
		            	
		            	MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_NO_MEDIA");
		            	if (mMpStatus != MP_STATUS_STOPED) {
		            		
		                    mMpStatus = MP_STATUS_STOPED;
		                	mNotifyPalyback.sendStateChanged(mMpStatus);
		                }
		            	break;
		                
		            case SubscribeTransportData.TRANSPORT_STATE_TRANSITIONING:
		            	mTransport = TRANSPORT.TRANSITIONING;
		            	MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:TRANSPORT_STATE_TRANSITIONING [" + mMpStatus + "]");
		            	break;
		            	
		            // An unrecognised state value is treated as stopped.
		            default:
		            	MyLog.i(true, TAG, "MESSAGE_UPDATE_STATUS:default");
		            	if (mMpStatus != MP_STATUS_STOPED) {
		            		
		                    mMpStatus = MP_STATUS_STOPED;
		                	mNotifyPalyback.sendStateChanged(mMpStatus);
		                }
		            	break;
		            } // end of switch(msg.arg1)
				}
				break;
			}// end of switch(msg.what)
		}// end of handleMessage(Message msg)
	};//end of Handler mHandlerControlPoint = new Handler(){

	@Override
	public void clearContentDuration() {
		MyLog.i(true, TAG, "+++ clearContentDuration +++");
		mContentDuration = -9999;
		mCancelThread = true;
	}
	/**
	 * Volatile because clearContentDuration and the loop thread both read and write it.
	 */
	private volatile boolean mCancelThread = false;

	@Override
	public long getContentDuration() {
		MyLog.i(true, TAG, "+++ getContentDuration[" + mContentDuration + "]");
		return mContentDuration;
	}

	@Override
	public void asycHaveEQ() {
		if(mUpnpDevice == null){
			mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
		}else{
			List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.USB);
			if(deviceList != null && !deviceList.isEmpty()){
				for (Device device : deviceList) {
					final String uuid = mUpnpDevice.getUuid();
					TechnicsDevice technicsDevice = (TechnicsDevice) device;
					if(uuid.equals(technicsDevice.getUuid())){
						mUsbDevice = technicsDevice;
						mUpnpDevice.setHasEq(true);// flag ON
						mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
						return;
					}
				}
			}
			String id = mUpnpDevice.getName();
			// The renderer IP is held as an int and converted to text here for the new device.
			String ip = Util.convertIpAddressIntToString(mUpnpDevice.getIp());
			String uuid = mUpnpDevice.getUuid();
			mUsbDevice = new TechnicsDevice(id, uuid, ip);
			
			// Captured so the callback flags the renderer that was current when the request was
			// made.
			final UpnpDevice tempUpnpDevice = mUpnpDevice;
			HifiDeviceManager.getInstance().hasEQ(mUsbDevice, new HifiDeviceManager.HifiDeviceCallback() {
				@Override
				public void result(int requestId, int arg1, int arg2, int arg3, int arg4, Object... values) {
					if(requestId == 0){
						if(arg1 == 0){
							mUsbDevice = null;
						}else{
							if(tempUpnpDevice != null){
								tempUpnpDevice.setHasEq(true);// flag ON
							}
						}
						mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), arg1);
					}else{// NG
						mUsbDevice = null;
						mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 0);
					}
				}
			});
		}
	}

	@Override
	public void notifyCodecChanged() {
		mHaveAlreadyGotCodecInfo = false;
	}
}

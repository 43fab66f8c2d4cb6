package com.zennolor.avc.diga.techapp.hifidevice;

import android.text.TextUtils;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import java.util.concurrent.BlockingQueue;

/**
 * Queues commands for vTuner and Spotify playback, browsing and favorites,
 * and maps the device responses to callback status codes.
 */
public class HifiDeviceManager
{

	/**
	 * The status codes used here are 0 for success, 1 for error or failure, 9 for power off and 11
	 * for unexpected power. Codes 14 to 19 come from device state values. The meaning of lp2 to
	 * up2 differs per method.
	 */
	public interface HifiDeviceCallback {
		void result(int status, int lp2, int tp2, int vp2, int up2, Object... objects);
	}

	//--------------------------------------------------------------------------

	/**********************************/
	/* vTuner                         */
	/**********************************/
	private String[] mCodecs_vTuner                                       = {"MP3",
		"WAV",
		"WMA",
		"LPCM",
		"LPCM",
		"AAC",
		"MP4",
		"",
		"FLAC",
		"AIFF",
		"ALAC",
		"DSD",
		"MQA",
		"MQA Studio",
		"",
		"",
		"",
		"",
		"",
		"",
		"PCM",
		"DSD",
		"DSD"};
	/**
	 * This holds "" when the last reported codec index was out of range or hit an empty slot.
	 */
	private String  mCodec_vTuner;
	/**
	 * This is "" whenever mCodec_vTuner is empty.
	 */
	private String  mSamplingFreq_vTuner;

	/**
	 * Commands from the user actions are queued here.
	 */
	private BlockingQueue<Runnable>     mSendComdQueue;
	/**
	 * Only the playing-info polls use this queue.
	 */
	private BlockingQueue<Runnable>     mSendComdQueueLow;
	/***********************************************************************/
	/**
	 * Cancel browsing
	 */
	public void cancelBrowse_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		// Only a non-null device that is not a vTuner is rejected. A null device is still queued
		// and passed to rcNetRadioBrowseCancel.
		if ( null != device && !device.isVTuner() ) { return; }
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// Order matters. Errors win, then power 0 gives 9, any power other than 10 gives
				// 11, and only at power 10 does remote mode 0 give 14.
				HifiResponseP response = rcNetRadioBrowseCancel(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				// 電源OFF
				else if ( response.getPowerState() == 0 ) callback.result( 9, 0, 0, 0, 0 );
				// 想定外の電源状態
				else if ( (response.getPowerState() != 0) && (response.getPowerState() != 10) ) callback.result( 11, 0, 0, 0, 0 );
				else if ( response.getRemoteModeState() == 0 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		// When the queue is null or offer() finds it full, the command is dropped and the callback
		// is never called.
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Cancel the given net radio mode
	 */
	public void cancelMode_vTuner(TechnicsDevice device, final String mode, final HifiDeviceCallback callback) {
		if ( null != device && !device.isVTuner() ) { return; }
		// The anonymous Runnable captures this final copy because the parameter itself is not
		// declared final.
		final TechnicsDevice device_ = device;
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = netRadioModeCancel(device_, mode);
				// States 2, 3 and 4 all report plain failure (1), and 10 reports 14. Every other
				// state counts as success.
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 3 ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 2 ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 4 ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 10 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}


	/**
	 * This method has no vTuner type check, unlike the cancel methods.
	 */
	public void addFavorite_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// States 3, 2 and 4 map to 15, 16 and 17, and 10 maps to 14. Any other state is
				// success. Delete and delete-all use the same mapping.
				HifiResponseQ response = rcFavoriteAdd(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 3 ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == 2 ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == 4 ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == 10 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	public void delFavorite_vTuner(final TechnicsDevice device, final int index, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoriteDel(device, index);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 3 ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == 2 ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == 4 ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == 10 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	public void delAllFavorite_vTuner(final TechnicsDevice device, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoriteAllDel(device);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else if ( response.getState() == 3 ) callback.result( 15, 0, 0, 0, 0 );
				else if ( response.getState() == 2 ) callback.result( 16, 0, 0, 0, 0 );
				else if ( response.getState() == 4 ) callback.result( 17, 0, 0, 0, 0 );
				else if ( response.getState() == 10 ) callback.result( 14, 0, 0, 0, 0 );
				else                                                    callback.result( 0, 0, 0, 0, 0 );
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Search
	 */
	public void searchKeyword_vTuner(final TechnicsDevice device, final String keyword, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseR response =  searchKeyword( device, keyword );
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else {
					// A result of 0 is success and 1 maps to 18. Every other value maps to 14.
					int searchResults = response.getSearchResults();
					if ( searchResults == 0 ) callback.result( 0, 0, 0, 0, 0 );
					else if ( searchResults == 1 ) callback.result( 18, 0, 0, 0, 0 );
					else callback.result( 14, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/**
	 * Play a net radio item directly
	 */
	public void playRadioDirect(final TechnicsDevice technicsDevice, final int currentList, final int selContent, final int[] numberSet, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcNetRadioDirectPlay(technicsDevice, currentList, selContent, numberSet);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					// States 0 and 1 are both success and 10 maps to 14. Any other value maps to
					// 19.
					int state = response.getState();
					if 			(state == 0)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == 1)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == 10) callback.result( 14, 0, 0, 0, 0 );
					else 	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Play a favorite
	 */
	public void playRadioFavorite(final TechnicsDevice technicsDevice, final int playNo, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcFavoritePlay(technicsDevice, playNo);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					int state = response.getState();
					if 			(state == 0)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == 1)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == 10) callback.result( 14, 0, 0, 0, 0 );
					else 	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Play a search result
	 */
	public void playRadioSearch(final TechnicsDevice technicsDevice, final int searchNumber, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseQ response = rcSearchPlay(technicsDevice, searchNumber);
				// ステータス解析
				if      ( response.isError() ) callback.result( 1, 0, 0, 0, 0 );
				else	{
					int state = response.getState();
					if 			(state == 0)  callback.result( 0, 0, 0, 0, 0 );
					else if 	(state == 1)  callback.result( 0, 0, 0, 0, 0 );
					else if		(state == 10) callback.result( 14, 0, 0, 0, 0 );
					else   	callback.result( 19, 0, 0, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue ){
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

	/***********************************/
	/* VTunerPlayback                  */
	/***********************************/
	public void getPlayingInfo_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
	{
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// vTuner playback counts as valid only at power state 10. Spotify uses 11.
				HifiResponseH1 response = rcGetSelPlayingInfo_vTuner(technicsDevice);

				// Status check
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				// HiFi is OFF
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				// unexpected Power state
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					int state = response.getVTunerPlaybackState();
					// The playback state is stored before the codec and frequency lookups, so it
					// updates even when those fall back to defaults.
					setVTunerPlaybackState(state);
			        /*コーデック*/
					int codecNumber = response.getCodecs();
					// An out-of-range codec index falls back to slot 7, which holds "", so an
					// unknown codec reads as empty rather than throwing
					// ArrayIndexOutOfBoundsException. For example, 8 gives "FLAC" and 30 gives "".
					// Slots 14 to 19 are also "", and 3 and 4 both give "LPCM".
					if ( codecNumber < 0 || codecNumber >= mCodecs_vTuner.length ){
						codecNumber = 7;
					}
					mCodec_vTuner		= mCodecs_vTuner[codecNumber];

			        /*サンプリング周波数*/
					if (TextUtils.isEmpty(mCodec_vTuner) ) {
						mSamplingFreq_vTuner = "";
					}else{
						int freqNumber = response.getSamplingFreq();
						// Same guard for the frequency table: an out-of-range index is replaced by
						// 15 instead of throwing.
						if ( freqNumber < 0 || freqNumber >= mSamplingFrequency_vTuner.length ){
							freqNumber = 15;
						}
						mSamplingFreq_vTuner = mSamplingFrequency_vTuner[freqNumber];
					}
					int playTime = response.getPlayTime();
					int playLength = response.getPlaySongLength();
					// The response reports volume counted down from the device maximum. For
					// example, a maximum of 100 and a reported 30 give 70.
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					setPlayInfoID(response.getPlayInfoID());
					// Here lp2 is play time, tp2 is song length, vp2 is volume and up2 is playback
					// state. Other playback callbacks put volume in tp2.
					callback.result( 0, playTime, playLength, volume, state );
				}
			}
		};
		// Status polling goes on mSendComdQueueLow, apart from the command queue used by the other
		// methods.
		if ( null != mSendComdQueueLow ){
			if ( ! mSendComdQueueLow.offer(comd) ) {
			}
		}
	}
	/**
	 * Selection of play/pause
	 */
	public void play_vTuner(final TechnicsDevice technicsDevice, HifiDeviceCallback callback){
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH1 response = rcSelPlayPause_vTuner(technicsDevice);
				// ステータス解析
				if ( response.isError() ) {
					// This error call passes one extra value, so objects has one element here and
					// is empty on the other paths.
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					// Volume goes in tp2 here, not vp2 as in getPlayingInfo_vTuner. Callers must
					// read it by method.
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of play/pause
	 */
	public void pause_vTuner(final TechnicsDevice technicsDevice, HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// This sends the same command as play_vTuner, so the device's current state
				// decides whether it plays or pauses.
				HifiResponseH1 response = rcSelPlayPause_vTuner(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0);
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of stop
	 */
	public void stop_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH1 response = rcSelStop_vTuner(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 10 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setVTunerPlaybackState(response.getVTunerPlaybackState());
					setRemoteModeState(response.getRemoteModeState());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

	/***********************************/
	/* Spotify                         */
	/***********************************/

	public void getPlayingInfoSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
	{
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// Spotify responses count as valid only at power state 11. Anything else but 0
				// reports 11.
				HifiResponseH2 response = rcGetSelPlayingInfo_Spotify(technicsDevice);

				// Status check
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				// HiFi is OFF
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				// unexpected Power state
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					int state = response.getSpotifyPlaybackState();
					setSpotifyPlaybackState(state);
					// Repeat and shuffle are refreshed on every successful poll. The codec ID is
					// not set here, only by the play, pause, stop and seek commands.
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					int playTime = response.getPlayTime();
					int playLength = response.getPlaySongLength();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					setSpotifyPlayID(response.getSpotifyPlayID());
					// The argument layout matches getPlayingInfo_vTuner: time, length, volume,
					// state.
					callback.result( 0, playTime, playLength, volume, state );
				}
			}
		};
		if ( null != mSendComdQueueLow ){
			if ( ! mSendComdQueueLow.offer(comd) ) {
			}
		}
	}
	/**
	 * Selection of play/pause
	 */
	public void playSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback){
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH2 response = rcSelPlayPause_Spotify(technicsDevice);
				// ステータス解析
				if ( response.isError() ) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of play/pause
	 */
	public void pauseSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// This is the same toggle command as playSpotify.
				HifiResponseH2 response = rcSelPlayPause_Spotify(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0);
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Selection of stop
	 */
	public void stopSpotify(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				HifiResponseH2 response = rcSelStop_Spotify(technicsDevice);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}

	/**
	 * Seek select.
	 */
	public void seekSpotify(final TechnicsDevice technicsDevice, final int seekSecond, final HifiDeviceCallback callback) {
		Runnable comd = new Runnable() {
			@Override
			public void run() {
				// After a seek, the returned play time is whatever the device reports, which need
				// not equal seekSecond.
				HifiResponseH2 response = rcSeekPlay_Spotify(technicsDevice, seekSecond);
				// ステータス解析
				if (response.isError()) {
					callback.result( 1, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() == 0 ) {
					callback.result( 9, 0, 0, 0, 0 );
				}
				else if ( response.getPowerState() != 11 ) {
					callback.result( 11, 0, 0, 0, 0 );
				}
				else {
					setSpotifyPlaybackState(response.getSpotifyPlaybackState());
					setRepeatStat(response.getRepeatStat());
					setShuffleStat(response.getShuffleStat());
					setCodecID(response.getCodecID());
					int playTime = response.getPlayTime();
					int volume = technicsDevice.getVolumeMax() - response.getVolume(); //calculate the actual volume
					setVolume(volume);
					callback.result( 0, playTime, volume, 0, 0 );
				}
			}
		};
		if ( null != mSendComdQueue )    {
			if ( ! mSendComdQueue.offer(comd) ) {
			}
		}
	}
	/***********************************************************************/

}

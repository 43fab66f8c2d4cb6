/*
 * Plays radio stations from a tuner source on a connected device, reporting status, position,
 * volume, equaliser and station metadata to the UI through mNotifyPalyback. playDataSource starts
 * a station in one of three VTunerMode styles, and a successful start launches a background thread
 * that polls playing info about once a second. The poll maps the device playback state onto
 * mMpStatus and stops with an error on a connection timeout or on repeated failures. On the first
 * playing report, or on a changed play ID, a chain of title, artist and album-art callbacks fills
 * mCurrentContent and ends with a browse-mode step. The flags mStartPlay, mStartGetStations,
 * mChangePlayId and mRunningStationsInfo coordinate the starts, the poll and that chain.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Playback for the tuner source: start, pause and stop are asynchronous device requests whose
 * callbacks settle mMpStatus, while the polling thread keeps status, position and volume in step
 * with what the device reports. Repeat, random, seek and data-source queueing do not apply and are
 * fixed or empty here.
 */
public class VTunerPlayer extends Playback {

    private final static String TAG = VTunerPlayer.class.getSimpleName();

	private Context mContext;
	
	/**
	 * True while a wait dialog has been requested and not yet dismissed, so each dismiss path
	 * sends sendDismissWaitDialog only once and getStationsInfo does not show a second dialog.
	 */
	private volatile boolean mShowWaitDialog = false;
	/**
	 * The current polling thread; its run loop continues only while this field still refers to
	 * that thread, so setting it to null or replacing it ends the old loop at its next check.
	 */
	private volatile Thread threadCheckEndOfMusic = null;

	/**
	 * Set while a getPlayingInfo_vTuner request is outstanding, so the poll loop never issues a
	 * second request before the previous callback has finished.
	 */
	private volatile boolean isRunning;
	/**
	 * Consecutive connection failures (result 1) seen by the poll; any successful poll resets it
	 * to 0, and reaching 7 stops playback.
	 */
	private volatile int errCnt;
	/**
	 * Collects album-art URL chunks across repeated getSelUrlAlbumArt callbacks; reset to null at
	 * the start of each station-info chain and after the collected URL is applied.
	 */
	private volatile ByteBuffer mAlbumArtBuffer;
	private TechnicsDevice mDevice = null;
	/**
	 * Last play ID read from the device while browse-mode changes are not allowed; starts at -1,
	 * so the first polled ID that differs from it marks a change.
	 */
	private int mPlayId = -1;
	private VTunerMode mVTunerMode = null;
	/**
	 * Last known position in milliseconds, taken from the device's seconds value; reported by
	 * getPosition and zeroed on stop.
	 */
	private volatile long mPositionAtPause = 0L;
	/**
	 * Time in milliseconds when playDataSource began, used with mProcessTimeout to give up on a
	 * connection that never completes.
	 */
	private volatile long mStartTimeProcess;
	/**
	 * Set when a start request succeeds; the next poll that sees the playing state clears it and
	 * fetches station info.
	 */
	private volatile boolean mStartGetStations = false;
	/**
	 * Set by the poll when the device play ID changes in cannot-change-browse-mode, asking the
	 * playing-state branch to refresh station info once.
	 */
	private volatile boolean mChangePlayId = false;
	/**
	 * True from a start request until its callback or the first playing report; while true, a STOP
	 * state from the poll does not end playback.
	 */
	private volatile boolean mStartPlay = false;
	/**
	 * Connection timeout in ms: a poll that still reports the connecting state more than 30500 ms
	 * after mStartTimeProcess stops playback with error 19.
	 */
	private final long mProcessTimeout = 30500L;
	/**
	 * Copy of the content being played, updated in place by the station-info callbacks; null when
	 * nothing plays.
	 */
	private volatile Content mCurrentContent;
	/**
	 * True while the title/artist/album-art chain runs; it blocks a second chain from starting and
	 * keeps the poll from issuing new requests until chgBrowseMode clears it.
	 */
	private volatile boolean mRunningStationsInfo = false;

    /**
     * Starts idle and registers the queue listener at once; the device is not set until initialize
     * is called.
     */
    public VTunerPlayer(Context context, Handler playbackHandler) {
        super();
        mMpStatus = MP_STATUS_IDLE;
        mContext = context;
        mNotifyPalyback.setHandler(playbackHandler);
        initQueueListener();
    }
    
    /**
     * Must be called before any transport, volume or EQ call, because those use mDevice. It
     * announces the connection and a stopped state, and resets the play ID so the next polled ID
     * counts as a change.
     */
    public void initialize(Device dev) {
        mDevice = (TechnicsDevice) dev;
        mNotifyPalyback.sendConnectionDevice(true);
        mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);

        mPlayId = -1;
        setCannotChangeBrowseMode(false);
        mMpStatus = MP_STATUS_IDLE;
    }

    /**
     * Stops the poll thread before clearing mDevice; a poll callback that still arrives afterwards
     * sees the null device and stops itself.
     */
    public void release() {
        releaseQueueListener();

        stopCheckEndOfMusic();

        mPlayId = -1;

        mDevice = null;
    }

    @Override
    public Queue.RepeatType getRepeat() {
        return Queue.RepeatType.NONE;
    }

    @Override
    public Queue.RandomSwitch getRandom() {
        return Queue.RandomSwitch.OFF;
    }

    @Override
    public void nextRepeat() {
        
    }

    @Override
    public void nextRandom() {
        
    }

    @Override
    public boolean isPregapPlay() {
        return false;
    }

    @Override
    public void setDataSource(Content content) {
        
    }
    
    @Override
    public void setNextDataSource(Content content) {
        
    }

    @Override
    public void onNextContentChanged() {
        
    }

    public void initializeForRestartPlayer(Device dev) {
        
    }

    /**
     * Returns every start and info flag to its idle value, ends polling and clears the content,
     * then pauses 250 ms before returning. It sets mMpStatus directly and sends no state-change
     * event, so callers that need one send it first.
     */
    private void stoppedPlayer()
    {
        mMpStatus = MP_STATUS_STOPED;
        mStartPlay = false;
        mStartGetStations = false;
        mChangePlayId = false;
        mRunningStationsInfo = false;

        stopCheckEndOfMusic();

        mCurrentContent = null;
        mNotifyPalyback.sendContentInfoChanged(0, 2);

        mPositionAtPause = 0L;

        Util.sleep(250L);
    }

    /**
     * Starts a station by category, station ID and genre path. mStartPlay stays true until the
     * callback runs, which on success arms the station-info fetch and starts polling, and on
     * failure resets the player and reports the code.
     */
    private void playRadioDirect(int playModeId, int stationId, int[] genreId)
    {
        mStartPlay = true;

        // The callback is the only place mStartPlay is cleared on failure; on success the poll
        // clears it again when it sees the playing state.
        HifiDeviceManager.getInstance().playRadioDirect(mDevice, playModeId, stationId, genreId,
                new HifiDeviceManager.HifiDeviceCallback() {

                    @Override
                    public void result(int result,
                                       int result2,
                                       int arg3,
                                       int arg4,
                                       int arg5,
                                       Object... values) {

                        mStartPlay = false;

                        if (result == 0) {
                            mStartGetStations = true;
                            startCheckEndOfMusic();
                        } else {
                            stoppedPlayer();
                            sendError(result);
                        }
                    }
                });
    }
    /**
     * Same flow as playRadioDirect, for a station chosen by favourite number.
     */
    private void playRadioFavorite(int number)
    {
        mStartPlay = true;

        HifiDeviceManager.getInstance().playRadioFavorite(mDevice, number,  new HifiDeviceManager.HifiDeviceCallback() {

            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5,
                               Object... values) {

                mStartPlay = false;

                if (result == 0) {
                    mStartGetStations = true;
                    startCheckEndOfMusic();
                } else {
                    stoppedPlayer();
                    sendError(result);
                }
            }
        });
    }
    /**
     * Same flow as playRadioDirect, for a station chosen by search-result number.
     */
    private void playRadioSearch(int number)
    {
        mStartPlay = true;

        HifiDeviceManager.getInstance().playRadioSearch(mDevice, number,  new HifiDeviceManager.HifiDeviceCallback() {

            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5,
                               Object... values) {

                mStartPlay = false;

                if (result == 0) {
                    mStartGetStations = true;
                    startCheckEndOfMusic();
                } else {
                    stoppedPlayer();
                    sendError(result);
                }
            }
        });
    }
    /**
     * Chooses the start request from the content's VTunerMode. The content ID is parsed with
     * Integer.parseInt, so a non-numeric ID throws NumberFormatException before any request is
     * sent; with a null mode only a log line is written.
     */
    private void startPlay(Content cnt)
    {
        mVTunerMode = cnt.getVTunerMode();
        if (mVTunerMode == null) {
            MyLog.i(true, TAG, "mVTunerMode == null");
        } else if (mVTunerMode == VTunerMode.NORMAL) {
            // In NORMAL mode the USB folder ID field carries the category and the USB path array
            // carries the genre IDs.
            int playModeId = cnt.getUsbFolderId();  // current category
            int stationId = Integer.parseInt(cnt.getContentId());//Object ID  current station Object ID
            int[] genreId = cnt.getUsbPath();//Genre
            // The log reads genre indices 0 to 7, so the path array must hold at least eight
            // entries or this line throws ArrayIndexOutOfBoundsException.
            MyLog.i(true, TAG, "cur:" + playModeId
                    + " obj:" + stationId
                    + " path:" + genreId[0]
                    + "," + genreId[1]
                    + "," + genreId[2]
                    + "," + genreId[3]
                    + "," + genreId[4]
                    + "," + genreId[5]
                    + "," + genreId[6]
                    + "," + genreId[7]
            );
            playRadioDirect(playModeId, stationId, genreId);
        } else if (mVTunerMode == VTunerMode.FAVORITE) {
            int number = Integer.parseInt(cnt.getContentId());//Object ID  current station Object ID
            MyLog.i(true, TAG, "FAVORITE obj:" + number);
            playRadioFavorite(number);
        } else if (mVTunerMode == VTunerMode.SEARCH) {
            int number = Integer.parseInt(cnt.getContentId());//Object ID  current station Object ID
            MyLog.i(true, TAG, "SEARCH obj:" + number);
            playRadioSearch(number);
        }
    }

    /**
     * Entry point for starting a station; it returns at once when there is no device or no
     * content. A wait dialog is shown, a copy of the content is published, the status moves to
     * INITIALIZED, and startPlay sends the request whose callback continues the flow.
     */
    @Override
    public void playDataSource(Content cnt) {
        MyLog.i(true, TAG, "playDataSource start");

        if (mDevice == null) {
            return;
        }

        if (cnt == null) {
            return;
        }

        // The dialog is dismissed later by sendError, by play or pause callbacks, or by
        // chgBrowseMode at the end of the station-info chain.
        mShowWaitDialog = true;
        mNotifyPalyback.sendShowWaitDialog();

        // A copy is stored so that the metadata callbacks can change title, artist and artwork
        // without touching the caller's object.
        mCurrentContent = new Content(cnt);
        // Until the device reports an artist, the station title is shown as both artist and track
        // artist.
        mCurrentContent.setArtist(mCurrentContent.getTitle());
        mCurrentContent.setTrackArtist(mCurrentContent.getTitle());
        mNotifyPalyback.sendContentInfoChanged(0, 5);

        mMpStatus = MP_STATUS_INITIALIZED;
        // This timestamp is the base of the 30500 ms connecting-state timeout checked in the poll.
        mStartTimeProcess = System.currentTimeMillis();

        startPlay(cnt);

        MyLog.i(true, TAG, "playDataSource end");
    }

	/**
	 * Marks the player stopped and announces it, without sending any request to the device.
	 */
	@Override
	public void setStopStatus() {
		MyLog.i(true, TAG, "setStopStatus start");

		mMpStatus = MP_STATUS_STOPED;
		mNotifyPalyback.sendStateChanged(mMpStatus);

		MyLog.i(true, TAG, "setStopStatus end");
	}

    /**
     * Maps a device result code to a PlaybackError and reports it. The wait dialog is always
     * dismissed, even when the device is already gone and nothing else is sent.
     */
    private void sendError(int result) {

        mShowWaitDialog = false;
        mNotifyPalyback.sendDismissWaitDialog();

        if (mDevice == null) {
            return;
        }

        switch (result) {

            case 1:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());
                break;

            case 2:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_DIFFERENT.ordinal());
                break;

            // Codes 3 and 4 deliberately produce no error notification; only the dialog is
            // dismissed.
            case 3:
            case 4:
                break;

            case 8:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_REMOVAL.ordinal());
                break;

            case 9:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_POWER_OFF.ordinal());
                break;

            case 10:
                mNotifyPalyback.sendError(PlaybackError.ERR_USB_UNSUPPORTED.ordinal());
                break;

            case 11:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_CHANGE_SELECTOR.ordinal());
                break;

            case 14:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_REMOTE_MODE.ordinal());
                break;

            case 19:
                mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_PLAYBACK_ERROR.ordinal());
                break;

            // Any code not listed is only logged.
            default:
                MyLog.e(true, TAG, "default");
                break;
        }
    }

    /**
     * Asks the device to resume and always returns false, because the outcome arrives later in the
     * callback. There the device position in seconds becomes milliseconds, and both the playing
     * and paused device states are reported as STARTED.
     */
    @Override
    public boolean play() {

        if (mCurrentContent == null) {
            return false;
        }

        mShowWaitDialog = true;
        mNotifyPalyback.sendShowWaitDialog();

        HifiDeviceManager.getInstance().play_vTuner(mDevice, new HifiDeviceManager.HifiDeviceCallback() {

            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {

                    // Example: a result2 of 75 seconds gives 75000 ms, stored as the position and
                    // sent to the UI.
                    long timeMillis = result2 * 1000L;
                    mPositionAtPause = timeMillis;

                    mNotifyPalyback.sendGetPositionComplete(0, timeMillis);

                    // Dismisses only if a dialog is still marked shown, since another path may
                    // have dismissed it already.
                    if (mShowWaitDialog) {
                        mShowWaitDialog = false;
                        mNotifyPalyback.sendDismissWaitDialog();
                    }

                    int state = HifiDeviceManager.getInstance().getVTunerPlaybackState();
                    if (state == HifiDeviceManager.VTUNER_PLAYBACK_STATE_PLAYING) {

                        if (mMpStatus != MP_STATUS_STARTED) {
                            mMpStatus = MP_STATUS_STARTED;
                            mNotifyPalyback.sendStateChanged(mMpStatus);
                        }

                    } else if (state == HifiDeviceManager.VTUNER_PLAYBACK_STATE_PAUSE) {

                        // A PAUSE state reported after a resume request is still treated as
                        // STARTED.
                        if (mMpStatus != MP_STATUS_STARTED) {
                            mMpStatus = MP_STATUS_STARTED;
                            mNotifyPalyback.sendStateChanged(mMpStatus);
                        }
                    }

                } else {
                    sendError(result);
                }
            }
        });

        return false;
    }

    /**
     * Acts as a pause/resume toggle. From STARTED it sends a pause request, from PAUSED it calls
     * play, and in any other status it does nothing; it always returns false.
     */
    @Override
    public boolean pause() {

        if (mCurrentContent == null) {
            return false;
        }

        if (mMpStatus == MP_STATUS_STARTED) {

            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
            // PAUSED2 is an interim status while the request is in flight; isPaused already
            // reports true, and the callback settles it to PAUSED or STARTED from the device
            // state.
            mMpStatus = MP_STATUS_PAUSED2;

            HifiDeviceManager.getInstance().pause_vTuner(mDevice, new HifiDeviceManager.HifiDeviceCallback() {

                @Override
                public void result(int result,
                                   int result2,
                                   int arg3,
                                   int arg4,
                                   int arg5, Object... values) {

                    if (result == 0) {

                        if (mShowWaitDialog) {
                            mShowWaitDialog = false;
                            mNotifyPalyback.sendDismissWaitDialog();
                        }

                        int state = HifiDeviceManager.getInstance().getVTunerPlaybackState();
                        if (state == HifiDeviceManager.VTUNER_PLAYBACK_STATE_PAUSE) {

                            if (mMpStatus != MP_STATUS_PAUSED) {
                                mMpStatus = MP_STATUS_PAUSED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }

                        } else if (state == HifiDeviceManager.VTUNER_PLAYBACK_STATE_PLAYING) {

                            if (mMpStatus != MP_STATUS_STARTED) {
                                mMpStatus = MP_STATUS_STARTED;
                                mNotifyPalyback.sendStateChanged(mMpStatus);
                            }
                        }

                    } else {
                        sendError(result);
                    }
                }
            });

        } else if (mMpStatus == MP_STATUS_PAUSED) {
            // Resuming goes through play, which shows its own dialog and settles the status in its
            // callback.
            play();
        }

        return false;
    }

	/**
	 * Sends a stop request only from STARTED, PREPARING, PAUSED or COMPLETED; from any other
	 * status, including PAUSED2 and INITIALIZED, nothing happens. It always returns false.
	 */
	@Override
	public boolean stop() {
		MyLog.i(true, TAG, "stop start");

		if (mMpStatus == MP_STATUS_STARTED
                || mMpStatus == MP_STATUS_PREPARING
                || mMpStatus == MP_STATUS_PAUSED
                || mMpStatus == MP_STATUS_COMPLETED ) {

			// STOPED2 is the interim status until the callback confirms; the poll treats a later
			// playing report from STOPED2 like one from STOPED and skips the station-info fetch.
			mMpStatus = MP_STATUS_STOPED2;

			HifiDeviceManager.getInstance().stop_vTuner(mDevice, new HifiDeviceManager.HifiDeviceCallback() {

				@Override
				public void result(int result,
								   int result2,
								   int arg3,
								   int arg4,
								   int arg5, Object... values) {

					if (result == 0) {

						// The status becomes STOPED and the position 0 only when the device itself
						// reports the stop state.
						if (HifiDeviceManager.getInstance().getVTunerPlaybackState() == HifiDeviceManager.VTUNER_PLAYBACK_STATE_STOP) {

							if (mMpStatus != MP_STATUS_STOPED) {
								mMpStatus = MP_STATUS_STOPED;
								mNotifyPalyback.sendStateChanged(mMpStatus);
							}

							mNotifyPalyback.sendGetPositionComplete(0, 0L);
							mPositionAtPause = 0L;

						} else {
							// When the device has not stopped, only a PREPARING status is
							// advanced, to PREPARED.
							if (mMpStatus == MP_STATUS_PREPARING) {
								mMpStatus = MP_STATUS_PREPARED;
							}
						}

					} else {
						sendError(result);
					}
				}
			});
		}

		MyLog.i(true, TAG, "stop end");

		return false;
	}

	/**
	 * Re-sends the last polled position unless stopped; it makes no device request.
	 */
	@Override
	public void getPosition() {
        if (mMpStatus != MP_STATUS_STOPED) {
            mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
        }
	}

	/**
	 * Zeroes the stored position and tells the UI; status and device are left unchanged.
	 */
	@Override
	public void reset() {
		MyLog.i(true, TAG, "reset start");
		
		mPositionAtPause = 0L;
		mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
		
		MyLog.i(true, TAG, "reset end");
	}

	@Override
	public boolean seek(long position) {
		return false;
	}
    
    /**
     * Returns the last polled position in ms, and first forces it to 0 when the status is STOPED,
     * so a stopped player never reports a stale position.
     */
    @Override
    public long getPositionPlaybackTime() {
        MyLog.i(true, TAG, "getPositionPlaybackTime ++ [" + mPositionAtPause + "] ++");
        MyLog.i(true, TAG, "mMpStatus ++ [" + mMpStatus + "] ++");
        
        long result;
        
        if (mMpStatus == MP_STATUS_STOPED) {
            mPositionAtPause = 0L;
        }
            
        result = mPositionAtPause;

        return result;
    }
    
    @Override
    public void clearPositionPlaybackTime() {
    	MyLog.i(true, TAG, "clearPositionPlaybackTime start");
        
    	MyLog.i(true, TAG, "clearPositionPlaybackTime end");
    }

	/**
	 * Only STARTED counts as playing; the interim PAUSED2 and STOPED2 statuses do not.
	 */
	@Override
	public boolean isPlaying() {
		boolean result = (mMpStatus == MP_STATUS_STARTED);
		return result;
	}

	/**
	 * Counts the interim PAUSED2 as paused, so the UI shows paused as soon as pause() is called.
	 */
	@Override
	public boolean isPaused() {
		boolean result = (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_PAUSED2);
		return result;
	}

	@Override
	public int getVolumeMax() {
		return 100;
	}

    /**
     * Reads the volume synchronously by device UUID; a negative value is reported as a
     * disconnection error. Requires a device set by initialize, since mDevice is dereferenced
     * directly.
     */
    @Override
    public void getVolume() {

        String udn = mDevice.getUuid();
        int volume = ControlPoint.getInstance().actionGetVolumeWithUUID(udn);

        if (volume < 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0, false, volume, 100, 1);
        }
    }

    /**
     * Last volume sent to the UI on the 0-100 scale; the poll only sends a volume change when the
     * scaled device volume differs from it.
     */
    private int mVolume;

    /**
     * Sets the volume synchronously by UUID; any non-zero result is reported as a disconnection
     * error. On success the value is stored in mVolume so the next poll does not announce it
     * again.
     */
    public void setVolume(final int volume) {

        MyLog.i(true, TAG, "setVolume start[" + volume + "]");

        String udn = mDevice.getUuid();
        int result = ControlPoint.getInstance().actionSetVolumeWithUUID(udn, volume);

        if (result != 0) {
            mNotifyPalyback.sendError(PlaybackError.ERR_VTUNER_DISCONNECTED.ordinal());
        } else {
            mNotifyPalyback.sendVolumeChanged(0, false, volume, 100, 1);
            mVolume = volume;
        }
        MyLog.i(true, TAG, "setVolume end");
    }

	/**
	 * Always reports that equaliser control is available, and marks the device so when one is set.
	 */
	@Override
	public void asycHaveEQ() {

		if (mDevice != null) {
			mDevice.setHasEq(true);
		}
		mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
	}

	/**
	 * Requests EQ settings. On success result2 of 0 maps to a false flag and any other value to
	 * true, and arg3 to arg5 are passed through unchanged; the setter methods below handle their
	 * callbacks the same way.
	 */
	@Override
	public void getEq() {

        HifiDeviceManager.getInstance().getEq(mDevice, new HifiDeviceManager.HifiDeviceCallback() {
        	
            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {
                	if (result2 == 0)
                		mNotifyPalyback.sendChangedEq(0, false, arg3, arg4, arg5);
                	else
                		mNotifyPalyback.sendChangedEq(0, true, arg3, arg4, arg5);
                } else {
                    sendError(result);
                }
            }
            
        });
	}

	/**
	 * Switches EQ on or off; the callback reports the resulting settings exactly as getEq does.
	 */
	@Override
	public void setEq(boolean eqSwitch) {

        HifiDeviceManager.getInstance().setEq(mDevice, eqSwitch, new HifiDeviceManager.HifiDeviceCallback() {
        	
            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {
                	if (result2 == 0)
                		mNotifyPalyback.sendChangedEq(0, false, arg3, arg4, arg5);
                	else 
                		mNotifyPalyback.sendChangedEq(0, true, arg3, arg4, arg5);
                } else {
                    sendError(result);
                }
            }
            
        });
	}

	/**
	 * Sets bass; the callback reports the resulting EQ settings exactly as getEq does.
	 */
	@Override
	public void setBass(int bass) {

        HifiDeviceManager.getInstance().setBass(mDevice, bass, new HifiDeviceManager.HifiDeviceCallback() {
        	
            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {
                	if (result2 == 0)
                		mNotifyPalyback.sendChangedEq(0, false, arg3, arg4, arg5);
                	else
                		mNotifyPalyback.sendChangedEq(0, true, arg3, arg4, arg5);
                } else {
                    sendError(result);
                }
            }
            
        });
	}

	/**
	 * Sets treble (spelled trebble in the API); the callback reports the resulting EQ settings
	 * exactly as getEq does.
	 */
	@Override
	public void setTrebble(int trebble) {

        HifiDeviceManager.getInstance().setTrebble(mDevice, trebble, new HifiDeviceManager.HifiDeviceCallback() {
        	
            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {
                	if (result2 == 0)
                		mNotifyPalyback.sendChangedEq(0, false, arg3, arg4, arg5);
                	else 
                		mNotifyPalyback.sendChangedEq(0, true, arg3, arg4, arg5);
                } else {
                    sendError(result);
                }
            }
            
        });
	}

	/**
	 * Sets the middle band; the callback reports the resulting EQ settings exactly as getEq does.
	 */
	@Override
	public void setMiddle(int middle) {

        HifiDeviceManager.getInstance().setMiddle(mDevice, middle, new HifiDeviceManager.HifiDeviceCallback() {
        	
            @Override
            public void result(int result,
                               int result2,
                               int arg3,
                               int arg4,
                               int arg5, Object... values) {

                if (result == 0) {
                	if (result2 == 0)
                		mNotifyPalyback.sendChangedEq(0, false, arg3, arg4, arg5);
                	else
                		mNotifyPalyback.sendChangedEq(0, true, arg3, arg4, arg5);
                } else {
                    sendError(result);
                }
            }
            
        });
	}

    /**
     * Duration in ms, taken from arg3 seconds on each successful poll.
     */
    private long mContentDuration;

    @Override
    public void clearContentDuration() {
        MyLog.i(true, TAG, "+++ clearContentDuration +++");

        // The duration holds -9999 until the next successful poll writes the device value.
        mContentDuration = -9999L;
    }

    @Override
    public long getContentDuration() {
        MyLog.i(true, TAG, "+++ getContentDuration[" + mContentDuration + "]");
        return mContentDuration;
    }

    @Override
    public void notifyCodecChanged() {

    }
    @Override
    public boolean searchF(boolean played) {return false;}

    @Override
    public boolean searchB(boolean played) {return false;}

    /**
     * Registers a listener whose handlers are all empty, so queue changes have no effect on this
     * player. The null check keeps it from being created and registered twice.
     */
    @Override
    protected void initQueueListener() {

        if (mQueueListener == null) {

            mQueueListener = new QueueManager.QueueListener() {

                public void onCurrentContentChanged() {
                }

                public void onNextContentChanged() {
                }

                public void onContentInfoUpdated() {
                }

                @Override
                public void onCurrentIndexChanged() {
                }

                @Override
                public void onCurrentPlaylistChanged() {
                }

                @Override
                public void onMoveContent(Content content, int fromIndex, int toIndex) {
                }

                @Override
                public void onQueueStyleChanged(final boolean sendEvent) {
                }

                @Override
                public void onQueueTitleChanged(final boolean title) {
                }

                @Override
                public void onPlayModeChanged(Queue.RepeatType old, Queue.RandomSwitch random) {
                }

                @Override
                public void onAddContents(int playlistId, List<Content> contentList) {
                }

                @Override
                public void onRemoveContents(List<Content> contentList, boolean deleteAll,
                        int[] playlistIds) {
                }

                @Override
                public void onPlaylistSaved(QueueManager.Error success, Playlist playlist) {
                }

                @Override
                public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
                }

                @Override
                public void onPlaylistDeleted(QueueManager.Error success, Playlist playlist) {
                }
            };

            QueueManager.getInstance().addQueueListener(mQueueListener);
        }
    }

    /**
     * Public route for reporting a device result code through the same mapping as sendError.
     */
    public void setError(int result) {
        sendError(result);
    }

    /**
     * Starts a fresh polling thread, first ending any running one by clearing the field and
     * interrupting it. The new loop wakes about every 1000 ms and issues one getPlayingInfo_vTuner
     * request only when none is outstanding and no station-info chain is running.
     */
    private void startCheckEndOfMusic() {

        if (threadCheckEndOfMusic != null) {
            Thread thCheck = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            thCheck.interrupt();
        }

        // The field was cleared just above, so this branch is always taken and a new thread is
        // created.
        if (threadCheckEndOfMusic == null) {

            threadCheckEndOfMusic = new Thread(new Runnable() {

                public void run() {
                    Thread th = Thread.currentThread();
                    isRunning = false;
                    errCnt = 0;

                    // The loop ends once stopCheckEndOfMusic, a newer start, or the device-null
                    // branch below changes the field away from this thread.
                    while (threadCheckEndOfMusic == th) {

                        // Losing the device ends polling on the next pass without sending a
                        // request.
                        if (mDevice == null) {
                            threadCheckEndOfMusic = null;

                        } else if (!isRunning && !mRunningStationsInfo) {

                            // Set before the request and cleared at the end of the callback, so a
                            // slow reply never overlaps the next poll.
                            isRunning = true;

                            HifiDeviceManager.getInstance().getPlayingInfo_vTuner(mDevice, new HifiDeviceManager.HifiDeviceCallback() {

                                @Override
                                public void result(int result,
                                                   int result2,
                                                   int arg3,
                                                   int arg4,
                                                   int arg5, Object... values) {

                                    // The device may have been released while the request was in
                                    // flight; polling and station info stop and the content is
                                    // dropped without notifying the UI.
                                    if (mDevice == null) {
                                        MyLog.e(true, TAG, "@@@@@ mDevice == null @@@@");
                                        mRunningStationsInfo = false;
                                        stopCheckEndOfMusic();
                                        mCurrentContent = null;
                                        return;
                                    }

                                    if (result == 0) {

                                        // Device positions and durations arrive in seconds; e.g.
                                        // result2 of 42 gives 42000 ms.
                                        long timeMillis = result2 * 1000L;

                                        mContentDuration = arg3 * 1000L;

                                        // scale the device volume to 0-100
                                        double rate = mDevice.getVolumeMax();
                                        // Example: with a device maximum of 50, arg4 of 25 gives
                                        // 25 * 2.0 = 50; fractions are truncated by the int cast.
                                        int volume = (int) (arg4 * (100 / rate));

                                        int vTunerPlaybackState = HifiDeviceManager.getInstance().getVTunerPlaybackState();
                                        // The play ID is compared only in
                                        // cannot-change-browse-mode; a new ID there asks the
                                        // playing branch to refresh station info.
                                        int playId = HifiDeviceManager.getInstance().getPlayInfoID();
                                        if(isCannotChangeBrowseMode() &&
                                                mPlayId != playId) {
                                            mChangePlayId = true;
                                            mPlayId = playId;
                                        }

                                        switch (vTunerPlaybackState) {

                                            case HifiDeviceManager.VTUNER_PLAYBACK_STATE_STOP:

                                                MyLog.i(true, TAG, "@@@ VTUNER_PLAYBACK_STATE_STOP @@@");

                                                // A STOP report is ignored while a start request is
                                                // pending, so the device's state before the new
                                                // station begins does not end playback.
                                                if (!mStartPlay) {
                                                    if (mMpStatus != MP_STATUS_STOPED) {
                                                        mMpStatus = MP_STATUS_STOPED;
                                                        mNotifyPalyback.sendStateChanged(mMpStatus);
                                                    }

                                                    mRunningStationsInfo = false;

                                                    stopCheckEndOfMusic();

                                                    mCurrentContent = null;
                                                    mNotifyPalyback.sendContentInfoChanged(0, 2);

                                                    mPositionAtPause = 0L;
                                                }
                                                break;

                                            case HifiDeviceManager.VTUNER_PLAYBACK_STATE_PLAYING:

                                                MyLog.i(true, TAG, "@@@ VTUNER_PLAYBACK_STATE_PLAYING @@@");

                                                // Keeps the status from before this update, to tell
                                                // a fresh start from a resume after a stop.
                                                int mpStatus = mMpStatus;

                                                if (mMpStatus != MP_STATUS_STARTED) {
                                                    mMpStatus = MP_STATUS_STARTED;
                                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                                }

                                                mStartPlay = false;

                                                // After a stop the pending fetch flags are cleared
                                                // without fetching; otherwise a successful start
                                                // fetches station info, and a changed play ID
                                                // fetches it again when browse-mode changes are not
                                                // allowed.
                                                if (mpStatus == MP_STATUS_STOPED2
                                                    || mpStatus == MP_STATUS_STOPED) {
                                                    mStartGetStations = false;
                                                    mChangePlayId = false;
                                                } else {
                                                    if(mStartGetStations) {
                                                        mStartGetStations = false;
                                                        mChangePlayId = false;
                                                        getStationsInfo(true);
                                                    } else if(mChangePlayId) {
                                                        mChangePlayId = false;
                                                        if(isCannotChangeBrowseMode()) {
                                                            getStationsInfo(true);
                                                        }
                                                    }
                                                }

                                                // Only the playing and paused states update the
                                                // stored position; stop and error paths zero it
                                                // through stoppedPlayer.
                                                mPositionAtPause = timeMillis;
                                                break;

                                            case HifiDeviceManager.VTUNER_PLAYBACK_STATE_PAUSE:

                                                MyLog.i(true, TAG, "@@@ VTUNER_PLAYBACK_STATE_PAUSE @@@");

                                                if (mMpStatus != MP_STATUS_PAUSED) {
                                                    mMpStatus = MP_STATUS_PAUSED;
                                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                                }

                                                mPositionAtPause = timeMillis;
                                                break;

                                            case HifiDeviceManager.VTUNER_PLAYBACK_STATE_ERROR:

                                                MyLog.i(true, TAG, "@@@ VTUNER_PLAYBACK_STATE_ERROR @@@");

                                                // A device error state stops the player and is
                                                // reported as code 19, which sendError maps to
                                                // ERR_VTUNER_PLAYBACK_ERROR.
                                                if (mMpStatus != MP_STATUS_STOPED) {
                                                    mMpStatus = MP_STATUS_STOPED;
                                                    mNotifyPalyback.sendStateChanged(mMpStatus);
                                                }

                                                stoppedPlayer();
                                                sendError(19);
                                                break;

                                            case HifiDeviceManager.VTUNER_PLAYBACK_STATE_CON:

                                                MyLog.i(true, TAG, "@@@ VTUNER_PLAYBACK_STATE_CON @@@");

                                                 // Example: a start at t ms that still reports
                                                 // connecting after t + 30500 ms stops the player
                                                 // with code 19; earlier connecting reports are
                                                 // simply waited out.
                                                 if (System.currentTimeMillis() > (mStartTimeProcess + mProcessTimeout)) {

                                                    if (mMpStatus != MP_STATUS_STOPED) {
                                                        mMpStatus = MP_STATUS_STOPED;
                                                        mNotifyPalyback.sendStateChanged(mMpStatus);
                                                    }

                                                    stoppedPlayer();
                                                    sendError(19);
                                                }
                                                break;
                                        }

                                        // The position is sent on every successful poll, including
                                        // the zero left by a stop.
                                        mNotifyPalyback.sendGetPositionComplete(0,
                                                mPositionAtPause);

                                        // Volume changes made on the device itself reach the UI
                                        // here, tagged OK_NOTIFY_VOLUME rather than OK.
                                        if (mVolume != volume) {
                                            mNotifyPalyback.sendVolumeChanged(PlaybackError.OK_NOTIFY_VOLUME.ordinal(), false, volume, 100, 1);
                                            mVolume = volume;
                                        }

                                        // Any successful reply resets the failure count, so only
                                        // seven consecutive connection failures stop playback.
                                        errCnt = 0;

                                    } else if (result == 1) {

                                        MyLog.i(true, TAG, "@@@ STATUS_ERROR_CONNECTION @@@");

                                        errCnt++;

                                        // Example: failures 1 to 6 each wait 500 ms before the
                                        // next poll; the 7th consecutive failure stops playback
                                        // and reports code 1 as a disconnection.
                                        if (errCnt >= 7) {

                                            if (mMpStatus != MP_STATUS_STOPED) {
                                                mMpStatus = MP_STATUS_STOPED;
                                                mNotifyPalyback.sendStateChanged(mMpStatus);
                                            }

                                            stoppedPlayer();
                                            sendError(result);

                                        } else {
                                            Util.sleep(500L);
                                        }

                                    } else {

                                        // Any other non-zero result stops playback at once and is
                                        // reported through sendError.
                                        MyLog.i(true, TAG, "@@@ Other Error @@@");

                                        if (mMpStatus != MP_STATUS_STOPED) {
                                            mMpStatus = MP_STATUS_STOPED;
                                            mNotifyPalyback.sendStateChanged(mMpStatus);
                                        }

                                        stoppedPlayer();
                                        sendError(result);
                                    }

                                    // Cleared on every path, including after stoppedPlayer, so a
                                    // newer poll thread is not blocked by a flag left set.
                                    isRunning = false;
                                }
                            });
                        }

                        // The loop sleeps about one second per pass, whether or not a request was
                        // sent.
                        Util.sleep(1000L);
                    }
                }
            });

            threadCheckEndOfMusic.start();
        }
    }

    /**
     * Clearing the field before the interrupt makes the thread's loop condition false at its next
     * check.
     */
    private void stopCheckEndOfMusic() {

        if (threadCheckEndOfMusic != null) {
            Thread thCheck = threadCheckEndOfMusic;
            threadCheckEndOfMusic = null;
            thCheck.interrupt();
        }
    }
	
	public Content getCurrentContent() {
		return mCurrentContent;
    }

    /**
     * Last step of the station-info chain: it dismisses the wait dialog, clears
     * mRunningStationsInfo so polling resumes, and announces the content with code 5. When
     * browse-mode changes are allowed and a mode is known, it first sends chgMode_vTuner with the
     * mode's value and does this in its callback, reporting an error on failure.
     */
    private void chgBrowseMode() {

        // In cannot-change-browse-mode the chain finishes at once without a device request.
        if (isCannotChangeBrowseMode()) {

            if (mShowWaitDialog) {
                mShowWaitDialog = false;
                mNotifyPalyback.sendDismissWaitDialog();
            }

            mRunningStationsInfo = false;

            mNotifyPalyback.sendContentInfoChanged(0, 5);

        } else {

            // With no mode recorded the chain ends quietly, without dismissing the dialog or
            // notifying.
            VTunerMode vTunerMode = mVTunerMode;
            if (vTunerMode == null) {
                mRunningStationsInfo = false;

            } else {

                String v = vTunerMode.getValue();

                HifiDeviceManager.getInstance().chgMode_vTuner(mDevice, "1", v, new HifiDeviceManager.HifiDeviceCallback () {

                    @Override
                    public void result(int result,
                                       int result2,
                                       int arg3,
                                       int arg4,
                                       int arg5, Object... values) {

                        if(result != 0) {
                            sendError(result);
                            mRunningStationsInfo = false;
                        } else {

                            if (mShowWaitDialog) {
                                mShowWaitDialog = false;
                                mNotifyPalyback.sendDismissWaitDialog();
                            }
                            mRunningStationsInfo = false;
                        }

                        // The content is announced after the mode change whether or not it
                        // succeeded.
                        mNotifyPalyback.sendContentInfoChanged(0, 5);
                    }
                });
            }
        }
    }

    /**
     * First step of the station-info chain: stores the device title when it differs from the
     * current one, and then always requests the artist while the chain is still running. A failed
     * title request does not break the chain.
     */
    private HifiDeviceManager.HifiDeviceCallback mHdCallbackGetTitle = new HifiDeviceManager.HifiDeviceCallback() {

        @Override
        public void result(int result, int arg1, int arg2, int arg3, int arg4, Object... values) {

            if (mDevice == null) {
                return;
            }

            if (result == 0) {

                // A chain abandoned by stoppedPlayer or chgBrowseMode clears this flag, so a late
                // reply ends the chain here.
                if (mRunningStationsInfo) {

                    if(mCurrentContent != null) {

                        String title = (String) values[0];

                        String last = mCurrentContent.getTitle();
                        // An empty or null stored title counts as empty, so an empty device title
                        // sends no change notice.
                        if (TextUtils.isEmpty(last)) {
                            last = "";
                        }
                        if (!last.equals(title)) {
                            mCurrentContent.setTitle(title);
                            mNotifyPalyback.sendContentInfoChanged(0, 2);
                        }
                    }

                    HifiDeviceManager.getInstance().getSelArtist(mDevice,
                            mDevice.getCurrentSelector(),
                            mHdCallbackGetArtist);
                }

            } else {

                if (mRunningStationsInfo) {
                    HifiDeviceManager.getInstance().getSelArtist(mDevice,
                            mDevice.getCurrentSelector(),
                            mHdCallbackGetArtist);
                }
            }
        }
    };

    /**
     * Second step: stores the artist as both artist and track artist when it changed. In
     * cannot-change-browse-mode the chain then finishes through chgBrowseMode; otherwise it
     * requests album art, starting with request argument 0. A failed artist request takes the same
     * next step.
     */
    private HifiDeviceManager.HifiDeviceCallback mHdCallbackGetArtist = new HifiDeviceManager.HifiDeviceCallback() {
        @Override
        public void result(int result, int arg1, int arg2, int arg3, int arg4, Object... values) {

            if (mDevice == null) {
                return;
            }

            if (result == 0) {

                if (mRunningStationsInfo) {

                    if(mCurrentContent != null) {

                        String artist = (String) values[0];

                        String last = mCurrentContent.getArtist();
                        if (TextUtils.isEmpty(last)) {
                            last = "";
                        }
                        if (!last.equals(artist)) {
                            mCurrentContent.setArtist(artist);
                            mCurrentContent.setTrackArtist(artist);
                            mNotifyPalyback.sendContentInfoChanged(0, 2);
                        }
                    }

                    if(isCannotChangeBrowseMode()) {
                        chgBrowseMode();

                    } else {
                        HifiDeviceManager.getInstance().getSelUrlAlbumArt(mDevice,
                                Selector.VTUNER,
                                0,
                                mHdCallbackGetUrlAlbumArt);
                    }
                }

            } else {
                if (mRunningStationsInfo) {

                    if(isCannotChangeBrowseMode()) {
                        chgBrowseMode();
                    } else {
                        HifiDeviceManager.getInstance().getSelUrlAlbumArt(mDevice,
                                Selector.VTUNER,
                                0,
                                mHdCallbackGetUrlAlbumArt);
                    }
                }
            }
        }
    };

    /**
     * Final data step: the album-art URL can arrive in several chunks. Each reply with arg1 of 1
     * appends values[0] to mAlbumArtBuffer and asks for more with argument 1 while arg2 is
     * non-zero. The collected bytes become the artwork URI when the last chunk arrives or when a
     * reply with no chunk comes.
     */
    private HifiDeviceManager.HifiDeviceCallback mHdCallbackGetUrlAlbumArt = new HifiDeviceManager.HifiDeviceCallback() {
        @Override
        public void result(int result, int arg1, int arg2, int arg3, int arg4, Object... values) {

            if (mDevice == null) {
                return;
            }

            if (result == 0) {

                // A successful reply with arg1 other than 1 carries no chunk, so whatever was
                // collected is applied and the chain ends.
                if (arg1 == 1) {

                    if (mRunningStationsInfo) {

                        // A null chunk adds nothing but still follows the arg2 rule below.
                        byte[] byteList = (byte[]) values[0];

                        if (byteList != null) {

                            // The first chunk sets the buffer size; later chunks grow it to fit
                            // exactly, one chunk at a time.
                            if (mAlbumArtBuffer == null) {
                                mAlbumArtBuffer = ByteBuffer.allocate(byteList.length);
                            } else if (mAlbumArtBuffer.remaining() < byteList.length) {
                                // grow the buffer so that further chunks fit
                                ByteBuffer grown = ByteBuffer.allocate(mAlbumArtBuffer.position() + byteList.length);
                                // Example: after a 100-byte chunk the buffer is full; a 60-byte
                                // chunk allocates 160 bytes, flip sets limit 100 and position 0,
                                // the 100 bytes are copied, and the put below adds the 60.
                                mAlbumArtBuffer.flip();
                                grown.put(mAlbumArtBuffer);
                                mAlbumArtBuffer = grown;
                            }

                            mAlbumArtBuffer.put(byteList);
                        }

                        // arg2 of 0 marks the last chunk; any other value asks the device for the
                        // next one.
                        if (arg2 == 0) {

                            if(mAlbumArtBuffer != null) {

                                // The whole backing array is decoded with the platform default
                                // charset to form the URL string.
                                byte[] bytes = mAlbumArtBuffer.array();
                                String path = new String(bytes, 0, bytes.length, Charset.defaultCharset());
                                if(path.startsWith("mem://")) {
                                    path = "";
                                }

                                if (mCurrentContent != null) {

                                    String last = mCurrentContent.getArtworkUri();
                                    if (TextUtils.isEmpty(last)) {
                                        last = "";
                                    }
                                    if (!last.equals(path)) {
                                        mCurrentContent.setArtworkUri(path);
                                        mNotifyPalyback.sendContentInfoChanged(0, 2);
                                    }
                                }

                                // The buffer is dropped once applied, so the next station starts
                                // with a fresh one.
                                mAlbumArtBuffer = null;
                            }

                            // The chain always ends through chgBrowseMode, which clears
                            // mRunningStationsInfo and lets polling resume.
                            chgBrowseMode();

                        } else {
                            // Argument 1 asks the device for the next chunk of the same URL; its
                            // reply re-enters this callback.
                            HifiDeviceManager.getInstance().getSelUrlAlbumArt(mDevice,
                                    Selector.VTUNER,
                                    1,
                                    mHdCallbackGetUrlAlbumArt);
                        }
                    }

                } else {

                    if (mRunningStationsInfo) {

                        if(mAlbumArtBuffer != null) {

                            byte[] bytes = mAlbumArtBuffer.array();
                            String path = new String(bytes, 0, bytes.length, Charset.defaultCharset());
                            if(path.startsWith("mem://")) {
                                path = "";
                            }

                            if (mCurrentContent != null) {

                                String last = mCurrentContent.getArtworkUri();
                                if (TextUtils.isEmpty(last)) {
                                    last = "";
                                }
                                if (!last.equals(path)) {
                                    mCurrentContent.setArtworkUri(path);
                                    mNotifyPalyback.sendContentInfoChanged(0, 2);
                                }
                            }

                            mAlbumArtBuffer = null;
                        }
                        chgBrowseMode();
                    }
                }

            } else {

                // A failed album-art request clears the artwork URI and still finishes the chain.
                if (mRunningStationsInfo) {

                    if (mCurrentContent != null) {

                        String last = "";
                        mCurrentContent.setArtworkUri(last);
                        mNotifyPalyback.sendContentInfoChanged(0, 2);
                    }
                    chgBrowseMode();
                }
            }
        }
    };

    /**
     * Starts the station-info chain: title, then artist, then album art, then chgBrowseMode. It
     * returns early without a device or while a chain is already running. Codec and sampling
     * frequency are read synchronously and copied into the content before the first request; the
     * notification argument is not read.
     */
    private void getStationsInfo(boolean notification)
    {
        MyLog.i(true, TAG, "startGetStationsInfo start");

        if (mDevice == null) {
            return;
        }

        // The flag is the only guard against overlapping chains; it is cleared only in
        // chgBrowseMode and stoppedPlayer, or when the device is lost.
        if(mRunningStationsInfo) {
            return;
        }

        mRunningStationsInfo = true;
        mAlbumArtBuffer = null;

        // When the poll finds the device playing without any content set here, a blank content
        // tied to the device is created for the callbacks to fill.
        if(mCurrentContent == null) {
            mCurrentContent = new Content();
            mCurrentContent.setSourceDevice(mDevice);
        }

        if(mCurrentContent != null) {

            // A null or empty codec or frequency is stored as an empty string.
            String codec = HifiDeviceManager.getInstance().getCodec_vTuner();
            if (TextUtils.isEmpty(codec)) {
                codec = "";
            }
            mCurrentContent.setCodec_vTuner(codec);

            String freq = HifiDeviceManager.getInstance().getSamplingFreq_vTuner();
            if (TextUtils.isEmpty(freq)) {
                freq = "";
            }
            mCurrentContent.setSamplingFreq_vTuner(freq);
        }

        // The dialog covers the whole chain and is dismissed in chgBrowseMode.
        if (!mShowWaitDialog) {
            mShowWaitDialog = true;
            mNotifyPalyback.sendShowWaitDialog();
        }

        // The title is requested for the device's current selector, while the album-art step
        // always asks for Selector.VTUNER.
        HifiDeviceManager.getInstance().getSelTitle(mDevice,
                mDevice.getCurrentSelector(),
                mHdCallbackGetTitle);

        MyLog.i(true, TAG, "startGetStationsInfo end");
    }
}

/*
 * Exposes one process-wide playback controller that the app calls to drive a bound
 * PlaybackService, and that fans the service's callbacks out to registered listeners. initialize
 * stores the context, hooks a queue listener and a device listener, loads or creates a persisted
 * Tidal UUID, then starts and binds the service. Until onServiceConnected stores the service
 * reference, the control methods do nothing and the getters return fixed defaults. Service events
 * arrive through an internal listener and are re-posted to a Handler, so each PlaybackListener is
 * called on that Handler's thread; EQ events go straight to the single EQ listener. Flags shared
 * between the device callbacks, the connection callbacks and the control methods decide when a DMR
 * player is restarted, when play goes through the pause branch, and when a Spotify device is
 * swapped for its DMR.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceListener;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlaybackManager {
	private static final String TAG = PlaybackManager.class.getSimpleName();

    /**
     * Created eagerly when the class is loaded, so getInstance never returns null. The same
     * instance survives release and initialize cycles, so any field that neither method resets
     * keeps its value between them.
     */
    private static PlaybackManager sPlaybackManager = new PlaybackManager();
    private Context mContext;
    /**
     * Null until onServiceConnected runs after bindService, and null again after
     * onServiceDisconnected. The control and query methods check it first and fall back to a no-op
     * or a fixed default while it is null.
     */
    private PlaybackService mPlaybackService = null;
    private ArrayList<PlaybackListener> mListenerList = new ArrayList<>();
    /**
     * Handler() binds to the looper of the thread that constructs the singleton, which is the
     * thread that first loads this class. All PlaybackListener callbacks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * This is the single receiver for EQ events. Unlike mListenerList, it is called directly on
     * whatever thread the service reports from.
     */
    private PlaybackEqListener mPlaybackEqListener = null;

    /**
     * Kept so that stopService stops the same service that startService started.
     */
    private Intent mIntent;

    /**
     * Guards stopService so unbindService is not called twice. It is set as soon as bindService is
     * requested, before the connection is established.
     */
    private boolean mIsPlaybackServiceBound = false;

    private QueueManager mQueueManager = null;
    private QueueManager.QueueListener mQueueListener = null;

    private DeviceListener mDeviceListener = null;

    /**
     * mRestartPlayer marks that the current DMR dropped out of monitoring and that its player
     * should be restarted once it reappears in the device list. mIsProcRestartPlayer marks that a
     * device change or restart is in progress, and it blocks another restart until a connection
     * callback clears it.
     */
    private boolean mRestartPlayer = false;
    /**
     * Set when play() swaps a Spotify device for its DMR. The next onConnectionDevice consumes it
     * to start playback on the new connection.
     */
    private boolean mPlayDmrFromSpotify;
    private boolean mIsProcRestartPlayer = false;
    /**
     * Mirrors the wait dialog shown by listeners. It changes only when the posted show or dismiss
     * runnable runs on the Handler thread.
     */
    private boolean mIsShowingWaitDialog = false;

    /**
     * True after pause(). It makes the next play() or playSpotify() call the service's pause()
     * instead of starting a new data source. stop, skipNext, skipPrev, setDestination,
     * changeTidalPlayer, the Technics branch of playStartingPosition and a change of the queue's
     * current content all clear it.
     */
    private boolean mIsPause = false;

    /**
     * Loaded from preferences in initialize; it stays empty until initialize runs.
     */
    private String mUuidForTidal = "";

    /**
     * While mIsHoldLastError is true, each playback error overwrites mLastError, so only the
     * latest one is kept.
     */
    private boolean mIsHoldLastError;
    private PlaybackError mLastError;

	public static PlaybackManager getInstance() {
		return sPlaybackManager;
	}

	/**
	 * Private so that the eager instance returned by getInstance is the only one.
	 */
	private PlaybackManager() {

	}

	/**
	 * Must be called before the control methods do anything, and called again after release to
	 * rebind the service. Binding completes asynchronously, so calls made right after initialize
	 * are still no-ops until onServiceConnected runs.
	 */
	public void initialize(Context context) {
		mContext = context;

		// Resets the per-session flags. mIsPause, mRestartPlayer and mPlayDmrFromSpotify are left
		// as they were.
		mIsShowingWaitDialog = false;
		mIsProcRestartPlayer = false;
		mIsHoldLastError = false;
		mLastError = null;
		// The queue listener is registered only when no QueueManager is held. release nulls both
		// mQueueManager and mQueueListener, so each initialize that follows a release registers a
		// fresh listener.
		if( mQueueManager == null ){
			mQueueManager = QueueManager.getInstance();
			
			if(mQueueListener == null) {
				// Most callbacks only log. The only state this listener changes is mIsPause, in
				// onCurrentContentChanged.
				mQueueListener = new QueueManager.QueueListener() {

					@Override
					public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
						MyLog.i(true, TAG, "onPlaylistSaved");
					}

					@Override
					public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
						MyLog.i(true, TAG, "onPlaylistLoaded");
					}

					@Override
					public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
					    MyLog.i(true, TAG, "onPlaylistDeleted");
					}

					@Override
					public void onCurrentPlaylistChanged() {
					    MyLog.i(true, TAG, "onCurrentPlaylistChanged");
					}

					@Override
					public void onCurrentIndexChanged() {
					    MyLog.i(true, TAG, "onCurrentIndexChanged");
					}

					@Override
					public void onAddContents(int index, List<Content> contents) {
					    MyLog.i(true, TAG, "onAddContents");
					}

					@Override
					public void onRemoveContents(List<Content> contents,
							boolean currentChanged, int[] removedIndexes) {
					    MyLog.i(true, TAG, "onRemoveContents");
					}

					@Override
					public void onMoveContent(Content content, int before, int after) {
					}

					@Override
					public void onCurrentContentChanged() {
					    MyLog.i(true, TAG, "onCurrentContentChanged");
					    // A new current content starts fresh: the next play() goes through
					    // playDataSource instead of calling the service's pause() left over from
					    // the previous content.
					    mIsPause = false;
					}

					@Override
					public void onNextContentChanged() {
					    MyLog.i(true, TAG, "onNextContentChanged");
					}

					@Override
					public void onContentInfoUpdated() {
					    MyLog.i(true, TAG, "onContentInfoUpdated");
					}

					@Override
					public void onQueueStyleChanged(boolean isPlaylistPlay) {
					    MyLog.i(true, TAG, "onQueueStyleChanged");
					}

			           @Override
                    public void onPlayModeChanged(Queue.RepeatType repeat,
                            Queue.RandomSwitch random) {
                        MyLog.i(true, TAG, "onPlayModeChanged[" + repeat + "][" + random + "]");
                    }

                    @Override
                    public void onQueueTitleChanged(boolean currentChanged) {
                    }

				};
			} 
			mQueueManager.addQueueListener(mQueueListener);
		}

		// Works with onMonitorUpdated as a two-step restart for a DMR target. Losing the monitor
		// arms the restart, and the device's return in a DMR list update triggers it. A new
		// listener is created and registered on every initialize call; release removes the one
		// stored here.
		mDeviceListener = new DeviceListener() {

			@Override
			public void onDeviceListUpdated(Device.DeviceType type) {
			    MyLog.i(false, TAG, "onDeviceListUpdated: [" + type + "]");
			    MyLog.i(false, TAG, "onDeviceListUpdated:[mIsProcRestartPlayer][mRestartPlayer] [" + mIsProcRestartPlayer  + "][" + mRestartPlayer  + "]");
				// Restarts only when a restart is pending and none is already running.
				// mIsProcRestartPlayer stays true until onConnectionDevice or
				// onConnectionDeviceForRestartPlayer clears it, so repeated list updates during
				// one restart do nothing.
				if(!mIsProcRestartPlayer && mRestartPlayer){
				    MyLog.i(false, TAG, "onDeviceListUpdated: [" + type + "]");
					if(type == Device.DeviceType.DMR && mPlaybackService != null){
						Device device = mPlaybackService.getDevice();
						if(device == null)return;
						if(device.isDmr()){
							List<Device> deviceList = DeviceManager.getInstance().getDeviceList(Device.DeviceType.DMR);
							if(deviceList == null)return;
							for(Device d:deviceList){
								// Matches the current device by UUID. The cast assumes that every
								// entry of the DMR list is a UpnpDevice.
								if(((UpnpDevice)d).compareUUID(device)){
									MyLog.i(true, TAG, "onDeviceListUpdated: ....");
									// Marks the service stopped before restarting.
									// mIsProcRestartPlayer is set before restartPlayer, so an
									// update arriving during the restart cannot start a second
									// one.
									mPlaybackService.setStopStatus();
									mIsProcRestartPlayer = true;
									mPlaybackService.restartPlayer();
									return;
								}
							}
						}
					}
				}
			}

			@Override
			public void onMonitorUpdated(Device device, boolean isUpdated) {
			    MyLog.i(false, TAG, "onMonitorUpdated:" + device.getName() + " [" + isUpdated + "]");
				// Only a DMR event while the current device is also a DMR counts. The event's
				// device is not compared with the current one; any DMR event with isUpdated false
				// arms the restart.
				if(device.isDmr() && mPlaybackService != null){
					Device d = mPlaybackService.getDevice();
					if(d == null)return;
					if(d.isDmr()){
						// On a false isUpdated the player is stopped, and mRestartPlayer arms the
						// restart that onDeviceListUpdated performs.
						if(!isUpdated){
						    MyLog.i(false, TAG, "onMonitorUpdated:..");
							mPlaybackService.setStopStatus();
							mRestartPlayer = true;
						}
					}
				} 
			}
		};
		DeviceManager.getInstance().addDeviceListener(mDeviceListener);
		
		// The Tidal UUID is generated once and persisted under TidalUUID, so later initialize
		// calls return the same value for as long as the preference holds it.
		mUuidForTidal = Preferences.getStringPreference(this.mContext,
				"TidalUUID", "");
		if(TextUtils.isEmpty(mUuidForTidal)) {
			mUuidForTidal = UUID.randomUUID().toString();
			Preferences.putStringPreference(this.mContext,
					"TidalUUID", mUuidForTidal);
		}

		// Runs after mContext is stored, because startService builds its Intent from it.
		sPlaybackManager.startService();
	}

    /**
     * Starts the service before binding it, so it keeps running independently of the binding.
     * BIND_AUTO_CREATE lets the bind also create the service if needed.
     */
    private void startService() {
        mIntent = new Intent(mContext, PlaybackService.class);
    	mContext.startService(mIntent);
		mContext.bindService(mIntent, mPlaybackServiceConnection, Context.BIND_AUTO_CREATE);
		mIsPlaybackServiceBound = true;
    }

    /**
     * Detaches the manager's listener first so callbacks stop arriving, then unbinds and stops the
     * service started in startService. The flag makes a second call a no-op.
     */
    private void stopService() {
        if (mIsPlaybackServiceBound) {
            if (mPlaybackService != null) mPlaybackService.setListener(null);
            mContext.unbindService(mPlaybackServiceConnection);
            mContext.stopService(mIntent);
            mIsPlaybackServiceBound = false;
        }
    }
    
    public String getUuidForTidal() {
    	return mUuidForTidal;
    }

	/**
	 * Undoes initialize in this order: device listener, error hold, service listeners, playback,
	 * service binding and queue listener. Playback is stopped first only for a non-Tidal player
	 * that is currently playing; a Tidal player is released without a stop call.
	 */
	public void release() {
	    MyLog.i(true, TAG, "release start");

	    DeviceManager.getInstance().removeDeviceListener(mDeviceListener);
	    mDeviceListener = null;

		mIsHoldLastError = false;
		mLastError = null;
		if (mPlaybackService != null) {
			mPlaybackService.setListener(null);
			mPlaybackService.setEqListener(null);
			if (!mPlaybackService.isTidalPlayer())
				if (sPlaybackManager.isPlaying())
					sPlaybackManager.stop();
			mPlaybackService.releasePlayback();
		}
		sPlaybackManager.stopService();

		if(mQueueManager != null){
			if(mQueueListener != null){
				mQueueManager.removeQueueListener(mQueueListener);
				mQueueListener = null;
			}
			// Clearing mQueueManager lets the next initialize register a queue listener again.
			mQueueManager = null;
		}
	    MyLog.i(true, TAG, "release end");
	}

    /**
     * Duplicate registrations are ignored, so each listener receives each event once. The list is
     * iterated inside the runnables posted to the Handler.
     */
    public void addPlaybackListener(PlaybackListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    /**
     * Replaces any previous EQ listener. Passing null stops EQ event delivery.
     */
    public void setPlaybackEqListener(PlaybackEqListener listener) {
    	mPlaybackEqListener = listener;
    }

    /**
     * Installed on the service in onServiceConnected. onPlaybackError and the two connection
     * callbacks also update manager state. Every other method only forwards to the matching
     * private method, which posts to the Handler.
     */
    private final PlaybackListener mInternalListener = new PlaybackListener() {

        @Override
        public void onVolumeChanged(PlaybackError error, boolean isMute, int volume, int volumeMax, int volumeStep) {
            sPlaybackManager.onVolumeChanged(error, isMute, volume, volumeMax, volumeStep);
        }

        @Override
        public void onPlaybackError(PlaybackError error) {
        	// While holding, the error is both stored and dispatched immediately.
        	if(mIsHoldLastError)mLastError = error;
            sPlaybackManager.onPlaybackError(error);
        }

        @Override
        public void onPlayStateChanged(PlayState playState) {
            sPlaybackManager.onPlayStateChanged(playState);
        }

        @Override
        public void onGetPositionComplete(PlaybackError error, long position) {
            sPlaybackManager.onGetPositionComplete(error, position);
        }

		@Override
		public void onConnectionDevice(boolean isConnect) {
            // A connection result ends any restart in progress. A successful connect leaves no
            // restart pending, while a failed one arms mRestartPlayer so the next DMR list update
            // retries. USB search runs only while the destination is not a Technics device.
            sPlaybackManager.onConnectionDevice(isConnect);
			mRestartPlayer = !isConnect;
			mIsProcRestartPlayer = false;
			if( sPlaybackManager != null ){
				if( sPlaybackManager.getDestination().isTechnics() ){
					DeviceManager.getInstance().stopSearch(Device.DeviceType.USB);
				}else{
					DeviceManager.getInstance().startSearch(Device.DeviceType.USB);
				}
			}

			// Consumes the flag that play() sets when it swaps a Spotify device for its DMR. Once
			// that DMR connection is reported, playback starts on a new thread and Spotify
			// selector monitoring restarts against the DMR. The flag is cleared first, so later
			// connection events do not repeat the handoff.
			if (mPlayDmrFromSpotify) {
				mPlayDmrFromSpotify = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mPlaybackService != null) {
							mPlaybackService.playDataSource();
							Device d = mPlaybackService.getDevice();
							if(d != null && d.isDmr()) {
								HifiDeviceManager.getInstance().startMonitorSpotifySelector(d);
							}
						}
					}
				}).start();
			}
		}

        @Override
        public void onChangedState(boolean isPlaying) {
            sPlaybackManager.onChangedState(isPlaying);
        }

        @Override
        public void onContentInfoChanged(PlaybackError error, int type) {
            sPlaybackManager.onContentInfoChanged(error, type);
        }

        @Override
        public void hasEQ(PlaybackError error, boolean hasEQ) {
            sPlaybackManager.hasEQ(error, hasEQ);
        }

		@Override
		public void onShowWaitDialog() {
			sPlaybackManager.onShowWaitDialog();
		}

		@Override
		public void onDismissWaitDialog() {
			sPlaybackManager.onDismissWaitDialog();
		}

		@Override
		public void onChangeTidalPlayer(PlaybackError error) {
			sPlaybackManager.onChangeTidalPlayer(error);
		}

		@Override
		public void onConnectionDeviceForRestartPlayer(boolean isConnect) {
			// Uses the same restart-flag handling as onConnectionDevice, but it neither changes
			// the USB search nor performs the Spotify handoff.
			sPlaybackManager.onConnectionDeviceForRestartPlayer(isConnect);
			mRestartPlayer = !isConnect;
			mIsProcRestartPlayer = false;
		}
    };

    /**
     * EQ events bypass the Handler and reach mPlaybackEqListener on the thread the service calls
     * from.
     */
    private final PlaybackEqListener mInternalEqListener = new PlaybackEqListener() {

        @Override
        public void onEqPlaybackError(PlaybackError error) {
            sPlaybackManager.onEqPlaybackError(error);
        }

        @Override
        public void onEqChangedVolume(PlaybackError error, boolean unknown0, int unknown1, int unknown2, int unknown3) {
        	sPlaybackManager.onEqChangedVolume(error, unknown0, unknown1, unknown2, unknown3);
        }

        @Override
        public void onEqChangedEq(PlaybackError error, boolean isOnEq, int bass, int trebble, int middle) {
        	sPlaybackManager.onEqChangedEq(error, isOnEq, bass, trebble, middle);
        }
    };

    /**
     * After onServiceDisconnected, every method that checks mPlaybackService becomes a no-op until
     * onServiceConnected runs again.
     */
    private final ServiceConnection mPlaybackServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mPlaybackService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's local binder type, so the service must run in
            // this process.
            mPlaybackService = ((PlaybackService.PlaybackServiceLocalBinder) service).getService();
            mPlaybackService.setListener(mInternalListener);
            mPlaybackService.setEqListener(mInternalEqListener);
        }
    };

    /**
     * Each dispatcher below follows this shape. It captures the arguments, posts one runnable, and
     * calls each registered listener in list order on the Handler thread. Events posted to the
     * same Handler therefore keep their arrival order.
     */
    private void onPlayStateChanged(final PlayState playState) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onPlayStateChanged start");
                    listener.onPlayStateChanged(playState);
                    MyLog.i(true, TAG, "onPlayStateChanged end");
                }
            }
        });
    }

    private void onPlaybackError(final PlaybackError error) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onPlaybackError start[" + error + "]");
                    listener.onPlaybackError(error);
                    MyLog.i(true, TAG, "onPlaybackError end");
                }
            }
        });
    }

    private void onGetPositionComplete(final PlaybackError error, final long position) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(false, TAG, "onGetPositionComplete start");
                    listener.onGetPositionComplete(error, position);
                    MyLog.i(false, TAG, "onGetPositionComplete end");
                }
            }
        });
    }

    private void onVolumeChanged(final PlaybackError error, final boolean isMute, final int volume, final int volumeMax, final int volumeStep) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(false, TAG, "onVolumeChanged start");
                    listener.onVolumeChanged(error, isMute, volume, volumeMax, volumeStep);
                    MyLog.i(false, TAG, "onVolumeChanged end");

                }
            }
        });
    }

    private void onConnectionDevice(final boolean isConnect) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onConnectionDevice start");
                    listener.onConnectionDevice(isConnect);
                    MyLog.i(true, TAG, "onConnectionDevice end");
                }
            }
        });
    }

    private void onConnectionDeviceForRestartPlayer(final boolean isConnect) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onConnectionDeviceForRestartPlayer start");
                    listener.onConnectionDeviceForRestartPlayer(isConnect);
                    MyLog.i(true, TAG, "onConnectionDeviceForRestartPlayer end");
                }
            }
        });
    }
    
    private void onChangedState(final boolean isPlaying) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onChangedState start");
                    listener.onChangedState(isPlaying);
                    MyLog.i(true, TAG, "onChangedState end");
                }
            }
        });
    }

    private void onContentInfoChanged(final PlaybackError error, final int type) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onContentInfoChanged start");
                    listener.onContentInfoChanged(error, type);
                    MyLog.i(true, TAG, "onContentInfoChanged end");
                }
            }
        });
    }

    private void hasEQ(final PlaybackError error, final boolean hasEQ) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "hasEQ start");
                    listener.hasEQ(error, hasEQ);
                    MyLog.i(true, TAG, "hasEQ end");
                }
            }
        });
    }

    private void onShowWaitDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            	// The flag is set inside the runnable, so isShowingWaitDialog still reports the
            	// old state until the Handler runs it.
            	mIsShowingWaitDialog = true;
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onShowWaitDialog start");
                    listener.onShowWaitDialog();
                    MyLog.i(true, TAG, "onShowWaitDialog end");
                }
            }
        });
    }

    private void onDismissWaitDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            	mIsShowingWaitDialog = false;
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onDismissWaitDialog start");
                    listener.onDismissWaitDialog();
                    MyLog.i(true, TAG, "onDismissWaitDialog end");
                }
            }
        });
    }

    private void onChangeTidalPlayer(final PlaybackError error) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (PlaybackListener listener : mListenerList) {
                    MyLog.i(true, TAG, "onChangeTidalPlayer start[" + error + "]");
                    listener.onChangeTidalPlayer(error);
                    MyLog.i(true, TAG, "onChangeTidalPlayer end");
                }
            }
        });
    }

    public boolean isShowingWaitDialog() {
    	return mIsShowingWaitDialog;
    }
    /**
     * The EQ forwards drop events silently when no EQ listener is set.
     */
    private void onEqPlaybackError(PlaybackError error) {
    	if(mPlaybackEqListener != null) mPlaybackEqListener.onEqPlaybackError(error);
    }

    private void onEqChangedVolume(PlaybackError error, boolean unknown0, int unknown1, int unknown2, int unknown3) {
    	if(mPlaybackEqListener != null) mPlaybackEqListener.onEqChangedVolume(error, unknown0, unknown1, unknown2, unknown3);
    }

    private void onEqChangedEq(PlaybackError error, boolean isOnEq, int bass, int trebble, int middle) {
    	if(mPlaybackEqListener != null) mPlaybackEqListener.onEqChangedEq(error, isOnEq, bass, trebble, middle);
    }

    // サービス(プレイヤー)のメソッドを呼び出す関数
    public void setDestination(Device destination, boolean isSetUrl) {
        // Setting a destination blocks automatic restart, with mIsProcRestartPlayer true and
        // mRestartPlayer false, until the service reports the connection. It also cancels any
        // pending Spotify handoff. Spotify selector monitoring follows DMR and Technics targets
        // and stops for any other type. While the service is unbound nothing happens beyond
        // logging, including the monitor changes.
        MyLog.i(true, TAG, "setDestination start [" + destination.getDeviceType()+ "]");
        if (mPlaybackService != null) {
        	mIsPause = false;
        	mIsProcRestartPlayer = true;
        	mRestartPlayer = false;
        	
        	if (destination.isDmr()) {
                HifiDeviceManager.getInstance().startMonitorSpotifySelector(destination);
			} else if (destination.isTechnics()) {
                HifiDeviceManager.getInstance().startMonitorSpotifySelector(destination);
            } else {
				HifiDeviceManager.getInstance().stopMonitorSpotifySelector();
			}
			mPlayDmrFromSpotify = false;
        	mPlaybackService.setDevice(destination, isSetUrl);
        }
        MyLog.i(true, TAG, "setDestination end");
    }

    public void changeTidalPlayer(Device destination) {
    	// A null destination passes this check and is handed to the service, while a non-Technics
    	// one is ignored. Unlike setDestination, this leaves mRestartPlayer as it is.
    	if (destination != null && !destination.isTechnics())
    		return;
        if (mPlaybackService != null) {
        	mIsPause = false;
        	mIsProcRestartPlayer = true;
            HifiDeviceManager.getInstance().startMonitorSpotifySelector(destination);
			mPlayDmrFromSpotify = false;
        	mPlaybackService.setTidalDevice(destination);
        }
    }

	public Device getDestination() {
		if (mPlaybackService != null) {
			return mPlaybackService.getDevice();
		}
		return null;
	}

    public void setDataSource() {
        if (mPlaybackService != null) {
            mPlaybackService.setDataSource();
        }
    }

    public void setNextDataSource() {
        if (mPlaybackService != null) {
            mPlaybackService.setNextDataSource();
        }
    }

	public void onNextContentChanged() {
		if (mPlaybackService != null){
			mPlaybackService.onNextContentChanged();
		}

	}

	/**
	 * Restarts the current content from its start in a way that depends on the device. A Technics
	 * device is just played with the pause flag cleared, and an STG30 is stopped and played 300 ms
	 * later. Any other device is stopped and played at once. Nothing happens when the service is
	 * unbound or has no device.
	 */
	public void playStartingPosition() {
	    MyLog.i(true, TAG, "playStartingPosition start");
		if(mPlaybackService != null) {
			Device d = mPlaybackService.getDevice();
			if(d != null) {
				if(d.isTechnics()) {
					mIsPause = false;
					play();
				} else if (d.isSTG30()) {
					// The Handler binds to the calling thread's looper, so the delayed play runs
					// on that thread.
					final Handler h = new Handler();
					stop();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							play();
						}
					}, 300);
				} else {
					stop();
					play();
				}
			}
		}
	    MyLog.i(true, TAG, "playStartingPosition end");
	}

	public void playContent(Content content){
	    MyLog.i(true, TAG, "playContent start");
		if(mPlaybackService != null) {
			mPlaybackService.playContent(content);
		}
		MyLog.i(true, TAG, "playContent end");
	}

	/**
	 * Returns false only when playDataSource does. It stays true when the service is unbound, on
	 * the pause branch, and on the Spotify swap even when no matching DMR is found.
	 */
	public boolean play() {
	    MyLog.i(true, TAG, "play start");
		boolean doPlay = true;
	    if (mPlaybackService != null) {
			// When paused, the service's pause() is called instead of reloading the source, and
			// the flag is cleared.
			if(mIsPause) {
				mPlaybackService.pause();
				mIsPause = false;
			} else {
				mPlaybackService.optUI();
				Device d = mPlaybackService.getDevice();
				if (d != null && d.isSpotify()) {
					// Spotify is played through the DMR with the same UUID
					HifiDeviceManager.getInstance().stopMonitorSpotifySelector();
					String uuid = ((TechnicsDevice) d).getUuid();
					// setDevice only begins the connection to the DMR found by the Spotify
					// device's UUID. Playback starts later, in onConnectionDevice, through
					// mPlayDmrFromSpotify.
					Device dmr = DeviceManager.getInstance().search(Device.DeviceType.DMR, uuid);
					if(dmr != null) {
						mPlayDmrFromSpotify = true;
						mPlaybackService.setDevice(dmr, false);
						doPlay = true;
					}
				} else {
					mPlayDmrFromSpotify = false;
					doPlay = mPlaybackService.playDataSource();
				}
			}
			// The wake lock and power control are started on every bound path, including the pause
			// branch and the Spotify swap.
			mPlaybackService.setNewWakeLock();
			mPlaybackService.startPowerControl();
		}
	    MyLog.i(true, TAG, "play end");
        return doPlay;
	}

	/**
	 * Unlike play(), this plays a Spotify device directly through the service instead of handing
	 * off to a DMR, and it cancels any pending handoff. When not paused and the device is not
	 * Spotify, it does nothing.
	 */
	public void playSpotify() {
	    MyLog.i(true, TAG, "playSpotify start");
		mPlayDmrFromSpotify = false;
        if (mPlaybackService != null) {
        	if(mIsPause) {
        		mPlaybackService.pause();
        		mIsPause = false;

        	} else {
				Device d = mPlaybackService.getDevice();
        		if (d != null && d.isSpotify()) {
					mPlaybackService.optUI();
        			mPlaybackService.play();
					mPlaybackService.setNewWakeLock();
        			mPlaybackService.startPowerControl();
        		}
        	}
        }
	    MyLog.i(true, TAG, "playSpotify end");
    }

	/**
	 * Toggles a Tidal device: it pauses one that is playing and plays it otherwise. It neither
	 * reads nor changes mIsPause.
	 */
	public void playTidal() {
	    MyLog.i(true, TAG, "playTidal start");
        if (mPlaybackService != null) {
        	Device d = mPlaybackService.getDevice();
        	if (d != null && d.isTidal()) {
        		if (mPlaybackService.isPlaying()) {
        			mPlaybackService.pause();
        		} else {
        			mPlaybackService.play();
					mPlaybackService.setNewWakeLock();
        			mPlaybackService.startPowerControl();
        		}
        	}
        }
	    MyLog.i(true, TAG, "playTidal end");
    }

	public void pause() {
	    MyLog.i(true, TAG, "pause start");
	    if(mPlaybackService != null) {
			mPlaybackService.pause();
			// The service call's outcome is not checked, so the next play() takes the pause branch
			// regardless.
			mIsPause = true;
		}
	    MyLog.i(true, TAG, "pause end");
	}

	public void stop() {
		if(mPlaybackService != null) {
			mPlaybackService.stop();
			mIsPause = false;
		}
	}

	/**
	 * Returns true when the service is unbound, so callers cannot tell that case apart from the
	 * service's own result.
	 */
	public boolean skipNext(){
		if(mPlaybackService != null) {
			mPlaybackService.optUI();
			boolean r = mPlaybackService.skipNext();
			mIsPause = false;
			return r;
		}
		return true;
	}

	public boolean skipPrev(){
		if(mPlaybackService != null) {
			mPlaybackService.optUI();
			boolean r = mPlaybackService.skipPrev();
			mIsPause = false;
			return r;
		}
		return true;
	}

	public void seek(long msec){
		if(mPlaybackService != null) mPlaybackService.seek(msec);
	}

	public void searchB(boolean start){
		if(mPlaybackService != null) mPlaybackService.searchB(start);
	}

	public void searchF(boolean start){
		if(mPlaybackService  != null) mPlaybackService.searchF(start);
	}

	public boolean isPlaying() {
		return (mPlaybackService != null) ? mPlaybackService.isPlaying() : false;
	}

	public boolean isPaused() {
		return (mPlaybackService != null) ? mPlaybackService.isPaused() : false;
	}

	public void reset(){
		if(mPlaybackService != null) mPlaybackService.reset();
	}

	public long getPosition(){
		return (mPlaybackService != null) ? mPlaybackService.getPosition() : 0;
	}

	public void releasePlayback(){
		MyLog.i(true, TAG, "releasePlayback start");
		if(mPlaybackService  != null) mPlaybackService.releasePlayback();
		MyLog.i(true, TAG, "releasePlayback end");
	}

	public void getVolume(){
		if(mPlaybackService != null) {
			mPlaybackService.getVolume();
		}
	}

	public void setVolume(int volume){
		MyLog.i(true, TAG, "setVolume start[" + volume + "]");
		if(mPlaybackService != null) {
			mPlaybackService.setVolume(volume);
		}
		MyLog.i(true, TAG, "setVolume end");
	}

	public void setVolumeSync(int volume){
		if(mPlaybackService != null) {
			mPlaybackService.setVolumeSync(volume);
		}
	}

	/**
	 * 100 is the maximum reported while the service is unbound.
	 */
	public int getVolumeMax(){
		return (mPlaybackService != null) ? mPlaybackService.getVolumeMax() : 100;
	}

	public void asycHaveEQ() {
		if(mPlaybackService != null) mPlaybackService.asycHaveEQ();
	}

	public void getEq() {
		if(mPlaybackService != null) mPlaybackService.getEq();
	}

	public void setEq(boolean isOnEq) {
		if(mPlaybackService != null) mPlaybackService.setEq(isOnEq);
	}

	public void setBass(int level) {
		if(mPlaybackService != null) mPlaybackService.setBass(level);
	}

	public void setTrebble(int level) {
		if(mPlaybackService != null) mPlaybackService.setTrebble(level);
	}

	public void setMiddle(int level) {
		if(mPlaybackService != null) mPlaybackService.setMiddle(level);
	}
	public void setSoundQuality(String id, PlaybackManagerCallback callback) {
		if(mPlaybackService != null) mPlaybackService.setSoundQuality(id, callback);
	}

    /**
     * setSoundQuality passes this callback through to the service, which fills in its arguments.
     */
    public static interface PlaybackManagerCallback {
        public void result(int device_id,int root_id,int selector,int id,int val, Object ... obj);
    }

	// While holding, playback errors are kept and delivered later by getLastError()
	public void holdLastError() {
		// Clears any earlier held error, so only errors after this call are kept.
		mIsHoldLastError = true;
		mLastError = null;
	}

	/**
	 * Stops holding and re-dispatches the held error through the Handler. That error was already
	 * sent once when it occurred, so listeners receive it twice. With nothing held, nothing is
	 * sent.
	 */
	public void getLastError() {
		mIsHoldLastError = false;
		if (mLastError != null) {
			onPlaybackError(mLastError);
			mLastError = null;
		}
	}

    /**
     * Asks the service only when t matches the current device. Any other device, an unbound
     * service or no device gives false.
     */
    public boolean isSpotifyPlayer(TechnicsDevice t){
		if(mPlaybackService != null) {
			Device d = mPlaybackService.getDevice();
			if (d != null && t.compare(d)) {
        		return mPlaybackService.isSpotifyPlayer();
        	}
		}
		return false;
    }

    public boolean isSpotifyPlayer(){
    	return (mPlaybackService != null) ? mPlaybackService.isSpotifyPlayer() : false;
    }

    /**
     * Returns false unless t matches the current device, in the same way as
     * isSpotifyPlayer(TechnicsDevice).
     */
    public boolean isVTunerPlayer(TechnicsDevice t){
    	if(mPlaybackService != null) {
    		Device d = mPlaybackService.getDevice();
    		if (d != null && t.compare(d)) {
    			return mPlaybackService.isVTunerPlayer();
    		}
    	}
    	return false;
    }

    public void setError(int error) {
  		if(mPlaybackService != null)
  			mPlaybackService.setError(error);
    }

    public boolean isPregapPlay(){
    	return (mPlaybackService != null) ? mPlaybackService.isPregapPlay() : false;
    }

	public void setCannotChangeBrowseMode(boolean bool) {
		if(mPlaybackService != null) {
			mPlaybackService.setCannotChangeBrowseMode(bool);
		}
	}
    
    public void clearContentDuration() {
		if(mPlaybackService != null)
			mPlaybackService.clearContentDuration();
    }

	/**
	 * Prefers the service's own duration when it exists and is not negative. This applies to DMR,
	 * self, Bluetooth and STG30 devices, and to a Technics device whose selector is SPOTIFY or
	 * VTUNER. Example: a DMR that reports -1 falls through to the queue, and the duration of the
	 * first resource of its current content is returned. With no current content or no resources,
	 * the result is 0.
	 */
	public long getContentDuration() {
		if(mPlaybackService != null)  {
			Device d = mPlaybackService.getDevice();
			if(d != null){
				if(d.isDmr() || d.isSelf() || d.isBluetooth() || d.isSTG30() ) {
					if(!mPlaybackService.isNullPlayback()) {
						long l = mPlaybackService.getContentDuration();
						if(l >= 0) return l;
					}
				} else if(d.isTechnics()){
					TechnicsDevice t = (TechnicsDevice) d;
					if (t.getCurrentSelector() == Selector.SPOTIFY || t.getCurrentSelector() == Selector.VTUNER) {
						if(!mPlaybackService.isNullPlayback()) {
							long l = mPlaybackService.getContentDuration();
							if(l >= 0) return l;
						}
					}
				}
			}
		}
		// Fall back to the duration of the queue's current content
		if(mQueueManager != null && mQueueManager.getCurrentContent() != null){
			List<ContentRes> resList = mQueueManager.getCurrentContent().getResList();
			if (resList != null && resList.size() > 0) {
				return mQueueManager.getCurrentContent().getResList().get(0).getDuration();
			}
		}
		return 0;
	}
	
	/**
	 * Returns the service's content only for a Technics device on the SPOTIFY or VTUNER selector.
	 * Every other case, including queue playback, returns null.
	 */
	public Content getCurrentContent(){
		if(mPlaybackService != null)  {
			Device d = mPlaybackService.getDevice();
			if(d != null){
				if(d.isTechnics()){
					TechnicsDevice t = (TechnicsDevice) d;
					if (t.getCurrentSelector() == Selector.SPOTIFY || t.getCurrentSelector() == Selector.VTUNER) {
						return mPlaybackService.getCurrentContent();
					}
				}
			}

		}
		return null;
	}

	/**
	 * While the service is unbound, random reads as OFF and repeat as NONE.
	 */
	public Queue.RandomSwitch getRandom(){
		return (mPlaybackService != null) ? mPlaybackService.getRandom() : Queue.RandomSwitch.OFF;
	}
	
	public void nextRandom() {
		if(mPlaybackService != null) mPlaybackService.nextRandom();
	}

	public Queue.RepeatType getRepeat(){
		return (mPlaybackService != null) ? mPlaybackService.getRepeat() : Queue.RepeatType.NONE;
	}

	public void nextRepeat() {
		if(mPlaybackService != null) mPlaybackService.nextRepeat();
	}

	public void notifyCodecChanged() {
		if(mPlaybackService != null) {
			mPlaybackService.notifyCodecChanged();
		}
	}
}

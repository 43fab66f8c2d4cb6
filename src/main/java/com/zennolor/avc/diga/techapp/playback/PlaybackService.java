/*
 * Runs as a bound, sticky Android service that holds the one active Playback for the selected
 * output Device and turns the UI's play, queue, volume and EQ calls into work on new background
 * threads. setDevice and setTidalDevice pick the device and, through create, the Playback
 * subclass, keeping the existing player when moving between SELF and BLUETOOTH or staying on the
 * same STG30 unit. Players report back through mPlayerHandler messages, which become
 * PlaybackListener and PlaybackEqListener callbacks on the handler's thread; completion messages
 * advance QueueManager. BluetoothController and a phone-state listener can change the device or
 * pause playback on their own, while a timer and a partial wake lock keep the CPU awake until
 * playback has gone idle with the screen off.
 */
package com.zennolor.avc.diga.techapp.playback;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.Device.DeviceType;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class PlaybackService extends Service {
	private static final String TAG = "PlaybackService";

	/**
	 * Read and replaced from the main thread, the handler and many worker threads, so every
	 * background runnable below checks it for null again before use: the player may have been
	 * released between posting the thread and running it.
	 */
	private volatile Playback mPlayback = null;
	/**
	 * Current output target. It is replaced by setDevice, setTidalDevice and the Bluetooth
	 * handler, and most playback paths cast it to TechnicsDevice after checking isTechnics().
	 */
	private Device mDevice;

	private BluetoothController mBluetoothController = null;

	private PlaybackListener mPlaybackListener = null;
	private PlaybackEqListener mPlaybackEqListener = null;
	/**
	 * Last state passed to the listener, used to drop repeated reports. It is set back to null
	 * whenever a new player is created, so that player's first state report always reaches the
	 * listener.
	 */
	private PlayState mPlayState = null;

	/**
	 * True while a setNextDataSource worker is running; a second request that arrives meanwhile is
	 * dropped, not queued.
	 */
	private boolean mIsSetNextThread = false;

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Polling timer started by startPowerControl; it decides when mWakeLock can be let go.
	 */
	private Timer mPowerControl;
	/**
	 * Fair lock that keeps TIDAL list operations (playContents, insertContent, clearContent) from
	 * running at the same time on separate worker threads.
	 */
	private ReentrantLock mProcTidalLockObject = new ReentrantLock(true);
	/**
	 * Number of consecutive timer ticks that found the screen off and nothing playing; 8 releases
	 * the wake lock.
	 */
	private int mStopCnt = 0;

	/**
	 * @brief プレイヤーからのコールバック
	 */
	private final Handler mPlayerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NotifyPlayback.MSG_TYPE_COMPLETE) { // 再生完了
				// Completion from an STG30Player does not advance the app's queue here; for every
				// other player the queue moves on and the next item is played.
				if (!(mPlayback instanceof STG30Player)) {
					internalSkipNext();
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_STATE_CHANGED) { // 再生状態変更
				PlayState newState = changeMP_STATUStoPlayState(msg.arg1);
				// Forwards only real changes: two STARTED reports in a row give one PLAYING
				// callback, and the first report after mPlayState was reset always passes.
				if (mPlayState == null || mPlayState != newState) {
					onPlayStateChanged(newState);
					mPlayState = newState;
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_GET_POSITION) { // 再生位置取得完了
				Long iPostion = (Long) msg.obj;
				onGetPositionComplete(PlaybackError.toEnum(msg.arg1), iPostion);
			} else if (msg.what == NotifyPlayback.MSG_TYPE_VOLUME_CHANGED) { // 音量変更
				SoundParameters sound = (SoundParameters) msg.obj;
				// The same volume report goes to both the main listener and the EQ listener.
				onVolumeChanged(PlaybackError.toEnum(msg.arg1), sound.getMute(), sound.getVolume(), sound.getVolumeMax(),
						sound.getVolumeStep());

				onEqChangedVolume(PlaybackError.toEnum(msg.arg1), sound.getMute(), sound.getVolume(), sound.getVolumeMax(),
						sound.getVolumeStep());
			} else if (msg.what == NotifyPlayback.MSG_TYPE_ERROR) { // エラー
				onPlaybackError(PlaybackError.toEnum(msg.arg1));

				onEqPlaybackError(PlaybackError.toEnum(msg.arg1));
			} else if (msg.what == NotifyPlayback.MSG_TYPE_CONNECTION_DEVICE) { // デバイス接続
				if (msg.arg1 == 0) {
					onConnectionDevice(false);
				} else {
					onConnectionDevice(true);
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_CONTENT_INFO_CHANGED) { // コンテンツ情報変更
				onContentInfoChanged(PlaybackError.toEnum(msg.arg1), msg.arg2);
				// Content-info kinds other than 99 also make QueueManager tell its observers that
				// content info was updated; kind 99 reaches only the listener.
				if (msg.arg2 != 99) {
					QueueManager.getInstance().notifyContentInfoUpdated();
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_EQ_INFO_CHANGED) { // EQ変更
				int nResult = msg.arg1;
				int[] values = (int[]) msg.obj;
				// arg2 of 1 becomes the boolean passed as the mute argument of onEqChangedEq, and
				// the three array values are passed in bass, treble, mid order.
				boolean flg = (msg.arg2 == 1) ? true : false;
				onEqChangedEq(PlaybackError.toEnum(nResult), flg, values[0], values[1], values[2]);
			} else if (msg.what == NotifyPlayback.MSG_TYPE_HAS_EQ) { // EQ有無
				if (msg.arg2 == 0) {
					hasEQ(PlaybackError.toEnum(msg.arg1), false);
				} else {
					hasEQ(PlaybackError.toEnum(msg.arg1), true);
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_SHOW_WAITDIALOG) {
				onShowWaitDialog();
			} else if (msg.what == NotifyPlayback.MSG_TYPE_DISMISS_WAITDIALOG) {
				onDismissWaitDialog();
			} else if (msg.what == NotifyPlayback.MSG_TYPE_GET_NEXT_CONTENT) {
				// A player asking for its next item makes the service queue the next content
				// through setNextDataSource.
				setNextDataSource();
			} else if (msg.what == NotifyPlayback.MSG_TYPE_CONNECTION_DEVICE_FOR_RESTART_PLAYER) { // プレイヤー再起動時のデバイス接続
				if (msg.arg1 == 0) {
					onConnectionDeviceForRestartPlayer(false);
				} else {
					onConnectionDeviceForRestartPlayer(true);
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_CHANGE_TIDAL_PLAYER) { // TIDALプレイヤー切り替え
				// Forwarded only when the payload really is a PlaybackError; any other object is
				// ignored.
				if (msg.obj instanceof PlaybackError) {
					onChangeTidalPlayer((PlaybackError) msg.obj);
				}
			}
		}
	};

	/**
	 * @brief BluetoothManagerからのコールバック
	 */
	private final Handler mBluetoothControllerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NotifyPlayback.MSG_TYPE_CONNECTION_DEVICE) { // デバイス接続
				if (msg.arg1 == 0) {
					onConnectionDevice(false);
				} else {
					onConnectionDevice(true);
				}
			} else if (msg.what == NotifyPlayback.MSG_TYPE_CONNECTION_BLUETOOTH) { // 接続状態変更
				// Before any device has been chosen, Bluetooth state changes are ignored.
				if (mDevice == null) {
					return;
				}

				// arg1 of 0 means the link went down. Only a current Bluetooth target falls back,
				// and it falls back to the first SELF device, which requires DeviceManager to hold
				// at least one.
				if (msg.arg1 == 0) {
					if (mDevice.isBluetooth()) {
						// BluetoothDeviceSetting解除
						mDevice = DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
						onChangedState(false);
					}
				} else if (mDevice.isSelf()) {
					// BluetoothDeviceの探索・再生先の切り替え
					String mac = (String) msg.obj;
					Device device = DeviceManager.getInstance().search(DeviceType.BLUETOOTH, mac);
					if (device != null) {
						mDevice = device;
					}
					onChangedState(true);
				}
			}
		}
	};

	/**
	 * @brief 電話によるコールバック
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		// Set only when a ring paused an actually playing player, so a user-paused track is never
		// resumed by the end of a call.
		private boolean mmDonePause = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (mmDonePause) {
					mmDonePause = false;

					if (isSpeakerSelfOrBluetooth()) {
						if (null != mPlayback) {
							mPlayback.play();
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Answering the call changes nothing; the flag stays set until the call ends and
				// the state returns to IDLE.
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (isSpeakerSelfOrBluetooth()) {
					if ((null != mPlayback) && mPlayback.isPlaying()) {
						mPlayback.pause();
						mmDonePause = true;
					}
				}
				break;
			default:
				break;
			}
		}

		// Only SELF and BLUETOOTH targets are paused and resumed; remote device types keep playing
		// through a call, and no device at all means no action.
		private boolean isSpeakerSelfOrBluetooth() {
			if (mDevice == null) {
				return false;
			}
			DeviceType speaker = mDevice.getDeviceType();
			if (speaker.equals(DeviceType.SELF) || speaker.equals(DeviceType.BLUETOOTH)) {
				return true;
			}
			return false;
		}
	};

	public void setListener(PlaybackListener listener) {
		mPlaybackListener = listener;
	}

	public void setEqListener(PlaybackEqListener listener) {
		mPlaybackEqListener = listener;
	}

	private void onPlayStateChanged(PlayState state) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onPlayStateChanged(state);
		}
	}

	private void onPlaybackError(PlaybackError e) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onPlaybackError(e);
		}
	}

	/**
	 * Posts the error onto mPlayerHandler so code on worker threads can report it on the
	 * listener's thread.
	 */
	private void onPlaybackErrorPost(final PlaybackError e) {
		mPlayerHandler.post(new Runnable() {
			public void run() {
				onPlaybackError(e);
			}
		});
	}

	private void onGetPositionComplete(PlaybackError e, long position) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onGetPositionComplete(e, position);
		}
	}

	private void onVolumeChanged(PlaybackError e, boolean mute, int volume, int volume_max, int volume_step) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onVolumeChanged(e, mute, volume, volume_max, volume_step);
		}
	}

	private void onConnectionDevice(boolean result) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onConnectionDevice(result);
		}
	}

	/**
	 * Used by the worker threads in setDevice and setTidalDevice to report connection results on
	 * the handler's thread.
	 */
	private void onConnectionDevicePost(final boolean result) {
		mPlayerHandler.post(new Runnable() {
			public void run() {
				onConnectionDevice(result);
			}
		});
	}

	private void onConnectionDeviceForRestartPlayer(boolean result) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onConnectionDeviceForRestartPlayer(result);
		}
	}

	private void onChangedState(boolean activate) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onChangedState(activate);
		}
	}

	private void onContentInfoChanged(PlaybackError e, int infoKind) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onContentInfoChanged(e, infoKind);
		}
	}

	private void hasEQ(PlaybackError e, boolean flg) {
		if (mPlaybackListener != null) {
			mPlaybackListener.hasEQ(e, flg);
		}
	}

	private void onShowWaitDialog() {
		if (mPlaybackListener != null) {
			mPlaybackListener.onShowWaitDialog();
		}
	}

	private void onDismissWaitDialog() {
		if (mPlaybackListener != null) {
			mPlaybackListener.onDismissWaitDialog();
		}
	}

	private void onEqPlaybackError(PlaybackError e) {
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqPlaybackError(e);
		}
	}

	private void onEqChangedVolume(PlaybackError e, boolean mute, int volume, int volume_max, int volume_step) {
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqChangedVolume(e, mute, volume, volume_max, volume_step);
		}
	}

	private void onEqChangedEq(PlaybackError e, boolean mute, int bass, int treble, int mid) {
		if (mPlaybackEqListener != null) {
			mPlaybackEqListener.onEqChangedEq(e, mute, bass, treble, mid);
		}
	}

	private void onChangeTidalPlayer(PlaybackError e) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onChangeTidalPlayer(e);
		}
	}

	private void onChangeTidalPlayerPost(final PlaybackError e) {
		mPlayerHandler.post(new Runnable() {
			public void run() {
				onChangeTidalPlayer(e);
			}
		});
	}

	/**
	 * Local binder: clients in the same process get the service object itself and call its public
	 * methods directly.
	 */
	public class PlaybackServiceLocalBinder extends Binder {
		public PlaybackService getService() {
			return PlaybackService.this;
		}
	}
	private final IBinder mBinder = new PlaybackServiceLocalBinder();

	/**
	 * Any status other than started, paused or stopped maps to INIT.
	 */
	private PlayState changeMP_STATUStoPlayState(int state) {
		if (state == Playback.MP_STATUS_STARTED) {
			return PlayState.PLAYING;
		} else if (state == Playback.MP_STATUS_PAUSED) {
			return PlayState.PAUSE;
		} else if (state == Playback.MP_STATUS_STOPED) {
			return PlayState.STOP;
		}

		return PlayState.INIT;
	}

	/**
	 * Chooses the Playback subclass for a device type. For USB-type Technics devices the current
	 * selector picks the player, but only if it is in the device's selector list: an empty or null
	 * list, a selector not in the list, or a selector without a player gives a DummyPlayer. SELF
	 * and BLUETOOTH share SelfPlayer. Other types return null, and setDevice and restartPlayer
	 * call methods on the result at once, so only the listed types may reach them.
	 */
	private Playback create(Context context, Device device) {
		if (device.getDeviceType() == Device.DeviceType.USB) {
			TechnicsDevice technicsDevice = (TechnicsDevice) device;

			List<Selector> selectors = technicsDevice.getSelectors();
			if ((selectors == null) || (selectors.size() == 0)) {
				return new DummyPlayer(context, mPlayerHandler);
			}

			Selector currentSelector = technicsDevice.getCurrentSelector();
			for (Selector selector : selectors) {
				if (currentSelector == selector) {
					if (currentSelector == Selector.USB) {
						return new UsbPlayer(context, mPlayerHandler);
					} else if (currentSelector == Selector.CD) {
						return new CddaPlayer(context, mPlayerHandler);
					} else if (currentSelector == Selector.SPOTIFY) {
						return new SpotifyPlayer(context, mPlayerHandler);
					} else if (currentSelector == Selector.VTUNER) {
						return new VTunerPlayer(context, mPlayerHandler);
					} else if (currentSelector == Selector.TIDAL) {
						return new TidalPlayer(context, mPlayerHandler);
					}
				}
			}
			return new DummyPlayer(context, mPlayerHandler);
		} else if (device.getDeviceType() == Device.DeviceType.DMR) {
			return new DmrPlayer(context, mPlayerHandler);
		} else if (device.getDeviceType() == Device.DeviceType.SELF) {
			return new SelfPlayer(context, mPlayerHandler);
		} else if (device.getDeviceType() == Device.DeviceType.BLUETOOTH) {
			return new SelfPlayer(context, mPlayerHandler);
		} else if (device.getDeviceType() == Device.DeviceType.STG30) {
			return new STG30Player(context, mPlayerHandler);
		}

		return null;
	}

	/**
	 * Switches output to a device. If the same device is chosen again and the current player
	 * already fits it, the method only reports a connection. Otherwise a worker thread releases
	 * the old player when needed, builds and initialises a new one, clears per-content play state
	 * in the queue, and then connects or disconnects Bluetooth. A null device is ignored.
	 */
	public void setDevice(final Device device, final boolean fromUserSelect) {
		if (device != null) {
			final Device prev = mDevice;

			// A change not made by the user is matched to the real A2DP state first, so a SELF
			// request becomes the connected Bluetooth device and a Bluetooth request without a
			// link becomes SELF.
			if (!fromUserSelect) {
				// Bluetoothパワーオン時などの同期的変更
				mDevice = getStateMatchedDevice(device);
			} else {
				// ユーザ指示による非同期的変更
				mDevice = device;
			}
			// Same device as before with a live player. A Technics device keeps its player only
			// when the player class matches the current selector; for example, a CddaPlayer with
			// selector USB falls through and is rebuilt. Any other device kind reports connected
			// and returns.
			if (mPlayback != null && prev != null && prev.compare(mDevice)) {
				if (prev.isTechnics() && mDevice.isTechnics()) {
					TechnicsDevice mTechniceDevice = (TechnicsDevice) mDevice;
					if (mPlayback instanceof CddaPlayer) {
						if (mTechniceDevice.getCurrentSelector() == Selector.CD) {
							onConnectionDevicePost(true);
							return;
						}
					} else if (mPlayback instanceof UsbPlayer) {
						if (mTechniceDevice.getCurrentSelector() == Selector.USB) {
							onConnectionDevicePost(true);
							return;
						}
					} else if (mPlayback instanceof SpotifyPlayer) {
						if (mTechniceDevice.getCurrentSelector() == Selector.SPOTIFY) {
							onConnectionDevicePost(true);
							return;
						}
					} else if (mPlayback instanceof VTunerPlayer) {
						if (mTechniceDevice.getCurrentSelector() == Selector.VTUNER) {
							onConnectionDevicePost(true);
							return;
						}
					} else if (mPlayback instanceof TidalPlayer) {
						if (mTechniceDevice.getCurrentSelector() == Selector.TIDAL) {
							onConnectionDevicePost(true);
							return;
						}
					}
				} else {
					onConnectionDevicePost(true);
					return;
				}
			}

                        // Runs off the caller's thread because releasePlayback can sleep and
                        // player initialise and release may block.
                        new Thread(new Runnable() {
                                public void run() {
                                        if (canReleasePlayback(prev, device)) {
                                                MyLog.i(true, TAG, "setDevice : releasePlayback - start");
                                                releasePlayback();
                                                MyLog.i(true, TAG, "setDevice : releasePlayback - end");
                                        }
                                        MyLog.e(true, TAG, "[" + mPlayback + "]");
                                        // mPlayback is null here either because canReleasePlayback
                                        // let it be released or because there was none. A kept
                                        // player (SELF to BLUETOOTH, or the same STG30 unit)
                                        // reports connected at once, except for Bluetooth, whose
                                        // report comes from the connection path below.
                                        if (mPlayback == null) {
                                                mPlayback = create(getApplicationContext(), mDevice);
					    mPlayback.initialize(mDevice);
					    mPlayState = null;
	
					// キュー内コンテンツの再生情報を初期化する
					List<Content> lstContent = QueueManager.getInstance().getContentList();
					if (lstContent != null && lstContent.size() > 0) {
						for (Content content : lstContent) {
							content.setCannotPlay(false);
							content.setTechnicsCodecs(null);
							content.setG30TrackInfo(null);
						}
                                                // Posted so queue observers are told on the
                                                // handler's thread, not the worker.
                                                mPlayerHandler.post(new Runnable() {
                                                        public void run() {
                                                                QueueManager.getInstance().notifyContentInfoUpdated();
                                                        }
                                                });
                                        }
                                        } else if (mDevice.getDeviceType() != DeviceType.BLUETOOTH) { // Bluetoothデバイスの場合、接続イベントは接続完了イベントから通知させる。
                                                onConnectionDevicePost(true);
                                        }

				// For a user choice, a Bluetooth target reports connected if its A2DP link is
				// already up; otherwise connect() is started and its result comes back through
				// mBluetoothControllerHandler. Choosing any non-Bluetooth target drops all
				// Bluetooth links.
				if (fromUserSelect) {
					if (mDevice.getDeviceType() == DeviceType.BLUETOOTH) {
						String mac = ((BluetoothDevice) mDevice).getMac();

						if (mBluetoothController.isConnectedA2dp(mac)) {
							onConnectionDevicePost(true);
						} else {
							mBluetoothController.connect(mac);
						}
					} else {
						mBluetoothController.disconnectAll(); // Bluetooth接続中の選択
					}
				} else {
					// On the matched path a Bluetooth target was only returned by
					// getStateMatchedDevice while its A2DP link was up, so it can be reported
					// connected right away.
					if (mDevice.getDeviceType() == DeviceType.BLUETOOTH) {
						onConnectionDevicePost(true);
					}
				}
			}
		}).start();
		}
	}

	/**
	 * Forces the TIDAL player on a device. It always releases the current player, then runs
	 * initialize, TidalPlayer.init and initMainUnit with the queue and current index. Only when
	 * both init steps return 0 is the selector set to TIDAL (the device must be a TechnicsDevice)
	 * and connected plus OK posted; otherwise connected false and NG are posted. Bluetooth links
	 * are always dropped afterwards.
	 */
	public void setTidalDevice(Device device) {
		if (device != null) {
			mDevice = device;

			new Thread(new Runnable() {
				public void run() {
					MyLog.i(true, TAG, "setTidalDevice : releasePlayback - start");
					releasePlayback();
					MyLog.i(true, TAG, "setTidalDevice : releasePlayback - end");

					if (null == mPlayback) {
						mPlayback = new TidalPlayer(getApplicationContext(), mPlayerHandler);

						mPlayback.initialize(mDevice);
						// A nonzero result here skips queue setup and goes straight to the failure
						// report below.
						int ret = ((TidalPlayer) mPlayback).init(mDevice);
						if (ret == 0) {
							mPlayState = null;

							// キュー内コンテンツの再生情報を初期化する
							List<Content> lstContent = QueueManager.getInstance().getContentList();
							int nContentIndex = QueueManager.getInstance().getCurrentIndex();
							if (lstContent != null && lstContent.size() > 0) {
								for (Content content : lstContent) {
									content.setCannotPlay(false);
									content.setTechnicsCodecs(null);
									content.setG30TrackInfo(null);
								}
								mPlayerHandler.post(new Runnable() {
									public void run() {
										QueueManager.getInstance().notifyContentInfoUpdated();
									}
								});
							}

							// Any nonzero result from initMainUnit becomes 1, so the check below
							// only tells success from failure.
							if (((TidalPlayer) mPlayback).initMainUnit(lstContent, nContentIndex) == 0) {
								ret = 0;
							} else {
								ret = 1;
							}
						}

						if (ret == 0) {
							((TechnicsDevice) device).setCurrentSelector(Selector.TIDAL);
							onConnectionDevicePost(true);
							onChangeTidalPlayerPost(PlaybackError.OK);

						} else {
							onConnectionDevicePost(false);
							onChangeTidalPlayerPost(PlaybackError.NG);

						}

						// Called after both success and failure, once the player exists.
						mPlayback.optUIoff();
					}

					mBluetoothController.disconnectAll();
				}
			}).start();
		}
	}

	/**
	 * True only while the active player is a TidalPlayer.
	 */
	public boolean isTidalPlayer() {
		if (mPlayback != null) {
			if (mPlayback instanceof TidalPlayer) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes a requested device agree with the A2DP state: SELF with a connected A2DP device
	 * becomes that Bluetooth device as found by MAC, and a Bluetooth device whose MAC is not
	 * connected becomes the first SELF device. Every other case returns the request unchanged.
	 */
	private Device getStateMatchedDevice(final Device device) {
		if (device.getDeviceType() == DeviceType.SELF && mBluetoothController.isConnectedA2dp()) {
			String mac = mBluetoothController.getConnectedDeviceMacA2dp();
			return DeviceManager.getInstance().search(DeviceType.BLUETOOTH, mac);
		} else if (device.getDeviceType() == DeviceType.BLUETOOTH) {
			if (!mBluetoothController.isConnectedA2dp(((BluetoothDevice) device).getMac())) {
				return DeviceManager.getInstance().getDeviceList(DeviceType.SELF).get(0);
			}
		}

		return device;
	}

	/**
	 * Decides whether setDevice must release the player. True only when a player exists, both
	 * devices are known, at least one side is neither SELF nor BLUETOOTH, and the two are not
	 * STG30 units with equal UUIDs (compared ignoring case). SELF to BLUETOOTH gives false, so
	 * SelfPlayer is kept; DMR to DMR gives true; STG30 "a" to STG30 "A" gives false. The
	 * UpnpDevice casts run only when both sides are STG30.
	 */
	private boolean canReleasePlayback(Device before, Device after) {
		if (mPlayback != null && before != null && after != null) {
			if ((after.getDeviceType() != DeviceType.SELF && after.getDeviceType() != DeviceType.BLUETOOTH)
					|| (before.getDeviceType() != DeviceType.SELF && before.getDeviceType() != DeviceType.BLUETOOTH)) {
				if (after.getDeviceType() != DeviceType.STG30 || before.getDeviceType() != DeviceType.STG30
						|| !((UpnpDevice) after).getUuid().equalsIgnoreCase(((UpnpDevice) before).getUuid())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @brief Playbackインスタンスの解放処理(Spotify/TIDALは再生中でも停止しない)
	 */
	public void releasePlayback() {
		MyLog.i(true, TAG, "releasePlayback start");
		if (mPlayback != null) {
			if (!(mPlayback instanceof SpotifyPlayer) && !(mPlayback instanceof TidalPlayer)) {
				if (mPlayback.isPlaying()) {
					mPlayback.stop();

					if (mPlayback instanceof STG30Player) {
						// g30からの解除は遅延解放処理
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			mPlayback.release();
			mPlayback = null;
		}
		MyLog.i(true, TAG, "releasePlayback end");
	}

	/**
	 * @brief Playbackを停止状態にする(インスタンスは解放しない)
	 */
	public void setStopStatus() {
		if (mPlayback != null) {
			mPlayback.setStopStatus();
		}
	}

	public Device getDevice() {
		return mDevice;
	}

	/**
	 * @brief Playbackを解放し、DMRの場合は再生成する
	 */
	public void restartPlayer() {
		MyLog.i(true, TAG, "restartPlayer start");
		if (mPlayback != null) {
			mPlayback.release();
			mPlayback = null;
		}

		MyLog.i(true, TAG, "restartPlayer ..");

		if (mDevice.isDmr()) {
			new Thread(new Runnable() {
				public void run() {
					mPlayback = create(getApplicationContext(), mDevice);
					mPlayback.initializeForRestartPlayer(mDevice);
					mPlayState = null;
				}
			}).start();
		}
		MyLog.i(true, TAG, "restartPlayer end");
	}

	/**
	 * Synchronous form of setDataSource that loads the queue's current content on the caller's
	 * thread.
	 */
	private void setDataSrcForInternal() {
		if (mPlayback != null) {
			Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				mPlayback.setDataSource(content);
			}
		}
	}

	public void setDataSource() {
		MyLog.i(true, TAG, "setDataSource start");

		if (mPlayback != null) {
			// The content is read on the caller's thread, so moving the queue after this call does
			// not change what the worker loads.
			final Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				new Thread(new Runnable() {
					public void run() {
						if (mPlayback != null) {
							mPlayback.setDataSource(content);
						}
					}
				}).start();
			}
		}

		MyLog.i(true, TAG, "setDataSource end");
	}

	public void setNextDataSource() {
		MyLog.i(true, TAG, "SetNextDataSource start");
		if (mPlayback != null) {
			// The next content is read before the busy check, so a request dropped by the flag is
			// simply lost; the running worker keeps the item it already captured.
			final Content fcontent = QueueManager.getInstance().getNextContent();
			if (mIsSetNextThread == false) {
				mIsSetNextThread = true;

				new Thread(new Runnable() {
					public void run() {
						if (mPlayback != null) {
							mPlayback.setNextDataSource(fcontent);
						}
						// Cleared even if the player was released meanwhile, so the next request
						// can start a new worker.
						mIsSetNextThread = false;
					}
				}).start();
			}
		}
		MyLog.i(true, TAG, "SetNextDataSource end");
	}

	/**
	 * Plays a given content directly, for Technics devices only. A selector other than VTUNER
	 * reports ERR_VTUNER_CHANGE_SELECTOR and plays nothing; non-Technics devices and a missing
	 * player do nothing at all.
	 */
	public void playContent(final Content content) {
		MyLog.i(true, TAG, "playContent start");
		MyLog.i(true, TAG, "mPlayback : " + mPlayback);
		if (mPlayback != null) {
			if (mDevice != null && mDevice.isTechnics()) {
				if (((TechnicsDevice) mDevice).getCurrentSelector() != Selector.VTUNER) {
					// vTunerのみ対応
					MyLog.i(true, TAG, "Not Selector.VTUNER");
					onPlaybackError(PlaybackError.ERR_VTUNER_CHANGE_SELECTOR);
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						MyLog.i(true, TAG, "@");
						if (mPlayback != null) {
							MyLog.i(true, TAG, "@@");
							mPlayback.playDataSource(content);
							MyLog.i(true, TAG, "@@@");
						}
						MyLog.i(true, TAG, "@@@@");
					}
				}).start();
			}
		}
		MyLog.i(true, TAG, "playContent end");
	}

	public void play() {
		MyLog.i(true, TAG, "play start");
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.play();
					}
				}
			}).start();
		}
		MyLog.i(true, TAG, "play end");
	}

	/**
	 * Starts the queue's current item. Returns false only when the item comes from the SELF device
	 * and READ_EXTERNAL_STORAGE is not granted; in every other case, including no player or an
	 * empty queue, it returns true. The queue list and index are read on the caller's thread
	 * before the worker starts.
	 */
	public boolean playDataSource() {
		MyLog.i(true, TAG, "playDataSource start");
		if (mPlayback != null) {
			final Content content = QueueManager.getInstance().getCurrentContent();
			final List<Content> contents = QueueManager.getInstance().getContentList();
			final int contentIndex = QueueManager.getInstance().getCurrentIndex();
			if (content != null) {
				Device d = content.getSourceDevice();
				// アプリコンテンツ再生前のパーミッション
				if (d != null && d.isSelf()) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
				new Thread(new Runnable() {
					public void run() {
						if (mDevice != null && mPlayback != null) {
							// TIDALの場合では、コンテンツのリストを設定して再生指示をする
							if (mDevice.isTidal()) {
								if (mPlayback instanceof TidalPlayer) {
									if (contents != null && contents.size() > 0) {
										mProcTidalLockObject.lock();
										((TidalPlayer) mPlayback).playContents(contents, contentIndex);
										mProcTidalLockObject.unlock();
									}
								}
							} else {
								mPlayback.playDataSource(content);
							}
						}
					}
				}).start();
			}
		}
		MyLog.i(true, TAG, "playDataSource end");
		return true;
	}

	public void pause() {
		MyLog.i(true, TAG, "pause start");
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.pause();
					}
				}
			}).start();
		}
		MyLog.i(true, TAG, "pause end");
	}

	public void stop() {
		MyLog.i(true, TAG, "stop start");
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.stop();
					}
				}
			}).start();
		}
		MyLog.i(true, TAG, "stop end");
	}

	/**
	 * Skip requested by the user. Returns false only when the next item was refused for storage
	 * permission. The SPOTIFY selector calls skipF on the caller's thread, and the cast requires
	 * the player to be a SpotifyPlayer; TIDAL skips on a worker. Other cases move the queue with
	 * moveNext(true); at the end of the queue playback stops and the queue goes back to its head.
	 */
	public boolean skipNext() {
		boolean bClearUI = true;
		MyLog.i(true, TAG, "skipNext start");
		if (mPlayback != null) {
			if (mDevice.isTechnics()) {
				final TechnicsDevice technicsDevice = (TechnicsDevice) mDevice;
				if (technicsDevice.getCurrentSelector() == Selector.SPOTIFY) {
					// スポティファイ対応
					// QueueManager操作はしない
					((SpotifyPlayer) mPlayback).skipF();
				} else if (technicsDevice.getCurrentSelector() == Selector.TIDAL) {
					new Thread(new Runnable() {
						public void run() {
							if (mPlayback != null) {
								if (mPlayback instanceof TidalPlayer) {
									((TidalPlayer) mPlayback).skipF();
								}
							}
						}
					}).start();
				} else {
					// Techinics CD, Techics USB, vTuner
					if (QueueManager.getInstance().moveNext(true)) {
						bClearUI = playDataSource();// 次コンテンツがある場合再生指示
					} else {
						stop();
						QueueManager.getInstance().moveHead();
					}
				}
			} else {
				// Device root, DMS
				if (QueueManager.getInstance().moveNext(true)) {
					bClearUI = playDataSource();// 次コンテンツがある場合再生指示
				} else {
					stop();
					QueueManager.getInstance().moveHead();
				}
			}
		}
		MyLog.i(true, TAG, "skipNext end");
		return bClearUI;
	}

	/**
	 * Skip after a track completes, reached from the handler. It differs from skipNext by passing
	 * false to moveNext, and TIDAL also goes through the queue here; only the Spotify selector is
	 * left to the player.
	 */
	private void internalSkipNext() {
		MyLog.i(true, TAG, "internalSkipNext start");
		if (mPlayback != null) {
			if (mDevice.isTechnics() == false || ((TechnicsDevice) mDevice).getCurrentSelector() != Selector.SPOTIFY) {
				if (mDevice.isTechnics()) {
					// Techinics CD, Techics USB, vTuner
					if (QueueManager.getInstance().moveNext(false)) {
						playDataSource();// 次コンテンツがある場合再生指示
					} else {
						stop();
						QueueManager.getInstance().moveHead();
					}
				} else {
					// Device root, DMS
					if (QueueManager.getInstance().moveNext(false)) {
						playDataSource();// 次コンテンツがある場合再生指示
					} else {
						stop();
						QueueManager.getInstance().moveHead();
					}
				}
			} // else スポティファイ対応, QueueManager操作はしない
		}
		MyLog.i(true, TAG, "internalSkipNext end");
	}

	/**
	 * Mirrors skipNext backwards with movePrev. When there is no previous item, the current item
	 * is restarted through stopAfterPlay.
	 */
	public boolean skipPrev() {
		boolean bClearUI = true;
		MyLog.i(true, TAG, "skipPrev start");
		if (mPlayback != null) {
			if (mDevice.isTechnics()) {
				final TechnicsDevice technicsDevice = (TechnicsDevice) mDevice;
				if (technicsDevice.getCurrentSelector() == Selector.SPOTIFY) {
					// スポティファイ対応 QueueManager操作はしない
					((SpotifyPlayer) mPlayback).skipB();
				} else if (technicsDevice.getCurrentSelector() == Selector.TIDAL) {
					new Thread(new Runnable() {
						public void run() {
							if (mPlayback != null) {
								if (mPlayback instanceof TidalPlayer) {
									((TidalPlayer) mPlayback).skipB();
								}
							}
						}
					}).start();
				} else {
					if (QueueManager.getInstance().movePrev()) { // Techinics
																	// CD,
																	// Techics
																	// USB,
																	// vTuner
						bClearUI = playDataSource();// 前コンテンツがある場合再生指示
					} else {
						stopAfterPlay();
					}
				}
			} else { // Device root, DMS
				if (QueueManager.getInstance().movePrev()) {
					bClearUI = playDataSource();// 前コンテンツがある場合再生指示
				} else {
					stopAfterPlay();
				}
			}
		}
		MyLog.i(true, TAG, "skipPrev end");
		return bClearUI;
	}

	/**
	 * Runs stop and then playDataSource for the same content on one worker, so the play call
	 * always follows the stop and the item starts again from its beginning.
	 */
	private void stopAfterPlay() {
		MyLog.i(true, TAG, "stopAfterPlay start");
		if (mPlayback != null) {
			final Content content = QueueManager.getInstance().getCurrentContent();
			if (content != null) {
				new Thread(new Runnable() {
					public void run() {
						if (mPlayback != null) {
							mPlayback.stop();
							mPlayback.playDataSource(content);
						}
					}
				}).start();
			}
		}
		MyLog.i(true, TAG, "stopAfterPlay end");
	}

	public void seek(final long msec) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.seek(msec);
					}
				}
			}).start();
		}
	}

	public void searchB(final boolean pressed) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.searchB(pressed);
					}
				}
			}).start();
		}
	}

	public void searchF(final boolean pressed) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.searchF(pressed);
					}
				}
			}).start();
		}
	}

	public void reset() {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.reset();
					}
				}
			}).start();
		}
	}

	public void clearPositionPlaybackTime() {
		if (mPlayback != null) {
			mPlayback.clearPositionPlaybackTime();
		}
	}

	public boolean isPlaying() {
		if (mPlayback != null) {
			return mPlayback.isPlaying();
		}
		return false;
	}

	public boolean isPaused() {
		if (mPlayback != null) {
			return mPlayback.isPaused();
		}
		return false;
	}

	/**
	 * Returns the position already stored in the player and asks for a new one in the background;
	 * results of such requests arrive as MSG_TYPE_GET_POSITION and go to onGetPositionComplete.
	 * Returns 0 with no player.
	 */
	public long getPosition() {
		if (mPlayback != null) {
			long result = mPlayback.getPositionPlaybackTime();
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.getPosition();
					}
				}
			}).start();
			return result;
		}
		return 0;
	}

	public void getVolume() {
		MyLog.i(true, TAG, "getVolume start");
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.getVolume();
					}
				}
			}).start();
		}
		MyLog.i(true, TAG, "getVolume end");
	}

	public void setVolume(final int value) {
		MyLog.i(true, TAG, "setVolume start");
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.setVolume(value);
					}
				}
			}).start();
		}
		MyLog.i(true, TAG, "setVolume end");
	}

	/**
	 * Sets volume on the caller's thread and returns only when the player call has finished.
	 */
	public void setVolumeSync(final int value) {
		MyLog.i(true, TAG, "setVolumeSync start");
		if (mPlayback != null) {
			mPlayback.setVolume(value);
		}
		MyLog.i(true, TAG, "setVolumeSync end");
	}

	public int getVolumeMax() {
		if (mPlayback != null) {
			return mPlayback.getVolumeMax();
		}
		// 100 is returned as the maximum when no player exists.
		return 100;
	}

	public void asycHaveEQ() {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.asycHaveEQ();
					}
				}
			}).start();
		}
	}

	public void getEq() {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.getEq();
					}
				}
			}).start();
		}
	}

	public void setEq(final boolean value) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.setEq(value);
					}
				}
			}).start();
		}
	}

	public void setBass(final int value) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.setBass(value);
					}
				}
			}).start();
		}
	}

	public void setTrebble(final int value) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.setTrebble(value);
					}
				}
			}).start();
		}
	}

	public void setMiddle(final int value) {
		if (mPlayback != null) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null) {
						mPlayback.setMiddle(value);
					}
				}
			}).start();
		}
	}

	/**
	 * Sends a result to a PlaybackManager callback on the handler's thread; a null callback is
	 * skipped and the extra objects are passed on as given.
	 */
	private void callbackResult(final PlaybackManager.PlaybackManagerCallback callback, final int result, final int iValue0,
			final int iValue1, final int iValue2, final int iValue3, final Object... objValue0) {
		if (callback != null) {
			mPlayerHandler.post(new Runnable() {
				public void run() {
					callback.result(result, iValue0, iValue1, iValue2, iValue3, objValue0);
				}
			});
		}
	}

	/**
	 * @brief TIDALの再生時の音質を変更
	 */
	public void setSoundQuality(final String strSoundQuality, final PlaybackManager.PlaybackManagerCallback callback) {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					int result = PlaybackError.NG.ordinal();
					if (mDevice != null && mDevice.isTidal() && mPlayback != null) {
						if (mPlayback instanceof TidalPlayer) {
							int ret = ((TidalPlayer) mPlayback).setTIDALSoundQuality(strSoundQuality);
							if (ret >= 0) {
								result = PlaybackError.OK.ordinal();
							}
						}
					}
					callbackResult(callback, result, 0, 0, 0, 0);
				}
			}).start();
		} else {
			callbackResult(callback, PlaybackError.NG.ordinal(), 0, 0, 0, 0);
		}
	}

	public void optUI() {
		if (mPlayback != null) {
			mPlayback.optUIon();
		}
	}

	public void setCannotChangeBrowseMode(boolean status) {
		if (mPlayback != null) {
			mPlayback.setCannotChangeBrowseMode(status);
		}
	}

	public void onNextContentChanged() {
		MyLog.i(true, TAG, "onNextContentChanged start");
		if (mPlayback != null) {

			new Thread(new Runnable() {
				public void run() {
					// Reads the volatile field once so the null check and the call use the same
					// instance even if another thread releases it in between.
					Playback playback = mPlayback;
					if (playback != null) {
						playback.onNextContentChanged();
					}
				}
			}).start();

		}
		MyLog.i(true, TAG, "onNextContentChanged end");
	}

	public void clearContentDuration() {
		if (mPlayback != null) {
			mPlayback.clearContentDuration();
		}
	}

	public long getContentDuration() {
		if (mPlayback != null) {
			return mPlayback.getContentDuration();
		}
		return 0L;
	}

	/**
	 * True when no player exists, for example before the first setDevice or after releasePlayback.
	 */
	public boolean isNullPlayback() {
		boolean bRet = false;
		if (mPlayback == null) {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Only Spotify and VTUNER selectors on a Technics device give a content, and only when the
	 * player class matches; every other case returns null. mDevice must be set whenever a player
	 * exists.
	 */
	public Content getCurrentContent() {
		Content lstContent = null;
		if (mPlayback != null && mDevice.isTechnics()) {
			final TechnicsDevice technicsDevice = (TechnicsDevice) mDevice;
			if (technicsDevice.getCurrentSelector() == Selector.SPOTIFY) {
				if (mPlayback instanceof SpotifyPlayer) {
					lstContent = ((SpotifyPlayer) mPlayback).getCurrentContent();
				}
			} else if (technicsDevice.getCurrentSelector() == Selector.VTUNER) {
				if (mPlayback instanceof VTunerPlayer) {
					lstContent = ((VTunerPlayer) mPlayback).getCurrentContent();
				}
			}
		}

		return lstContent;
	}

	public Queue.RandomSwitch getRandom() {
		if (mPlayback != null) {
			return mPlayback.getRandom();
		}
		// With no player, random reads as OFF and repeat (below) as NONE.
		return Queue.RandomSwitch.OFF;
	}

	public void nextRandom() {
		if (mPlayback != null) {
			mPlayback.nextRandom();
		}
	}

	public Queue.RepeatType getRepeat() {
		if (mPlayback != null) {
			return mPlayback.getRepeat();
		}
		return Queue.RepeatType.NONE;
	}

	public void nextRepeat() {
		if (mPlayback != null) {
			mPlayback.nextRepeat();
		}
	}

	public boolean isSpotifyPlayer() {
		boolean bRet = false;
		if (mPlayback != null) {
			if (mPlayback instanceof SpotifyPlayer) {
				bRet = true;
			}
		}

		return bRet;
	}

	public boolean isVTunerPlayer() {
		boolean bRet = false;
		if (mPlayback != null) {
			if (mPlayback instanceof VTunerPlayer) {
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Forwards the index to the five player types that accept it; any other player ignores the
	 * call.
	 */
	public void setError(int index) {
		if (mPlayback != null) {
			if (mPlayback instanceof VTunerPlayer) {
				((VTunerPlayer) mPlayback).setError(index);
			} else if (mPlayback instanceof CddaPlayer) {
				((CddaPlayer) mPlayback).setError(index);
			} else if (mPlayback instanceof UsbPlayer) {
				((UsbPlayer) mPlayback).setError(index);
			} else if (mPlayback instanceof TidalPlayer) {
				((TidalPlayer) mPlayback).setError(index);
			} else if (mPlayback instanceof SpotifyPlayer) {
				((SpotifyPlayer) mPlayback).setError(index);
			}
		}
	}

	public boolean isPregapPlay() {
		boolean ret = false;
		if (mPlayback != null) {
			ret = mPlayback.isPregapPlay();
		}
		return ret;
	}

	// TIDAL add contents list
	public void insertContent(final List<Content> lstContent, final int nPlayIndex) {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
						if (mPlayback instanceof TidalPlayer) {
							// insertContentをコールする多重化防止
							mProcTidalLockObject.lock();
							((TidalPlayer) mPlayback).insertContent(lstContent, nPlayIndex);
							mProcTidalLockObject.unlock();
						}
					}
				}
			}).start();
		}
	}

	// TIDAL clear contents list
	public void clearContent() {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
						if (mPlayback instanceof TidalPlayer) {
							// clearContentをコールする多重化防止
							mProcTidalLockObject.lock();
							((TidalPlayer) mPlayback).clearContent();
							mProcTidalLockObject.unlock();
						}
					}
				}
			}).start();
		}
	}

	// TIDAL move contents
	public void moveContent(final int nIndexSrc, final int nIndexDst) {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
						if (mPlayback instanceof TidalPlayer) {
							((TidalPlayer) mPlayback).moveContent(nIndexSrc, nIndexDst);
						}
					}
				}
			}).start();
		}
	}

	// TIDAL remove contents
	public void removeContent(final int[] iRemoveList) {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
						if (mPlayback instanceof TidalPlayer) {
							((TidalPlayer) mPlayback).removeContent(iRemoveList);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Sends repeat and random settings only to a TIDAL player; for other devices the call is
	 * ignored.
	 */
	public void setPlayMode(final Queue.RepeatType repeatType, final Queue.RandomSwitch randomSwitch) {
		if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
			new Thread(new Runnable() {
				public void run() {
					if (mPlayback != null && mDevice != null && mDevice.isTidal()) {
						if (mPlayback instanceof TidalPlayer) {
							((TidalPlayer) mPlayback).changePlayMode(repeatType, randomSwitch);
						}
					}
				}
			}).start();
		}
	}

	public void notifyCodecChanged() {
		if (mPlayback != null) {
			mPlayback.notifyCodecChanged();
		}
	}

	/**
	 * Shares the service monitor with the timer task, so a tick never sees a half-replaced lock. A
	 * lock still held is released before being replaced, and the idle counter starts again from
	 * zero.
	 */
	public synchronized void setNewWakeLock() {
		MyLog.i(true, TAG, "setNewWakeLock start");
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}

		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
		mWakeLock.acquire();
		mStopCnt = 0;
		MyLog.i(true, TAG, "setNewWakeLock end");
	}

	/**
	 * Restarts the idle watch: any running timer is cancelled first, then a new task runs after
	 * 100 ms and every 4000 ms. With the screen off and playback stopped from the start, the
	 * counter reaches 8 on the eighth tick, 100 + 7 × 4000 = 28100 ms later, and the wake lock and
	 * timer are released.
	 */
	public void startPowerControl() {
		MyLog.i(true, TAG, "startPowerControl start");
		if (mPowerControl != null) {
			mPowerControl.cancel();
			mPowerControl.purge();
			mPowerControl = null;
			mStopCnt = 0;
		}

		if (mPowerControl == null) {
			mPowerControl = new Timer();
			mPowerControl.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (PlaybackService.this) {
					if (mWakeLock != null) {
						// While the screen is on, the count starts again, so the lock is kept no
						// matter the playback state.
						if (isActive()) {
							mStopCnt = 0;
						} else {
							if (mPlayback != null) { // 初期化が完了されない場合のNullPointerException回避
								MyLog.i(true, TAG, "PowerControl mPlayback != null");
								if (mPlayback.isPlaying() == false) {
									MyLog.i(true, TAG, "PowerControl !mPlayback.isPlaying()");
									++mStopCnt;
								} else {
									MyLog.i(true, TAG, "PowerControl mPlayback.isPlaying()");
									mStopCnt = 0;
								}
							} else {
								// 9 is already past the limit of 8, so a missing player releases
								// the lock on this same tick.
								mStopCnt = 9; // 初期化が完了されていないため停止カウントを進める
							}

							if (mStopCnt >= 8) {
								MyLog.i(true, TAG, "PowerControl mStopCnt >= 8");
								// Lock解除
								if (mWakeLock.isHeld()) {
									mWakeLock.release();
								}
								mWakeLock = null;
								// The timer cancels itself, so startPowerControl must be called
								// again to watch a new wake lock.
								if (mPowerControl != null) {
									mPowerControl.cancel();
									mPowerControl.purge();
									mPowerControl = null;
									mStopCnt = 0;
								}
							}
						}
					}
					}
				}
			}, 100, 4000);
		}
	}

	/**
	 * Returns the screen-on state from PowerManager, or false before onCreate has obtained it.
	 */
	private boolean isActive() {
		boolean bRet = false;
		if (mPowerManager != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
				bRet = mPowerManager.isScreenOn();
			} else {
				bRet = mPowerManager.isScreenOn();
			}
		}
		return bRet;
	}

	/**
	 * Creates the Bluetooth controller only once, subscribes to call-state changes, and gets the
	 * PowerManager that setNewWakeLock and the timer need, so those must not run before onCreate.
	 */
	@Override
	public void onCreate() {
		MyLog.i(true, TAG, "onCreate start");

		if (mBluetoothController == null) {
			mBluetoothController = new BluetoothController(getApplicationContext(), mBluetoothControllerHandler);
			mBluetoothController.startBluetooshService();
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		MyLog.i(true, TAG, "onCreate end");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(true, TAG, "onStartCommand Received start id " + startId + ": " + intent);
		return START_STICKY;
	}

	/**
	 * Stops the Bluetooth controller, unsubscribes from call state, stops the timer and frees the
	 * wake lock before releasing the player, which can block for 500 ms when an STG30 unit is
	 * playing.
	 */
	@Override
	public void onDestroy() {
		MyLog.i(true, TAG, "onDestroy start");

		if (mBluetoothController != null) {
			mBluetoothController.stopBluetoothService();
			mBluetoothController = null;
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mPowerControl != null) {
			mPowerControl.cancel();
			mPowerControl.purge();
			mPowerControl = null;
		}
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		releasePlayback();
		MyLog.i(true, TAG, "onDestroy end");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}

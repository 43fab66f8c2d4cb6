/*
 * Drives playback on a networked device of type STG30 by sending command maps (cmd, type, action
 * and optional arguments) through G30DeviceManager and reacting in asynchronous callbacks, keeping
 * the inherited mMpStatus in step and reporting every change through mNotifyPalyback. Two
 * background threads started by initialize poll the device: one every 500 ms asks for play status
 * and turns the reply into state, position, duration and completion notifications, the other every
 * 5 s looks up codec details while playing. updateNextSong, fed by the queue listener and the poll
 * thread, keeps the device's next-track slot filled with the next playable queue entry, tracked
 * through mSeqID and mNextIndex. Volume, EQ, bass, treble and middle go to the hi-fi device
 * matched by the USB DAC model name. The expected order is construction (registers the queue
 * listener), initialize (binds the device and starts both threads), then release (stops them and
 * drops the device).
 */
package com.zennolor.avc.diga.techapp.playback;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.content.ContentRes;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.queue.Playlist;
import com.zennolor.avc.diga.techapp.queue.Queue;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_TrackInfo;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30Player extends Playback {
	private static final String TAG = STG30Player.class.getSimpleName();
	private Context mContext;
	/**
	 * True while play or pause has shown the wait dialog; callbacks clear it before sending the
	 * dismiss so a later path in the same callback does not dismiss a second time.
	 */
	private volatile boolean mShowWaitDialog = false;

	/**
	 * Identity of the live status-polling thread; the loop keeps running only while this field
	 * still equals that thread, so nulling or replacing it ends the old loop.
	 */
	private volatile Thread threadCheckEndOfMusic = null;

	private UpnpDevice mUpnpDevice = null;
	/**
	 * mSeqID is the sequence id the device last reported for the track it is playing, mNextIndex
	 * the queue index last queued as the device's next track; -1 means unknown or none, and both
	 * at -1 makes updateNextSong restart its search from the queue's current index.
	 */
	private volatile Integer mSeqID = -1, mNextIndex = -1;
	/**
	 * Content id of the last update_next request; cleared in the callback whenever the reply is
	 * missing or not "ok".
	 */
	private String mUpdateNextContentID = null;
	/**
	 * isRunning is true while a status request is in flight or polling is held after a stop or
	 * fault; mIsRunningSeek is true from sending a seek until its reply, and while set the poll
	 * does not push positions in the play or pause branches.
	 */
	private boolean isRunning, mIsRunningSeek;
	/**
	 * Last total duration reported by the device, in milliseconds; -9999 marks it unknown so the
	 * next positive value always counts as a change.
	 */
	private volatile long mContentDuration = -9999;
	/**
	 * Gates the poll thread: status requests are sent only while this is true.
	 */
	private volatile boolean isPlayingInfo = true;
	/**
	 * Last position in milliseconds taken from the poll; returned by getPositionPlaybackTime and
	 * zeroed on stop, completion and reset.
	 */
	private volatile long mPositionAtPause = 0;
	private int mVolume;

	/**
	 * Starts idle, routes notifications through the given handler and registers the queue listener
	 * before any device is bound.
	 */
	public STG30Player(Context context, Handler handler) {
		mMpStatus = MP_STATUS_IDLE;
		this.mContext = context;
		mNotifyPalyback.setHandler(handler);
		initQueueListener();
	}

	/**
	 * Creates the listener only once, so repeated calls never register a second copy; only
	 * current-content, next-content and removal events are acted on.
	 */
	@Override
	protected void initQueueListener() {
		if (mQueueListener == null) {
			mQueueListener = new QueueManager.QueueListener() {
				@Override
				public void onPlaylistLoaded(QueueManager.Error error, Playlist playlist) {
				}

				@Override
				public void onPlaylistSaved(QueueManager.Error error, Playlist playlist) {
				}

				@Override
				public void onAddContents(int start, List<Content> contentList) {
				}

				@Override
				public void onMoveContent(Content content, int fromIndex, int toIndex) {
				}

				@Override
				public void onContentInfoUpdated() {
				}

				@Override
				public void onQueueStyleChanged(boolean sync) {
				}

				@Override
				public void onPlaylistDeleted(QueueManager.Error error, Playlist playlist) {
				}

				@Override
				public void onCurrentContentChanged() {
					MyLog.i(true, TAG, "onCurrentContentChanged start");
					procOnCurrentContentChanged();
					MyLog.i(true, TAG, "onCurrentContentChanged end");
				}

				// isPaused in this class always returns false, so this refreshes the device's next
				// track only in MP_STATUS_STARTED.
				@Override
				public void onNextContentChanged() {
					MyLog.i(true, TAG, "onNextContentChanged start");
					if (isPlaying() || isPaused()) {
						// Clears the device's next slot first; the reply then triggers a fresh
						// updateNextSong from the current index.
						updateNextEmptyTrack();
					}
					MyLog.i(true, TAG, "onNextContentChanged end");
				}

				@Override
				public void onCurrentIndexChanged() {
				}

				@Override
				public void onCurrentPlaylistChanged() {
				}

				// When the playing entry is removed, playback moves to whatever the queue now
				// reports as current, or stops if it reports none; removal of other entries is
				// ignored here.
				@Override
				public void onRemoveContents(List<Content> contentLst, boolean isCurrentContent,
				                             int[] pos) {
					MyLog.i(true, TAG, "onRemoveContents start["+isCurrentContent+"]");
					if (isCurrentContent && isPlaying()) {
						if (QueueManager.getInstance().getCurrentContent() != null) {
							// playDataSource forces the status to PAUSED first, so the play guard
							// accepts this restart from MP_STATUS_STARTED.
							playDataSource(QueueManager.getInstance().getCurrentContent());
						} else {
							stop();
						}
					}
					MyLog.i(true, TAG, "onRemoveContents end");
				}

				@Override
				public void onQueueTitleChanged(boolean isError) {
				}

				@Override
				public void onPlayModeChanged(Queue.RepeatType repeat, Queue.RandomSwitch random) {
				}
			};
			QueueManager.getInstance().addQueueListener(mQueueListener);
		}
	}

	/**
	 * The device must be a UpnpDevice or the cast throws. Polling stays idle (isPlayingInfo false)
	 * until play enables it, and starting the end-of-music thread replaces any thread left from an
	 * earlier initialize.
	 */
	@Override
	public void initialize(Device device) {
		mUpnpDevice = (UpnpDevice) device;
		mNotifyPalyback.sendConnectionDevice(true);
		mNotifyPalyback.sendStateChanged(MP_STATUS_STOPED);
		isPlayingInfo = false;
		mIsRunningSeek = false;
		setCannotChangeBrowseMode(false);
		startCheckEndOfMusic();
		startCheckCodec();
		mContentDuration = -9999;
	}

	@Override
	public boolean isPregapPlay() {
		return false;
	}

	/**
	 * Only forgets the cached duration; the device, threads and listener are left as they are.
	 */
	@Override
	public void initializeForRestartPlayer(Device device) {
		mContentDuration = -9999;
	}

	/**
	 * Releases the listener first, then stops both threads, and only then drops the device; either
	 * thread that still runs an iteration also ends itself once it sees the null device.
	 */
	@Override
	public void release() {
		releaseQueueListener();
		stopCheckCodec();
		stopCheckEndOfMusic();
		mUpnpDevice = null;
		mContentDuration = -9999;
	}

	/**
	 * The track to play is taken from QueueManager in play and updateNextSong, so this and
	 * setNextDataSource do nothing.
	 */
	@Override
	public void setDataSource(Content content) {
	}

	@Override
	public void setNextDataSource(Content content) {
	}

	/**
	 * Validates the content for an STG30 device and then calls play, which plays the queue's
	 * current content rather than the argument; for other device types no check is made.
	 */
	@Override
	public void playDataSource(Content content) {
		if (mUpnpDevice == null) return;

		// Forcing PAUSED lets play's guard pass whatever the previous state was, and setting
		// isPlayingInfo re-enables polling.
		mMpStatus = MP_STATUS_PAUSED;
		isPlayingInfo = true;

		if (mUpnpDevice.getDeviceType() != null &&
				mUpnpDevice.getDeviceType() == Device.DeviceType.STG30) {
			// Three rejections, each stopping playback and showing the stg30_usbdac_err message:
			// content already flagged unplayable, no first resource URL, or a URL that does not
			// contain the device's IP address text; the latter two also flag the content so
			// updateNextSong skips it later.
			if (content.cannotPlay()) {
				stop();
				showErrorWithMessage(mContext.getString(R.string.stg30_usbdac_err));
				return;
			} else {
				if (content.getResList() == null || content.getResList().size() <= 0
						|| content.getResList().get(0).getUrl() == null) {
					stop();
					content.setCannotPlay(true);
					mNotifyPalyback.sendContentInfoChanged(0, mNextIndex);
					showErrorWithMessage(mContext.getString(R.string.stg30_usbdac_err));
					return;
				} else {
					// The device address is turned into text with Util.convertIpAddressIntToString
					// and searched for anywhere in the URL.
					if (!content.getResList().get(0).getUrl().contains(
							Util.convertIpAddressIntToString(mUpnpDevice.getIp()))) {
						content.setCannotPlay(true);
						mNotifyPalyback.sendContentInfoChanged(0, mNextIndex);
						showErrorWithMessage(mContext.getString(R.string.stg30_usbdac_err));
						stop();
						return;
					}
				}
			}
		}
		play();
	}

	/**
	 * Only changes local state and notifies; no stop command is sent, and clearing isPlayingInfo
	 * stops the poll from sending requests.
	 */
	@Override
	public void setStopStatus() {
		isPlayingInfo = false;
		mMpStatus = MP_STATUS_STOPED;
		mNotifyPalyback.sendStateChanged(mMpStatus);
	}

	/**
	 * The error code is ignored; only the wait dialog is dismissed.
	 */
	private void sendError(int error) {
		mShowWaitDialog = false;
		mNotifyPalyback.sendDismissWaitDialog();
	}

	/**
	 * Accepted from PAUSED, COMPLETED, STOPED, or any state while a fast search is active
	 * (mIsSeeking). Resets the codec id so the codec thread fetches fresh details, shows the wait
	 * dialog, moves to PREPARING and sends a start command; nothing is sent when there is no
	 * current content or it has no content id. Always returns false.
	 */
	@Override
	public boolean play() {
		if ((mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED
				|| mMpStatus == MP_STATUS_STOPED || mIsSeeking)) {
			mCodecId = -1;
			mShowWaitDialog = true;
			mNotifyPalyback.sendShowWaitDialog();
			mMpStatus = MP_STATUS_PREPARING;

			// The queue index is captured now so the callback re-applies the index that was
			// current when the request went out.
			final Content content = QueueManager.getInstance().getCurrentContent();
			final int currentQueueIndex = QueueManager.getInstance().getCurrentIndex();
			Map<String, Object> param = new LinkedHashMap<>();
			param.put("cmd", "ctrl");
			param.put("type", "player");
			param.put("action", "start");

			if (content != null) {
				if (content.getContentId() != null) {
					ArrayList<String> arrayList = new ArrayList<>();
					if (content.getResList() != null && content.getResList().size() > 0) {
						if (content.getResList().get(0) != null && content.getResList().get(0).getUrl()
								!= null) {
							arrayList.add(content.getResList().get(0).getUrl());
						}
					}
					// content.path is a list holding at most the first resource URL; it stays
					// empty when the content has no resource or URL.
					param.put("content.path", arrayList);

					G30DeviceManager.getInstance().startPlay(mUpnpDevice, param, new
							G30Callback.G30CallBackRes_Base() {
								@Override
								public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
									// An error reply means stopped: status and listeners go to
									// STOPED, polling is disabled and any wait dialog is
									// dismissed.
									if (pair != null && pair.first != null && pair.first.isError()) {

										if (mMpStatus == MP_STATUS_PAUSED) {
											mShowWaitDialog = false;
											mNotifyPalyback.sendDismissWaitDialog();
										}

										if (mMpStatus != MP_STATUS_STOPED) {
											mMpStatus = MP_STATUS_STOPED;
											mNotifyPalyback.sendStateChanged(mMpStatus);
										}

										isPlayingInfo = false;

										if (mShowWaitDialog) {
											mShowWaitDialog = false;
											mNotifyPalyback.sendDismissWaitDialog();
										}
										return;
									}

									if (pair != null && pair.second != null) {
										if (pair.second.getResult() == null) {
											return;
										}
										// On a fresh start (not resuming after a search and not
										// paused) both trackers reset, so updateNextSong below
										// restarts from the current index, and polling is
										// re-enabled.
										if (pair.second.getResult().equals("ok")) {
											if (!mIsSeeking && mMpStatus != MP_STATUS_PAUSED) {
												mSeqID = -1;
												mNextIndex = -1;
												isPlayingInfo = true;

												// Posted to the current activity's UI thread instead
												// of being called on the callback's thread.
												GlobalVariable.getInstance().getCurrentActivity().runOnUiThread(new Runnable
														() {
													@Override
													public void run() {
														QueueManager.getInstance().setCurrentIndex(currentQueueIndex);
													}
												});
											}

											// mMpStatus was just set to PREPARED, so the STARTED
											// check below always passes: STARTED is announced and
											// the next track is queued on the device after each
											// "ok".
											mIsSeeking = false;
											mMpStatus = MP_STATUS_PREPARED;

											if (mShowWaitDialog) {
												mShowWaitDialog = false;
												mNotifyPalyback.sendDismissWaitDialog();
											}

											if (mMpStatus != MP_STATUS_STARTED) {
												mMpStatus = MP_STATUS_STARTED;
												mNotifyPalyback.sendStateChanged(mMpStatus);
												updateNextSong(false);
											}

										} else {
											if (mMpStatus != MP_STATUS_STOPED) {
												mMpStatus = MP_STATUS_STOPED;
												mNotifyPalyback.sendStateChanged(mMpStatus);
											}
										}
									}

									// Reached for a null reply or a reply with no result body as
									// well as after "ok" or another result, so polling resumes in
									// those cases.
									isPlayingInfo = true;
									if (mShowWaitDialog) {
										mShowWaitDialog = false;
										mNotifyPalyback.sendDismissWaitDialog();
									}
								}
							}
					);
				}
			}
		}
		return false;
	}

	/**
	 * Sends update_next without content.path, leaving the device with no queued next track; on
	 * "ok" both trackers reset and updateNextSong queues the next entry computed from the current
	 * index.
	 */
	private void updateNextEmptyTrack() {
		Map<String, Object> param = new LinkedHashMap<>();
		param.put("cmd", "ctrl");
		param.put("type", "player");
		param.put("action", "update_next");
		//list empty --> remove next song
		G30DeviceManager.getInstance().updateNext(mUpnpDevice, param, new G30Callback
				.G30CallBackRes_Base() {
			@Override
			public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
				if (pair != null && pair.second != null) {
					if (pair.second.getResult() == null) {
						return;
					}

					if (pair.second.getResult().equals("ok")) {
						mSeqID = -1;
						mNextIndex = -1;
						updateNextSong(false);
					}
				}
			}
		});
	}

	/**
	 * With isCheck true (the device has moved on to the queued track) it moves the queue's current
	 * index to mNextIndex on the UI thread and then recomputes. With isCheck false it searches
	 * from mNextIndex for the next playable entry and sends it as update_next. Unplayable entries
	 * are flagged and skipped by recursion, so each run of consecutive bad entries adds that many
	 * nested calls.
	 */
	private void updateNextSong(boolean isCheck) {
		if (isCheck) {
			GlobalVariable.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mNextIndex != -1) {
						QueueManager.getInstance().setCurrentIndex(mNextIndex);
					}
					updateNextSong(false);
				}
			});

		} else {
			// Both trackers at -1 means a fresh start, so the search begins at the current index;
			// a known sequence id with no next index means nothing further was found earlier, so
			// nothing is sent.
			if (mSeqID == -1 && mNextIndex == -1) {
				mNextIndex = QueueManager.getInstance().getCurrentIndex();

			} else if (mNextIndex == -1) {
				return;
			}

			if (mUpnpDevice != null && mUpnpDevice.getDeviceType() != null
					&& mUpnpDevice.getDeviceType() == Device.DeviceType
					.STG30) {

				QueueManager queueManager = QueueManager.getInstance();
				// getSTG30NextIndex decides the successor, and -1 from it ends the search. For
				// example, if it gives 3 for current index 2 and entry 3 is flagged unplayable,
				// the recursive call starts from 3 because mSeqID and mNextIndex are no longer
				// both -1.
				mNextIndex = queueManager.getSTG30NextIndex(mNextIndex);
				if (mNextIndex == -1) {
					return;
				}

				Content content = queueManager.getContentAtIndex(mNextIndex);
				if (content == null) {
					return;
				}
				// The same three rejections as playDataSource, but instead of stopping playback
				// the search continues with the following entry.
				if (content.cannotPlay()) {
					updateNextSong(false);
					return;
				} else {
					if (content.getResList() == null || content.getResList().size() <= 0
							|| content.getResList().get(0).getUrl() == null) {
						content.setCannotPlay(true);
						mNotifyPalyback.sendContentInfoChanged(0, mNextIndex);
						updateNextSong(false);
						return;
					} else {
						if (!content.getResList().get(0).getUrl().contains(
								Util.convertIpAddressIntToString(mUpnpDevice.getIp()))) {
							content.setCannotPlay(true);
							updateNextSong(false);
							mNotifyPalyback.sendContentInfoChanged(0, mNextIndex);
							return;
						}
					}
				}

				if (content.getContentId() == null) {
					return;
				}

				ArrayList<String> arrayList = new ArrayList<>();
				if (content.getResList() != null && content.getResList().size() > 0) {
					if (content.getResList().get(0) != null && content.getResList().get(0).getUrl()
							!= null) {
						arrayList.add(content.getResList().get(0).getUrl());
					}
				}

				Map<String, Object> param = new LinkedHashMap<>();
				param.put("cmd", "ctrl");
				param.put("type", "player");
				param.put("action", "update_next");
				param.put("content.path", arrayList);

				// Recorded before the request goes out; the callback clears it again when the
				// reply is missing or not "ok".
				mUpdateNextContentID = content.getContentId();

				G30DeviceManager.getInstance().updateNext(mUpnpDevice, param, new
						G30Callback.G30CallBackRes_Base() {
							@Override
							public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
								if (pair != null && pair.second != null) {
									if (pair.second.getResult() == null) {
										mUpdateNextContentID = null;
										return;
									}

									if (!pair.second.getResult().equals("ok")) {
										mUpdateNextContentID = null;
									}

								} else {
									mUpdateNextContentID = null;
								}
							}
						});

			} else {
				// Devices of other types get no next track, and the index is cleared.
				mNextIndex = -1;
			}
		}
	}

	/**
	 * From STARTED it sends pause and waits in PAUSED2; on "ok" it moves to PAUSED. From PAUSED it
	 * calls play, which sends a start command for the current content. Other states are ignored;
	 * the return value is always false.
	 */
	@Override
	public boolean pause() {
		if (mMpStatus == MP_STATUS_STARTED) {
			mShowWaitDialog = true;
			mNotifyPalyback.sendShowWaitDialog();
			// PAUSED2 is an interim state; the poll's play branch leaves it alone, so a status
			// report arriving before the reply cannot flip the status back to STARTED.
			mMpStatus = MP_STATUS_PAUSED2;

			Map<String, Object> param = new LinkedHashMap<>();
			param.put("cmd", "ctrl");
			param.put("type", "player");
			param.put("action", "pause");
			G30DeviceManager.getInstance().pause(mUpnpDevice, param, new
					G30Callback.G30CallBackRes_Base() {
						@Override
						public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
							if (pair != null && pair.second != null) {
								if (pair.second.getResult() == null) {
									return;
								}

								if (pair.second.getResult().equals("ok")) {
									mIsSeeking = false;
									if (mShowWaitDialog) {
										mShowWaitDialog = false;
										mNotifyPalyback.sendDismissWaitDialog();
									}
									if (mMpStatus != MP_STATUS_PAUSED) {
										mMpStatus = MP_STATUS_PAUSED;
										mNotifyPalyback.sendStateChanged(mMpStatus);
									}
								}

								// Any reply with a result dismisses the dialog, whether or not it
								// was "ok".
								if (mShowWaitDialog) {
									mShowWaitDialog = false;
									mNotifyPalyback.sendDismissWaitDialog();
								}
							}
						}
					}
			);
		} else if (mMpStatus == MP_STATUS_PAUSED) {
			play();
		}
		return false;
	}

	/**
	 * Accepted from STARTED, PREPARING, PAUSED and COMPLETED. STOPED2 marks a pending stop that
	 * the poll's play and pause branches leave alone; on "ok" polling is disabled, the position
	 * goes to 0 and both trackers reset so the next play starts from the current index.
	 */
	@Override
	public boolean stop() {
		MyLog.i(false, TAG, "stop start");
		if ((mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING ||
				mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED)) {
			mMpStatus = MP_STATUS_STOPED2;
			Map<String, Object> param = new LinkedHashMap<>();
			param.put("cmd", "ctrl");
			param.put("type", "player");
			param.put("action", "stop");
			G30DeviceManager.getInstance().stopPlay(mUpnpDevice, param, new
					G30Callback.G30CallBackRes_Base() {
						@Override
						public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
							if (pair != null && pair.second != null) {
								if (pair.second.getResult() == null) {
									return;
								}

								if (pair.second.getResult().equals("ok")) {
									isPlayingInfo = false;
									if (mMpStatus != MP_STATUS_STOPED) {
										mMpStatus = MP_STATUS_STOPED;
										mNotifyPalyback.sendStateChanged(mMpStatus);
									} else if (mMpStatus == MP_STATUS_PREPARING) {
										mMpStatus = MP_STATUS_PREPARED;
									}
									mNotifyPalyback.sendGetPositionComplete(0, 0L);
									mPositionAtPause = 0;
									mSeqID = -1;
									mNextIndex = -1;
								}
							}
						}
					}
			);
		}
		MyLog.i(false, TAG, "stop end");
		return false;
	}

	/**
	 * Accepted in the same states as stop. The offset is whole seconds, truncated: 95700 ms is
	 * sent as "95". mIsRunningSeek holds back position pushes from the poll until the reply
	 * arrives.
	 */
	@Override
	public boolean seek(long l) {
		if ((mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING ||
				mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED)) {

			final int iSeek = (int) (l / 1000);
			mIsRunningSeek = true;

			Map<String, Object> param = new LinkedHashMap<>();
			param.put("cmd", "ctrl");
			param.put("type", "player");
			param.put("action", "seek");
			param.put("offset_sec", String.valueOf(iSeek));

			G30DeviceManager.getInstance().seek(mUpnpDevice, param, new
					G30Callback.G30CallBackRes_Base() {
						@Override
						public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
							mIsRunningSeek = false;
							if (pair != null && pair.second != null) {
								if (pair.second.getResult() == null) {
									return;
								}

								if (pair.second.getResult().equals("ok")) {
									int p = iSeek;
								}
								mIsRunningSeek = false;
							}
						}
					}
			);
		}
		return false;
	}

	/**
	 * With isMode true it starts fast-forward ("ff"), and an "ok" sets mIsSeeking so a later play
	 * is accepted from any state. With isMode false it ends the search: from STARTED it sends
	 * start again, and from PAUSED it sets STARTED so pause sends a pause command.
	 */
	@Override
	public boolean searchF(boolean isMode) {
		if (isMode) {
			if (mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING ||
					mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {

				Map<String, Object> param = new LinkedHashMap<>();
				param.put("cmd", "ctrl");
				param.put("type", "player");
				param.put("action", "ff");
				G30DeviceManager.getInstance().searchF(mUpnpDevice, param, new
						G30Callback.G30CallBackRes_Base() {
							@Override
							public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
								if (pair != null && pair.second != null) {
									if (pair.second.getResult() == null) {
										return;
									}

									if (pair.second.getResult().equals("ok")) {
										mIsSeeking = true;
									}
								}
							}
						}
				);
			}
		} else {
			if (mMpStatus == MP_STATUS_STARTED) {
				play();
				// While mIsSeeking is set, play's callback skips its own tracker reset, so the
				// trackers are reset here right after the start request is sent.
				mSeqID = -1;
				mNextIndex = -1;
			}
			else if (mMpStatus == MP_STATUS_PAUSED) {
				mMpStatus = MP_STATUS_STARTED;
				pause();
			}
		}
		return false;
	}

	/**
	 * Mirror of searchF using the "rev" action for reverse search.
	 */
	@Override
	public boolean searchB(boolean cmd) {
		if (cmd) {
			if (mMpStatus == MP_STATUS_STARTED || mMpStatus == MP_STATUS_PREPARING ||
					mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_COMPLETED) {

				Map<String, Object> param = new LinkedHashMap<>();
				param.put("cmd", "ctrl");
				param.put("type", "player");
				param.put("action", "rev");
				G30DeviceManager.getInstance().searchB(mUpnpDevice, param, new
						G30Callback.G30CallBackRes_Base() {
							@Override
							public void result(Pair<G30ErrorResponse, G30Res_Base> pair) {
								if (pair != null && pair.second != null) {
									if (pair.second.getResult() == null) {
										return;
									}

									if (pair.second.getResult().equals("ok")) {
										mIsSeeking = true;
									}
								}
							}
						}
				);
			}
		} else {
			if (mMpStatus == MP_STATUS_STARTED) {
				play();
				mSeqID = -1;
				mNextIndex = -1;
			}
			else if (mMpStatus == MP_STATUS_PAUSED) {
				mMpStatus = MP_STATUS_STARTED;
				pause();
			}
		}
		return false;
	}

	/**
	 * Positions are pushed by the poll thread through sendGetPositionComplete, so there is nothing
	 * to request here.
	 */
	@Override
	public void getPosition() {
	}

	@Override
	public long getPositionPlaybackTime() {
		return mPositionAtPause;
	}

	@Override
	public void clearPositionPlaybackTime() {
	}

	/**
	 * Only MP_STATUS_STARTED counts; the interim states PAUSED2 and STOPED2 and the search states
	 * do not.
	 */
	@Override
	public boolean isPlaying() {
		return mMpStatus == MP_STATUS_STARTED;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	/**
	 * Requires initialize to have bound a device. Looks up the hi-fi device by the USB DAC model
	 * name and reads its volume through ControlPoint; a negative result is reported as USB
	 * disconnected, otherwise the value is sent with 100 as the maximum.
	 */
	@Override
	public void getVolume() {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (technicsDevice == null) return;
		String uuid = technicsDevice.getUuid();
		int iVolume = ControlPoint.getInstance().actionGetVolumeWithUUID(uuid);
		if (iVolume < 0) {
			mNotifyPalyback.sendError(PlaybackError.ERR_USB_DISCONNECTED.ordinal());
		} else {
			mNotifyPalyback.sendVolumeChanged(0, false, iVolume, 100, 1);
		}
	}

	/**
	 * Matches the maximum passed with every sendVolumeChanged here.
	 */
	@Override
	public int getVolumeMax() {
		return 100;
	}

	/**
	 * A non-zero return from ControlPoint counts as failure and is reported as speaker
	 * disconnected; on 0 the requested value is reported rather than one read back from the
	 * device.
	 */
	@Override
	public void setVolume(int iVolume) {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (technicsDevice == null) {
			showErrorWithMessage(mContext.getString(R.string.stg30_dac_player_err));
			return;
		}
		String uuid = technicsDevice.getUuid();
		int vol = ControlPoint.getInstance().actionSetVolumeWithUUID(uuid, iVolume);
		if (vol != 0) {
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
		} else {
			mNotifyPalyback.sendVolumeChanged(0, false, iVolume, 100, 1);
		}

	}

	/**
	 * Asynchronous; status 0 is success, and iMode 0 is forwarded as false while any other mode is
	 * forwarded as true, with the three values passed through unchanged. When no hi-fi device
	 * matches, nothing is reported.
	 */
	@Override
	public void getEq() {
		TechnicsDevice dlnaTechnicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (dlnaTechnicsDevice == null) return;
		HifiDeviceManager.getInstance().getEq(dlnaTechnicsDevice, new HifiDeviceManager
				.HifiDeviceCallback() {
			@Override
			public void result(int status, int iMode, int iValue1, int iValue2, int iValue3,
			                   Object... objects) {
				if (status == 0) {
					if (iMode == 0) {
						mNotifyPalyback.sendChangedEq(0, false, iValue1,
								iValue2, iValue3);
					} else {
						mNotifyPalyback.sendChangedEq(0, true, iValue1,
								iValue2, iValue3);
					}
				} else {
					mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
				}
			}
		});
	}

	/**
	 * Unlike setBass, setTrebble and setMiddle, a missing hi-fi device shows a fixed message text
	 * instead of sending an error code.
	 */
	@Override
	public void setEq(boolean isSetting) {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance().getTechnicsDeviceByName(mUpnpDevice
				.getUsbDacModel());
		if (technicsDevice == null) {
			showErrorWithMessage("Can not set EQ");
			return;
		}

		HifiDeviceManager.getInstance().setEq(technicsDevice, isSetting, new
				HifiDeviceManager.HifiDeviceCallback() {
					@Override
					public void result(int status, int iMode, int iValue1, int iValue2, int iValue3,
					                   Object... objects) {
						if (status == 0) {
							if (iMode == 0) {
								mNotifyPalyback.sendChangedEq(0, false,
										iValue1, iValue2, iValue3);
							} else {
								mNotifyPalyback.sendChangedEq(0, true,
										iValue1, iValue2, iValue3);
							}
						} else {
							mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
						}
					}
		});
	}

	/**
	 * setBass, setTrebble and setMiddle share this shape: a missing hi-fi device or a non-zero
	 * callback status is reported as speaker disconnected, and success forwards the resulting EQ
	 * values as in getEq.
	 */
	@Override
	public void setBass(int bass) {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (technicsDevice == null) {
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
			return;
		}

		HifiDeviceManager.getInstance().setBass(technicsDevice, bass, new HifiDeviceManager
				.HifiDeviceCallback() {
			@Override
			public void result(int status, int iMode, int iValue1, int iValue2, int iValue3,
			                   Object... objects) {
				if (status == 0) {
					if (iMode == 0) {
						mNotifyPalyback.sendChangedEq(0, false, iValue1,
								iValue2, iValue3);
					} else {
						mNotifyPalyback.sendChangedEq(0, true, iValue1,
								iValue2, iValue3);
					}
				} else {
					mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED
							.ordinal());
				}
			}
		});
	}

	@Override
	public void setTrebble(int treble) {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (technicsDevice == null) {
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
			return;
		}

		HifiDeviceManager.getInstance().setTrebble(technicsDevice, treble, new
				HifiDeviceManager.HifiDeviceCallback() {
					@Override
					public void result(int status, int iMode, int iValue1, int iValue2, int iValue3,
					                   Object... objects) {
						if (status == 0) {
							if (iMode == 0) {
								mNotifyPalyback.sendChangedEq(0, false,
										iValue1, iValue2, iValue3);
							} else {
								mNotifyPalyback.sendChangedEq(0, true,
										iValue1, iValue2, iValue3);
							}
						} else {
							mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
						}
					}
		});
	}

	@Override
	public void setMiddle(int middle) {
		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance()
				.getTechnicsDeviceByName(mUpnpDevice.getUsbDacModel());
		if (technicsDevice == null) {
			mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
			return;
		}

		HifiDeviceManager.getInstance().setMiddle(technicsDevice, middle, new HifiDeviceManager
				.HifiDeviceCallback() {
			@Override
			public void result(int status, int iMode, int iValue1, int iValue2, int iValue3,
			                   Object... objects) {
				if (status == 0) {
					if (iMode == 0) {
						mNotifyPalyback.sendChangedEq(0, false, iValue1,
								iValue2, iValue3);
					} else {
						mNotifyPalyback.sendChangedEq(0, true, iValue1,
								iValue2, iValue3);
					}
				} else {
					mNotifyPalyback.sendError(PlaybackError.ERR_SPEAKER_DISCONNECTED.ordinal());
				}
			}
		});
	}

	/**
	 * Repeat and random modes are not supported here, so these do nothing and the getters report
	 * fixed OFF and NONE values.
	 */
	@Override
	public void nextRepeat() {
	}

	@Override
	public void nextRandom() {
	}

	@Override
	public Queue.RandomSwitch getRandom() {
		return Queue.RandomSwitch.OFF;
	}

	@Override
	public Queue.RepeatType getRepeat() {
		return Queue.RepeatType.NONE;
	}

	/**
	 * Shown through the error handler bound to whichever activity GlobalVariable holds as current.
	 */
	private void showErrorWithMessage(String str) {
		G30ErrorHandler.getInstance(GlobalVariable.getInstance().getCurrentActivity()).showPlayerMessage(str);
	}

	/**
	 * Same check and action as the queue listener's onNextContentChanged.
	 */
	@Override
	public void onNextContentChanged() {
		if (isPlaying() || isPaused()) {
			updateNextEmptyTrack();
		}
	}

	/**
	 * Nulls the field before interrupting so the old loop's identity check fails and it exits even
	 * if the interrupt is swallowed; the null check below therefore always passes and a new thread
	 * is started.
	 */
	private void startCheckEndOfMusic() {
		if (threadCheckEndOfMusic != null) {
			Thread t = threadCheckEndOfMusic;
			threadCheckEndOfMusic = null;
			t.interrupt();
		}
		if (threadCheckEndOfMusic == null) {
			threadCheckEndOfMusic = new Thread(new Runnable() {
				@Override
				public void run() {
					Thread threadCurrent = Thread.currentThread();
					// isRunning false lets the first iteration with polling enabled send a request
					// at once.
					isRunning = false;
					while (threadCheckEndOfMusic == threadCurrent) {
						// A released device ends the loop by clearing the field it compares
						// against.
						if (mUpnpDevice == null) {
							threadCheckEndOfMusic = null;
						} else {
							if (isPlayingInfo) {
								// Only one request is in flight at a time: the flag is set before
								// sending and cleared at the start of the callback.
								if (!isRunning) {
									MyLog.i(true, TAG, "timer check!!!!!");
									isRunning = true;
									Map<String, Object> params = new LinkedHashMap<>();
									params.put("cmd", "get_status");
									params.put("type", "play_inf");

									G30DeviceManager.getInstance().getPlayingState(mUpnpDevice,
											params, new G30Callback
													.G30CallbackResponse_ProgressStatus() {
														@Override
														public void result(Pair<G30ErrorResponse, G30Response_ProgressStatus> pair) {
															// Cleared first so the next tick polls again, unless
															// a branch below sets it back to hold polling.
															isRunning = false;

															// Polling was disabled while this request was in
															// flight, so the reply is ignored and the status
															// forced to STOPED.
															if (!isPlayingInfo) {
																if (mMpStatus != MP_STATUS_STOPED) {
																	mMpStatus = MP_STATUS_STOPED;
																	mNotifyPalyback.sendStateChanged(mMpStatus);
																}
																isRunning = true;
																isPlayingInfo = false;
																return;
															}

															// A device error stops playback and reports speaker
															// disconnected; polling is held until the status is
															// STARTED or PAUSED again.
															if (pair != null && pair.first != null && pair.first
																	.isError()) {

																if (mMpStatus == MP_STATUS_PAUSED) {
																	mShowWaitDialog = false;
																	mNotifyPalyback.sendDismissWaitDialog();
																}

																if (mMpStatus != MP_STATUS_STOPED) {
																	mMpStatus = MP_STATUS_STOPED;
																	mNotifyPalyback.sendStateChanged(mMpStatus);
																}

																mNotifyPalyback.sendError(PlaybackError
																		.ERR_SPEAKER_DISCONNECTED
																		.ordinal());

																isRunning = true;
																return;

															}

															if (pair == null) {
																if (mMpStatus != MP_STATUS_STOPED) {
																	mMpStatus = MP_STATUS_STOPED;
																	mNotifyPalyback.sendStateChanged(mMpStatus);
																}
																isRunning = true;
																isPlayingInfo = false;
																return;
															}

															// No usable body: hold polling without changing
															// state.
															if (pair.second == null || pair.second.getResult
																	() == null) {
																isRunning = true;
																return;
															}

															if (pair.second.getResult().equals("ok")) {

																Content content = QueueManager
																		.getInstance()
																		.getCurrentContent();
																// Returns with isRunning false, so the next tick
																// polls again.
																if (content == null) return;

																// Codec details are copied only for a non-stopped
																// report whose sequence id matches the tracked one.
																// Bit depth, sample rate and bitrate arrive as text,
																// and Integer.parseInt throws on anything that is
																// not a whole number.
																if (!pair.second.getPlayfunc_status().equals("stop")
																		&& mSeqID.intValue() == pair.second.getSeqID()
																		.intValue()) {
																	G30Response_TrackInfo codecdata = content
																			.getG30TrackInfo();
																	if (codecdata == null) {
																		codecdata = new
																				G30Response_TrackInfo();
																		content.setG30TrackInfo
																				(codecdata);
																	}
																	codecdata.setFileFormat(pair
																			.second.getCodec());
																	codecdata.setSampleBit(Integer
																			.parseInt(pair
																					.second.getBitPerSample
																							()));
																	codecdata.setSampleRate(Integer
																			.parseInt(pair
																					.second
																					.getSampleRate()));
																	codecdata.setBitrate(Integer
																			.parseInt(pair
																					.second.getBitrate()));
																}

																if (pair.second.getCurrent_progress() == null
																		|| pair.second.getTotal_progress() ==
																				null)
																	return;

																// Progress values are seconds; a total of 245
																// becomes 245000 ms, and each positive change is
																// cached and announced.
																long duration = (long) (pair.second
																		.getTotal_progress() * 1000);
																if (duration > 0 && duration != mContentDuration) {
																	mContentDuration = duration;
																	mNotifyPalyback.sendContentInfoChanged(0, 2);
																}

																// The position is the reported fraction scaled to
																// the resource's own duration: current 60 of total
																// 240 gives 0.25, so a resource duration of 200000
																// gives 50000. When that duration is 0 or less,
																// current progress times 1000 is used, giving 60000.
																double progress = pair.second
																		.getCurrent_progress() * 1.0 / pair
																		.second.getTotal_progress();
																long iPos = (long) (content.getResList().get
																		(0).getDuration() * progress);
																if (content.getResList().get(0)
																		.getDuration() <= 0) {
																	iPos = (long) (pair.second
																			.getCurrent_progress() * 1000);
																}

																// A device report of "stop" puts the queue back at
																// index 0. From STARTED this is a natural end: the
																// status becomes COMPLETED, which play accepts,
																// while listeners are told STOPED. Other states stop
																// too, except PREPARING, PREPARED and STOPED, which
																// are left for the pending command.
																if (pair.second.getPlayfunc_status()
																		.equals("stop")) {

																	GlobalVariable.getInstance()
																			.getCurrentActivity
																					().runOnUiThread(new
																			Runnable() {
																				@Override
																				public void run() {
																					QueueManager
																							.getInstance
																									()
																							.setCurrentIndex(0);
																				}
																			});

																	if (mMpStatus == MP_STATUS_STARTED) {
																		//send end
																		isPlayingInfo = false;
																		mMpStatus = MP_STATUS_COMPLETED;
																		mNotifyPalyback.sendComplete();
																		mNotifyPalyback
																				.sendStateChanged(MP_STATUS_STOPED);
																		mNotifyPalyback.sendGetPositionComplete
																				(0, 0L);
																		mPositionAtPause = 0;
																	} else if (mMpStatus != MP_STATUS_PREPARING
																			&& mMpStatus != MP_STATUS_PREPARED
																			&& mMpStatus != MP_STATUS_STOPED) {
																		isPlayingInfo = false;
																		if (mMpStatus != MP_STATUS_STOPED) {
																			mMpStatus = MP_STATUS_STOPED;
																			isRunning = true;
																			mNotifyPalyback.sendStateChanged
																					(mMpStatus);
																		}
																		mNotifyPalyback.sendGetPositionComplete
																				(0, 0L);
																		mPositionAtPause = 0;
																	}

																	// Holds polling; the idle branch of the loop
																	// releases it once the status is STARTED or PAUSED
																	// again.
																	isRunning = true;

																} else {
																	if (pair.second.getPlayfunc_status()
																			.equals("play")) {
																		// A changed sequence id means the device moved on to
																		// the queued next track, so the codec id resets and
																		// updateNextSong(true) advances the queue and queues
																		// the track after it.
																		if (mSeqID == -1) {
																			mSeqID = pair.second.getSeqID();

																		} else if (mSeqID.intValue() != pair.second
																				.getSeqID().intValue()) {
																			mSeqID = pair.second.getSeqID();
																			mCodecId = -1;
																			updateNextSong(true);
																		}

																		// The status is corrected to STARTED unless a start,
																		// stop or pause command is still pending or it is
																		// already STARTED.
																		if (mMpStatus != MP_STATUS_PREPARING
																				&& mMpStatus != MP_STATUS_STOPED2
																				&& mMpStatus != MP_STATUS_PAUSED2
																				&& mMpStatus != MP_STATUS_STARTED) {
																			mNotifyPalyback
																					.sendDismissWaitDialog();
																			mMpStatus = MP_STATUS_STARTED;
																			mNotifyPalyback
																					.sendStateChanged(mMpStatus);
																		}

																		if (!mIsRunningSeek) {
																			mNotifyPalyback
																					.sendGetPositionComplete
																							(0, iPos);
																		}
																		// Stored even while a seek is pending, so
																		// getPositionPlaybackTime stays current.
																		mPositionAtPause = iPos;
																	} else if (pair.second
																			.getPlayfunc_status()
																			.equals("pause")) {
																		// A pending stop (STOPED2) is not overridden by a
																		// late pause report.
																		if (mMpStatus != MP_STATUS_STOPED2
																				&& mMpStatus != MP_STATUS_PAUSED) {
																			mMpStatus = MP_STATUS_PAUSED;
																			mNotifyPalyback.sendStateChanged
																					(mMpStatus);
																		}

																		if (!mIsRunningSeek) {
																			mNotifyPalyback
																					.sendGetPositionComplete
																							(0, iPos);
																		}
																		mPositionAtPause = iPos;
																	} else if (pair.second
																			.getPlayfunc_status()
																			.equals("ff") ||
																			pair.second.getPlayfunc_status()
																					.equals("rev")) {
																		// During fast search the position is pushed even
																		// while a seek is pending.
																		mNotifyPalyback
																				.sendGetPositionComplete
																						(0, iPos);
																		mPositionAtPause = iPos;
																	} else {
																		// Any other play status counts as stopped and
																		// disables polling.
																		if (mMpStatus != MP_STATUS_STOPED) {
																			mMpStatus = MP_STATUS_STOPED;
																			mNotifyPalyback.sendStateChanged
																					(mMpStatus);
																		}
																		isRunning = true;
																		isPlayingInfo = false;
																	}
																}
															} else {
																// A result other than "ok" stops playback and
																// disables polling.
																if (mMpStatus != MP_STATUS_STOPED) {
																	mMpStatus = MP_STATUS_STOPED;
																	mNotifyPalyback.sendStateChanged(mMpStatus);
																}
																isRunning = true;
																isPlayingInfo = false;
															}
														}
													});
								} else {
									MyLog.i(true, TAG, "runinf Check end of music");
									// Releases a held poll once the status is STARTED or PAUSED,
									// so polling resumes on the next tick.
									if (mMpStatus == MP_STATUS_PAUSED || mMpStatus == MP_STATUS_STARTED) {
										isRunning = false;
									}
								}
							}
						}

						// Runs on every pass, including the one that finds the device released.
						Util.sleep(500);
					}
				}
			});
			threadCheckEndOfMusic.start();
		}
	}

	/**
	 * Nulling the field ends the loop at its next identity check.
	 */
	private void stopCheckEndOfMusic() {
		if (threadCheckEndOfMusic != null) {
			Thread t = threadCheckEndOfMusic;
			threadCheckEndOfMusic = null;
			t.interrupt();
		}
	}

	/**
	 * Last selector value for which codec details were fetched; -1 forces a fresh fetch and is set
	 * by play and when the sequence id changes.
	 */
	private int mCodecId = -1;
	private Thread threadCheckCodec;

	/**
	 * Starts a thread only if none exists. Every 5 s it calls checkCodec while the status is
	 * STARTED; the loop ends when the field no longer refers to it, including when it sees the
	 * device released and clears the field itself.
	 */
	private void startCheckCodec() {
		MyLog.i(true, TAG, "startCheckCodec start");
		if (threadCheckCodec == null) {
			threadCheckCodec = new Thread(new Runnable() {
				@Override
				public void run() {
					Thread threadCur = Thread.currentThread();
					while (threadCheckCodec == threadCur) {
						if (mUpnpDevice == null) {
							threadCheckCodec = null;
							continue;
						}
						MyLog.i(true, TAG, "startCheckCodec [" + mMpStatus + "]");
						if (mMpStatus == MP_STATUS_STARTED) {
							checkCodec();
						}

						Util.sleep(5000);
					}
				}
			});
			threadCheckCodec.start();
		}
		MyLog.i(true, TAG, "startCheckCodec end");
	}

	private void stopCheckCodec() {
		MyLog.i(true, TAG, "stopCheckCodec start");
		// Pending codec callbacks check this flag and discard their results once it is false.
		this.mRunningProg = false;
		if (threadCheckCodec != null) {
			Thread t = threadCheckCodec;
			threadCheckCodec = null;
			t.interrupt();
		}
		MyLog.i(true, TAG, "stopCheckCodec end");
	}

	/**
	 * True while a chain of codec queries is in flight; blocks new checkCodec calls until a
	 * callback clears it.
	 */
	private boolean mRunningProg;

	/**
	 * Requires current content in the queue. Works only for track info the poll has filled with a
	 * WAV, AIFF, FLAC or ALAC format (matched case-insensitively) and a matching hi-fi device that
	 * reports isModelVer2OrOver. A selector of 3 with a new iValue1 triggers a codec query, and
	 * any other selector clears stored codecs.
	 */
	private void checkCodec() {
		MyLog.i(true, TAG, "checkCodec start");
		if (mUpnpDevice == null) return;

		if (mRunningProg) {
			MyLog.i(true, TAG, "checkCodec RunningProg");
			return;
		}

		final Content finalContent = QueueManager.getInstance().getCurrentContent();
		G30Response_TrackInfo codecdata = finalContent.getG30TrackInfo();
		if (codecdata == null) return;

		String codec = codecdata.getFileFormat();
		MyLog.i(true, TAG, "checkCodec Codec[" + codec + "]");
		//Codec: "WAV", "AIFF", "FLAC", "ALAC"
		if (!"WAV".equalsIgnoreCase(codec) && !"AIFF".equalsIgnoreCase(codec) && !"FLAC".equalsIgnoreCase
				(codec) && !"ALAC".equalsIgnoreCase(codec)) {
			MyLog.i(true, TAG, "checkCodec Not Codec");
			return;
		}

		final TechnicsDevice finalTechnicsDevice = HifiDeviceManager.getInstance()
				.findMqaTechnicsDeviceFromUSB_DAC(mUpnpDevice.getUsbDacModel());

		if (finalTechnicsDevice != null && finalTechnicsDevice.isModelVer2OrOver()) {
			mRunningProg = true;
			HifiDeviceManager.getInstance().getSelInfoSpotify(finalTechnicsDevice, new HifiDeviceManager
					.HifiDeviceCallback() {
				@Override
				public void result(int status, final int selector, final int iValue1, int iValue2,
				                   int iValue3, Object... objects) {
					if (status == 0 && mRunningProg) {
						MyLog.i(true, TAG, "checkCodec selector : " + selector);
						if (selector == 3) {
							MyLog.i(true, TAG, "checkCodec mCodecId : " + mCodecId + " iValue1 :"
									+ " " + iValue1);
							// Same iValue1 as last time means the stored codecs are still valid,
							// so no second query is made.
							if (mCodecId != iValue1) {
								HifiDeviceManager.getInstance().getInfoDlnaCodec(finalTechnicsDevice, new
										HifiDeviceManager.HifiDeviceCallback() {
									@Override
									public void result(int codecStatus, int codecType, int codecValue1,
									                   int codecValue2, int codecValue3, Object... codecObjects) {
										Content data = QueueManager.getInstance().getCurrentContent();
										// Results are kept only if the content is still current
										// when the reply arrives; iValue1 is remembered only in
										// that case, so a stale reply leads to a new query on the
										// next tick.
										if (data == finalContent) {
											if (codecStatus == 0 && mRunningProg) {
												if (codecType == 12 || codecType == 13) {
													// Works only when the callee passed a String[] as
													// the varargs array; any other array type makes this
													// cast throw ClassCastException.
													String[] playing = (String[]) codecObjects;
													finalContent.setTechnicsCodecs(playing);
												} else {
													finalContent.setTechnicsCodecs(null);
												}
											} else {
												finalContent.setTechnicsCodecs(null);
											}
											mNotifyPalyback.sendContentInfoChanged(0, 99);
											mCodecId = iValue1;
										}

										mRunningProg = false;
									}
								});
								// Returns without clearing mRunningProg because the inner callback
								// clears it.
								return;
							}
						} else {
							mCodecId = -1;
							if (finalContent.getTechnicsCodecs() != null) {
								finalContent.setTechnicsCodecs(null);
								mNotifyPalyback.sendContentInfoChanged(0, 99);
							}
						}

						mRunningProg = false;
					} else {
						mRunningProg = false;
					}
				}
			});
		}
		MyLog.i(true, TAG, "checkCodec end");
	}

	@Override
	public void notifyCodecChanged() {
		MyLog.i(true, TAG, "notifyCodecChanged start");
	}

	/**
	 * Zeroes the cached position and pushes 0 to listeners.
	 */
	@Override
	public void reset() {
		MyLog.i(true, TAG, "reset start");
		mPositionAtPause = 0;
		mNotifyPalyback.sendGetPositionComplete(0, mPositionAtPause);
		MyLog.i(true, TAG, "reset end");
	}

	/**
	 * Reports that an EQ is present with an OK status whether or not a device is bound.
	 */
	@Override
	public void asycHaveEQ() {
		if (mUpnpDevice != null) {
			mUpnpDevice.setHasEq(true);
		}

		mNotifyPalyback.sendHasEQ(PlaybackError.OK.ordinal(), 1);
	}

	@Override
	public void clearContentDuration() {
		mContentDuration = -9999;
	}

	@Override
	public long getContentDuration() {
		return mContentDuration;
	}
}

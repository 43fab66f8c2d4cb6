package com.zennolor.avc.diga.techapp.hifidevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Util;
import java.util.concurrent.BlockingQueue;

/**
 * Queues CD commands as Runnables on mSendComdQueue and reports each outcome through
 * HifiDeviceCallback.result. State 0 means success, 1 an error response, 2 a changed media ID, 9
 * power state 0, and 11 any power state other than 0 or 1.
 */
public class HifiDeviceManager {

	private static final String TAG = HifiDeviceManager.class.getSimpleName();

	private BlockingQueue<Runnable> mSendComdQueue;

	public static interface HifiDeviceCallback {
		void result(int state, int param1, int param2, int param3, int param4,
				Object... params);
	}

	private int mCddaRetry;
	/**
	 * Indexed by the codec code from the response, after clamping in getSongInformationCD.
	 */
	private String[] mCdCodecs = new String[] {"MP3", "PCM"};
	/**
	 * Indexed by the sampling-frequency code from the response. The last entry is the fallback for
	 * out-of-range codes, so it must stay last.
	 */
	private String[] mCdSamplingFrequency = new String[] {"8kHz", "11.025kHz",
			"12kHz", "16kHz", "22.05kHz", "24kHz", "32kHz", "44.1kHz", "48kHz",
			""};
	private int mCDDATocTrackStartNo;
	private int mCDDATocTrackEndNo;
	private int mCDDAPlayingTrackNo;
	private String mACC_1;
	private String mACC_2;
	private String mACC_3;
	private String mACC_4;
	private int mCdPlayID;
	/**
	 * Volatile because stopCD sets it on the caller's thread while queued runnables read it on the
	 * thread that drains the queue. Runnables that see it true return without calling back.
	 */
	private volatile boolean mCancelThread = false;
	/**
	 * checkPlayId's 30 s limit counts from this value, not from when the runnable starts running.
	 */
	private volatile long mStartTimeProcess;

	/**
	 * Polls the player every 400 ms until the CD play ID differs from mCdPlayID. It reports 0 with
	 * the new ID stored and 1 after three error responses. It reports 2 on a media change and 4
	 * when playback is not running, connection state is 1, or the time limit has passed.
	 * Connection states 0/4/5/6 give 12/10/8/11. playTime and volumeSelector are from the last
	 * poll that saw playback, or 0.
	 */
	public void checkPlayId(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {
				// Also the value reported for an unrecognised connection state, because that
				// branch leaves it unchanged.
				int state = 1;
				// Reset only here, so errors add up across the whole run even when successful
				// polls come between them.
				mCddaRetry = 0;
				
				int playTime = 0;
				int volumeSelector = 0;
				boolean loop = true;

				// Poll until the play ID changes, an error occurs or 30 s have passed
				while (loop == true && mCancelThread == false) {
					MyLog.i(false, TAG, "checkPlayId --- mCddaRetry : "
							+ mCddaRetry + " [" + mCdPlayID + "]");

					HifiResponseH0 hifiResponseH0 = rcGetSelPlayingInfo(device,
							SelectorSendCode.CD);
					
					// Checked after the blocking request, so a stop issued during the request
					// still suppresses the callback.
					if (mCancelThread == true) {
						return;
					}
					
					if (hifiResponseH0.isError()) {
						mCddaRetry++;
						if (mCddaRetry >= 3) {
							state = 1;
							loop = false;
						} else {
							Util.sleep(400L);
						}
					} else if (hifiResponseH0.getPowerState() == 1) {
						int cdConnectionState = hifiResponseH0
								.getCdConnectionState();
						setCdConnectionState(cdConnectionState);

						if (cdConnectionState == 2 || cdConnectionState == 3) {
							// Read before setCdMediaID overwrites it. Comparing after the write
							// would always match, and a disc change would go unseen.
							int cddaMediaID = getCdMediaID();
							setCdMediaID(hifiResponseH0.getCdMediaID());

							if (cddaMediaID != hifiResponseH0.getCdMediaID()) {
								state = 2;
								loop = false;
							} else {
								int playingState = hifiResponseH0
										.getCdPlaybackState();
								setCdPlaybackState(hifiResponseH0
										.getCdPlaybackState());
								setCdMediaID(hifiResponseH0.getCdMediaID());

								if (playingState == 1) {
									playTime = hifiResponseH0.getPlayTime();
									// Derived by subtracting the reported volume from the device
									// maximum, e.g. max 100 and reported 30 give 70.
									volumeSelector = device.getVolumeMax()
											- hifiResponseH0.getVolume();
									setVolume(volumeSelector);
									
									int cdPlayID = hifiResponseH0.getCDPlayID();

									// Storing the new ID means the next checkPlayId waits for a
									// further change.
									if (mCdPlayID != cdPlayID) {
										mCdPlayID = cdPlayID;
										loop = false;
										state = 0;
									} else if (System.currentTimeMillis() > mStartTimeProcess
											+ 30000L) {
										loop = false;
										state = 4;
									} else {
										Util.sleep(400L);
									}
								} else {
									loop = false;
									state = 4;
								}
							}
						} else if (cdConnectionState == 0) {
							loop = false;
							state = 12;
						} else if (cdConnectionState == 1) {
							loop = false;
							state = 4;
						} else if (cdConnectionState == 4) {
							loop = false;
							state = 10;
						} else if (cdConnectionState == 5) {
							loop = false;
							state = 8;
						} else if (cdConnectionState == 6) {
							loop = false;
							state = 11;
						} else {
							// Unknown connection state: state is left unchanged
							loop = false;
						}
					} else if (hifiResponseH0.getPowerState() == 0) {
						loop = false;
						state = 9;
					} else {
						loop = false;
						state = 11;
					}
				}

				// A cancelled run ends with no callback at all.
				if (mCancelThread == true) {
					return;
				}
				MyLog.i(false, TAG, "checkPlayId --- state: " + state
						+ " playTime: " + playTime + "[" + mCdPlayID + "]");
				callBack.result(state, playTime, volumeSelector, 0, 0);
			}
		};

		// If the queue is null, or offer returns false, the command never runs and the callback is
		// never invoked.
		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	/**
	 * Sends the same rcSelPlayPause request as pauseCD. Connection state 1 and any unlisted state
	 * (including 5) report 8 here. checkPlayId maps state 1 to 4 instead.
	 */
	public void playCD(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {

				HifiResponseH0 hifiResponseH0 = rcSelPlayPause(device,
						SelectorSendCode.CD);

				// The error callbacks here pass one extra 0 through the varargs.
				if (hifiResponseH0.isError()) {
					callBack.result(1, 0, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 0) {
					callBack.result(9, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					if (cdConnectionState == 2
							|| cdConnectionState == 3) {
						setCdPlaybackState(hifiResponseH0
								.getCdPlaybackState());

						mCDDATocTrackStartNo = hifiResponseH0
								.getCDDATocTrackStartNo();
						mCDDATocTrackEndNo = hifiResponseH0
								.getCDDATocTrackEndNo();
						mCDDAPlayingTrackNo = hifiResponseH0
								.getCDDAPlayingTrackNo();
						mACC_1 = hifiResponseH0.getACC_1();
						mACC_2 = hifiResponseH0.getACC_2();
						mACC_3 = hifiResponseH0.getACC_3();
						mACC_4 = hifiResponseH0.getACC_4();

						// Updated on every successful response, so checkPlayId compares against
						// the ID seen by the latest command.
						mCdPlayID = hifiResponseH0.getCDPlayID();
						// On a media change only state 2 is reported. Play time and volume are not
						// read.
						if (getCdMediaID() != hifiResponseH0.getCdMediaID()) {
							setCdMediaID(hifiResponseH0.getCdMediaID());
							callBack.result(2, 0, 0, 0, 0);
						} else {
							int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
							callBack.result(0,
									playTime, volumeSelector, 0, 0);
						}
					} else if (cdConnectionState == 0) {
						callBack.result(12, 0, 0, 0, 0);
					} else if (cdConnectionState == 1) {
						callBack.result(8, 0, 0, 0, 0);
					} else if (cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0, 0);
					} else if (cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
				} else {
					callBack.result(11, 0, 0, 0, 0);
				}
			}
		};

		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	public void pauseCD(final TechnicsDevice device,
			final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
			@Override
			public void run() {
				HifiResponseH0 hifiResponseH0 = rcSelPlayPause(device,
						SelectorSendCode.CD);

				if (hifiResponseH0.isError()) {
					callBack.result(1,
							0, 0, 0, 0, 0);
				} else if (hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);

					if (cdConnectionState == 2
							|| cdConnectionState == 3) {
						setCdPlaybackState(hifiResponseH0
								.getCdPlaybackState());

						mCDDATocTrackStartNo = hifiResponseH0
								.getCDDATocTrackStartNo();
						mCDDATocTrackEndNo = hifiResponseH0
								.getCDDATocTrackEndNo();
						mCDDAPlayingTrackNo = hifiResponseH0
								.getCDDAPlayingTrackNo();
						mACC_1 = hifiResponseH0.getACC_1();
						mACC_2 = hifiResponseH0.getACC_2();
						mACC_3 = hifiResponseH0.getACC_3();
						mACC_4 = hifiResponseH0.getACC_4();

						mCdPlayID = hifiResponseH0.getCDPlayID();
						if (getCdMediaID() != hifiResponseH0.getCdMediaID()) {
							setCdMediaID(hifiResponseH0.getCdMediaID());
							callBack.result(
									2, 0, 0,
									0, 0);
						} else {
							int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
							callBack.result(0,
									playTime, volumeSelector, 0, 0);
						}

					} else if (cdConnectionState == 0) {
						callBack.result(
								12,
								0, 0, 0, 0);
					} else if (cdConnectionState == 1) {
						callBack.result(8, 0, 0,
								0, 0);
					} else if (cdConnectionState == 4) {
						callBack.result(10, 0, 0,
								0, 0);
					} else if (cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0,
								0);
					} else {
						callBack.result(
								8,
								0, 0, 0, 0);
					}
				} else if (hifiResponseH0.getPowerState() == 0) {
					callBack.result(9, 0, 0, 0, 0);
				} else {
					callBack.result(11,
							0, 0, 0, 0);
				}
			}
		};
		if (mSendComdQueue != null) {
			boolean success = mSendComdQueue.offer(eachCommand);
			if (!success) {
			}
		}
	}

	/**
	 * Sets the cancel flag before queuing, so a running checkPlayId or getSongInformationCD
	 * returns without a callback.
	 */
	public void stopCD(final TechnicsDevice device, final HifiDeviceCallback callBack) {
		mCancelThread = true;

		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	// Cleared when the stop runs, so commands executed after it are not treated as
            	// cancelled.
            	mCancelThread = false;
            	
            	HifiResponseH0 hifiResponseH0 = rcSelStop(device, SelectorSendCode.CD);

            	if(hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();

            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);

    						// Waits 400 ms after the stop response before sending the next-track
    						// request.
    						Util.sleep(400L);
    						
    						// Passed to the callback as the last int argument. A CDDA disc and
    						// other discs use different requests.
    						int cdStatus = 0;
	            			if(device.isCdTypeCDDA()){
	            				HifiResponseM HiFiResponseM = rcCdSetNextCDDA(device, "0");
	            				cdStatus = HiFiResponseM.getState();
	            			}else{
	            				HifiResponseM HiFiResponseM = rcCdSetNextCDMP3(device, "0", "0", "0", "0");
	            				cdStatus = HiFiResponseM.getState();
	            			}
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, cdStatus);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * isKeyDown true sends 1 and false sends 0, so the request is repeated for press and for
	 * release. Result codes match playCD.
	 */
	public void searchFCD(final TechnicsDevice device, final boolean isKeyDown, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int playState = 1;
            	if (!isKeyDown) {
            		playState = 0;
				}
            	
            	HifiResponseH0 hifiResponseH0 = rcSelFSearch(device, SelectorSendCode.CD, playState);

            	if(hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();
            			
            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, 0);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * Same as searchFCD but uses the backward-search request.
	 */
	public void searchBCD(final TechnicsDevice device, final boolean isKeyDown, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int playState = 1;
            	if (!isKeyDown) {
            		playState = 0;
				}
            	
            	HifiResponseH0 hifiResponseH0 = rcSelBSearch(device, SelectorSendCode.CD, playState);
            	
            	if (hifiResponseH0.isError()) {
            		callBack.result(1, 0, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 0) {
            		callBack.result(9, 0, 0, 0, 0);
            	} else if(hifiResponseH0.getPowerState() == 1) {
					int cdConnectionState = hifiResponseH0
							.getCdConnectionState();
					setCdConnectionState(cdConnectionState);
            		
            		if(cdConnectionState == 2
            				|| cdConnectionState == 3) {
            			
            			setCdPlaybackState(hifiResponseH0.getCdPlaybackState());
            			
            			mCDDATocTrackStartNo = hifiResponseH0.getCDDATocTrackStartNo();
            			mCDDATocTrackEndNo = hifiResponseH0.getCDDATocTrackEndNo();
            			mCDDAPlayingTrackNo = hifiResponseH0.getCDDAPlayingTrackNo();
            			mACC_1 = hifiResponseH0.getACC_1();
            			mACC_2 = hifiResponseH0.getACC_2();
            			mACC_3 = hifiResponseH0.getACC_3();
            			mACC_4 = hifiResponseH0.getACC_4();
            			
            			mCdPlayID = hifiResponseH0.getCDPlayID();
            			if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
            				setCdMediaID(hifiResponseH0.getCdMediaID());
            				callBack.result(2, 0, 0, 0, 0);
            			} else {
            				int playTime = hifiResponseH0.getPlayTime();
	            			int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
    						setVolume(volumeSelector);
	            			
	            			callBack.result(0, playTime, volumeSelector, 0, 0);
            			}
            			
            		} else if(cdConnectionState == 0) {
            			callBack.result(12, 0, 0, 0, 0);
            		} else if(cdConnectionState == 1) {
            			callBack.result(8, 0, 0, 0, 0);
            		} else if(cdConnectionState == 4) {
						callBack.result(10, 0, 0, 0,
								0);
					} else if(cdConnectionState == 6) {
						callBack.result(11, 0, 0, 0, 0);
					} else {
						callBack.result(8, 0, 0, 0, 0);
					}
            	} else {
            		callBack.result(11, 0, 0, 0, 0);
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

	/**
	 * On success it reports param1 4, param2 song length and param3 play time. The extra params
	 * are the codec name, the sampling frequency text and the bit-depth text. The ACC fields are
	 * not updated here.
	 */
	public void getSongInformationCD(final TechnicsDevice device, final int stats, final HifiDeviceCallback callBack) {
		Runnable eachCommand = new Runnable() {
            @Override
            public void run() {
            	int loop = stats & 8;
            	
            	// If a stop is pending when this runs, nothing is requested and no callback is
            	// made.
            	if(mCancelThread == false) {
            		HifiResponseH0 hifiResponseH0 = rcGetSelPlayingInfo(device, SelectorSendCode.CD);

            		if(mCancelThread == true)  {
            			return;
            		}
            		
            		if(hifiResponseH0.isError()) {
    					callBack.result(
    							1, 0, 0, 0,
    							0);
    				} else if (hifiResponseH0.getPowerState() == 0) {
    					callBack.result(9, 0, 0, 0, 0);
    				} else if (hifiResponseH0.getPowerState() == 1) {
    					int cdConnectionState = hifiResponseH0.getCdConnectionState();
    					setCdConnectionState(cdConnectionState);

    					if(cdConnectionState == 2
    							|| cdConnectionState == 3) {
    						setCdPlaybackState(hifiResponseH0
    								.getCdPlaybackState());
    						
    						mCDDATocTrackStartNo = hifiResponseH0
    								.getCDDATocTrackStartNo();
    						mCDDATocTrackEndNo = hifiResponseH0
    								.getCDDATocTrackEndNo();
    						mCDDAPlayingTrackNo = hifiResponseH0
    								.getCDDAPlayingTrackNo();

    						mCdPlayID = hifiResponseH0.getCDPlayID();
    						if(getCdMediaID() != hifiResponseH0.getCdMediaID()) {
    							setCdMediaID(hifiResponseH0.getCdMediaID());
    							callBack.result(
    									2, 0,
    									0, 0, 0, 0);
    						} else {
    					
    							int playTime = hifiResponseH0.getPlayTime();
			    				int songLength = hifiResponseH0.getPlaySongLength();
			    				int codecs = hifiResponseH0.getCodecs();
			    				int samplingFrequency = hifiResponseH0.getSamplingFrequency();
			    				int bits = hifiResponseH0.getBits();
			    				
			    				// Out-of-range codec codes fall back to index 0, e.g. code 5 gives
			    				// "MP3".
			    				if (codecs < 0 || mCdCodecs.length <= codecs) {
									codecs = 0;
								} 
			    				// Out-of-range frequency codes use the last table entry, e.g. 12
			    				// becomes index 9. This keeps the array lookup below from
			    				// throwing.
			    				if (samplingFrequency < 0 || mCdSamplingFrequency.length <= samplingFrequency) {
			    					samplingFrequency = mCdSamplingFrequency.length - 1;
	    						}
			    				int volumeSelector = device.getVolumeMax() - hifiResponseH0.getVolume();
	    						setVolume(volumeSelector);
	    						
	    						String strBits = "";
			    				// Zero or negative bit depths give an empty string. 24 gives
			    				// "24bit".
			    				if (0 < bits) {
			    					strBits = bits + "bit";
								}

			    					callBack.result(0, 4,
			    							songLength, playTime, 0,
			    							mCdCodecs[codecs],
			    							mCdSamplingFrequency[samplingFrequency],
			    							strBits);
    						
    						}

    						
    					} else if (cdConnectionState == 0) {
							callBack.result(
									12,
									0, 0, 0, 0);
						} else if (cdConnectionState == 1) {
							callBack.result(8, 0,
									0, 0, 0);
						} else if (cdConnectionState == 4) {
							callBack.result(10, 0,
									0, 0, 0);
						} else if (cdConnectionState == 6) {
							callBack.result(11, 0, 0,
									0, 0);
						} else {
							callBack.result(
									8,
									0, 0, 0, 0);
						}
    				} else {
    					callBack.result(
    							11, 0,
    							0, 0, 0);
    				}
            	}
                
            }
        };
        
        if (mSendComdQueue != null) {
            boolean success = mSendComdQueue.offer(eachCommand);
            if (!success) {
            }
        }
	}

}

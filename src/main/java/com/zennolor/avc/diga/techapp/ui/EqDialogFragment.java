/*
 * Lets the user switch the playback equalizer on or off and set its bass, mid and treble levels
 * through PlaybackManager, showing a wait dialog while a device reply is pending. onCreateDialog
 * registers the EQ listener, preloads the bars from the static last values, shows the wait dialog
 * and requests the current EQ. Each reply lands in onEqChangedEq, which either adopts the device
 * values or pushes the stored last values back, depending on the flags. Seek-bar and switch
 * handlers send changes and set those flags. The static last values outlive each instance, so the
 * next dialog opens at the last settled levels.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.BluetoothDevice;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackEqListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class EqDialogFragment extends MyDialogFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private Switch mSwitch;
	private TextView mSwitchTextView;

	private ImageButton mBackButton;
	private ImageButton mRenewButton;

	private SeekBar mSeekBarBass;
	private SeekBar mSeekBarMid;
	private SeekBar mSeekBarTreble;
	private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();
	private TextView mBassText;
	private TextView mMidText;
	private TextView mTrebleText;

	/**
	 * mIsChgEq is true while a level change has been sent and not yet answered. mIsFixEq is true
	 * when no drag is in progress. mIsInit is true until a reply has been adopted as the starting
	 * state.
	 */
	private boolean mIsChgEq = false;
	private boolean mIsFixEq = false;
	private boolean mIsInit = true;
	private boolean mIsPaused = false;

	private ImageView mPlusLeftView;
	private ImageView mMinusLeftView;
	private ImageView mPlusRightView;
	private ImageView mMinusRightView;

	private WaitDialogFragment mWaitDialogFragment;

	private boolean mIsEqON;

	private static final String LAST_VALUE_BASS = "lastValueBass";
	private static final String LAST_VALUE_MID = "lastValueMid";
	private static final String LAST_VALUE_TREBLE = "lastValueTreble";

	/**
	 * Static, so they are shared by every instance; they start at 10 until a reply or a finished
	 * drag overwrites them.
	 */
	private static int mLastValueBass = 10;
	private static int mLastValueMid = 10;
	private static int mLastValueTreble = 10;

	/**
	 * Passes the current static values in through arguments, and onCreateDialog uses them to
	 * preset the bars before the device answers.
	 */
	public static EqDialogFragment newInstance() {
		EqDialogFragment instance = new EqDialogFragment();
		instance.setCancelable(true);

		final Bundle args = new Bundle();
		args.putInt(LAST_VALUE_BASS, mLastValueBass);
		args.putInt(LAST_VALUE_MID, mLastValueMid);
		args.putInt(LAST_VALUE_TREBLE, mLastValueTreble);
		instance.setArguments(args);

		return instance;
	}

	PlaybackEqListener mPlaybackEqListener = new PlaybackEqListener() {

		@Override
		public void onEqPlaybackError(PlaybackError error) {
		}

		@Override
		public void onEqChangedVolume(PlaybackError error, boolean isOn, int bass, int treble, int mid) {
		}

		// Clearing mIsChgEq lets the next drag step send a new value.
		@Override
		public void onEqChangedEq(PlaybackError error, boolean isOn, int bass, int treble, int mid) {

			mIsChgEq = false;

			if(isOn) {
				if(mIsFixEq) {
					// First reply after opening or reload with EQ on: the device values become
					// both the bar positions and the stored last values.
					if(mIsInit) {
						int colorId;

						// 0: white theme
						if(BackgroundColorUtility.getCurrentSetting(getActivity()) == 0) {
							colorId = R.color.white_theme_text_eq;
						} else {
							colorId = R.color.black_theme_text_eq;
						}

						mSeekBarBass.setProgress(bass);
						mSeekBarMid.setProgress(mid);
						mSeekBarTreble.setProgress(treble);

						mLastValueBass = bass;
						mLastValueMid = mid;
						mLastValueTreble = treble;

						mIsInit = false;
						mIsEqON = true;
						mSwitchTextView.setText(R.string.on);

						mBassText.setTextColor(getActivity().getResources().getColor(colorId));
						mMidText.setTextColor(getActivity().getResources().getColor(colorId));
						mTrebleText.setTextColor(getActivity().getResources().getColor(colorId));
					} else {
						// Reconciliation after a finished drag: when the device reports a level
						// other than the last one the user settled on, that stored value is sent
						// again, and the bar moves only once the two agree. For example, with
						// mLastValueBass 12 and a reported bass of 10, setBass(12) is sent; a
						// later reply of 12 sets the bar to 12.
						if(mLastValueBass != bass) {
							mPlaybackManager.setBass(mLastValueBass);
						} else {
							mSeekBarBass.setProgress(bass);
						}
						if(mLastValueMid != mid) {
							mPlaybackManager.setMiddle(mLastValueMid);
						} else {
							mSeekBarMid.setProgress(mid);
						}
						if(mLastValueTreble != treble) {
							mPlaybackManager.setTrebble(mLastValueTreble);
						} else {
							mSeekBarTreble.setProgress(treble);
						}

					}
				}
			} else {

				// With EQ off, only the first reply is adopted; later off replies leave the bars
				// and last values alone.
				if(mIsInit) {
					int colorId;

					if(BackgroundColorUtility.getCurrentSetting(getActivity()) == 0) {
						colorId = R.color.white_theme_text_eq_gray;
					} else {
						colorId = R.color.black_theme_text_eq_gray;
					}

					mSeekBarBass.setProgress(bass);
					mSeekBarMid.setProgress(mid);
					mSeekBarTreble.setProgress(treble);

					mLastValueBass = bass;
					mLastValueMid = mid;
					mLastValueTreble = treble;

					mIsInit = false;
					mIsEqON = false;
					mSwitchTextView.setText(R.string.off);

					mBassText.setTextColor(getActivity().getResources().getColor(colorId));
					mMidText.setTextColor(getActivity().getResources().getColor(colorId));
					mTrebleText.setTextColor(getActivity().getResources().getColor(colorId));
				}
			}

			// Every reply resyncs the switch and enables all levels, bars and +/- images only
			// while EQ is on.
			mSwitch.setChecked(mIsEqON);

			mSeekBarBass.setEnabled(mIsEqON);
			mSeekBarMid.setEnabled(mIsEqON);
			mSeekBarTreble.setEnabled(mIsEqON);
			mPlusLeftView.setEnabled(mIsEqON);
			mMinusLeftView.setEnabled(mIsEqON);
			mPlusRightView.setEnabled(mIsEqON);
			mMinusRightView.setEnabled(mIsEqON);
			// The wait dialog closes only when the reported state matches the one last chosen
			// locally; otherwise it stays up, for example right after a switch tap whose reply
			// still shows the old state.
			if(mIsEqON == isOn) {
				dissmissWaitDialogFragment();
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view;
		if(UiUtils.isTablet(getActivity())) {
			view = inflater.inflate(R.layout.dialog_eq, null);
		} else {
			view = inflater.inflate(R.layout.dialog_eq_phone, null);
		}

		// Registered before getEq below so that the reply is not missed.
		mPlaybackManager.setPlaybackEqListener(mPlaybackEqListener);

		mBackButton = (ImageButton) view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);

		mRenewButton = (ImageButton) view.findViewById(R.id.update_button);
		mRenewButton.setOnClickListener(this);

		mSwitch = (Switch) view.findViewById(R.id.switch_on_off);
		mSwitch.setOnTouchListener(this);
		mSwitch.setChecked(false);

		mSwitchTextView = (TextView) view.findViewById(R.id.switch_text);
		mSwitchTextView.setText(R.string.off);

		mSeekBarBass = (SeekBar) view.findViewById(R.id.seekbar_bass);
		mSeekBarBass.setOnSeekBarChangeListener(this);
		mSeekBarMid = (SeekBar) view.findViewById(R.id.seekbar_mid);
		mSeekBarMid.setOnSeekBarChangeListener(this);
		mSeekBarTreble = (SeekBar) view.findViewById(R.id.seekbar_treble);
		mSeekBarTreble.setOnSeekBarChangeListener(this);

		mBassText = (TextView) view.findViewById(R.id.bass_text);
		mMidText = (TextView) view.findViewById(R.id.mid_text);
		mTrebleText = (TextView) view.findViewById(R.id.treble_text);

		// Treated as settled so that, if the first reply comes while the EQ is on, the preset
		// values can be replaced by the device values.
		mIsFixEq = true;
		mSeekBarBass.setProgress(getArguments().getInt(LAST_VALUE_BASS));
		mSeekBarMid.setProgress(getArguments().getInt(LAST_VALUE_MID));
		mSeekBarTreble.setProgress(getArguments().getInt(LAST_VALUE_TREBLE));

		showWaitDialogFragment();
		mPlaybackManager.getEq();

		// Applies themed colours and drawables to each widget; the level labels start gray because
		// EQ is off until the first reply says otherwise.
		BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
		TextView[] textViewArray = new TextView[2];
		textViewArray[0] = (TextView) view.findViewById(R.id.title_text);
		textViewArray[1] = mSwitchTextView;
		for(TextView textView : textViewArray) {
			BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
		}

		TextView[] textViewArray1 = new TextView[3];
		textViewArray1[0] = mBassText;
		textViewArray1[1] = mMidText;
		textViewArray1[2] = mTrebleText;
		for(TextView textView : textViewArray1) {
			BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_eq_gray);
		}

		// SeekBar
		SeekBar[] seekBarArray = new SeekBar[3];
		seekBarArray[0] = mSeekBarBass;
		seekBarArray[1] = mSeekBarMid;
		seekBarArray[2] = mSeekBarTreble;
		for(SeekBar temSeekBar : seekBarArray) {
			BackgroundColorUtility.SetResource(temSeekBar, R.drawable.seekbar_eq, R.drawable.thumb_equalizer);
		}
		// Scale and +/- images
		int[] viewWidgetIdArray = new int[3];
		viewWidgetIdArray[0] = R.id.bass_scale;
		viewWidgetIdArray[1] = R.id.mid_scale;
		viewWidgetIdArray[2] = R.id.treble_scale;
		for(int viewIdItem : viewWidgetIdArray) {
			BackgroundColorUtility.SetResource((View) view.findViewById(viewIdItem), R.drawable.scale_equalizer, false);
		}

		int[] viewPlusIdArray = new int[2];
		viewPlusIdArray[0] = R.id.plus0;
		viewPlusIdArray[1] = R.id.plus1;
		for(int viewIdItem : viewPlusIdArray) {
			BackgroundColorUtility.SetResource((View) view.findViewById(viewIdItem), R.drawable.plus_equalizer, false);
		}

		int[] viewMinusIdArray = new int[2];
		viewMinusIdArray[0] = R.id.minus0;
		viewMinusIdArray[1] = R.id.minus1;
		for(int viewIdItem : viewMinusIdArray) {
			BackgroundColorUtility.SetResource((View) view.findViewById(viewIdItem), R.drawable.minus_equalizer, false);
		}
		// ButtonView
		BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
		BackgroundColorUtility.SetResource((ImageButton) view.findViewById(R.id.update_button), R.drawable.btn_reload, false);

		mPlusLeftView = (ImageView) view.findViewById(R.id.plus0);
		mMinusLeftView = (ImageView) view.findViewById(R.id.minus0);
		mPlusRightView = (ImageView) view.findViewById(R.id.plus1);
		mMinusRightView = (ImageView) view.findViewById(R.id.minus1);

		// All level controls stay disabled until the first reply reports the EQ as on.
		mPlusLeftView.setEnabled(false);
		mMinusLeftView.setEnabled(false);
		mPlusRightView.setEnabled(false);
		mMinusRightView.setEnabled(false);
		mSeekBarBass.setEnabled(false);
		mSeekBarMid.setEnabled(false);
		mSeekBarTreble.setEnabled(false);

		builder.setView(view);

		AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops receiving EQ replies while paused; mIsPaused lets onResume know that a reply may
		// have been lost.
		mPlaybackManager.getVolume();
		mPlaybackManager.setPlaybackEqListener(null);
		mIsPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPlaybackManager.setPlaybackEqListener(mPlaybackEqListener);
		// A reply that may have arrived while paused is requested again.
		if(mIsPaused && (mIsChgEq || mWaitDialogFragment != null)) {
			mPlaybackManager.getEq();
		}
		mIsPaused = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// During a drag at most one value is in flight: a new one is sent only when no earlier
		// change is still unanswered and the bar differs from the last settled value. Clearing
		// mIsFixEq stops replies during the drag from reconciling against an outdated last value.
		if(fromUser) {
			switch(seekBar.getId()) {
			case R.id.seekbar_bass:
				if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueBass) {
					mPlaybackManager.setBass(seekBar.getProgress());
					mIsChgEq = true;
					mIsFixEq = false;
				}
				break;
			case R.id.seekbar_mid:
				if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueMid) {
					mPlaybackManager.setMiddle(seekBar.getProgress());
					mIsChgEq = true;
					mIsFixEq = false;
				}
				break;
			case R.id.seekbar_treble:
				if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueTreble) {
					mPlaybackManager.setTrebble(seekBar.getProgress());
					mIsChgEq = true;
					mIsFixEq = false;
				}
				break;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// On release the final position is sent if nothing is pending, and it always becomes the
		// new last value. Because mIsFixEq is set again, a later reply reporting a different level
		// is corrected by the reconciliation in onEqChangedEq, which covers the case where the
		// final value could not be sent mid-flight.
		switch(seekBar.getId()) {
		case R.id.seekbar_bass:
			if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueBass) {
				mPlaybackManager.setBass(seekBar.getProgress());
				mIsChgEq = true;
			}
			mIsFixEq = true;
			mLastValueBass = seekBar.getProgress();
			break;
		case R.id.seekbar_mid:
			if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueMid) {
				mPlaybackManager.setMiddle(seekBar.getProgress());
				mIsChgEq = true;
			}
			mIsFixEq = true;
			mLastValueMid = seekBar.getProgress();
			break;
		case R.id.seekbar_treble:
			if(mIsEqON && !mIsChgEq && seekBar.getProgress() != mLastValueTreble) {
				mPlaybackManager.setTrebble(seekBar.getProgress());
				mIsChgEq = true;
			}
			mIsFixEq = true;
			mLastValueTreble = seekBar.getProgress();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// The touch listener runs before the Switch handles the event, and returning false lets it
		// toggle, so isChecked still holds the state from before this tap; the new state is its
		// opposite.
		if(event.getAction() == MotionEvent.ACTION_UP) {

			switch(view.getId()) {
			case R.id.switch_on_off:
				int resId;
				int colorId;

				if(mSwitch.isChecked()) {
					resId = R.string.off;
					if(BackgroundColorUtility.getCurrentSetting(getActivity()) == 0) {
						colorId = R.color.white_theme_text_eq_gray;
					} else {
						colorId = R.color.black_theme_text_eq_gray;
					}
					mIsEqON = false;
				} else {
					resId = R.string.on;
					if(BackgroundColorUtility.getCurrentSetting(getActivity()) == 0) {
						colorId = R.color.white_theme_text_eq;
					} else {
						colorId = R.color.black_theme_text_eq;
					}

					mIsEqON = true;
				}
				// The UI is switched at once, while the wait dialog stays up until a reply
				// confirms the new state. Clearing mIsInit means the reply is reconciled rather
				// than adopted.
				showWaitDialogFragment();
				mSwitchTextView.setText(resId);
				mPlaybackManager.setEq(mIsEqON);

				mBassText.setTextColor(getActivity().getResources().getColor(colorId));
				mMidText.setTextColor(getActivity().getResources().getColor(colorId));
				mTrebleText.setTextColor(getActivity().getResources().getColor(colorId));
				mIsFixEq = true;
				mIsInit = false;
				break;
			default:
				break;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.back_button:

			// Removes only this fragment, with slide animations, and leaves the rest of the back
			// stack untouched.
			getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(this).commit();
			break;
		case R.id.update_button:
			// Resets the flags to their state at opening, so the next reply is adopted as fresh
			// device values just as on first load.
			mIsChgEq = false;
			mIsInit = true;
			mIsFixEq = true;
			showWaitDialogFragment();
			mPlaybackManager.getEq();
			break;
		}
	}

	/**
	 * Looks up the Technics record for the current destination, keyed by UUID for DMR and Technics
	 * destinations and by MAC for Bluetooth. It returns null when there is no destination; a
	 * destination of any other kind passes a null key to the lookup.
	 */
	private TechnicsDevice getTechnicsDevice() {
		if(mPlaybackManager.getDestination() == null)
			return null;

		String udn = null;
		if(mPlaybackManager.getDestination().isDmr()) {
			udn = ((UpnpDevice) PlaybackManager.getInstance().getDestination()).getUuid();
		} else if(mPlaybackManager.getDestination().isBluetooth()) {
			udn = ((BluetoothDevice) PlaybackManager.getInstance().getDestination()).getMac();
		} else if(mPlaybackManager.getDestination().isTechnics()) {
			udn = ((TechnicsDevice) PlaybackManager.getInstance().getDestination()).getUuid();
		}
		TechnicsDevice cd = HifiDeviceManager.getInstance().getTechnicsDevice(udn);
		return cd;
	}

	private void showWaitDialogFragment() {
		// Guarded so that repeated requests while one is already showing do not stack wait
		// dialogs; this same reference is what onResume checks for a pending reply.
		if(mWaitDialogFragment == null) {
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30000, this);
			mWaitDialogFragment.show(getFragmentManager(), null);
		}
	}

	private void dissmissWaitDialogFragment() {
		// Clearing the reference lets the next request show a new wait dialog.
		if(mWaitDialogFragment != null) {
			mWaitDialogFragment.dismiss();
			mWaitDialogFragment = null;
		}
	}
}

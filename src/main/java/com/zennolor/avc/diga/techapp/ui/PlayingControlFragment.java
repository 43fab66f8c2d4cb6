/*
 * Hosts the playback controls: button callbacks send play, pause, stop, skip and search requests
 * to the shared PlaybackManager, and the current destination device decides between Spotify, TIDAL
 * and local behaviour. When play or a skip reports failure, the fragment asks for storage read
 * permission, and a grant runs the play/pause toggle again. Long presses on Rew and Ff start a
 * continuous search and share one marker view, so only one search runs until a touch listener sees
 * the finger lift. It also tracks the chosen speaker device against DeviceManager monitoring and
 * opens the speaker, equalizer, player-settings and alert dialogs.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.DeviceManager;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import java.util.List;

public class PlayingControlFragment extends Fragment {
	/**
	 * Taken from the singleton when the fragment is constructed, so every instance drives the same
	 * playback state.
	 */
	private PlaybackManager mPlaybackManager = PlaybackManager.getInstance();
	/**
	 * Hold times below this skip to the previous content; at or above it the current content
	 * restarts from its start.
	 */
	private static final int REW_JUDGE_TIME = 3000; // Rew Button Click Judge Time(ms)
	/** Device set */
	private Device mSpeakerDevice;

	/**
	 * Reset to false when updateSpeakerDevice adopts a new, unmonitored speaker; otherwise changed
	 * only through its setter.
	 */
	private boolean mSpeakerDisconnectIsShow = false;

	/**
	 * Kept so deleteSelectSpeakerDialog can dismiss the dialog opened by onClickSpeakerButton.
	 */
	private SelectSpeakerDialogFragment mSelectSpeakerDialogFragment;

	/** Permission Request Code REAED_EXTERNAL_STORAGE */
	private static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 1;

	/** isLongClick() */
	private View mIsLogClickView = null;

	/**
	 * 初期化処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance removes itself at once rather than coming back with the saved state.
		if (savedInstanceState != null) {
			/* フラグメントをremove */
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	/**
	 * 再開時の処理
	 */
	@Override
	public void onResume() {
		// Clearing the marker here stops a long press left unfinished before the pause from
		// blocking every later long press.
		super.onResume();
		// onClick & onLongClickで同時に呼ばれる対策
		mIsLogClickView = null;
	}

	/**
	 * 画面生成時の処理
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 画面生成時の画面設定処理
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playing_part, container, false);
	}

	/**
	 * RepeatボタンのClickListener. オーバーライド用
	 */
	public void onClickRepeatButton() {
	}

	/**
	 * ShuffleボタンのClickListener. オーバーライド用
	 */
	public void onClickShuffleButton() {
	}

	/**
	 * Playボタンのクリックリスナ
	 */
	public void onClickPlayButton() {
		if (mPlaybackManager != null) {
			Device dest = mPlaybackManager.getDestination();
			if ((dest != null) && (dest.isSpotify())) {
				// Spotify再生時は、Play/Pause交互に処理行う。
				if (mPlaybackManager.isPlaying() == false) {
					// play
					mPlaybackManager.playSpotify();
				} else {
					// pause
					mPlaybackManager.pause();
				}
			} else if (dest != null && dest.isTidal()) {
				mPlaybackManager.playTidal();
			} else {
				// A false return from play is taken as missing storage access; once it is granted,
				// onRequestPermissionsResult calls this method again.
				if (mPlaybackManager.isPlaying() == false) { // play
					if (!mPlaybackManager.play()) {
						// play fail.
						requestReadExternalStoragePermission();
					}
				} else { // pause
					mPlaybackManager.pause();
				}
			}
		}
	}

	/**
	 * Stopボタンのクリックリスナ
	 */
	public void onClickStopButton() {
		mPlaybackManager.stop();
	}

	/**
	 * 巻き戻しボタンのクリックリスナ
	 * @param holdTime 押下時間
	 */
	public void onClickRewButton(long holdTime) {
		if (mPlaybackManager == null) {
			return;
		}
		Device dest = mPlaybackManager.getDestination();
		// On a Technics device set to Spotify or TIDAL, Rew skips back whatever the hold time, so
		// the restart branch below is not reached.
		if (dest != null && dest.isTechnics()) {
			TechnicsDevice techDev = (TechnicsDevice) dest;
			if (techDev.getCurrentSelector() == Selector.SPOTIFY) {
				mPlaybackManager.skipPrev();
				return;
			} else if (techDev.getCurrentSelector() == Selector.TIDAL) {
				mPlaybackManager.skipPrev();
				return;
			}
		}
		// Example: a holdTime of 2500 is under 3000 and skips back, while 3000 or more restarts
		// the current content.
		if (holdTime < REW_JUDGE_TIME) {
			// 3秒以内の押下の場合、前のコンテンツに移動
			if (!mPlaybackManager.skipPrev()) {
				// move previous fail.
				requestReadExternalStoragePermission();
			}
		} else {
			// 3秒以上の押下の場合、現行コンテンツの先頭から再生
			mPlaybackManager.playStartingPosition();
		}
	}

	/**
	 * Fast Forward(操作エリア) ボタンのクリックリスナ
	 */
	public void onClickFfButton() {
		// A false return is handled like a failed play: storage permission is requested, and a
		// grant starts playback through onClickPlayButton.
		if (!mPlaybackManager.skipNext()) {
			// move next fail.
			requestReadExternalStoragePermission();
		}
	}

	/**
	 * Rew(ラージエリア) ボタンの長押しリスナ
	 * @param v 長押しされたView
	 * @param duration イベント継続状態(ms)
	 */
	public void onLongClickRewButton(View v, long duration) {
		// Only one long press can run at a time; a second long press on either button is ignored
		// until ACTION_UP or ACTION_CANCEL clears the marker.
		if (isLongClick() == true) {
			return;
		}
		setLongClickView(v);
		// The backward search started here keeps running until the touch listener below calls
		// searchB(false).
		mPlaybackManager.searchB(true);

		// Long clickはイベントが一時途切れるため、UP/CANCEL検出できない
		// -> OnTouchListenerで検出して参照を無効化

		final View view = v;
		// This replaces any existing touch listener on v, and only ACTION_UP or ACTION_CANCEL ends the search.
		// Returning false leaves normal click handling in place.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mPlaybackManager.searchB(false);
					view.setOnTouchListener(null);
					setLongClickView(null);
				}

				return false;
			}
		});
	}

	/**
	 * Fast Fward(ラージエリア) ボタンの長押しリスナ
	 * @param v 長押しされたView
	 * @param duration イベント継続状態(ms)
	 */
	public void onLongClickFfButton(View v, long duration) {
		// Shares the marker with Rew, so an Ff long press is ignored while a Rew search is active,
		// and the other way round.
		if (isLongClick() == true) {
			return;
		}
		setLongClickView(v);

		// This forward search is stopped only by the touch listener attached below.
		mPlaybackManager.searchF(true);

		// Long clickはイベントが一時途切れるため、UP/CANCEL検出できない
		// -> OnTouchListenerで検出して参照を無効化

		final View view = v;
		// Same as the Rew listener: ACTION_UP or ACTION_CANCEL stops the forward search and releases the
		// marker.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					mPlaybackManager.searchF(false);
					view.setOnTouchListener(null);
					setLongClickView(null);
				}

				return false;
			}
		});
	}

	/**
	 * 長押しされている要素が存在するか確認する
	 */
	public boolean isLongClick() {
		// True from the start of a long-press search until ACTION_UP, ACTION_CANCEL or onResume
		// clears the marker.
		return mIsLogClickView != null;
	}

	/**
	 * 長押しされたViewを更新する
	 * @param v
	 */
	public void setLongClickView(View v) {
		mIsLogClickView = v;
	}

	/**
	 * 長押しされたViewを取得する
	 */
	public View getLongClickView() {
		return mIsLogClickView;
	}

	public void onClickPlayerSettingsButton(String _titel) {
		// Only TabletActivity and PlayingActivity hosts open the dialog; under any other activity
		// the call does nothing.
		if (getActivity() instanceof TabletActivity) {
			((TabletActivity)getActivity()).showPlayerControlDialog();
		} else if (getActivity() instanceof PlayingActivity) {
			((PlayingActivity)getActivity()).showPlayerControlDialog();
		}
	}

	public void onClickEqSettingButton() {
		EqDialogFragment.newInstance().show(getFragmentManager(), null);
	}

	public void onClickSpeakerButton(Fragment targetFragment) {
		// Each call opens a new dialog and overwrites the stored reference, so
		// deleteSelectSpeakerDialog can only dismiss the latest one.
		mSelectSpeakerDialogFragment = SelectSpeakerDialogFragment.newInstance(targetFragment);
		mSelectSpeakerDialogFragment.show(getFragmentManager(), null);
	}

	public void deleteSelectSpeakerDialog() {
		if (mSelectSpeakerDialogFragment != null) {
			mSelectSpeakerDialogFragment.dismiss();
			mSelectSpeakerDialogFragment = null;
		}
	}

	public void updateSpeakerDevice(Device device) {
		// Null means the choice was cancelled: monitoring of the current speaker stops, but
		// mSpeakerDevice stays set.
		if (device == null) { // Cancel
			if (mSpeakerDevice != null) {
				DeviceManager.getInstance().stopMonitor(mSpeakerDevice);
			}
			return;
		}

		if (device.compare(mSpeakerDevice)) {
			return;
		}
		// 監視デバイスゲットリスト上にdeviceがある場合
		List<Device> list = DeviceManager.getInstance().getMonitoringDeviceList();
		// A device already on the monitoring list is adopted as it is: the old speaker keeps its
		// monitoring and the disconnect flag is left unchanged.
		if (list != null) {
			for (Device dev : list) {
				if (dev.compare(device)) {
					mSpeakerDevice = device;
					return;
				}
			}
		}

		// A new DMR device removes the old speaker from the monitoring list; any other kind only
		// stops the old speaker's monitoring.
		if (device.isDmr()) {
			if (mSpeakerDevice != null) {
				DeviceManager.getInstance().deleteMonitorDevice(mSpeakerDevice);
			}
		} else {
			if (mSpeakerDevice != null) {
				DeviceManager.getInstance().stopMonitor(mSpeakerDevice);
			}
		}

		mSpeakerDevice = device;
		mSpeakerDisconnectIsShow = false;

		// 初回監視
		Device monitor = mSpeakerDevice;
		// Monitoring is started here only for DMR devices; other devices are adopted without it.
		if (monitor != null && monitor.isDmr()) {
			// 既にDMRリストにあるデバイスは監視対象Deviceとして扱う
			DeviceManager.getInstance().startMonitor(monitor);
		}
	}

	public void setSpeakerDisconnectIsShow(boolean status) {
		mSpeakerDisconnectIsShow = status;
	}

	public boolean getSpeakerDisconnectIsShow() {
		return mSpeakerDisconnectIsShow;
	}

	protected void showCannotSelectSpeakerDialog() {
		// The message text also serves as the fragment tag, as in the two alert helpers below.
		String param = getString(R.string.cannot_select_speaker);
		AlertDialogFragment fragment = AlertDialogFragment.newInstance(this, param);
		fragment.show(getFragmentManager(), param);
	}

	public void showCannotSelectEqualizerDialog() {
		String param = getString(R.string.guide_tone_control_dlna);
		AlertDialogFragment fragment = AlertDialogFragment.newInstance(this, param);
		fragment.show(getFragmentManager(), param);
	}

	protected void showDisconnectSpeakerErrorDialog() {
		String param = getString(R.string.disconnected_speaker);
		AlertDialogFragment fragment = AlertDialogFragment.newInstance(this, param);
		fragment.show(getFragmentManager(), param);
	}

	/**
	 * 外部記憶装置読み出しアクセス許可リクエスト
	 */
	private void requestReadExternalStoragePermission() {
		// Below Android M, permissions are granted at install time, so no request is made and the
		// failed action simply ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(
					new String[] {
							android.Manifest.permission.READ_EXTERNAL_STORAGE
					},
					PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
		}
	}

	/**
	 * アクセス許可リクエストの結果通知
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE:
				// An empty result, as when the request is interrupted, does nothing; a grant runs
				// the play/pause toggle whichever button led to the request.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 成功の場合、プレイ&一時停止処理を実施
					this.onClickPlayButton();
				}
				break;
		}
	}
}

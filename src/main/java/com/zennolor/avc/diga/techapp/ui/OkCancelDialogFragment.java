/*
 * Non-cancelable message dialog on the dialog_alert layout with an OK button and an optional
 * cancel button. It is configured through a Bundle holding the message, title, second message and
 * a hide-cancel flag. onAttach resolves the listener from the target fragment, falling back to the
 * activity. onClick dismisses the dialog and passes the message and this fragment's tag to the
 * listener. An OK tap also resets device-related state on a TabletActivity or SelectSongActivity
 * host.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;

import java.util.EventListener;

public class OkCancelDialogFragment extends MyDialogFragment implements View.OnClickListener {
	
	/**
	 * Argument keys; KEY_MESSAGE is also read back in onClick for the callbacks.
	 */
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_SECOND_MESSAGE = "second_message";
	private static final String KEY_ENABLE_CANCEL = "enable_cancel";
	private static final String KEY_TITLE = "title";
	
	/**
	 * Null when neither the target nor the activity implements the interface; every callback is
	 * then skipped.
	 */
	private OnOkCancelDialogListener mListener;
	
	public interface OnOkCancelDialogListener extends EventListener {
		abstract public void onClickDialogOk(String message, String tag);
		abstract public void onClickDialogOk(int id, String tag);
		abstract public void onClickDialogCancel(String message, String tag);
	}
	
	/**
	 * メッセージとOKボタンで遷移する画面のInstanceを指定して、
	 * ダイアログを生成
	 * 
	 * @param target
	 * @param message
	 */
	public static OkCancelDialogFragment newInstance(Fragment target, String message) {
		OkCancelDialogFragment instance = new OkCancelDialogFragment();
		// The back key and taps outside do not close it, so the dialog ends only through a button.
		instance.setCancelable(false);
		instance.setTargetFragment(target, 0);
		
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		instance.setArguments(args);
		
		return instance;
	}
	
	/**
	 * タイトルと補足メッセージを指定したダイアログの生成
	 * ボタンを押すとダイアログがdismissされる
	 * 
	 * @param target OKボタンが押されたときに遷移させたいターゲット
	 * @param message メイン本文
	 * @param secondMessage 補足メッセージ
	 * @param enableCancel trueなら左のボタン(Negative)を非表示にする
	 * @param title タイトル
	 * @return ダイアログのインスタンス
	 */
	public static OkCancelDialogFragment newInstance(Fragment target, String message, String secondMessage, boolean enableCancel, String title) {
		// Reuses the bundle made by the two-argument factory and adds the extra keys to it.
		OkCancelDialogFragment instance = newInstance(target, message);
		Bundle args = instance.getArguments();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_SECOND_MESSAGE, secondMessage);
		args.putBoolean(KEY_ENABLE_CANCEL, enableCancel);
		instance.setArguments(args);
		
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity ) {
		super.onAttach(activity);
		Fragment target = getTargetFragment();
		try {
			if (target != null) {
				// The target fragment takes priority; the activity is used only when no target was
				// set.
				mListener = (OnOkCancelDialogListener) target;
			}
			else {
				mListener = (OnOkCancelDialogListener) activity;
			}
		} catch(ClassCastException cce) {
			cce.printStackTrace();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = BackgroundColorUtility.inflateView(this, R.layout.dialog_alert, null, false);
		
		view.setBackgroundResource(BackgroundColorUtility.GetIDByColor(R.color.white_background_dialog, view));
		BackgroundColorUtility.SetColor(view, R.color.white_background_dialog);
		
		// contentPanel and the neutral button are always hidden, leaving the message, optional
		// title, second message and the two buttons.
		view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
		TextView currentView = (TextView) view.findViewById(R.id.positive);
		// The positive button is wired whatever the arguments; the negative button only when
		// cancel is shown.
		currentView.setOnClickListener(this);
		Button negativeButton = (Button) view.findViewById(R.id.negative);
		// 表示文字列の設定
		Bundle args = getArguments();
		if (args != null) {
			String message = args.getString(KEY_MESSAGE);
			if (message != null) {
				currentView = (TextView) view.findViewById(R.id.message);
				currentView.setText(message);
			}
			// A missing key reads as false, so the two-argument factory shows the cancel button.
			boolean enableCancel = args.getBoolean(KEY_ENABLE_CANCEL);
			String title = args.getString(KEY_TITLE);
			if (title != null) {
				view.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
				TextView titleTxt = ((TextView) view.findViewById(R.id.alertTitle));
				titleTxt.setText(title);
			} else {
				view.findViewById(R.id.topPanel).setVisibility(View.GONE);
			}
			String secondMessage = args.getString(KEY_SECOND_MESSAGE);
			if (secondMessage != null) {
				currentView = (TextView) view.findViewById(R.id.secondMessage);
				currentView.setVisibility(View.VISIBLE);
				currentView.setText(secondMessage);
			} else {
				view.findViewById(R.id.secondMessage).setVisibility(View.GONE);
			}
			
			// enableCancel false keeps the negative button and wires it; true hides it.
			if (enableCancel == false) {
				negativeButton.setOnClickListener(this);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			
		}
		
		view.findViewById(R.id.neutral).setVisibility(View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setView(view);
		return builder.create();
		
	}
	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the dialog closes even when there is no listener.
		dismiss();
		if (mListener == null) {
			return;
		}
		String message = null;
		Bundle args = getArguments();
		if (args != null) {
			message = args.getString(KEY_MESSAGE);
		}
		switch(v.getId()) {
		case R.id.negative:
			mListener.onClickDialogCancel(message, this.getTag());
			break;
		case R.id.positive:
			mListener.onClickDialogOk(message, this.getTag());
			// Host-specific cleanup after OK. A TabletActivity removes its settings menu item and
			// clears its UPnP device; a SelectSongActivity disables that setting and clears its
			// device. Other hosts get only the callback.
			if(getActivity() != null){
				if(getActivity() instanceof TabletActivity){
					((TabletActivity)getActivity()).removeItemTablet(SelectSourceContent.MenuItem.TECHNICS_SETTING);
					((TabletActivity)getActivity()).setUpnpDevice(null);
				}else if(getActivity() instanceof SelectSongActivity){
					((SelectSongActivity)getActivity()).setEnableTechnisSetting(false);
					((SelectSongActivity)getActivity()).setUpnpDevice(null);
				}
			}
			break;
		}
	}
}

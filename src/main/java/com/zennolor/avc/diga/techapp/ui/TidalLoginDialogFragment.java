/*
 * Collects a user ID and password, starts a login through the TidalManager singleton, and shows
 * the outcome in a follow-up OK dialog whose OK press is passed to a listener as a number.
 * onAttach binds the listener to the target fragment if set, else to the host activity. The
 * positive button shows a wait dialog and calls executeLogIn with
 * mTidalUserAuthenticationListener. That callback closes the wait dialog and opens an
 * OkCancelDialogFragment with this fragment as receiver, so onClickDialogOk completes the flow.
 * Only the success message dismisses this dialog, and after any other result it stays open for
 * another try.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalUserAuthenticationListener;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tidalログイン画面
 */
public class TidalLoginDialogFragment extends MyDialogFragment implements View.OnClickListener,
		OkCancelDialogFragment.OnOkCancelDialogListener {

    private final static int BLOCK_LENGTH = 8;

    /**
     * ログインダイアログ終了通知用IF
     */
    public interface OnLoginOkClickListener {
        /**
         * Receives 0 after a confirmed successful login, once this dialog is dismissed, and 1
         * after any other result while this dialog stays open.
         */
        public abstract void onOkClicked(int value);

        public abstract void onCancelClicked();
    }

    /**
     * ログインダイアログ終了通知用
     */
    private OnLoginOkClickListener mListener;

    /**
	 * ユーザID入力用テキスト
	 */
	private EditText mUserIdEditText;

	/**
	 * 入力されたユーザID
	 */
	private String mUserId;
	
	/**
	 * パスワード入力用テキスト
	 */
	private EditText mPasswordEditText;
	
	/**
	 * パスワード表示用チェックボックス
	 */
	private CheckBox mCheckBoxPassword;
	
	/**
	 * 入力されたパスワード
	 */
	private String mPassword;
	
	/**
	 * ローディング画面
	 */
	private WaitDialogFragment mWaitDialogFragment;

    /**
     * 本ダイアログのインスタンスを生成します。
     */
    public static TidalLoginDialogFragment newInstance() {
        TidalLoginDialogFragment f = new TidalLoginDialogFragment();
        f.setCancelable(false);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment fragment = getTargetFragment();
        try {
            // Same rule as other dialogs here: a set target fragment is used without fallback, and
            // a failed cast leaves mListener null.
            if (fragment != null) {
                mListener = (OnLoginOkClickListener) fragment;
            } else {
                mListener = (OnLoginOkClickListener) activity;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        // Keeps the back key from closing the dialog even when the fragment was created without
        // newInstance.
        setCancelable(false);
        View view = View.inflate(getActivity(), R.layout.dialog_tidal_login, null);
        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        BackgroundColorUtility.SetColor((TextView)view.findViewById(R.id.tidal_login_title), R.color.white_theme_text_color);


        b.setView(view);
        mUserIdEditText = (EditText) view.findViewById(R.id.edit_userId);
        mPasswordEditText = (EditText) view.findViewById(R.id.edit_password);
        mCheckBoxPassword = (CheckBox) view.findViewById(R.id.show_password);
        mCheckBoxPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After the input type changes between visible and masked password, the caret is
                // put back at the end of the existing text so typing carries on there.
                if (mCheckBoxPassword.isChecked()) {
                    mPasswordEditText.setInputType((InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                    mPasswordEditText.setSelection(mPasswordEditText.getText().length());
                } else {
                    mPasswordEditText.setInputType((InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD));
                    mPasswordEditText.setSelection(mPasswordEditText.getText().length());
                }
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.tidal_sign_up);
        // OR-ing keeps the paint flags already set and adds the underline.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        textView.setOnClickListener(this);

        String text = getString(R.string.tidal_site_guide_url);
        String textLinkOpenOutside = getString(R.string.tidal_site_guide_url_tidal);

        // Maps the link label to its web address, and that map goes with the full guide text to
        // UiUtils.createSpannableString. LinkMovementMethod below makes any clickable spans in the
        // result respond to taps.
        Map<String, String> linkData = new HashMap<String, String>();
        linkData.put(textLinkOpenOutside, "http://tidal.com/technics");

        SpannableString shopUrlStr = UiUtils.createSpannableString(text, linkData, getActivity());
        TextView guideTextView = (TextView) view.findViewById(R.id.tidal_login_url);
        guideTextView.setText(shopUrlStr);
        guideTextView.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.positive).setOnClickListener(this);
        view.findViewById(R.id.negative).setOnClickListener(this);
        final AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        // Asks for the soft keyboard to be shown whenever the dialog window takes input focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        // The underlined sign-up text opens a fixed support page in an external viewer, whatever
        // the locale.
        case R.id.tidal_sign_up:
            Uri uri = Uri.parse("http://jp.audio-brand.example/support/tidal/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
		case R.id.positive:
			// ローディング表示
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, 35000L, this);
			mWaitDialogFragment.show(getFragmentManager(), null);
			
			// The text is taken as typed, with no trimming or empty check, so empty strings go
			// through to executeLogIn as they are.
			mUserId = mUserIdEditText.getText().toString();
			mPassword = mPasswordEditText.getText().toString();
			
			TidalManager.getInstance().executeLogIn(mUserId, mPassword, mTidalUserAuthenticationListener);
			break;
		case R.id.negative:
		    // Cancel closes the dialog first, then notifies the listener only if onAttach bound
		    // one.
		    dismiss();
		    if(mListener!=null){
		        mListener.onCancelClicked();
		    }
			break;
		default:
			break;
		}
	}

    @Override
    public void onClickDialogOk(String message, String title) {
        // With no listener, OK on any result dialog just closes this dialog.
        if(mListener==null){
            dismiss();
            return;
        }
        // The result is recognised by comparing the message text with the success string, so the
        // status-0 branch of notifyResult must pass exactly that string.
        if(message.equals(getString(R.string.tidal_login_success))){
            dismiss();
            mListener.onOkClicked(0);
        }else {
            mListener.onOkClicked(1);
        }
    }

    @Override
    public void onClickDialogOk(int resultOfSettingName, String ipAddress) {

    }

    @Override
    public void onClickDialogCancel(String message, String title) {
    }
    
    /**
     * ログイン結果を待つ
     */
    TidalUserAuthenticationListener mTidalUserAuthenticationListener = new TidalUserAuthenticationListener(){

        /**
		 * ログイン結果に応じたダイアログを表示する
		 */
		@Override
		public void notifyResult(int status) {
			// ローディングのダイアログを削除する
			if( mWaitDialogFragment != null ) {
				// Closing the wait dialog comes before the activity check, so it is cleared even
				// when the screen has already gone.
				mWaitDialogFragment.dismiss();
				mWaitDialogFragment = null;
			}
			
			// The getString and getFragmentManager calls below need an attached activity.
			if( getActivity() == null) return;	// 画面が破棄されている場合は何もしない
			
			String title = getString( R.string.tidal_login);
			String okMessage = "";
			// Status 0 gives the success message, 3 the server-connection message, and any other
			// value the failure message. All three use the same title and send OK back to
			// onClickDialogOk, where only the success text dismisses this dialog.
			if( status == 0){
				okMessage = getString(R.string.tidal_login_success);
				OkCancelDialogFragment.newInstance(
						TidalLoginDialogFragment.this, okMessage,
						null, true, title)
						.show(getFragmentManager(), null);
			}else{
			    if(status == 3){
			        okMessage = getString(R.string.tidal_connection_server);
	                OkCancelDialogFragment.newInstance(
	                        TidalLoginDialogFragment.this, okMessage,
	                        null, true, title)
	                        .show(getFragmentManager(), null);
			    }else{
			        okMessage = getString(R.string.tidal_login_fail);
			        OkCancelDialogFragment.newInstance(
					TidalLoginDialogFragment.this, okMessage,
					null, true, title)
					.show(getFragmentManager(), null);
			    }
			}
		}

	};
}

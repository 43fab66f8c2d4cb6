/*
 * Asks the user to confirm logout, runs it through TidalManager, and then shows a tagged OK dialog
 * whose OK press comes back to onClickDialogOk here. On success the stored "tidal_sound_tag" key
 * and the queue's Tidal data are removed before the message appears. After OK, the host screen is
 * reset, and this differs for tablets and for each phone activity type. mDialogClose records that
 * a result dialog is pending, so onDestroy can remove a still-open result dialog by its tag.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalUserAuthenticationListener;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * TidalLogoutダイアログ
 */
public class TidalLogoutDialogFragment extends MyDialogFragment implements View.OnClickListener,
        OkCancelDialogFragment.OnOkCancelDialogListener{

    /**
     * TidalLogoutダイアログのタグ
     */
    public final static String TAG = TidalLogoutDialogFragment.class.getSimpleName();

    /**
     *  ログアウトが成功したダイアログのタグ
     */
    public final static String LOGOUT_SUCCESS_TAG = "TIDAL_LOGOUT_SUCCESS";
    /**
     *  ログアウトに失敗したダイアログのタグ
     */
    public final static String LOGOUT_FAIL_TAG = "TIDAL_LOGOUT_FAIL";

    /**
     * False from the moment notifyResult shows a result dialog until that dialog's OK is handled
     * or onDestroy has cleaned up.
     */
    private boolean mDialogClose = true;
	
	/**
	 * ローディング画面
	 */
	private WaitDialogFragment mWaitDialogFragment;
	
	/**
     * 本ダイアログのインスタンスを生成します。
     */
    public static TidalLogoutDialogFragment newInstance() {
    	TidalLogoutDialogFragment f = new TidalLogoutDialogFragment();
        // The back key cannot close it, so the user must use a button or tap outside.
        f.setCancelable(false);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_tidal_logout, null);

        BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
        BackgroundColorUtility.SetColor((TextView) view.findViewById(R.id.title_text), R.color.white_theme_text_color);

        b.setView(view);
        view.findViewById(R.id.negative).setOnClickListener(this);
        view.findViewById(R.id.positive).setOnClickListener(this);
        
        final AlertDialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only while a result dialog is pending, and removes both possible tags so that no
        // result dialog outlives the fragment it reports to.
        if(!mDialogClose){
            UiUtils.removeFragment(TidalLogoutDialogFragment.this, LOGOUT_SUCCESS_TAG);
            UiUtils.removeFragment(TidalLogoutDialogFragment.this, LOGOUT_FAIL_TAG);
            mDialogClose = true;
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.negative:
			dismiss();
			break;
		case R.id.positive:

			// The result comes back through mTidalUserAuthenticationListener.notifyResult.
			TidalManager.getInstance().executeLogOut(mTidalUserAuthenticationListener);

			// ローディング表示
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, 35000L, this);
			mWaitDialogFragment.show(getFragmentManager(), null);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClickDialogOk(String message, String title) {
	    // Cleared first so that a later onDestroy does not try to remove the result dialogs again.
	    mDialogClose = true;
	    // The outcome is told apart by the message text that notifyResult put in the dialog. The
	    // server-connection message matches neither branch, so its OK leaves this dialog open.
	    if(message.equals(getString(R.string.tidal_logout_success))){
            dismiss();
            // On a tablet, the settings dialog found by tag is closed if present. Selector
            // monitoring restarts, the queue switches with changeUsbQueue(true) and its Tidal
            // entries are cleared, the display mode is reset, and the "first_fragment" overlay is
            // removed.
            if(UiUtils.isTablet(getActivity())){
                Fragment f = getFragmentManager().findFragmentByTag(SettingDialogFragment.TAG);
                if((f != null) && (f instanceof SettingDialogFragment)){
                    ((SettingDialogFragment) f).dismiss();
                }
                ((TabletActivity) getActivity()).startMonitorSelector();
                QueueManager.getInstance().changeUsbQueue(true);
                QueueManager.getInstance().clearTidalQueue();
                ((TabletActivity)getActivity()).resetDisplayMode(getResources().getConfiguration(), true);
                ((TabletActivity)getActivity()).removeOverFragment("first_fragment", false);
            }else{
                // On a phone the steps depend on the activity type. SelectSourceActivity only
                // toggles settings visibility without touching the queue, and any other activity
                // type gets no further step after the dismiss.
                if(getActivity() instanceof SelectSourceActivity){
                    ((SelectSourceActivity)getActivity()).switchSettingVisibility();
                }else if(getActivity() instanceof SelectSongActivity){
                    ((SelectSongActivity)getActivity()).switchSettingVisibility();
                    ((SelectSongActivity)getActivity()).startMonitorSelector();
                    QueueManager.getInstance().changeUsbQueue(true);
                    QueueManager.getInstance().clearTidalQueue();
                    ((SelectSongActivity)getActivity()).removeOverFragment("first_fragment");
                }else if(getActivity() instanceof PlayingActivity){
                    ((PlayingActivity)getActivity()).switchSettingVisibility();
                    QueueManager.getInstance().changeUsbQueue(true);
                    QueueManager.getInstance().clearTidalQueue();
                    ((PlayingActivity)getActivity()).finishPlayingActivity(PlayingActivity.TARGET_MENU_TECHNICS_TOP);
                }
            }
        }else if(message.equals(getString(R.string.tidal_logout_fail))){
            dismiss();
            dismiss();
        }
	}
	
	@Override
    public void onClickDialogOk(int resultOfSettingName, String ipAddress) {

    }

    @Override
    public void onClickDialogCancel(String message, String title) {
    }

	TidalUserAuthenticationListener mTidalUserAuthenticationListener = new TidalUserAuthenticationListener() {

        @Override
        public void notifyResult(int status) {
            // ローディングのダイアログを削除する
            if (mWaitDialogFragment != null) {
                // Dismissed before the activity check so that it is cleared even when the screen
                // has gone.
                mWaitDialogFragment.dismiss();
                mWaitDialogFragment = null;
            }
            // As on login, nothing is done once this screen has been destroyed.
            if (getActivity() == null) return;
            // Set before any result dialog is shown, so onDestroy knows a tagged result dialog may
            // still be open.
            mDialogClose = false;
            // Status 0 clears the stored key and deletes the Tidal queue before telling the user.
            // Status 3 and every other value only show a message, both under LOGOUT_FAIL_TAG, with
            // the connection-server text for 3.
            if (status == 0) {
                Preferences.removeKey(getActivity(), "tidal_sound_tag");
                QueueManager.getInstance().deleteTidalQueue();
                String title = getString(R.string.tidal_logout);
                String okMessage = getString(R.string.tidal_logout_success);
                // LOGOUT_SUCCESS_TAG lets onDestroy find this dialog and remove it if this
                // fragment goes first.
                OkCancelDialogFragment.newInstance(TidalLogoutDialogFragment.this, okMessage, null, true, title)
                        .show(getFragmentManager(), LOGOUT_SUCCESS_TAG);
            } else if (status == 3) {
                String title = getString(R.string.tidal_logout);
                String okMessage = getString(R.string.tidal_connection_server);
                OkCancelDialogFragment.newInstance(TidalLogoutDialogFragment.this, okMessage, null, true, title)
                        .show(getFragmentManager(), LOGOUT_FAIL_TAG);
            } else {
                String title = getString(R.string.tidal_logout);
                String okMessage = getString(R.string.tidal_logout_fail);
                OkCancelDialogFragment.newInstance(TidalLogoutDialogFragment.this, okMessage, null, true, title)
                        .show(getFragmentManager(), LOGOUT_FAIL_TAG);
            }
        }
    };
}

/*
 * Runs a dialog that walks the user through a Wi-Fi setup flow: a start message, a password screen
 * showing the phone's current network name, an optional choice between several scanned devices, a
 * running setup that can be cancelled, and a completion or error screen. Every transition is
 * posted as a command Message to mCommandHandler by one of the excecute* methods. The handler
 * picks the visible layout with setDisplayPattern, stores mState, and for some commands starts a
 * search or the setup on WiFiSetting. WiFiSetting reports back through mWifiListerner, which turns
 * each status into another command. The action button and the back key both branch on mState,
 * while mPassword carries typed text across pause and resume.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.networksetup.WiFiSetting;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.util.ArrayList;

/**
 * Listens for clicks on its own button, checkbox and back button, and listens for dialog keys so
 * the back key goes through onBackEvent instead of closing the dialog directly.
 */
public class WiFiSettingDialogFragment extends MyDialogFragment implements android.view.View.OnClickListener, android.content.DialogInterface.OnKeyListener {
	
	/**
	 * Passed as the first argument to every MyLog call in this class.
	 */
	private static final boolean DEBUG = false;
	private static final String TAG = "WiFiSettingDialogFragment";

    /**
     * Set in onCreateDialog; setTextSSID treats a null manager as having no connection.
     */
    private WifiManager  mWifiManager = null;
    
    /**
     * The single action button, whose label (OK, Next or Cancel) is set per display pattern; a
     * click goes to onButtonClick, which acts on mState rather than on the label.
     */
    private TextView     mButton      = null;
    private View         mButtonLine  = null;
    private TextView     mMessage     = null;
    
    /**
     * setDisplayPattern makes exactly one of these three layouts visible and sets the other two to
     * GONE.
     */
    private LinearLayout mAlartLayout         = null;
    private LinearLayout mInputPasswordLayout = null;
    private LinearLayout mSelectLayout        = null;
    /**
     * Holds either the current SSID or the no-connection string; setTextSSID compares the new SSID
     * against this text to detect a change of network.
     */
    private EditText     mRouterSsid          = null;
    /**
     * Password field, read into mPassword on onPause and when the button is pressed on the
     * password screen.
     */
    private EditText     mRouterKey           = null;
    private ListView     mTargetListView      = null;
    /**
     * Rebuilt in selectPlayer from the scan results' SSIDs whenever more than one device is found.
     */
    private ArrayAdapter<String> mAdapter     = null;
    private CheckBox mPasswordShowCheck       = null;
    /**
     * Link that opens the system location settings; setTextSSID shows it only on API level 26 and
     * above while location mode reads as off.
     */
    private TextView mGoLocationSetting		  = null;
    private ImageButton mBackButton = null;
    
    
    /**
     * Dismissed and set back to null at the start of every handled command and every WiFiSetting
     * notification.
     */
    private WaitDialogFragment  mWaitDialogFragment = null;
    /**
     * Last list delivered by the listener with the get-list or device-not-found statuses.
     */
    private ArrayList<ScanResult> mTargetList = null;
    /**
     * Position of the row tapped in the device list, which matches the index in the scanned list.
     */
    private int mSelectTarget                 = 0;
    /**
     * Typed password kept across pause and resume; null makes setTextSSID empty the field. It is
     * cleared on start, completion, error, cancel and when the SSID changes.
     */
    private String mPassword = null;
    
    /**
     * newInstance returns this one object, so every caller gets the same fragment instance.
     */
    private static WiFiSettingDialogFragment mDialogFragment = new WiFiSettingDialogFragment();
    
    /**
     * Steps of the flow, stored in mState; set only inside mCommandHandler and read by
     * onButtonClick, onBackEvent and onStart.
     */
    private final static int STATE_UNKNOWN              = 0;
    private final static int STATE_START_MESSAGE        = 1;
    private final static int STATE_INPUT_PASSWORD       = 2;
    private final static int STATE_INPUT_PASSWORD_ERROR = 3;
    private final static int STATE_SELECT_PLAYER        = 4;
    private final static int STATE_CANCELLING           = 5;
    private final static int STATE_SETTING              = 6;
    private final static int STATE_ERROR                = 7;
    private final static int STATE_COMPLETE             = 8;

    /**
     * Screen layouts passed to setDisplayPattern; several states share a pattern, for example both
     * error states show DISPLAY_PATTEN_MESSAGE.
     */
    private final static int DISPLAY_PATTEN_UNKNOWN           = 0;
    private final static int DISPLAY_PATTEN_START_MESSAGE     = 1;
    private final static int DISPLAY_PATTEN_INPUT_PASSWORD    = 2;
    private final static int DISPLAY_PATTEN_SELECT_PLAYER     = 3;
    private final static int DISPLAY_PATTEN_CANCELLING        = 4;
    private final static int DISPLAY_PATTEN_CONNECTING        = 5;
    private final static int DISPLAY_PATTEN_COMPLETE          = 6;
    private final static int DISPLAY_PATTEN_MESSAGE           = 7;

    /**
     * Message.what values for mCommandHandler; each excecute* method posts exactly one of them.
     */
    private final static int COMMAND_UNKNOWN                  = 0;
    private final static int COMMAND_START                    = 1;
    private final static int COMMAND_INPUT_PASSWORD           = 2;
    private final static int COMMAND_INPUT_PASSWORD_ERROR     = 3;
    private final static int COMMAND_SELECT_PLAYER            = 4;
    private final static int COMMAND_CANCEL                   = 5;
    private final static int COMMAND_SETTING                  = 6;
    private final static int COMMAND_ERROR                    = 7;
    private final static int COMMAND_COMPLETE                 = 8;
    private final static int COMMAND_FINISH                   = 9;

	/* default constructor */
	public WiFiSettingDialogFragment() {
		super();
		setArguments(new Bundle());
	}
	
	/**
	 * Returns the shared static instance rather than building a new fragment.
	 */
	public static WiFiSettingDialogFragment newInstance() {
		MyLog.d(DEBUG, TAG, "newInstance:");
		return mDialogFragment;
	}
	
	/* MyDialog override */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
    	MyLog.d(DEBUG, TAG, "onCreateDialog:");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_setting, null);
        builder.setView(view);
        // Routes dialog key events to onKey, where the back key is consumed.
        builder.setOnKeyListener(this);
        
        AlertDialog dialog = builder.create();
        // A touch outside the dialog does not close it, so it closes only through the completion
        // or start-screen paths that call dismiss.
        dialog.setCanceledOnTouchOutside(false);
        
        mMessage = (TextView) view.findViewById(R.id.wifi_message);

        mButton = (TextView) view.findViewById(R.id.wifi_setting_button);
        mButton.setOnClickListener(this);
        mButtonLine = view.findViewById(R.id.button_divider_line);
        mAlartLayout = (LinearLayout) view.findViewById(R.id.alart_layout);
        mInputPasswordLayout = (LinearLayout) view.findViewById(R.id.input_password_layout);
        mSelectLayout = (LinearLayout) view.findViewById(R.id.select_layout);
        mRouterSsid = (EditText) view.findViewById(R.id.wifi_ssid);
        mPasswordShowCheck = (CheckBox) view.findViewById(R.id.password_show_check);
        mPasswordShowCheck.setOnClickListener(this);
        mRouterKey = (EditText) view.findViewById(R.id.wifi_password);
        mTargetListView = (ListView) view.findViewById(R.id.wifi_list);
        mGoLocationSetting = (TextView) view.findViewById(R.id.wifi_go_location_setting);
        // Any exception thrown by startActivity, for example when no activity handles the location
        // settings intent, is caught, and the click does nothing.
        mGoLocationSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}catch(Exception e) {
				}
			}
		});
        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

 		// Must run after the fields it colors (mMessage, mButton, mRouterSsid, mRouterKey,
 		// mBackButton) have been found above, or it would receive null views.
 		changeBackgroundColor(view);

        // The list rows were added in the same order as the scanned list, so position maps
        // straight to an index in it; tapping the second of three rows gives position 1 and starts
        // setup for that device.
        mTargetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Recolors the tapped row's text to the theme text color.
            	BackgroundColorUtility.SetColor((TextView)view.findViewById(android.R.id.text1), R.color.white_theme_text_color);
                mWiFiSetting.setTargetTechnicsPlayer(position);
                mSelectTarget = position;
                mWiFiSetting.setTargetTechnicsPlayer(mSelectTarget);
                excecuteSetting();
            }
        });
        
        // The back key never reaches the default cancel because onKey consumes it.
        this.setCancelable(true);

        /* WiFi関連 */
        mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWiFiSetting = new WiFiSetting(getActivity().getApplicationContext(), mWifiManager, mWifiListerner);

		excecuteStart();
        
		return dialog;
    }
    
    /**
     * Applies the white theme: background of the root, text color for titles, messages and both
     * edit fields, divider line colors, the password row background, and the back button drawable.
     */
    private void changeBackgroundColor(View view) {
    	BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
    	
    	TextView text_setting[] = {(TextView)view.findViewById(R.id.title_text), mMessage, mButton, (TextView)view.findViewById(R.id.wifi_message),		// テキスト色
    			 (TextView)view.findViewById(R.id.select_message_text), (TextView)view.findViewById(R.id.input_message_text), (TextView)view.findViewById(R.id.ssid_title_text),
    			 mRouterSsid, (TextView)view.findViewById(R.id.passwd_title_text), mRouterKey};
    	for (TextView textView : text_setting) {
			BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
		}
    	
    	View line_setting[] = {view.findViewById(R.id.title_divider_line), view.findViewById(R.id.button_divider_line),			// 罫線
    			view.findViewById(R.id.list_upper_divider_line), view.findViewById(R.id.list_under_divider_line)};
    	for (View view_ : line_setting) {
			BackgroundColorUtility.SetColor(view_, R.color.white_theme_text_color);
			
		}
    	BackgroundColorUtility.SetColor((View) view.findViewById(R.id.password_linear), R.color.white_theme_wifi_setting_password_linear_color);

        BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
    }

    /**
     * A setup cut short in onStop cannot resume, so onStart either returns to the password screen
     * or begins a new device search.
     */
    @Override
    public void onStart() {
        super.onStart();
    	MyLog.d(DEBUG, TAG, "onStart:");
        if (getState() == STATE_SETTING) {
        	// The setting was stopped in onStop, so return to password input, which searches again.
        	excecuteInputPassword();
        } else {
        	// For every other state only a new search is started; mState and the visible screen
        	// are left unchanged.
        	startWifiSearch();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	MyLog.d(DEBUG, TAG, "onResume:");
        setTextSSID();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    	// Saved so setTextSSID can restore it on resume, unless the network name changed in
    	// between.
    	if(mRouterKey != null) {
    		mPassword = mRouterKey.getText().toString();
    	}
    	
    	MyLog.d(DEBUG, TAG, "onPause:");
    }
    
    @Override
    public void onStop() {
        // Stops any running setup and resets the helper; onStart relies on this to decide what to
        // do next.
        super.onStop();
    	MyLog.d(DEBUG, TAG, "onStop:");
    	mWiFiSetting.stopWiFiSetting();
    	mWiFiSetting.reset();
    }
    
    @Override
    public void onDestroy() {
        // Posts COMMAND_FINISH, which only sets mState back to STATE_UNKNOWN.
        super.onDestroy();
    	MyLog.d(DEBUG, TAG, "onDestroy:");
    	excecuteFinish();
    }
    
    @Override
    public void onClick(View v){
    	MyLog.d(DEBUG, TAG, "onClick: viewID=" + v.getId());
    	if (v.getId() == R.id.wifi_setting_button) {
    		onButtonClick();
    	} else if (v.getId() == R.id.back_button) {
    		// The keyboard is hidden before moving back so it does not stay open over the next
    		// screen.
    		hideKeyboard();
    		onBackEvent();
    	} else if (v.getId() == R.id.password_show_check) {
    		// Changing the input type moves the cursor, so setSelection puts it back at the end;
    		// with "abc" typed the cursor ends at position 3.
    		if (((CheckBox)v).isChecked()) {						// パスワード表示チェック時
                mRouterKey.setInputType(
                		InputType.TYPE_CLASS_TEXT | 
                		InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mRouterKey.setSelection(mRouterKey.getText().length());
    		} else {												// パスワード表示チェック解除時
                mRouterKey.setInputType(
                		InputType.TYPE_CLASS_TEXT | 
                		InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mRouterKey.setSelection(mRouterKey.getText().length());
    		}
    	}
    }

    /**
     * Hides the soft keyboard for both edit fields' windows, whichever one has focus.
     */
    private void hideKeyboard() {
		InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mRouterSsid.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(mRouterKey.getWindowToken(), 0);
    }

    /**
     * Moves forward from the current state. On the password screen the typed text is handed to
     * WiFiSetting before setup starts. In STATE_SETTING the button shows Cancel, so it posts a
     * cancel; from an error it returns to the start screen.
     */
    public void onButtonClick() {
    	MyLog.d(DEBUG, TAG, "onButtonClick: state=" + getState());

    	switch (getState()) {
    	case STATE_START_MESSAGE:
    		excecuteInputPassword();
    		break;
		case STATE_INPUT_PASSWORD:
			mPassword = mRouterKey.getText().toString();
			mWiFiSetting.setPassword(mPassword);
			excecuteSetting();
			break;
		case STATE_INPUT_PASSWORD_ERROR:
			excecuteInputPassword();
			break;
		case STATE_SELECT_PLAYER:
			excecuteSetting();
			break;
		case STATE_CANCELLING:
			excecuteInputPassword();
			break;
		case STATE_SETTING:
			excecuteCancel();
			break;
		case STATE_ERROR:
			excecuteStart();
			break;
		// Closes the dialog and then posts COMMAND_FINISH to clear the state.
		case STATE_COMPLETE:
			dismiss();
			excecuteFinish();
			break;
		case STATE_UNKNOWN:
		default:
			MyLog.d(DEBUG, TAG, "onButtonClick: STATE_UNKNOWN");
			break;
		}
    }

    /**
     * Steps back one screen, stopping any running setup first whatever the state. Password input
     * goes back to start, device selection and cancelling go back to password input, a running
     * setup is cancelled, and the start and complete screens close the dialog.
     */
    public void onBackEvent() {
    	MyLog.d(DEBUG, TAG, "onBackEvent: state=" + getState());

    	// mWiFiSetting only exists after onCreateDialog, and this public method may be reached
    	// earlier.
    	if (mWiFiSetting != null) {
    		mWiFiSetting.stopWiFiSetting();
    	}

    	switch (getState()) {
    	case STATE_START_MESSAGE:
    		dismiss();
    		excecuteFinish();
    		break;
		case STATE_INPUT_PASSWORD:
			excecuteStart();
			break;
		case STATE_INPUT_PASSWORD_ERROR:
			excecuteInputPassword();
			break;
		case STATE_SELECT_PLAYER:
			excecuteInputPassword();
			break;
		case STATE_CANCELLING:
			excecuteInputPassword();
			break;
		case STATE_SETTING:
			excecuteCancel();
			break;
		case STATE_ERROR:
			excecuteStart();
			break;
		case STATE_COMPLETE:
			dismiss();
			excecuteFinish();
			break;
		case STATE_UNKNOWN:
		default:
			MyLog.d(DEBUG, TAG, "onBackEvent: STATE_UNKNOWN");
			break;
		}
    }

	/**
	 * Shows the connected network's name in the SSID field, falling back to the no-connection
	 * string when there is no manager, no connection info, or no SSID. Each fallback returns
	 * early, so the password field is left as it is.
	 */
	private void setTextSSID() {

		if(mWifiManager == null) {
			mRouterSsid.setText(R.string.wifi_no_connect);
			return;
		}
		
		mGoLocationSetting.setVisibility(View.INVISIBLE);
		// LOCATION_MODE defaults to off when it cannot be read, which also shows the link.
		if( android.os.Build.VERSION.SDK_INT >= 26) {
			int loc = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			if(loc == Settings.Secure.LOCATION_MODE_OFF) {
				mGoLocationSetting.setVisibility(View.VISIBLE);
			}
		}
		
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null) {
			mRouterSsid.setText(R.string.wifi_no_connect);
			return;
		}
		String ssid = info.getSSID();
		if (ssid == null) {
			mRouterSsid.setText(R.string.wifi_no_connect);
			return;
		}
		// getSSID wraps UTF-8 names in double quotes, so "\"HomeNet\"" becomes HomeNet before it
		// is checked and compared.
		ssid = ssid.replaceAll("\"", "");
		if (ssid == null || ssid.isEmpty()) {
			mRouterSsid.setText(R.string.wifi_no_connect);
			return;
		}

		// The field still holds the previous SSID or the no-connection string, so any change,
		// including the first time a name is shown, drops the saved password.
		if(!ssid.equals(mRouterSsid.getText().toString())) {
			// ネットワークが切り替わったらパスワードをクリアする
			mPassword = null;
		}
		mRouterSsid.setText(ssid);
		// restore the password kept in onPause
		if(mPassword == null) {
			mRouterKey.setText("");
		}else {
			mRouterKey.setText(mPassword);
		}
	}
	
    /**
     * Resets the helper and loads the current Wi-Fi info; if that fails, an error screen is posted
     * and no search starts. Otherwise the search result arrives later through mWifiListerner.
     */
    private void startWifiSearch() {
    	MyLog.d(DEBUG, TAG, "startWifiSearch:");
        mWiFiSetting.reset();

        if (!mWiFiSetting.setWifiInfo()) {
        	excecuteError(R.string.wifi_setting_error1);
        	return;
        }

        mWiFiSetting.searchWiFi();
    }
    
    /**
     * With one device found, setup starts at once. With two or more, their SSIDs fill the list in
     * scan order so a tapped position matches the list index. A null or empty list is only logged
     * and the select screen stays as the handler set it.
     */
    private void selectPlayer(ArrayList<ScanResult> list){
    	MyLog.d(DEBUG, TAG, "selectPlayer: ");
    	if (list != null && !list.isEmpty()) {
    		if (list.size() == 1) {
    			excecuteSetting();
    		} else {
            	/* 2機以上見えている場合は選択させる */
    			int count = 0;
                String[] items = new String[list.size()];
                for (ScanResult item : list) {
                    items[count++] =  item.SSID;
                }
                mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
                mAdapter.addAll(items);
                mTargetListView.setAdapter(mAdapter);
    		}
    	} else {
        	MyLog.d(DEBUG, TAG, "selectPlayer: List is empty.");
    	}
    }
    
    /**
     * Stops the running setup, forgets the password and posts a return to the password screen,
     * which starts a new search. STATE_CANCELLING set by the handler lasts only until that posted
     * command runs.
     */
    private void cancelWifiSetting(){
    	MyLog.d(DEBUG, TAG, "cancelWifiSetting: ");

		if (mWiFiSetting == null) {
			return;
		}
		
    	mWiFiSetting.stopWiFiSetting();
    	mPassword = null;
    	excecuteInputPassword();
    }
        
    /**
     * Called only from mCommandHandler, so every state change happens on the handler's thread.
     */
    private void setState(int state) {
    	mState = state;
    }

    private int getState() {
    	return mState;
    }

    /**
     * Stores the pattern, then sets layout visibility, button label and message text. Every case
     * ends by calling setTextSSID, so the SSID and password fields are refreshed on each screen
     * change.
     */
    private void setDisplayPattern(int pattern) {
    	MyLog.d(DEBUG, TAG, "setDisplayPattern: pattern=" + pattern);

        mDisplayPattern = pattern;
        
        switch (mDisplayPattern) {
        case DISPLAY_PATTEN_START_MESSAGE:     // アラート表示＋アラートメッセージ
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText(R.string.wifi_setting_page1_of_android);
            // Cleared before setTextSSID so the password field comes up empty on the start screen.
            mPassword = null;
            setTextSSID();
        	break;
        case DISPLAY_PATTEN_INPUT_PASSWORD:
            mAlartLayout.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.VISIBLE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.next);
            mMessage.setText("");
        	setTextSSID();
        	mRouterKey.requestFocus();
        	break;
        case DISPLAY_PATTEN_SELECT_PLAYER:    // 2流以上のTechncsPlayerとセット部がある場合 Player選択画面
            mAlartLayout.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.VISIBLE);
            mInputPasswordLayout.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space in the layout; on this screen the user moves on
            // only by tapping a row or going back.
            mButtonLine.setVisibility(View.INVISIBLE);
            mButton.setVisibility(View.INVISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText(R.string.connecting_with_technicsplayer);
        	setTextSSID();
            break;
        case DISPLAY_PATTEN_CANCELLING:  // アラート表示＋「connecting with TechnicsPlayer」
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText(R.string.connecting_with_technicsplayer);
            setTextSSID();
        	break;
        case DISPLAY_PATTEN_CONNECTING:    // アラート表示＋「connecting with TechnicsPlayer」＋キャンセル
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.cancel);
            mMessage.setText(R.string.connecting_with_technicsplayer);
            setTextSSID();
            break;
        case DISPLAY_PATTEN_COMPLETE:
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText(R.string.complete_connection_with_technicsplayer);
            setTextSSID();
        	break;
        case DISPLAY_PATTEN_MESSAGE:    //ボタンのみ継続
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText("");
            setTextSSID();
        	break;
        case DISPLAY_PATTEN_UNKNOWN:
        default:
            mAlartLayout.setVisibility(View.VISIBLE);
            mSelectLayout.setVisibility(View.GONE);
            mInputPasswordLayout.setVisibility(View.GONE);
            mButtonLine.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(R.string.ok);
            mMessage.setText(R.string.wifi_setting_page1_of_android);
            mPassword = null;
            setTextSSID();
        	break;
        }
    }

    /**
     * Shows the message layout and then replaces its text with the given string resource; a code
     * of 0 falls back to wifi_setting_error6. excecuteError(R.string.wifi_setting_error3) arrives
     * here as msg.arg1 and shows that string.
     */
    private void dispErrorMessage(int errorCode) {
    	MyLog.d(DEBUG, TAG, "dispErrorMessage: errorCode=" + errorCode);
        setDisplayPattern(DISPLAY_PATTEN_MESSAGE);   // ボタンのみ継続のため
        if (errorCode != 0) {
            mMessage.setText(errorCode);
        } else {
            mMessage.setText(R.string.wifi_setting_error6);
        }
    }

    /**
     * Like the other excecute* methods, this posts a command instead of acting directly, so the
     * transition runs after the current callback has returned.
     */
    private void excecuteStart() {
    	MyLog.v(DEBUG, TAG, "excecuteStart: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_START);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteInputPassword() {
    	MyLog.v(DEBUG, TAG, "excecuteInputPassword: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_INPUT_PASSWORD);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteInputPasswordError() {
    	MyLog.v(DEBUG, TAG, "excecuteInputPasswordError: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_INPUT_PASSWORD_ERROR);
		mCommandHandler.sendMessage(cmd);
    }

    /**
     * The list is sent as msg.obj and may be null, which selectPlayer then only logs.
     */
    private void excecuteSellectPlayer(ArrayList<ScanResult> list) {
    	if (list != null) {
        	MyLog.v(DEBUG, TAG, "excecuteSellectPlayer: list=" + list.size());
    	}
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_SELECT_PLAYER, list);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteCancel() {
    	MyLog.v(DEBUG, TAG, "excecuteCancel: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_CANCEL);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteSetting() {
    	MyLog.v(DEBUG, TAG, "excecuteSetting: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_SETTING);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteError(int errorResourceId) {
    	MyLog.v(DEBUG, TAG, "excecuteError: errorResourceId=" + errorResourceId);
    	// The string resource id travels in arg1; arg2 is always 0.
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_ERROR, errorResourceId, 0);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteComplete() {
    	MyLog.v(DEBUG, TAG, "excecuteComplete: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_COMPLETE);
		mCommandHandler.sendMessage(cmd);
    }

    private void excecuteFinish() {
    	MyLog.v(DEBUG, TAG, "excecuteFinish: ");
    	Message cmd = mCommandHandler.obtainMessage(COMMAND_FINISH);
		mCommandHandler.sendMessage(cmd);
    }
    
    /**
     * Applies each posted command in order. Any open wait dialog is dismissed first, then the
     * display pattern is set before the state, and searches or setup start after the screen is
     * shown. An unrecognised command falls back to the start screen.
     */
    private Handler mCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	MyLog.d(DEBUG, TAG, "mCommandHandler.handleMessage: command=" + msg.what);
        	
        	if(mWaitDialogFragment != null) {
        		mWaitDialogFragment.dismiss();
        		mWaitDialogFragment = null;
        	}
        	
        	switch (msg.what) {
        	case COMMAND_START:
        		mPassword = null;
        		setDisplayPattern(DISPLAY_PATTEN_START_MESSAGE);
        		setState(STATE_START_MESSAGE);
        		break;
        	case COMMAND_INPUT_PASSWORD:
        		setDisplayPattern(DISPLAY_PATTEN_INPUT_PASSWORD);
        		setState(STATE_INPUT_PASSWORD);
        		startWifiSearch();
        		break;
        	// Shows the error3 message with an OK button while a new search runs in the
        	// background.
        	case COMMAND_INPUT_PASSWORD_ERROR:
        		dispErrorMessage(R.string.wifi_setting_error3);
        		setState(STATE_INPUT_PASSWORD_ERROR);
        		startWifiSearch();
        		break;
        	case COMMAND_SELECT_PLAYER:
        		setDisplayPattern(DISPLAY_PATTEN_SELECT_PLAYER);
        		setState(STATE_SELECT_PLAYER);
        		selectPlayer((ArrayList<ScanResult>)msg.obj);
        		break;
        	case COMMAND_CANCEL:
        		setState(STATE_CANCELLING);
        		cancelWifiSetting();
        		break;
        	case COMMAND_FINISH:
        		setState(STATE_UNKNOWN);
        		break;
        	case COMMAND_SETTING:
        		setDisplayPattern(DISPLAY_PATTEN_CONNECTING);
        		setState(STATE_SETTING);
        		// The outcome of the setup arrives through mWifiListerner.
        		mWiFiSetting.startWiFiSetting();
        		break;
        	case COMMAND_COMPLETE:
        		mPassword = null;
        		setDisplayPattern(DISPLAY_PATTEN_COMPLETE);
        		setState(STATE_COMPLETE);
        		break;
        	case COMMAND_ERROR:
        		mPassword = null;
        		dispErrorMessage(msg.arg1);
        		setState(STATE_ERROR);
        		break;
        	default:
        		excecuteStart();
            break;
        	}
        }
    };
    
	/**
	 * Every notification first stops the setup and closes any wait dialog, then maps the status to
	 * a command. The three timeout statuses all show error2, a missing router shows error1, a
	 * wrong password shows error3, and unknown statuses are ignored.
	 */
	protected WiFiSetting.WiFiSettingNotifyListener mWifiListerner = new WiFiSetting.WiFiSettingNotifyListener() {
		@Override
		public void onWiFiSettingNotify(int status, Object obj) {
			MyLog.d(DEBUG, TAG, "onWiFiSettingNotify: status=" + status);
			mWiFiSetting.stopWiFiSetting();
			if (mWaitDialogFragment != null) { // Waitdialogをキャンセル
				mWaitDialogFragment.dismiss();
				mWaitDialogFragment = null;
			}
			switch (status) {
			case WiFiSetting.WIFISETTING_STATUS_COMPLETE:
				excecuteComplete();
				break;
		    case WiFiSetting.WIFISETTING_STATUS_GETLIST:
				mTargetList = (ArrayList)obj;
				excecuteSellectPlayer(mTargetList);
				break;
		    case WiFiSetting.WIFISETTING_STATUS_TECHNICS_PLAYER_NOTFOUND:
				mTargetList = (ArrayList)obj;
				excecuteError(R.string.wifi_setting_error5);
				break;
			case WiFiSetting.WIFISETTING_STATUS_TECHNICS_PLAYER_TIMEOUT:
				excecuteError(R.string.wifi_setting_error4);
				break;
			case WiFiSetting.WIFISETTING_STATUS_CONNECT_TIMEOUT:
		        excecuteError(R.string.wifi_setting_error2);
				break;
			case WiFiSetting.WIFISETTING_STATUS_CNCTWAIT_TIMEOUT:
				excecuteError(R.string.wifi_setting_error2);
				break;
			case WiFiSetting.WIFISETTING_STATUS_SENDAP_TIMEOUT:
		        excecuteError(R.string.wifi_setting_error2);
				break;
			case WiFiSetting.WIFISETTING_STATUS_ROUTER_NOTFOUND:
				excecuteError(R.string.wifi_setting_error1);
				break;
			case WiFiSetting.WIFISETTING_STATUS_ERROR_PASSWORD:
				excecuteError(R.string.wifi_setting_error3);
				break;
			default:
				break;
			}
		}
	};
    
	/**
	 * Created in onCreateDialog; the lifecycle methods and mWifiListerner use it without a null
	 * check.
	 */
	private WiFiSetting mWiFiSetting = null;
	/**
	 * Starts at STATE_UNKNOWN and is set back to it by COMMAND_FINISH.
	 */
	private int mState = STATE_UNKNOWN;
    private int mDisplayPattern = DISPLAY_PATTEN_UNKNOWN;    // ボタン

	/**
	 * The back key is consumed on both press and release, but onBackEvent runs only on ACTION_UP,
	 * so one press moves back one step. Other keys return false and keep their default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	switch (event.getKeyCode()) {
    	case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
    			onBackEvent();
			}
    		return true;
    	default:
            break;
    	}
		return false;
	}
}

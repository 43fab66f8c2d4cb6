/*
 * Shows and changes a device's file-sharing state ("samba_launch") and its password. onViewCreated
 * sets up the views for tablet or phone, then getSambatting reads the current status with a
 * get_setup query and sets the switch to match. Pressing Complete takes "on" or "off" from the
 * switch and checks the password when sharing is on. setSambaSetting then sends the status with an
 * encrypted password entry. On success the FILE_SHARING item in STG30NetworkContent is updated and
 * the fragment closes; on failure the password field is cleared.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30ErrorHandler;
import com.zennolor.avc.diga.techapp.st_g30.controller.HTTPRequest;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Res_Base;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.st_g30.util.AESCrypt;
import com.zennolor.avc.diga.techapp.st_g30.util.AsteriskPasswordTransformationMethod;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.STG30DisplaySettingUtility;
import com.zennolor.avc.diga.techapp.ui.WaitDialogFragment;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class STG30FileSharingFragment extends
		BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener{

	/**
	 * Target device from "arg_device"; it stays null without arguments and is passed unchanged to
	 * both the get and set requests.
	 */
	private UpnpDevice mDevice;

	private QueueManager mQueueManager;
	
	/**
	 * The back and now-playing buttons are assigned only in the phone layout branch, so on a
	 * tablet they stay null and their onClick cases are not reached.
	 */
	private ImageButton btnBack;
	private ImageButton btnPlaying;
	private EditText edtPassword;
	private LinearLayout llContent;
	private TextView txtNameOfUser;
	private Switch switchFileSharing;
	private Button btnCancel;
	private Button btnComplete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Drop the fragment when it is recreated from saved state
			getFragmentManager().beginTransaction().remove(this).commit();
			// Returning here skips the argument reads, so mDevice stays null for this instance.
			return;
		}
		mQueueManager = QueueManager.getInstance();
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		if (args.containsKey("arg_device")) {
			mDevice = (UpnpDevice) getArguments().getSerializable("arg_device");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// Tablet and phone use different layouts, and only the phone code below looks up the back
		// and now-playing buttons.
		if (UiUtils.isTablet(getActivity())) {
			v = inflater.inflate(R.layout.fragment_st_g30_file_sharing, container, false);
		} else {
			v = inflater.inflate(R.layout.fragment_st_g30_file_sharing_phone, container, false);
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetColor(view, R.color.white_phone_background_title);
			btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
			btnPlaying.setOnClickListener(this);
			btnBack = (ImageButton) view.findViewById(R.id.back_button);
			btnBack.setOnClickListener(this);
			view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
		} else {
			BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
		}

		llContent = (LinearLayout) view.findViewById(R.id.llContent);
		switchFileSharing = (Switch) view.findViewById(R.id.switchFileSharing);
		// The listener is attached before getSambatting runs. When the response changes the
		// checked state, onCheckedChanged also updates the content visibility and the label.
		switchFileSharing.setOnCheckedChangeListener(this);
		// The label starts as "on" until the fetched status sets the switch.
		switchFileSharing.setText(getString(R.string.on));
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnComplete = (Button) view.findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);

		txtNameOfUser = (TextView) view.findViewById(R.id.txtNameOfUser);
		// The user label is the two strings joined with one space.
		txtNameOfUser.setText(String.format(getString(R.string.stg30_net_samba_user) + " " +  getString(R.string.st_network_user)));
		BackgroundColorUtility.SetColor(this, txtNameOfUser, R.color.white_theme_text_color);
		edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		// Password characters are shown masked through AsteriskPasswordTransformationMethod.
		edtPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		edtPassword.setOnEditorActionListener(this);
		edtPassword.setTextColor(getResources().getColor(R.color.text_black));
		TextView txtPassword = (TextView) view.findViewById(R.id.txtPassword);
		BackgroundColorUtility.SetColor(this, txtPassword, R.color.white_theme_text_color);
		TextView txtSwitchFileSharing = (TextView) view.findViewById(R.id.txtSwitchFileSharing);
		BackgroundColorUtility.SetColor(this, txtSwitchFileSharing, R.color.white_theme_text_color);
		// The fetch comes last because its callback uses switchFileSharing and llContent, which
		// are bound above.
		getSambatting(mDevice);
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isEnabledClick(500L)) return;
		switch(v.getId()){
		case R.id.back_button:
			FragmentUtil.removeFragment(getActivity(), this);
			break;
		case R.id.playing_button:
			if (mQueueManager != null
					&& mQueueManager.getContentList() != null
					&& !mQueueManager.getContentList().isEmpty()) {
				if (getActivity() instanceof SelectSongActivity) {
					((SelectSongActivity) getActivity()).startPlayingActivity();
				}
			}
			break;
		case R.id.btnCancel:
			FragmentUtil.removeFragment(getActivity(), this);
			break;
		case R.id.btnComplete:
			String status = "";
			if(switchFileSharing.isChecked()) status = "on";
			else status = "off";
			if(switchFileSharing.isChecked()) {
				String name = edtPassword.getText().toString();
				// An invalid password clears the field and sends nothing.
				if (!Util.isValidUserName(getActivity(), name, "password", true)) {
					edtPassword.setText("");
					return;
				}
				setSambaSetting(mDevice, status, edtPassword.getText().toString());
			} else {
				// With sharing off, null is passed, and setSambaSetting turns that into an empty
				// "enc.bin" entry.
				setSambaSetting(mDevice, status, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The password area is shown only while the switch is on. The display-setting utility and
		// the switch label follow the same state.
		if(isChecked)
			llContent.setVisibility(View.VISIBLE);
		else
			llContent.setVisibility(View.GONE);
		STG30DisplaySettingUtility.TutoDisplaySettingChange(buttonView.getContext(), isChecked);
		if(isChecked)
			switchFileSharing.setText(getString(R.string.on));
		else
			switchFileSharing.setText(getString(R.string.off));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done on the password field only hides the keyboard and validates; it returns true either
		// way and clears the field when the password is invalid. Sending happens only through
		// Complete.
		if(v.getId() == R.id.edtPassword && actionId == EditorInfo.IME_ACTION_DONE) {
			FragmentUtil.hideKeyboard(getActivity());
			String password = edtPassword.getText().toString();
			if (!Util.isValidUserName(getActivity(), password, "password", true)) {
				edtPassword.setText("");
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs only when a fragment manager exists. It shows a wait dialog, then asks for the
	 * "samba_launch" setup with a get_setup query.
	 */
	private void getSambatting(UpnpDevice mDevice) {
		if (getFragmentManager() != null) {
			final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
			waitDialog.show(getFragmentManager(), null);
		
		Map<String, Object> query = new LinkedHashMap<>();
		query.put("cmd", "get_setup");
		query.put("type", "samba_launch");
		G30DeviceManager.getInstance().getSambaSetting(mDevice, query, new G30Callback.G30CallBackResponse_Status() {
			@Override
			public void result(Pair<G30ErrorResponse, G30Response_Status> info) {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				// Untyped copy so the error handler accepts the status response
				Pair rawInfo = new Pair<>(info.first, info.second);
				G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity(),rawInfo);
				if(mErrorHandler.getErrorMessage() != null) {
					return;
				}
				final G30Response_Status response = info.second;

				// The view updates run through the fragment-aware runUIThread helper.
				com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(STG30FileSharingFragment.this, new Runnable() {
					@Override
					public void run() {
						// "on" checks the switch and shows the password area, and "off" does the
						// reverse. Any other status opens an error dialog with that status text
						// formatted into the message.
						if (response.getStatus().equals("on")) {
							switchFileSharing.setChecked(true);//on
							llContent.setVisibility(View.VISIBLE);
						} else if(response.getStatus().equals("off")) {
							switchFileSharing.setChecked(false);//off
							llContent.setVisibility(View.GONE);
						}
						else {
							if(getActivity() == null){
								return;
							}
							SimpleDialog dialog = new SimpleDialog(getActivity(), getResources().getString(R.string.st_abnormal_err_msg,response.getStatus()), null);
							dialog.show(getFragmentManager(), null);
						}
					}
				});
			}
		});
		}
	}
	
	/**
	 * Builds the keys cmd, type, status and "enc.bin" in that order, and "enc.bin" is always
	 * present. It holds the AESCrypt-encrypted password, or "" when the password is null or empty:
	 * for example, turning sharing off sends status "off" and the list [""].
	 */
	private void setSambaSetting(UpnpDevice mDevice, String status, String passwordIPC)
	{
		if(getFragmentManager() != null) {
			final WaitDialogFragment waitDialog = WaitDialogFragment.newInstance(false, G30DeviceManager.WAITING_DIALOG_TIMEOUT, this);
			waitDialog.show(getFragmentManager(), null);
		
		Map<String, Object> query = new LinkedHashMap<>();
		query.put("cmd", "set_setup");
		query.put("type", "samba_launch");
		query.put("status", status);
		if(passwordIPC != null && !passwordIPC.isEmpty()) {
			List<String> listEnc = new ArrayList<>();
			listEnc.add(AESCrypt.getInstance().encrypt(passwordIPC));
			query.put("enc.bin", listEnc);
		}
		else {
			List<String> listEnc = new ArrayList<>();
			listEnc.add("");
			query.put("enc.bin", listEnc);
		}

		// The ENCRYPTION request type is set on the shared manager just before this call.
		G30DeviceManager.getInstance().setRequestType(HTTPRequest.RequestType.ENCRYPTION).setSambaSetting(mDevice, query, new G30Callback.G30CallBackRes_Base() {
			@Override
			public void result(Pair<G30ErrorResponse, G30Res_Base> info) {
				// The wait dialog closes for every result before the error check.
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				G30ErrorHandler mErrorHandler = G30ErrorHandler.getInstance(getActivity(),info);
				// On error the password is cleared on the UI thread. The try catches the
				// NullPointerException thrown when getActivity() returns null after the fragment
				// is detached.
				if(mErrorHandler.getErrorMessage() != null) {
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								edtPassword.setText("");
							}
						});
					}
					catch(Exception e) {
						//not process
					}

					return;
				}
				// On success the network menu's FILE_SHARING text follows the switch state at that
				// moment, and then this fragment is removed.
				com.zennolor.avc.diga.techapp.st_g30.util.Util.runUIThread(STG30FileSharingFragment.this, new Runnable() {
					@Override
					public void run() {
						if (switchFileSharing.isChecked()) {
							STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.FILE_SHARING, getString(R.string.stg30_on));
						} else {
							STG30NetworkContent.editStateItem(STG30NetworkContent.MenuItem.FILE_SHARING, getString(R.string.stg30_off));
						}
						FragmentUtil.removeFragment(getActivity(), STG30FileSharingFragment.this);
					}
				});
			}
		});
		}
	}

}

/*
 * Shows the network settings of the current playback destination device: friendly name, MAC and
 * IP, DHCP, proxy and Wi-Fi state, plus the static address fields. init binds the views, resolves
 * the target device, sends five asynchronous requests through HifiDeviceManager and shows a wait
 * dialog with a 60 second limit. The listener registered in onResume stores each reply and sets a
 * per-reply flag; whichever reply completes the set calls renewSettingValue, which fills the views
 * and dismisses the wait dialog. Renaming goes through EditTextDialogFragment, is checked for
 * length and single-byte characters, and is committed only when onResultSetFriendlyInfo reports
 * success.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceFunction;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceSettingListener;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataBluetooth;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOff;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataNetworkDhcpOn;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataPower;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup2;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup3;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSetup4;
import com.zennolor.avc.diga.techapp.hifidevice.SettingDataSound;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.nio.charset.Charset;

public class NetworkSettingDialogFragment extends MyDialogFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, EditTextDialogFragment.OnEditTextDialogListener {

	/**
	 * Starts as the sample string set in init, is replaced by each friendly-name reply (possibly
	 * null), and is what the rename dialog shows as its starting text.
	 */
	private String mFriendlyName;
	private String mSsid;
	private String mProxyAddress;
	/**
	 * Name sent to the device and waiting for confirmation; it is copied into mFriendlyName only
	 * when onResultSetFriendlyInfo reports success.
	 */
	private String mTempFriendlyName;
	/**
	 * The five mGet flags mark which replies of the current request round have arrived; the update
	 * button clears them all so a new round can trigger renewSettingValue again.
	 */
	private boolean mGetFriendlyName = false;
	private boolean mGetSsid = false;
	private boolean mGetProxyAddress = false;
	private boolean mGetFirstDhcpOnData = false;
	private boolean mGetFirstDhcpOffData = false;
	/**
	 * Holds the first non-zero error code from a failed reply in a round; renewSettingValue shows
	 * the disconnect dialog when it is set and then resets it to 0.
	 */
	private int mError = 0;

	private TextView mModelName;
	private TextView mFriendlyNameText;
	private TextView mMacText;
	private TextView mIpText;
	private TextView mSubnetMaskText;
	private TextView mDefaultGatewayText;
	private TextView mPrimaryDnsText;
	private TextView mSecondaryDnsText;
	private TextView mDhcpEffectivity;
	private TextView mProxyServerEffectivity;
	private TextView mProxyAddressText;
	private TextView mProxyPortText;
	private TextView mWifiEffectivity;
	private TextView mSsidText;
	private TextView mWifiStrengthText;
	private Switch mDhcpSwitch;
	private Switch mProxySwitch;
	private Switch mWifiSwitch;
	private LinearLayout mNetworkSettingInfo;
	private LinearLayout mProxySettingInfo;
	private LinearLayout mWifiSettingInfo;
	private RelativeLayout mFriendlyNameInfo;
	private RelativeLayout mProxyAddressInfo;
	private RelativeLayout mSsidInfo;
	private ImageButton mBackButton;
	private ImageButton mEditNameButton;
	private ImageButton mProxyServerButton;
	private ImageButton mSsidButton;
	private ImageButton mRenewButton;

	private SettingDataNetworkDhcpOn mSettingDataNetworkDhcpOn;
	private SettingDataNetworkDhcpOff mSettingDataNetworkDhcpOff;
	private TechnicsDevice mTargetDevice;
	private WaitDialogFragment mWaitDialogFragment;

	public static NetworkSettingDialogFragment newInstance() {

		NetworkSettingDialogFragment f = new NetworkSettingDialogFragment();
		f.setCancelable(true);
		return f;
	}

	/**
	 * On restore from a saved state the fragment removes itself, so the dialog is not brought back
	 * without fresh device data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			getFragmentManager().beginTransaction().remove(this).commit();	
		}
	}

	/**
	 * After a restore an empty Dialog is returned only so the framework has something to show
	 * while the removal queued in onCreate completes; init is not run in that case.
	 */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null){
			Dialog dialog = new Dialog(getActivity());
			return dialog;
		}

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dialog_player_settings_network, null);
		mBuilder.setView(view);
		AlertDialog mDialog = mBuilder.create();
		mDialog.setCanceledOnTouchOutside(true);

		init(view);
		return mDialog;
	}

	/**
	 * When shown as a dialog, the dialog built in onCreateDialog already holds the inflated
	 * layout, so null is returned; otherwise the same layout is inflated for embedded use and
	 * onViewCreated runs init on it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getDialog() != null){
			return null;
		}
		View view = View.inflate(getActivity(), R.layout.dialog_player_settings_network, null);
		return view;
	}

	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null){
			return;	
		}
		init(view);
	}

	/**
	 * Binds every view and its listeners first, because the later device requests deliver replies
	 * that renewSettingValue writes into these fields.
	 */
	private void init(View view){

		mBackButton = (ImageButton) view.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		mModelName = (TextView) view.findViewById(R.id.model_name);
		mModelName.setText(PlaybackManager.getInstance().getDestination().getName());
		mFriendlyNameText = (TextView) view.findViewById(R.id.friendly_name_text);
		mFriendlyNameInfo = (RelativeLayout) view.findViewById(R.id.friendly_name_info);
		mFriendlyNameInfo.setOnClickListener(this);
		mIpText = (TextView) view.findViewById(R.id.ip_text);
		mMacText = (TextView) view.findViewById(R.id.mac_text);
		mSubnetMaskText = (TextView) view.findViewById(R.id.subnetmask_text);
		mDefaultGatewayText = (TextView) view.findViewById(R.id.gateway_text);
		mPrimaryDnsText = (TextView) view.findViewById(R.id.primary_dns_text);
		mSecondaryDnsText = (TextView) view.findViewById(R.id.secondary_dns_text);
		mProxyAddressText = (TextView) view.findViewById(R.id.proxy_address_text);
		mProxyAddressInfo = (RelativeLayout) view.findViewById(R.id.proxy_address_info);
		mProxyAddressInfo.setOnClickListener(this);
		mProxyPortText = (TextView) view.findViewById(R.id.proxy_port_text);
		mSsidText = (TextView) view.findViewById(R.id.ssid_text);
		mSsidInfo = (RelativeLayout) view.findViewById(R.id.ssid_info);
		mSsidInfo.setOnClickListener(this);
		mWifiStrengthText = (TextView) view.findViewById(R.id.wifi_strength_text);
		mDhcpSwitch = (Switch) view.findViewById(R.id.dhcp_switch);
		mDhcpSwitch.setOnCheckedChangeListener(this);
		mNetworkSettingInfo = (LinearLayout) view.findViewById(R.id.network_info);
		mProxySwitch = (Switch) view.findViewById(R.id.proxy_server_switch);
		mProxySwitch.setOnCheckedChangeListener(this);
		mProxySettingInfo = (LinearLayout) view.findViewById(R.id.proxy_info);
		mWifiSwitch = (Switch) view.findViewById(R.id.wifi_setting_switch);
		mWifiSwitch.setOnCheckedChangeListener(this);
		mWifiSettingInfo = (LinearLayout) view.findViewById(R.id.wifi_info);
		mEditNameButton = (ImageButton) view.findViewById(R.id.input_button);
		mEditNameButton.setOnClickListener(this);
		mProxyServerButton = (ImageButton) view.findViewById(R.id.allview_proxy_address_button);
		mProxyServerButton.setOnClickListener(this);
		mSsidButton = (ImageButton) view.findViewById(R.id.allview_ssid_button);
		mSsidButton.setOnClickListener(this);
		mRenewButton = (ImageButton) view.findViewById(R.id.update_button);
		mRenewButton.setOnClickListener(this);
		mDhcpEffectivity = (TextView) view.findViewById(R.id.dhcp_effectivity);
		mProxyServerEffectivity = (TextView) view.findViewById(R.id.proxy_server_effectivity);
		mWifiEffectivity = (TextView) view.findViewById(R.id.wifi_setting_effectivity);
		mFriendlyName = getString(R.string.network_friendly_name_sample);
		
		///White-theme対応
		// If the device is a tablet we will show White-theme UI.
		if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetColor(view, R.color.white_theme_background_color);
			
			TextView[] textViews = {
				((TextView) view.findViewById(R.id.title_text)),
				mModelName,
				((TextView) view.findViewById(R.id.friendly_name_title)),
	            mFriendlyNameText,
	            ((TextView) view.findViewById(R.id.mac_title)),
	            ((TextView) view.findViewById(R.id.mac_text)),
	            ((TextView) view.findViewById(R.id.ip_title)),
	            ((TextView) view.findViewById(R.id.ip_text)),
	            ((TextView) view.findViewById(R.id.dhcp_title)),
	            mDhcpEffectivity,
	            ((TextView) view.findViewById(R.id.subnetmask_title)),
	            ((TextView) view.findViewById(R.id.subnetmask_text)),
	            ((TextView) view.findViewById(R.id.gateway_title)),
	            ((TextView) view.findViewById(R.id.gateway_text)),
	            ((TextView) view.findViewById(R.id.primary_dns_title)),
	            ((TextView) view.findViewById(R.id.primary_dns_text)),
	            ((TextView) view.findViewById(R.id.secondary_dns_title)),
	            ((TextView) view.findViewById(R.id.secondary_dns_text)),
	            ((TextView) view.findViewById(R.id.proxy_server_title)),
	            mProxyServerEffectivity,
	            ((TextView) view.findViewById(R.id.proxy_address_title)),
	            ((TextView) view.findViewById(R.id.proxy_address_text)),
	            ((TextView) view.findViewById(R.id.proxy_port_title)),
	            ((TextView) view.findViewById(R.id.proxy_port_text)),
				((TextView) view.findViewById(R.id.wifi_setting_title)),
	            mWifiEffectivity,
	            ((TextView) view.findViewById(R.id.ssid_title)),
	            ((TextView) view.findViewById(R.id.ssid_text)),
	            ((TextView) view.findViewById(R.id.wifi_strength_title)),
	            ((TextView) view.findViewById(R.id.wifi_strength_text)) 	
			};
			
			for (TextView textView : textViews) {
				BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
			}
			
			BackgroundColorUtility.SetResource(mBackButton, R.drawable.button_cursor_left, false);
			BackgroundColorUtility.SetResource((ImageButton) view.findViewById(R.id.update_button), R.drawable.btn_reload, false);
			
			ImageButton[] imageButtons = {
				mEditNameButton,
				mProxyServerButton,
				mSsidButton
			};
			
			for (ImageButton imageButton : imageButtons) {
				BackgroundColorUtility.SetResource(imageButton, R.drawable.cursor_r, false);
			}
		}

		// setModelFunction configures HifiDeviceFunction for this device, so the isWifiStatus
		// check below must come after it.
		mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());
		HifiDeviceFunction.setModelFunction(mTargetDevice);
		if (HifiDeviceFunction.isWifiStatus() == false){
			view.findViewById(R.id.wifi_status).setVisibility(View.GONE);
		}
		
		
		// With no device found, no requests are sent and no wait dialog appears, so the views keep
		// their layout defaults.
		if(mTargetDevice != null){
			HifiDeviceManager.getInstance().getFriendlyInfo(mTargetDevice);
			HifiDeviceManager.getInstance().getSsidInfo(mTargetDevice);
			HifiDeviceManager.getInstance().getProxyAddress(mTargetDevice);
			HifiDeviceManager.getInstance().getNetworkDhcpOnSettingData(mTargetDevice);
			HifiDeviceManager.getInstance().getNetworkDhcpOffSettingData(mTargetDevice);
			// 60 * 1000L is 60000 milliseconds, the limit given to the wait dialog while the five
			// replies are collected.
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60 * 1000L, this);
			mWaitDialogFragment.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The setting listener is attached only while the fragment is resumed and detached in
		// onPause.
		HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Shows the stored proxy address in a plain alert; when no address has been received, the
		// alert has only a title and an OK button.
		case R.id.proxy_address_info:
		case R.id.allview_proxy_address_button:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
			builder1.setTitle(getString(R.string.proxy_address));
			if(mProxyAddress!=null){
				builder1.setMessage(mProxyAddress);
			}
			builder1.setPositiveButton("OK",null);
			builder1.create();
			builder1.show();
			break;
		case R.id.ssid_info:
		case R.id.allview_ssid_button:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
			builder2.setTitle(getString(R.string.ssid_network));
			if(mSsid!=null){
				builder2.setMessage(mSsid);
			}
			builder2.setPositiveButton("OK",null);
			builder2.create();
			builder2.show();
			break;
		// Removes this fragment with slide animations instead of dismissing a dialog.
		case R.id.back_button:
			getFragmentManager().beginTransaction().
			setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).
			remove(this).
			commit();	
			break;
		// Opens the edit dialog prefilled with the current name; the entered text comes back
		// through onClickEditTextDialog.
		case R.id.input_button:
		case R.id.friendly_name_info:
			EditTextDialogFragment.newInstance(this, getString(R.string.friednly_network), getString(R.string.friednly_name_message), mFriendlyName, false).show(getFragmentManager(),getString(R.string.friednly_network));
			break;
		// Clears all five flags before re-sending the same requests as init, so the last reply of
		// the new round again triggers one renewSettingValue.
		case R.id.update_button:
			if (mTargetDevice != null){
				mGetFriendlyName = false;
				mGetSsid = false;
				mGetProxyAddress = false;
				mGetFirstDhcpOnData = false;
				mGetFirstDhcpOffData = false;
				HifiDeviceManager.getInstance().getFriendlyInfo(mTargetDevice);
				HifiDeviceManager.getInstance().getSsidInfo(mTargetDevice);
				HifiDeviceManager.getInstance().getProxyAddress(mTargetDevice);
				HifiDeviceManager.getInstance().getNetworkDhcpOnSettingData(mTargetDevice);
				HifiDeviceManager.getInstance().getNetworkDhcpOffSettingData(mTargetDevice);
				mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60 * 1000L, this);
				mWaitDialogFragment.show(getFragmentManager(), null);
			}
			break;
		default :
			break;
		}
	}

	/**
	 * Only local visibility and on/off labels change here. This also runs when renewSettingValue
	 * calls setChecked and the state actually changes, so device values drive which blocks are
	 * shown.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		// The DHCP switch works in the opposite sense from the other two: turning it off reveals
		// the network_info block, and turning it on hides it.
		case R.id.dhcp_switch:
			if(isChecked == false){
				mNetworkSettingInfo.setVisibility(View.VISIBLE);
				mDhcpEffectivity.setText(R.string.off);
			}else{
				mNetworkSettingInfo.setVisibility(View.GONE);
				mDhcpEffectivity.setText(R.string.on);
			}
			break;
		case R.id.proxy_server_switch:
			if(isChecked == true){
				mProxySettingInfo.setVisibility(View.VISIBLE);
				mProxyServerEffectivity.setText(R.string.on);
			}else{
				mProxySettingInfo.setVisibility(View.GONE);
				mProxyServerEffectivity.setText(R.string.off);
			}
			break;
		case R.id.wifi_setting_switch:
			if(isChecked == true){
				mWifiSettingInfo.setVisibility(View.VISIBLE);
				mWifiEffectivity.setText(R.string.on);
			}else{
				mWifiSettingInfo.setVisibility(View.GONE);
				mWifiEffectivity.setText(R.string.off);
			}
			break;
		default :
			break;
		}
	}

	/**
	 * The edited text arrives in the title parameter. Over 50 characters, or any character that is
	 * not single-byte, shows an error and sends nothing. For example, "Living Room" (11 ASCII
	 * characters) is sent, while "Café" is rejected by isAsciiString.
	 */
	@Override
	public void onClickEditTextDialog(String title, String message) {
		if (title == null){
			return;
		}else if (title.length() > 50) {
			showOverCharactersLimitErrorDialog();
		}else if (!isAsciiString(title)) {
			showInvalidCharacterErrorDialog();
		} else {
			// The wait dialog stays up until onResultSetFriendlyInfo dismisses it, or until its 60
			// second limit runs out.
			mTempFriendlyName = title;
			HifiDeviceManager.getInstance().setFriendlyInfo(mTargetDevice, mTempFriendlyName);
			mWaitDialogFragment = WaitDialogFragment.newInstance(false, 60 * 1000L, this);
			mWaitDialogFragment.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onClickEditTextDialogCancel(String title) {
		// Nothing to do.
	}

	/**
	 * Called once per request round by the last reply to arrive. A recorded error shows the
	 * disconnect dialog, but whatever values did arrive are still displayed. Null strings leave
	 * the previous text in place.
	 */
	private void renewSettingValue(){
		if(mError != 0){
			mError = 0;
			showTechnicsDisconnectDialog();
		}
		if(mFriendlyName != null){
			mFriendlyNameText.setText(mFriendlyName);
		}
		if(mSsid != null){
			mSsidText.setText(mSsid);
		}
		if(mProxyAddress != null){
			mProxyAddressText.setText(mProxyAddress);
		}
		if(mSettingDataNetworkDhcpOn != null){
			mMacText.setText(mSettingDataNetworkDhcpOn.getMacAddress());
			mIpText.setText(mSettingDataNetworkDhcpOn.getIpAddress());
			// A DHCP or proxy flag of 1 means on; any other value unchecks the switch.
			mDhcpSwitch.setChecked(mSettingDataNetworkDhcpOn.getDhcp() == 1 ? true:false);
			mProxySwitch.setChecked(mSettingDataNetworkDhcpOn.getProxyServer() == 1 ? true:false);
			mProxyPortText.setText(Integer.toString(mSettingDataNetworkDhcpOn.getProxyPort()));
			// Wi-Fi states 1 and 2 both count as Wi-Fi on. State 2 also replaces the received SSID
			// with the ssid_fix string, which then overrides the SSID text set above.
			mWifiSwitch.setChecked(mSettingDataNetworkDhcpOn.getWifiState() == 1 || mSettingDataNetworkDhcpOn.getWifiState() == 2 ? true:false);
			mWifiStrengthText.setText(Integer.toString(mSettingDataNetworkDhcpOn.getWifiStrength()));
			if(mSettingDataNetworkDhcpOn.getWifiState() == 2){
				mSsid = getString(R.string.ssid_fix);
				mSsidText.setText(mSsid);
			}
		}
		if(mSettingDataNetworkDhcpOff != null){
			mSubnetMaskText.setText(mSettingDataNetworkDhcpOff.getSubNetmask());
			mDefaultGatewayText.setText(mSettingDataNetworkDhcpOff.getDefaultGateway());
			mPrimaryDnsText.setText(mSettingDataNetworkDhcpOff.getPrimaryDNS());
			mSecondaryDnsText.setText(mSettingDataNetworkDhcpOff.getSecondaryDNS());
		}
		// Dismisses the wait dialog from the current round and clears the reference, so a later
		// round creates a new one.
		if(mWaitDialogFragment != null){
			mWaitDialogFragment.dismiss();
			mWaitDialogFragment = null;
		}
	}

	/**
	 * Rejects any surrogate character, and any character whose encoding in the platform default
	 * charset takes two or more bytes. Under UTF-8, 'A' encodes to 1 byte and passes, while 'é'
	 * encodes to 2 bytes and fails. An empty string returns true.
	 */
	private boolean isAsciiString(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isHighSurrogate(chars[i]) || Character.isLowSurrogate(chars[i])) return false;
			byte[] bytes = String.valueOf(chars[i]).getBytes(Charset.defaultCharset());
			if (bytes.length >= 2) return false;
		}
		return true;
	}


	private void showOverCharactersLimitErrorDialog() {
		String message = getString(R.string.error_friednly_over);
		AlertDialogFragment.newInstance(null, message).show(getFragmentManager(), null);
	}

	private void showInvalidCharacterErrorDialog() {
		String message = getString(R.string.error_friednly_unsupport);
		AlertDialogFragment.newInstance(null, message).show(getFragmentManager(), null);
	}

	private void showTechnicsDisconnectDialog() {
		String message = getString(R.string.disconnected_technics);
		AlertDialogFragment.newInstance(null, message).show(getFragmentManager(), null);
	}

	/**
	 * Each data callback follows the same pattern: record the first error, store the value, call
	 * renewSettingValue only if its own flag is still false and the other four are true, then set
	 * its own flag. For example, if the order is name, SSID, proxy, DHCP-on, DHCP-off, only the
	 * DHCP-off reply renders. A repeated reply finds its own flag already set and does not render
	 * again.
	 */
	HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener(){

		// Callbacks for the other setting groups are required by the interface but have no effect
		// on this screen.
		@Override
		public void onBluetoothConnected(int error, int result) {
		}

		@Override
		public void onSetSetupSettingData(int error, int result, SettingDataSetup data) {
		}

		@Override
		public void onGetSetupSettingData(int error, SettingDataSetup data) {
		}

		@Override
		public void onSetSetup2SettingData(int error, int result, SettingDataSetup2 data) {
		}

		@Override
		public void onGetSetup2SettingData(int error, SettingDataSetup2 data) {
		}

		@Override
		public void onSetSetup3SettingData(int error, int result, SettingDataSetup3 data) {
		}

		@Override
		public void onGetSetup3SettingData(int error, SettingDataSetup3 data) {
		}

		@Override
		public void onSetSetup4SettingData(int error, int result, SettingDataSetup4 data) {
		}

		@Override
		public void onGetSetup4SettingData(int error, SettingDataSetup4 data) {
		}

		@Override
		public void onSetSoundSettingData(int error, int result, SettingDataSound data) {
		}

		@Override
		public void onGetSoundSettingData(int error, SettingDataSound data) {
		}

		@Override
		public void onSoundProgressLAPC(int error, int setting, int level) {
		}

		@Override
		public void onNetworkDhcpOnSettingData(int error, boolean result, SettingDataNetworkDhcpOn data) {
			// An error is recorded only when mError is still 0, so the first failure in a round is
			// kept. A null reply with error 0 leaves mError at 0, and the view simply keeps its
			// old text.
			if((data == null || error != 0) && mError == 0){
				mError = error;
			}
			mSettingDataNetworkDhcpOn = data;
			// This condition requires DHCP-on's own flag to be false and the other four to be
			// true, so this reply triggers the refresh only when it is the last first arrival of
			// the round.
			if(mGetFriendlyName && mGetSsid == true && mGetFirstDhcpOnData == false && mGetFirstDhcpOffData == true && mGetProxyAddress == true){
				renewSettingValue();
			}
			mGetFirstDhcpOnData  = true;
		}

		@Override
		public void onNetworkDhcpOffSettingData(int error, boolean result, SettingDataNetworkDhcpOff data) {
			if((data == null || error != 0) && mError == 0){
				mError = error;
			}
			mSettingDataNetworkDhcpOff = data;
			// Mirrors the DHCP-on check with the roles swapped: this reply renders only when its
			// own flag is unset and all others are set.
			if(mGetFriendlyName && mGetSsid == true && mGetFirstDhcpOnData == true && mGetFirstDhcpOffData == false && mGetProxyAddress == true){
				renewSettingValue();
			}
			mGetFirstDhcpOffData  = true;
		}

		@Override
		public void onGetBluetoothSettingData(int error, boolean result, SettingDataBluetooth data) {
		}

		@Override
		public void onSetBluetoothSettingData(int error, boolean result, int from, SettingDataBluetooth data) {
		}

		@Override
		public void onFriendlyInfoSettingData(int error, boolean result, String iFriendlyName) {
			if((iFriendlyName == null || error != 0) && mError == 0){
				mError = error;
			}
			mFriendlyName = iFriendlyName;
			// Here mGetFriendlyName must be false and the other four flags true, making the
			// friendly-name reply the one that completes the round.
			if(mGetFriendlyName == false && mGetSsid == true && mGetFirstDhcpOnData == true && mGetFirstDhcpOffData == true && mGetProxyAddress == true){
				renewSettingValue();
			}
			mGetFriendlyName = true;
		}

		@Override
		public void onSsidSettingData(int error, boolean result, String iSsid) {
			if((iSsid == null || error != 0) && mError == 0){
				mError = error;
			}
			mSsid = iSsid;
			// The SSID stored here may later be overwritten by the ssid_fix string inside
			// renewSettingValue when the Wi-Fi state is 2.
			if(mGetFriendlyName == true && mGetSsid == false && mGetFirstDhcpOnData == true && mGetFirstDhcpOffData == true && mGetProxyAddress == true){
				renewSettingValue();
			}
			mGetSsid = true;
		}

		@Override
		public void onProxyAddressSettingData(int error, boolean result, String iProxyAddress) {
			if((iProxyAddress == null || error != 0) && mError == 0){
				mError = error;
			}
			mProxyAddress = iProxyAddress;
			// The proxy-address reply renders only when it arrives after the other four replies of
			// the round.
			if(mGetFriendlyName == true && mGetSsid == true && mGetFirstDhcpOnData == true && mGetFirstDhcpOffData == true && mGetProxyAddress  == false){
				renewSettingValue();
			}
			mGetProxyAddress = true;
		}

		// Ends the rename started in onClickEditTextDialog. A non-zero error shows the disconnect
		// dialog; a success result commits the pending name to the field and text view; a false
		// result with no error leaves the old name shown.
		@Override
		public void onResultSetFriendlyInfo(int error, boolean result) {
			if(mWaitDialogFragment != null){
				mWaitDialogFragment.dismiss();
				mWaitDialogFragment = null;
			}
			if (error != 0) {
				showTechnicsDisconnectDialog();
			} else if (result == true) {
				mFriendlyName = mTempFriendlyName;
				mFriendlyNameText.setText(mFriendlyName);
			}
		}

		@Override
		public void onPowerSettingData(int error, boolean result,
				SettingDataPower iSettingDataPower) {
		}
	};
}

/*
 * Lets the user pick a room placement for the speaker's Space Tune setting from a single-choice
 * list, showing a matching picture and sending each choice to the current playback destination.
 * newInstance stores the labels, the starting index and a flag saying whether the MEASURED entry
 * (index 3) may be chosen. init reads these, resolves the target device and wires the list and
 * buttons; it is called from onCreateDialog, or from onViewCreated when the fragment is embedded.
 * A list click or the refresh button shows a wait dialog and calls HifiDeviceManager. The
 * listener, registered only between onResume and onPause, closes that dialog and, after a
 * successful read, moves the selection. mSelectedItem is the one value shared by the list check,
 * the image and the outgoing command.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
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

public class SpaceTuneDialogFragment extends MyDialogFragment implements View.OnClickListener{
	private static final String KEY_LIST = "list";
	private static final String KEY_LIST_VALUE = "value";
	private static final String KEY_SELECTED_ITEM = "selectedItem";
	/**
	 * Possible values of mListValue: with NO_SET (0) index 3 is folded to FREE, with SET (1) index
	 * 3 is kept and shows the measured picture.
	 */
	private static final int SPACE_TUNE_SET = 1;
	private static final int SPACE_TUNE_NO_SET = 0;

	/**
	 * List positions, also sent as the device value; changeImage and selectedIdCheck turn any
	 * other index into FREE.
	 */
	private static final int FREE = 0;
	private static final int WALL = 1;
	private static final int CORNER = 2;
	private static final int MEASURED = 3;

	private ListView mListView;
	private ImageButton mBackButton;
	private ImageView mImage;
	/**
	 * Current choice; it starts at FREE, so an initial FREE selection makes changeImage return
	 * early and the image stays as the layout provides it.
	 */
	private int mSelectedItem = 0;
	/**
	 * Copied from KEY_LIST_VALUE in init; decides whether index 3 is accepted by changeImage,
	 * selectedIdCheck and updateSettingValue.
	 */
	private int mListValue;

	/**
	 * Holds only the most recently shown wait dialog; it is cleared when that dialog is dismissed.
	 */
	private WaitDialogFragment mWaitDialogFragment;

	private TechnicsDevice mTargetDevice;
	
	/**
	 * Packs the arguments that init later reads back; value is meant to be SPACE_TUNE_SET or
	 * SPACE_TUNE_NO_SET.
	 */
	public static SpaceTuneDialogFragment newInstance(String[] list, int selectedItem, int value) {
		final SpaceTuneDialogFragment fragment = new SpaceTuneDialogFragment();
		fragment.setCancelable(true);
		final Bundle args = new Bundle();
		args.putStringArray(KEY_LIST, list);
		args.putInt(KEY_SELECTED_ITEM, selectedItem);    
		args.putInt(KEY_LIST_VALUE, value);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The list is built on both a fresh creation and a restore.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The same layout is inflated in onCreateView, so init finds the same view ids on both
		// paths.
		final View dialogView = View.inflate(getActivity(), R.layout.dialog_player_settings_space_tune, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		init(dialogView);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Returns a view only when there is no dialog, that is when the fragment is embedded; when
		// shown as a dialog it returns null so the view built in onCreateDialog is used.
		if(getDialog() ==null){
			return View.inflate(getActivity(), R.layout.dialog_player_settings_space_tune, null);
		}
		return null;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reached only when onCreateView returned a view; on a restore the whole of init is
		// skipped.
		if (savedInstanceState != null) {
			return;
		}
		init(view);
	}

	private void init(View contentView){
		// The target is taken from the playback destination once; both the refresh read and every
		// write go to this device.
		mTargetDevice = HifiDeviceManager.getInstance().getTechnicsDevice(PlaybackManager.getInstance().getDestination());
		final Bundle args = getArguments();

		mBackButton = (ImageButton) contentView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		ImageButton mRefleshButton =(ImageButton) contentView.findViewById(R.id.update_button);
		mRefleshButton.setOnClickListener(this);
		mImage = (ImageView) contentView.findViewById(R.id.space_tune_image);
		
		mListView = (ListView) contentView.findViewById(R.id.space_tune_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final String[] list = args.getStringArray(KEY_LIST);
		mListValue = args.getInt(KEY_LIST_VALUE);
		
		
		// The stored index is normalised before the image changes so that mSelectedItem is valid
		// when setItemChecked runs below; for example 3 with mListValue 0 becomes FREE, and 7
		// becomes FREE.
		changeImage(selectedIdCheck(args.getInt(KEY_SELECTED_ITEM)));
		
		
		if (list != null) {
			final ArrayAdapter<String> adapter = createAdapter(list);
			mListView.setAdapter(adapter);
			mListView.setItemChecked(mSelectedItem, true);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// changeImage can rewrite the position (3 becomes 0 when there is no
					// measurement), so the check is applied again from mSelectedItem rather than
					// from position.
					changeImage(position);
					mListView.setItemChecked(mSelectedItem, true);
					// When UiUtils.isEnabledClick(500L) rejects the click, the image and check
					// still change but no command is sent.
					if(!UiUtils.isEnabledClick(500L)){
						return;
					}
			
					setSpaceTuneSetting();
					
					
				}
			});
		}
	
		// On tablets the background, title and back arrow take the themed colours and drawable.
		if(UiUtils.isTablet(getActivity())){
			BackgroundColorUtility.SetColor(contentView, R.color.white_theme_background_color);
			TextView[] textViews = {(TextView)contentView.findViewById(R.id.title_text)
			};
			
			for(TextView textView :textViews){
				BackgroundColorUtility.SetColor(textView, R.color.white_theme_text_color);
			}
			
			BackgroundColorUtility.SetResource( mBackButton, R.drawable.button_cursor_left, false);
		}
		
	
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Device replies reach this fragment only while it is resumed; paired with removal in
		// onPause.
		HifiDeviceManager.getInstance().addSettingListener(mHifiDeviceSettingListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		HifiDeviceManager.getInstance().removeSettingListener(mHifiDeviceSettingListener);
	}
	
	/**
	 * The adapter starts empty with the row layout and CheckedTextView id, and each row gets its
	 * radio check-mark drawable picked by device type and the BackgroundColorUtility setting.
	 */
	private ArrayAdapter<String> createAdapter(String[] list) {
		final ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity(), R.layout.dialog_list, R.id.space_tune_contents){
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				 View view = super.getView(position, convertView, parent);
				 CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.space_tune_contents);
				
				
				 if(UiUtils.isTablet(getActivity())){
					BackgroundColorUtility.SetColor(checkedTextView, R.color.white_theme_text_color);
					if(BackgroundColorUtility.getCurrentSetting(getContext()) == 1){
						checkedTextView.setCheckMarkDrawable(R.drawable.radio_space_eq_setting_black);
					}else{
						checkedTextView.setCheckMarkDrawable(R.drawable.radio_space_eq_setting_white);
					}
				 }else{
					 checkedTextView.setCheckMarkDrawable(R.drawable.radio_space_eq_setting_black);
				 }
				
				 return view;
			}
		};
		// Items are added after construction because the constructor is given no array.
		adapter.addAll(list);
		return adapter;
	}
	
	 @Override
	 public void onClick(View view) {
	  switch (view.getId()) {
	  
	  case R.id.update_button: 
	   showWaitDialogFragment();
	   // Requests the Setup3 data; the answer arrives in onGetSetup3SettingData, which closes the
	   // wait dialog.
	   HifiDeviceManager.getInstance().getSetup3SettingData(mTargetDevice);
	   break;
	  case R.id.back_button:
	   // Removes this fragment with slide animations, which matters for the embedded case.
	   getFragmentManager().beginTransaction()
	   						.setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
	   						.remove(this)
         					.commit();
       
   		
	   break;
	 }
	}
	 
	 /**
	  * Only the two Setup3 callbacks act; every other callback is empty.
	  */
	 HifiDeviceSettingListener mHifiDeviceSettingListener = new HifiDeviceSettingListener(){
			@Override
			public void onGetSetup2SettingData(int result, SettingDataSetup2 data){} 
			@Override
			public void onGetSetup4SettingData(int result, SettingDataSetup4 data){}
			@Override
			public void onFriendlyInfoSettingData(int result, boolean success, final String name){}
			@Override
			public void onResultSetFriendlyInfo(int result, boolean success){}
			@Override
			public void onGetBluetoothSettingData(int result, boolean success, SettingDataBluetooth data){}
			@Override
			public void onBluetoothConnected(int result, int value){}
			@Override
			public void onSetSetup2SettingData(int result, int value, SettingDataSetup2 data){}
			@Override
			public void onSetSetup4SettingData(int result, int value, SettingDataSetup4 data){} 
			@Override
			public void onSetBluetoothSettingData(int result, boolean success, int value, SettingDataBluetooth data){}
			@Override
			public void onSoundProgressLAPC(int result, int value, int step){}
			@Override
			public void onNetworkDhcpOnSettingData(int result, boolean success, SettingDataNetworkDhcpOn data) {}
			@Override
			public void onNetworkDhcpOffSettingData(int result, boolean success,
					SettingDataNetworkDhcpOff data) {}
			@Override
			public void onProxyAddressSettingData(int result, boolean success, String proxyAddress) {}
			@Override
			public void onSsidSettingData(int result, boolean success, String ssidString) {}
			@Override
			public void onGetSetupSettingData(int result,SettingDataSetup setupData) {}
			@Override
			public void onSetSetupSettingData(int result, int command,SettingDataSetup setupData) {}
			@Override
			public void onGetSoundSettingData(int result,SettingDataSound soundData) {}
			@Override
			public void onSetSoundSettingData(int result, int command,SettingDataSound soundData) {}
			@Override
			public void onPowerSettingData(int result, boolean success,SettingDataPower powerData) {}
			
			@Override
			public void onGetSetup3SettingData(int result, SettingDataSetup3 data) {
				
				
				// Success needs both non-null data and result 0; the wait dialog is dismissed on
				// both branches, and failure also shows the disconnected alert.
				if(data != null && result == 0){
					updateSettingValue(data);
					dissmissWaitDialogFragment();				
				}else{
					dissmissWaitDialogFragment();
					showTechnicsDisconnectDialog();
				}
				
			}
			@Override
			public void onSetSetup3SettingData(int result, int command, SettingDataSetup3 data) {
				// On failure the alert is shown, but the list and image keep the item the user
				// picked; the wait dialog is dismissed either way.
				if(data == null || result != 0){
					showTechnicsDisconnectDialog();
				}
				
				dissmissWaitDialogFragment();

				
			}
	};
	/**
	 * Sends mSelectedItem after changeImage has normalised it, so index 3 is sent only when
	 * mListValue is not NO_SET.
	 */
	private void setSpaceTuneSetting() {
		showWaitDialogFragment();
		// 8: address of the Space Tune setting
		HifiDeviceManager.getInstance().setSetup3SettingData(mTargetDevice, SettingDataSetup3.SET_SPACE_EQ_SETTING_VALUE, mSelectedItem);
	}

	/**
	 * Updates mSelectedItem and the picture together and returns early when the index is
	 * unchanged.
	 */
	private void changeImage(int selectedItem) {

		if (mSelectedItem == selectedItem) {
			return;
		}
		mSelectedItem = selectedItem;

		switch (mSelectedItem) {
		case FREE :
			mImage.setImageResource(R.drawable.free);
			break;
		case WALL :
			mImage.setImageResource(R.drawable.wall);
			break;
		case CORNER :
			mImage.setImageResource(R.drawable.corner);
			break;
		case MEASURED :
			// With a value other than 0 or 1, index 3 is kept and the image is left as it was.
			if (mListValue == SPACE_TUNE_NO_SET) {
				mSelectedItem = FREE;
				mImage.setImageResource(R.drawable.free);
			}else if (mListValue == SPACE_TUNE_SET) {
				if(UiUtils.isTablet(getActivity())) {
					mImage.setImageResource(R.drawable.measured_ipad);
				}else {
					mImage.setImageResource(R.drawable.measured_pod);
				}
			}
			break;
		default :
			mSelectedItem = FREE;
			mImage.setImageResource(R.drawable.free);
		}
	
	}
	
	/**
	 * Pure mapping with no side effects; FREE, WALL and CORNER pass through, MEASURED passes only
	 * when mListValue is not NO_SET, and anything else becomes FREE.
	 */
	private int selectedIdCheck(int selectedItem) {
		int result = FREE;

		switch (selectedItem) {
		case FREE:
		case WALL:
		case CORNER:
			result = selectedItem;
			break;
		case MEASURED:
			if (mListValue == SPACE_TUNE_NO_SET) {
				result = FREE;
			}else {
				result = selectedItem;
			}
			break;
		default : 
			result = FREE;
		}
		
		return result;
	}
	 
	/**
	 * Maps the device value onto a list index: 0 to 2 are accepted without a measurement, 0 to 3
	 * with one, and anything else, or any other mListValue, gives 0. For example 3 with NO_SET
	 * gives 0.
	 */
	private void updateSettingValue(SettingDataSetup3 data) {
		int newSelectedItem = 0;
		int arrayLenght = data.getSpaceEQ_SettingValue();
		
		if (mListValue == SPACE_TUNE_NO_SET) {
			if (arrayLenght >= 0 && arrayLenght < 3) {
				newSelectedItem = arrayLenght;
			}
		}else if (mListValue == SPACE_TUNE_SET) {
			if (arrayLenght >= 0 && arrayLenght <= 3) {
				newSelectedItem = arrayLenght;
			}
		}
		
		changeImage(newSelectedItem);
		mListView.setItemChecked(newSelectedItem, true);
	}
	
	private void showTechnicsDisconnectDialog(){
		AlertDialogFragment contentFragment = AlertDialogFragment.newInstance(null, getString(R.string.disconnected_technics));
		contentFragment.show(getFragmentManager(), null);
	}

	
	private void showWaitDialogFragment(){
		// A new wait dialog is created on each request, replacing the previous reference.
		mWaitDialogFragment = WaitDialogFragment.newInstance(false, 30000L, this);
		mWaitDialogFragment.show(getFragmentManager(), null);
	}
	
	/**
	 * The null check lets both Setup3 callbacks call this without double-dismissing.
	 */
	private void dissmissWaitDialogFragment(){
		if(mWaitDialogFragment != null){
			mWaitDialogFragment.dismiss();
			mWaitDialogFragment = null;
		}
	}


}

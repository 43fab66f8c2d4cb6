/*
 * Shows the source menu as a list, with a phone or tablet layout, and turns taps on its rows and
 * on the home, settings and playing buttons into onMenuSelected calls on the host activity. A row
 * tap first passes the guards in onItemClick: a click debounce, the STG30 self-play block,
 * Technics player availability and, on tablet, a confirmation before leaving the Technics player
 * with a queued list. Only then does onItemClickPosition handle the storage permission, the tablet
 * highlight and the callback, and record mCurrentPosition. Confirmation dialogs report back
 * through onClickDialogOk, and mSelectPosition carries the pending target across the dialog. Rows
 * come from the static ITEMS list and ITEM_MAP of SelectSourceContent, which every instance
 * shares.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.Device.DeviceType;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent.MenuItem;
import com.zennolor.avc.diga.techapp.ui.SelectSourceContent.SelectSourceItem;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.PlayingPartFragment;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.List;

import static com.zennolor.avc.diga.techapp.ui.SelectSourceContent.ITEMS;
import static com.zennolor.avc.diga.techapp.ui.SelectSourceContent.ITEM_MAP;

/**
 * The host activity must implement Callbacks, which onAttach enforces, and OK/Cancel dialog
 * results return through the OnOkCancelDialogListener methods below.
 */
public class SelectSourceFragment extends Fragment
									implements AdapterView.OnItemClickListener,
											   View.OnClickListener,
											   OkCancelDialogFragment.OnOkCancelDialogListener
{

	/**
	 * This request-code overload does nothing; all OK handling is in the string-tag overload
	 * further down.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClickDialogOk(int requestCode, String menuItemName)
	{
	}

	/**
	 * Implemented by the host activity, which receives the chosen MenuItem and whether the change
	 * should animate.
	 */
	public interface Callbacks
	{
		public void onMenuSelected(MenuItem menuItemId, boolean animate);
	}

	public static final String FIRST_FRAGMENT_TAG = "first_fragment";
	private static final String STATE_ACTIVATED_POSITION = "activated_position"; // Bundle key for the activated list position.
	
	/**
	 * Matched in onRequestPermissionsResult so a THIS_DEVICE selection that waited on the storage
	 * permission can resume.
	 */
	private static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 1;
	
	// Relate with calling activity.
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * Written only by setActivatedPosition, and saved in onSaveInstanceState only when it is not
	 * INVALID_POSITION.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	
	private ListView mListView;
	private SelectSourceAdapter mSelectSourceAdapter;
	private QueueManager mQueueManager;
	/**
	 * The last tapped position, or HOME_BUTTON_POSITION for the home button, kept so that OK on a
	 * confirmation dialog knows where to go next.
	 */
	private int mSelectPosition;
	/**
	 * Position of the menu now shown; comparing it with TECHNICS_PLAYER_POSITION decides whether
	 * leaving needs a confirmation dialog.
	 */
	private int mCurrentPosition;
	private ImageButton mSettingButton;
	private ImageButton mHomeButton;
	private ImageButton mPlayingButton;
	private View mTabletTitleBarLineView;
	private View mTitleBarLineView;
	
	/**
	 * Set in onCreate by indexOf, so each is -1 when its item is not in ITEMS; they are not
	 * recomputed when addItemTablet or removeItemTablet later changes the list.
	 */
	private int HOME_BUTTON_POSITION;
	private int TECHNICS_PLAYER_POSITION;

	/**
	 * A no-op fallback so that mCallbacks is never null before onAttach or after onDetach.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {

		@Override
		public void onMenuSelected(MenuItem menuItemId, boolean animate) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When recreated from saved state, the fragment removes itself from its manager and
		// returns before any setup, so the fields set below stay at their defaults.
		if (savedInstanceState != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            return;
        }

		mQueueManager = QueueManager.getInstance();

		// For example, if HOME is the first entry in ITEMS this is 0; an item missing from ITEMS
		// gives -1.
		HOME_BUTTON_POSITION = ITEMS.indexOf(ITEM_MAP.get(MenuItem.HOME));
		TECHNICS_PLAYER_POSITION = ITEMS.indexOf(ITEM_MAP.get(MenuItem.TECHNICS_INPUTS));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if (UiUtils.isTablet(getActivity())) {
			return inflater.inflate(R.layout.fragment_select_source, container, false);
		} else {
			return inflater.inflate(R.layout.fragment_select_source_phone, container, false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		MenuItem currentMenuItem;
		
		// The same saved-state case as in onCreate: the view is returned without listeners or
		// adapter.
		if (savedInstanceState != null) {
            return;
        }

		if (UiUtils.isTablet(getActivity())) {
			mTabletTitleBarLineView = view.findViewById(R.id.title_divider_line);
			mTabletTitleBarLineView.setVisibility(View.VISIBLE);
		} else {
			// The phone layout has both dividers; the tablet divider is hidden and the title bar
			// divider is shown.
			mTitleBarLineView = view.findViewById(R.id.title_bar_divider_line);
			mTabletTitleBarLineView = view.findViewById(R.id.title_divider_line);
			mTabletTitleBarLineView.setVisibility(View.GONE);
			mTitleBarLineView.setVisibility(View.VISIBLE);

			view.findViewById(R.id.now_playing_text).setOnClickListener(this);
			mPlayingButton = (ImageButton)view.findViewById(R.id.playing_button);
		    mPlayingButton.setOnClickListener(this);
		}

		mListView = (ListView)view.findViewById(R.id.menu_list);

		// TECHNICS_SETTING is taken out of the shared list before the adapter is built; because
		// ITEMS is static, the removal stays in effect beyond this instance.
		SelectSourceContent.removeItem(MenuItem.TECHNICS_SETTING);
		mSelectSourceAdapter = new SelectSourceAdapter(getActivity(), ITEMS);

		// Add Setting icon to tablet UI
		if(UiUtils.isTablet(getActivity())) {
			LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The footer is added before setAdapter, as older Android releases require, and from
			// then on the ListView wraps the adapter in a HeaderViewListAdapter, which is why
			// setIconMode unwraps it.
			View addView = infalInflater.inflate(R.layout.footer_tablet_setting, null, false);
			mListView.addFooterView(addView);
			mSettingButton = (ImageButton) addView.findViewById(R.id.btn_setting_tablet);
			mSettingButton.setVisibility(View.VISIBLE);
			BackgroundColorUtility.SetResource(this, mSettingButton, R.drawable.btn_setting_n, true);
			BackgroundColorUtility.SetColor(this, addView, R.color.white_phone_background_title);
			mSettingButton.setOnClickListener(this);
		}

		mListView.setAdapter(mSelectSourceAdapter);
		mListView.setOnItemClickListener(this);

        if (UiUtils.isTablet(getActivity())) {
        	view.findViewById(R.id.home_button).setOnClickListener(this);
        }
        // Both layouts get the home listener here, so on tablet the same listener is set twice.
        mHomeButton = (ImageButton) view.findViewById(R.id.home_button);
        mHomeButton.setOnClickListener(this);

		// Replays the last saved menu through onItemClickPosition, which skips the debounce and
		// the dialogs of onItemClick; a saved item no longer in ITEMS gives -1 and nothing is
		// replayed.
		currentMenuItem = TechAppLastData.getLastSelectMenu(getActivity());
		SelectSourceItem selectSourceItem = ITEM_MAP.get(currentMenuItem);
		mCurrentPosition = ITEMS.indexOf(selectSourceItem);
		if (mCurrentPosition >= 0) {
			onItemClickPosition(mCurrentPosition);
		}

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		}

		if(UiUtils.isTablet(getActivity())){
			BackgroundColorUtility.SetColor(this, view, R.color.white_tablet_background_select);
		}
		else{
			BackgroundColorUtility.SetColor(this, view, R.color.white_phone_background_title);
			BackgroundColorUtility.SetColor(this, mListView, R.color.white_theme_background_color_2);
		}

		BackgroundColorUtility.SetColor(this, (TextView)view.findViewById(R.id.title_text), R.color.white_theme_text_color);

		if(UiUtils.isTablet(getActivity())){
			BackgroundColorUtility.SetResource(this, (ImageView)view.findViewById(R.id.home_button),
					R.drawable.btn_menu_home_n, true);
		}
		else{
			BackgroundColorUtility.SetResource((View) mPlayingButton, R.drawable.button_cursor_right, true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Drops the reference to the detached activity so later callbacks fall back to the no-op.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Only has an effect on tablet; it adds to the shared list and refreshes the adapter.
	 */
	public void addItemTablet(MenuItem menuItem){
		if (UiUtils.isTablet(getActivity())) {
			SelectSourceContent.addItem(menuItem);
			mSelectSourceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike addItemTablet, this removes on any layout.
	 */
	public void removeItemTablet(MenuItem menuItem){
		SelectSourceContent.removeItem(menuItem);
		mSelectSourceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// A click that UiUtils.isEnabledClick(500L) rejects is dropped before any field changes.
		if (!UiUtils.isEnabledClick(500L)) {
			return;
		}
		
		// Recorded before the checks so that a confirmation dialog raised below can later continue
		// to this position.
		mSelectPosition = position;
		SelectSourceItem selectItem = (SelectSourceItem)parent.getItemAtPosition(position);
		
		// The tablet settings footer was added without data, so tapping it yields null here and is
		// ignored.
		if (selectItem == null) {
			return;
		}
		
		if (selectItem.id == null) {
			return;
		}

		// The UUID comes from a DMR destination (as UpnpDevice) or a Technics destination, and
		// stays null for any other kind.
		String technicsUUID = null;

		if(PlaybackManager.getInstance().getDestination().isDmr()){
			technicsUUID = ((UpnpDevice)PlaybackManager.getInstance().getDestination()).getUuid();
		}
		else if(PlaybackManager.getInstance().getDestination().isTechnics()){
			technicsUUID = ((TechnicsDevice)PlaybackManager.getInstance().getDestination()).getUuid();
		}

		TechnicsDevice technicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(technicsUUID);
		
		if (selectItem.id == MenuItem.THIS_DEVICE) 
		{
			// An STG30 destination cannot take THIS_DEVICE, so only an alert is shown.
			if (PlaybackManager.getInstance().getDestination().getDeviceType() == DeviceType.STG30) {
				AlertDialogFragment dialogFragment;

				dialogFragment = AlertDialogFragment.newInstance(SelectSourceFragment.this,
						getString(R.string.stg30_selfplay_err));

				dialogFragment.show(getFragmentManager(), getString(R.string.stg30_selfplay_err));
				return;
			}
		}

		if (UiUtils.isTablet(getActivity())) {
			// Tablet checks availability only when moving onto the player from another menu; the
			// phone branch checks on every tap of that row.
			if (mCurrentPosition != TECHNICS_PLAYER_POSITION && position == TECHNICS_PLAYER_POSITION
					&& HifiDeviceManager.getInstance().getTechnicsDevice(technicsUUID) == null) {
				AlertDialogFragment dialogFragment;

				dialogFragment = AlertDialogFragment.newInstance(SelectSourceFragment.this,
						getString(R.string.cannot_select_technics_player));

				dialogFragment.show(getFragmentManager(), getString(R.string.cannot_select_technics_player));

				return;
			}
		}
		else{
			if (position == TECHNICS_PLAYER_POSITION
					&& HifiDeviceManager.getInstance().getTechnicsDevice(technicsUUID) == null) {
				AlertDialogFragment dialogFragment;

				dialogFragment = AlertDialogFragment.newInstance(SelectSourceFragment.this,
						getString(R.string.cannot_select_technics_player));

				dialogFragment.show(getFragmentManager(), getString(R.string.cannot_select_technics_player));

				return;
			}
		}

		// Selecting the Technics player never goes straight to onItemClickPosition: a non-empty
		// selector list leads to showTechnicsPlayerDialog, while a null or empty list shows the
		// error dialog.
		if (UiUtils.isTablet(getActivity())) {
			if (mCurrentPosition != TECHNICS_PLAYER_POSITION && position == TECHNICS_PLAYER_POSITION) {
				if (technicsDevice != null) {

					List<Selector> selectors = technicsDevice.getSelectors();

					if (selectors != null && (selectors == null || selectors.size() != 0)) {
						showTechnicsPlayerDialog();
					}
					else{
						showTechnicsPlayerErrorDialog();
					}
				}

				// Do not call "onItemClickPosition()"
				return;
			}
		}
		else{
			if (position == TECHNICS_PLAYER_POSITION) {

				if (technicsDevice != null) {

					List<Selector> selectors = technicsDevice.getSelectors();

					if (selectors != null && (selectors == null || selectors.size() != 0)) {
						showTechnicsPlayerDialog();
					}
					else{
						showTechnicsPlayerErrorDialog();
					}
				}

				// Do not call "onItemClickPosition()"
				return;
			}
		}

		// On tablet, leaving the Technics player while the queue holds content asks for
		// confirmation, with a message that depends on whether the destination is CD, USB, TIDAL
		// or something else; OK resumes through mSelectPosition in onClickDialogOk.
		if (UiUtils.isTablet(getActivity())) {
			Device destination = PlaybackManager.getInstance().getDestination();
			if (mCurrentPosition == TECHNICS_PLAYER_POSITION &&
					mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
				if (destination.isCd()) {
					String exitMsg = getString(R.string.cd_exit_queue_msg);
					OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
					dialogFragment.show(getFragmentManager(), null);
				} else if (destination.isUsb()) {
					String exitMsg = getString(R.string.usb_exit_queue_msg);
					OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
					dialogFragment.show(getFragmentManager(), null);
				} else if (destination.isTidal()) {
					String exitMsg = getString(R.string.tidal_exit_message);
					OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
					dialogFragment.show(getFragmentManager(), "TIDAL_EXIT_TAG");
				} else {
					String exitMsg = getString(R.string.clear_play_queue);
					OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
					dialogFragment.show(getFragmentManager(), null);
				}
				return;
			}
		}

		onItemClickPosition(position);
	}
	
	/**
	 * A Spotify destination switches to the player at once; any other destination first goes
	 * through the playback check.
	 */
	private void showTechnicsPlayerDialog()
	{
		Device destination = PlaybackManager.getInstance().getDestination();
		boolean isSpotify = false;

		if(destination != null){
			isSpotify = destination.isSpotify();
		}

		if (isSpotify) {
			mCurrentPosition = TECHNICS_PLAYER_POSITION;
			onItemClickPosition(mCurrentPosition);
		}
		else{
			checkShowTechnicsPlayerDialog();
		}
	}

	/**
	 * While playing, the user must confirm stopping; otherwise the OK handler runs directly with
	 * the same message as its tag, so both paths share one continuation.
	 */
	private void checkShowTechnicsPlayerDialog()
	{
		String stopCap;
		
		stopCap = getString(R.string.stopped_playback);
		
		if (PlaybackManager.getInstance().isPlaying()) 
		{
			OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, stopCap);
			dialogFragment.show(getFragmentManager(), null);
			return;
		}

		onClickDialogOk(stopCap, null);
	}
	
	/**
	 * This final step of a selection expects a valid index into ITEMS; it is reached from clicks,
	 * dialog OKs, the permission result and the restore in onViewCreated.
	 */
	private void onItemClickPosition(int position)
	{
		MenuItem menuItem = ITEMS.get(position).id;

		// Android 6.0(API 23) or higher Android Runtime Permission
		if (menuItem == MenuItem.THIS_DEVICE) {
			int checkStatus = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
			boolean isPermission = true;
			if (checkStatus != PackageManager.PERMISSION_GRANTED) {
				isPermission = false;
			}
			if (Build.VERSION.SDK_INT >= 23 && !isPermission) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
				return;
			}
		}

		// On tablet the tapped row is highlighted, and choosing the player while the destination
		// is Spotify also tells PlayingPartFragment, if it exists, to change the speaker device.
		if (UiUtils.isTablet(getActivity())) {
			mSelectSourceAdapter.setClickPositon(position);
			mSelectSourceAdapter.notifyDataSetChanged();

			if(position == TECHNICS_PLAYER_POSITION){
				Device destination = PlaybackManager.getInstance().getDestination();
				boolean isSpotify = false;

				if (destination != null){
					isSpotify = destination.isSpotify();
				}

				if(isSpotify){

					if(PlayingPartFragment.getInstance() != null){
						PlayingPartFragment.getInstance().changeSpeakerDevice(true);
					}
				}
			}
		}

		// The callback runs before mCurrentPosition is updated, so during onMenuSelected the field
		// still holds the previous menu.
		mCallbacks.onMenuSelected(menuItem, true);
		mCurrentPosition = position;
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btn_setting_tablet:
				SettingDialogFragment.newInstance().show(getFragmentManager(), SettingDialogFragment.TAG);
				break;
			case R.id.home_button:
			{
				// Set so that if an exit dialog appears, its OK returns to onClickHomeButton
				// instead of a list row.
				mSelectPosition = HOME_BUTTON_POSITION;

				if (mCurrentPosition == TECHNICS_PLAYER_POSITION &&
						mQueueManager != null && mQueueManager.getContentList() != null && !mQueueManager.getContentList().isEmpty()) {
					Device device;

					device = PlaybackManager.getInstance().getDestination();

					if (device.isCd()) {
						String exitMsg = getString(R.string.cd_exit_queue_msg);
						OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
						dialogFragment.show(getFragmentManager(), null);
					} else if (device.isUsb()) {
						String exitMsg = getString(R.string.usb_exit_queue_msg);
						OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
						dialogFragment.show(getFragmentManager(), null);
					} else if (device.isTidal()) {
						String exitMsg = getString(R.string.tidal_exit_message);
						OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
						dialogFragment.show(getFragmentManager(), "TIDAL_EXIT_TAG");
					} else {
						String exitMsg = getString(R.string.clear_play_queue);
						OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(this, exitMsg);
						dialogFragment.show(getFragmentManager(), null);
					}
					break;
				}

				onClickHomeButton(true);
				break;
			}
			case R.id.playing_button:
			case R.id.now_playing_text: 
			{
				// The playing screen opens only when the queue has content or a Technics
				// destination is on its Spotify selector; the cast assumes the phone activity,
				// where these two views get their listeners.
				boolean isPlaybackEnabled = (mQueueManager != null && mQueueManager.getContentList() != null
						&& !mQueueManager.getContentList().isEmpty());
				boolean spotifyCanPlay = isSelectedSpotifySelector();
				
				if (isPlaybackEnabled || spotifyCanPlay) {
					((SelectSourceActivity)getActivity()).startPlayingActivity();
				}
				break;
			}
		}
	}

	@Override
	public void onClickDialogOk(String tag, String obj)
	{
		// The tag is compared with the same message strings the dialogs were built from; a null
		// tag is ignored.
		if (tag == null) {
			return;
		}
		
		// OK on the stop prompt moves a destination that is not Technics to the Technics device
		// with the same UUID, if one is known, and then opens the player; the non-Technics
		// destination is cast to UpnpDevice.
		if (tag.equals(getString(R.string.stopped_playback))) 
		{
			TechnicsDevice technicsDevice;
			Device destination = PlaybackManager.getInstance().getDestination();
			if (!destination.isTechnics()) 
			{
				String uuid = ((UpnpDevice)PlaybackManager.getInstance().getDestination()).getUuid();
				technicsDevice = HifiDeviceManager.getInstance().getTechnicsDevice(uuid);
				if (technicsDevice != null)
				{
					PlaybackManager.getInstance().setDestination(technicsDevice, true);
				}
			}
			
			mCurrentPosition = TECHNICS_PLAYER_POSITION;
			onItemClickPosition(mCurrentPosition);
		}
		
		// OK on any exit-queue prompt finishes the move that was put on hold: home if the home
		// button started it, otherwise the stored row.
		if (tag.equals(getString(R.string.cd_exit_queue_msg))
				|| tag.equals(getString(R.string.usb_exit_queue_msg))
				|| tag.equals(getString(R.string.tidal_exit_message))
				|| tag.equals(getString(R.string.clear_play_queue))) {
			
			if (mSelectPosition == HOME_BUTTON_POSITION) {
				onClickHomeButton(true);
			} else {
				mCurrentPosition = mSelectPosition;
				onItemClickPosition(mCurrentPosition);
			}
		}
	}

	@Override
	public void onClickDialogCancel(String tag, String obj)
	{
		if (tag == null) {
			return;
		}
		
		// Cancel leaves the selection and mCurrentPosition unchanged.
		if (tag.equals(getString(R.string.stopped_playback))) 
		{ 
			/* Currently, do nothing. */ 
			
		}
	}
	
	private void showTechnicsPlayerErrorDialog()
	{
		AlertDialogFragment dialogFragment;
		String message = getString(R.string.cannot_select_technics_player);
		// Built with a null listener, so this alert reports nothing back to the fragment.
		dialogFragment = AlertDialogFragment.newInstance(null, message);
		dialogFragment.show(getFragmentManager(), null);
	}

	public void onClickHomeButton(boolean animate) 
	{
		// On tablet the row highlight is cleared with -1 and the settings footer button is reset;
		// mSettingButton is set only in the tablet branch of onViewCreated.
		if (UiUtils.isTablet(getActivity())) {
			mSelectSourceAdapter.setClickPositon(-1);
			mSettingButton.setClickable(true);
			BackgroundColorUtility.SetResource(this, mSettingButton, R.drawable.btn_setting_n, true);
		}
		// Updated before the callback, unlike in onItemClickPosition.
		mCurrentPosition = HOME_BUTTON_POSITION;
		mCallbacks.onMenuSelected(MenuItem.HOME, animate);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	@SuppressWarnings("deprecation")
	public void setIconMode(boolean isIconMode) 
	{
		// Narrow rows are applied only if the home button was already visible before this call,
		// because it becomes visible just after this check.
		if (isIconMode) 
		{
			if (getView().findViewById(R.id.home_button).getVisibility() == View.VISIBLE) 
			{
				getView().findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
				if (UiUtils.isTablet(getActivity())){
					// On tablet the footer makes the list adapter a HeaderViewListAdapter, so the
					// SelectSourceAdapter must be unwrapped before casting.
					if(mListView.getAdapter() instanceof HeaderViewListAdapter){
						HeaderViewListAdapter hvla = (HeaderViewListAdapter) mListView.getAdapter();
						((SelectSourceAdapter)hvla.getWrappedAdapter()).setIsNarrow(true);
					}else{
						((SelectSourceAdapter) mListView.getAdapter()).setIsNarrow(true);
					}
				}else{
					((SelectSourceAdapter) mListView.getAdapter()).setIsNarrow(true);
				}
			}
			
			getView().findViewById(R.id.home_button).setVisibility(View.VISIBLE);
			if (UiUtils.isTablet(getActivity())) {
				getView().findViewById(R.id.home_divider_line).setVisibility(View.VISIBLE);
			}
			getView().findViewById(R.id.title_divider_line).setVisibility(View.INVISIBLE);
		} 
		else 
		{
			getView().findViewById(R.id.home_button).setVisibility(View.INVISIBLE);
			if (UiUtils.isTablet(getActivity())) {
				getView().findViewById(R.id.home_divider_line).setVisibility(View.INVISIBLE);
			}
			getView().findViewById(R.id.title_divider_line).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.title_text).setVisibility(View.VISIBLE);

			ListAdapter listAdapter;
			// Unwraps the same way as the icon-mode branch, and the instanceof check below only
			// acts on a real SelectSourceAdapter.
			if (UiUtils.isTablet(getActivity())) {
				BackgroundColorUtility.SetResource(mSettingButton, R.drawable.btn_setting_n, true);

				if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter hvla = (HeaderViewListAdapter) mListView.getAdapter();
					listAdapter = hvla.getWrappedAdapter();
				} else {
					listAdapter = mListView.getAdapter();
				}
			} else {
				listAdapter = mListView.getAdapter();
			}

			if (listAdapter instanceof SelectSourceAdapter) {
				((SelectSourceAdapter) listAdapter).setIsNarrow(false);
			}
		}
	}

	public void setActivateOnItemClick(boolean activateCallback) {
		// Single choice mode lets setActivatedPosition keep one checked row; none disables
		// checking.
		mListView.setChoiceMode(
				activateCallback ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		// Passing INVALID_POSITION unchecks the row that was last activated instead of checking a
		// new one.
		if (position == ListView.INVALID_POSITION) 
		{
			mListView.setItemChecked(mActivatedPosition, false);
		} 
		else 
		{
			mListView.setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
	public void switchNarrowDisplay(boolean isNarrow) 
	{
		if (isNarrow) 
		{
			// This calls the adapter field directly, so no unwrapping from the footer wrapper is
			// needed.
			mSelectSourceAdapter.setIsNarrow(true);
			getView().findViewById(R.id.title_text).setVisibility(View.INVISIBLE);
		} 
		else 
		{
			mSelectSourceAdapter.setIsNarrow(false);
			getView().findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the tags BackgroundColorUtility kept for this fragment and its adapter when the
		// view is torn down.
		BackgroundColorUtility.resetTag(this);
		BackgroundColorUtility.resetTag(mSelectSourceAdapter);
	}
	
	private boolean isSelectedSpotifySelector()
	{
		Device destination;
		destination = PlaybackManager.getInstance().getDestination();
		
		Selector selector;
		selector = null;

		// A null destination gives false; a destination that is not Technics leaves selector null,
		// which also gives false.
		if (destination != null) {
			if (destination.isTechnics()) {
				selector = ((TechnicsDevice)destination).getCurrentSelector();
			}
		}
		else{
			return false;
		}
		
		return selector != null && selector == Selector.SPOTIFY;
	}
	
	@SuppressWarnings("unused")
	private boolean isSelectedVtunerSelector()
	{
		boolean result;
		result = false;
		
		Device dev;
		dev = PlaybackManager.getInstance().getDestination();
		if (dev != null) {
			if (dev.isTechnics()) {
				TechnicsDevice tDev;
				tDev = (TechnicsDevice)dev;
				
				Selector currentSelector;
				currentSelector = tDev.getCurrentSelector();
				if (currentSelector == Selector.VTUNER) {
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE:
				// On a grant, the THIS_DEVICE index is looked up again in ITEMS, since the list
				// may have changed, and the selection resumes; a denial or an empty result does
				// nothing.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					for (int i = 0; i < ITEMS.size(); i++) {	// Get position which is selected this device.
						if (ITEMS.get(i).id == MenuItem.THIS_DEVICE) {
							onItemClickPosition(i);
							break;
						}
					}
				}
				break;
		}
	}
}

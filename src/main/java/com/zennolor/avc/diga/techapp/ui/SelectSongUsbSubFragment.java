/*
 * Lets the user pick a source selector on a TechnicsDevice and, once the device accepts it, opens
 * a content browser for that source. onCreate resolves the device from PlaybackManager's
 * destination and copies its selectors into a list shown by SelectSongUsbSubAdapter. A list tap
 * runs switchSelector and/or setSelectorOn, whose asynchronous HifiDeviceCallback results push
 * SelectSongContentFragment, start a TIDAL player through the authentication listener and
 * PlaybackListener, or show an error dialog. While the fragment is resumed and on top of its
 * container, a one-second timer keeps the highlighted selector in step with the device.
 * mIsSwitchingSelectorOrCreatingPlayer is shared by the tap handler, the timer and the callbacks
 * to block overlapping switches, and whichever path ends a switch dismisses mUsbWaitDialog.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Browser;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.hifidevice.Selector;
import com.zennolor.avc.diga.techapp.hifidevice.VTunerMode;
import com.zennolor.avc.diga.techapp.playback.PlayState;
import com.zennolor.avc.diga.techapp.playback.PlaybackError;
import com.zennolor.avc.diga.techapp.playback.PlaybackListener;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.tidal.TidalManager;
import com.zennolor.avc.diga.techapp.tidal.TidalMode;
import com.zennolor.avc.diga.techapp.tidal.TidalUserAuthenticationListener;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.MyLog;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.TechAppLastData;
import com.zennolor.avc.diga.techapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Select song sub fragment about USB.
 */
public class SelectSongUsbSubFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OkCancelDialogFragment.OnOkCancelDialogListener,
        TidalLoginDialogFragment.OnLoginOkClickListener, TidalApproveDialogFragment.OnApproveOkClickListener {

    public static final String USB_SUB_FRAGMENT_TAG = "usb_sub_fragment_tag";

    /**
     * Replaced in onCreate by the HifiDeviceManager record when the playback destination is DMR or
     * Technics; the later null checks treat a lookup result of null as no device.
     */
    private TechnicsDevice mDevice = new TechnicsDevice("");
    /**
     * Filled from mDevice.getSelectors() by setSelectorList; a list position maps straight to a
     * Selector in onItemClick.
     */
    private List<Selector> mSelectorList;
    private SelectSongUsbSubAdapter mAdapter;
    /**
     * Selector this fragment believes is active; it is compared with the device's selector on
     * every monitor tick and drives the adapter highlight.
     */
    private Selector mCurrentSelector;
    private ImageButton mBackButton;
    /**
     * Wait dialog shown for a pending switch or TIDAL login; every path that dismisses it also
     * sets it to null so a later path does not dismiss it twice.
     */
    private WaitDialogFragment mUsbWaitDialog;
    /**
     * Busy flag: set by onItemClick and by a monitor tick that re-targets playback, and cleared on
     * each ending path (errors, dialog cancels, connection callbacks, onChangeTidalPlayer and
     * onPause).
     */
    private boolean mIsSwitchingSelectorOrCreatingPlayer;

    private static final String PACKAGE_NAME_SPOTIFY = "com.spotify.music";

    public static final String ARG_DEVICE = "device";

    /**
     * Created during field initialisation, so it posts to the Looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Receives the result of TidalManager.judgeUserAuthentication, which setSelectorOn requests
     * when the device answers 40 for Selector.TIDAL.
     */
    TidalUserAuthenticationListener mTidalUserAuthenticationListener = new TidalUserAuthenticationListener() {
        @Override
        public void notifyResult(int result) {
            // Once the fragment is detached there is nothing to show, so only the wait dialog is
            // cleaned up.
            if (getActivity() == null) {
                if (mUsbWaitDialog != null) {
                    mUsbWaitDialog.dismiss();
                    mUsbWaitDialog = null;
                }
                return;
            }
            // 0: user is authenticated
            if (result == 0) {
                // Authenticated: switch the queue and create the TIDAL player; the outcome arrives
                // later in onChangeTidalPlayer.
                QueueManager.getInstance().changeTidalQueue();
                PlaybackManager.getInstance().changeTidalPlayer(mDevice);
            } else {
                // Not authenticated: the login dialog targets this fragment, so its OK and cancel
                // land in onOkClicked and onCancelClicked.
                TidalLoginDialogFragment fragment = TidalLoginDialogFragment.newInstance();
                fragment.setTargetFragment(SelectSongUsbSubFragment.this, 0);
                fragment.show(getFragmentManager(), null);
            }
        }
    };

    private Timer mSelectorTimer = null;
    /**
     * Playback Listener
     */
    private PlaybackListener mPlaybackListener = new PlaybackListener() {

        @Override
        public void onDismissWaitDialog() {

        }

        @Override
        public void onContentInfoChanged(PlaybackError playbackError, int i) {

        }

        @Override
        public void onConnectionDevice(boolean isSuccess) {
            // Pairs with the monitor tick, which sets the busy flag before calling setDestination;
            // the connection result releases it whether or not it succeeded.
            mIsSwitchingSelectorOrCreatingPlayer = false;
        }

        @Override
        public void onConnectionDeviceForRestartPlayer(boolean isSuccess) {
            mIsSwitchingSelectorOrCreatingPlayer = false;
        }

        @Override
        public void onChangedState(boolean isPlaying) {

        }

        @Override
        public void onShowWaitDialog() {

        }

        @Override
        public void onPlayStateChanged(PlayState playState) {

        }

        @Override
        public void onPlaybackError(PlaybackError playbackError) {

        }

        @Override
        public void onGetPositionComplete(PlaybackError playbackError, long durationMillis) {

        }

        @Override
        public void hasEQ(PlaybackError playbackError, boolean hasEq) {

        }

        @Override
        public void onChangeTidalPlayer(PlaybackError playbackError) {
            // Success marks TIDAL as current and opens its browser; failure falls back to the USB
            // queue and tells the user the device is disconnected.
            if (playbackError == PlaybackError.OK) {
                mCurrentSelector = Selector.TIDAL;
                mAdapter.setCurrentSelector(mCurrentSelector);
                mAdapter.notifyDataSetChanged();
                transitionToSelectSongContentFragment(mDevice);
            } else {
                QueueManager.getInstance().changeUsbQueue(true);
                showDisconnectedTechnicsErrorDialog();
            }
            mIsSwitchingSelectorOrCreatingPlayer = false;
            // The wait dialog closes 350 ms after the result rather than at once, the same delay
            // used by setSelectorOn.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mUsbWaitDialog != null) {
                        mUsbWaitDialog.dismiss();
                        mUsbWaitDialog = null;
                    }
                }
            }, 350L);
        }

        @Override
        public void onVolumeChanged(PlaybackError playbackError, boolean isOff, int nowVolume, int maxVolume, int
                minVolume) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On recreation from saved state the fragment removes itself and returns before resolving
        // the device or registering the listener; onViewCreated likewise returns early, so no view
        // state is set up.
        if (savedInstanceState != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commit();
            return;
        }

        // The destination is cast by its kind, UpnpDevice for DMR and TechnicsDevice for Technics,
        // only to read the uuid used to look up the HifiDeviceManager record.
        if (PlaybackManager.getInstance().getDestination().isDmr()) {
            mDevice = HifiDeviceManager.getInstance().getTechnicsDevice(((UpnpDevice) PlaybackManager
                    .getInstance().getDestination()).getUuid());
        } else if (PlaybackManager.getInstance().getDestination().isTechnics()) {
            mDevice = HifiDeviceManager.getInstance().getTechnicsDevice(((TechnicsDevice)
                    PlaybackManager
                    .getInstance().getDestination()).getUuid());
        }
        if (mDevice != null) {
            setSelectorList();
            mCurrentSelector = mDevice.getCurrentSelector();
        }
        // Registered so onConnectionDevice and onChangeTidalPlayer can update this fragment;
        // onDestroy removes it again.
        PlaybackManager.getInstance().addPlaybackListener(mPlaybackListener);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_song_usb_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        doTitleSetting(view);
        ImageButton nowPlayingButton = (ImageButton) view.findViewById(R.id.playing_button);
        mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        // On a tablet the back and now-playing controls are hidden and never get click listeners,
        // so onClick and its SelectSongActivity cast are only reached on a phone.
        if (UiUtils.isTablet(getActivity())) {
            mBackButton.setVisibility(View.INVISIBLE);
            nowPlayingButton.setVisibility(View.INVISIBLE);
            View nowPlayingTextButton = view.findViewById(R.id.now_playing_text);
            nowPlayingTextButton.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.title_divider_line2).setVisibility(View.GONE);
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
            View nowPlayingTextButton = view.findViewById(R.id.now_playing_text);
            nowPlayingTextButton.setOnClickListener(this);
            mBackButton.setOnClickListener(this);
            nowPlayingButton.setOnClickListener(this);
        }

        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        listView.setOnItemClickListener(this);
        // The adapter receives mSelectorList itself; setSelectorList later refills that same list
        // object instead of replacing it.
        mAdapter = new SelectSongUsbSubAdapter(getActivity(), mSelectorList);
        mAdapter.setCurrentSelector(mCurrentSelector);
        listView.setAdapter(mAdapter);
        listView.invalidateViews();

        if (UiUtils.isTablet(getActivity())) {
            BackgroundColorUtility.SetColor(view, R.color.white_tablet_background_select);
        } else {
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.title_area), R.color
                    .white_phone_background_title);
            BackgroundColorUtility.SetColor((View) view.findViewById(R.id.content_area), R.color
                    .white_theme_background_color_2);
        }
        BackgroundColorUtility.SetColor(((TextView) view.findViewById(R.id.title_text)), R.color
                .white_theme_text_color);
        BackgroundColorUtility.SetResource(view.findViewById(R.id.playing_button), R.drawable
                .button_cursor_right, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        QueueManager.getInstance().callbackQueueTitleChanged(false);

        // findFragmentById returns the fragment most recently added to the container, so
        // monitoring restarts only when this fragment is on top, not when
        // SelectSongContentFragment covers it.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.select_song_container);

        if (fragment != null && fragment instanceof SelectSongUsbSubFragment) {
            startMonitorSelector();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here keeps a switch abandoned while paused from blocking list taps
        // after the fragment resumes.
        mIsSwitchingSelectorOrCreatingPlayer = false;
        // Stops both the HifiDeviceManager monitor and the local timer so no tick touches the
        // views while paused.
        stopMonitorSelector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlaybackManager.getInstance().removePlaybackListener(mPlaybackListener);
    }

    private void doTitleSetting(View view) {
        TextView titleView = (TextView) view.findViewById(R.id.title_text);
        if (mDevice != null) {
            titleView.setText(mDevice.getName());
        }
        adjustTitleLayout(titleView);
    }

    private void adjustTitleLayout(TextView titleView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView
                .getLayoutParams();
        // On a phone the title is laid out to the left of the now-playing wrapper so the two do
        // not overlap.
        if (!UiUtils.isTablet(getActivity())) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id
                    .now_playing_text_wrapper);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // The back button records that the next launch should show the home menu rather
                // than the playing screen, then closes the remote screen and the activity.
                TechAppLastData.putLastDisplayPlaying(getActivity(), false);
                TechAppLastData.putLastSelectMenu(getActivity(), SelectSourceContent.MenuItem.HOME);
                prevHome();
                getActivity().finish();
                break;
            case R.id.now_playing_text:
            case R.id.playing_button:
                // The playing screen opens only when the destination's selector is SPOTIFY, or
                // VTUNER while playback is running; otherwise the tap does nothing.
                if (isSelectedSpotifySelector() || (isSelectedVtunerSelector() && PlaybackManager
                        .getInstance().isPlaying())) {
                    ((SelectSongActivity) getActivity()).startPlayingActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps are dropped whenever UiUtils.isEnabledClick(500L) returns false, and also while an
        // earlier switch is still in progress.
        if (!UiUtils.isEnabledClick(500L)) {
            return;
        }
        if (mIsSwitchingSelectorOrCreatingPlayer) {
            return;
        }
        mIsSwitchingSelectorOrCreatingPlayer = true;

        final Selector selectedSelector = mSelectorList.get(position);
        // The wait dialog is stored in mUsbWaitDialog so the asynchronous callbacks can dismiss
        // it; this fragment is passed as its listener.
        mUsbWaitDialog = WaitDialogFragment.newInstance(false, 120000L, this);
        mUsbWaitDialog.show(getFragmentManager(), null);

        // Leaving CD or USB for any other selector first runs switchSelector, which chains into
        // setSelectorOn; for example USB to TIDAL goes through switchSelector, while USB to CD or
        // TIDAL to USB calls setSelectorOn directly.
        if ((mCurrentSelector == Selector.CD || mCurrentSelector == Selector.USB) &&
                selectedSelector != Selector.CD && selectedSelector != Selector.USB) {
            switchSelector(mSelectorList.get(position));
        } else {
            setSelectorOn(mSelectorList.get(position));
        }
    }

    /**
     * Shows the error dialog matching the result code reported by the device.
     */
    private void showError(final Selector selectedSelector, final int resultCode) {
        // Each branch casts the activity by layout, TabletActivity or SelectSongActivity, and
        // picks the dialog by code and selector; for example code 8 with CD shows the no-disk
        // dialog, with USB the USB-removal dialog, and with any other selector nothing.
        if (resultCode == 1) {
            if (UiUtils.isTablet(getActivity())) {

                if (selectedSelector == Selector.CD || selectedSelector == Selector.USB) {
                    ((TabletActivity) getActivity()).showUsbDisconnectedErrorDialog();
                } else {
                    ((TabletActivity) getActivity()).showCannotPlayTechnicsErrorDialog();
                }
            } else {
                if (selectedSelector == Selector.CD || selectedSelector == Selector.USB) {
                    ((SelectSongActivity) getActivity()).showUsbDisconnectedErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showCannotPlayTechnicsErrorDialog();
                }
            }
        } else if (resultCode == 8) {
            if (UiUtils.isTablet(getActivity())) {
                if (selectedSelector == Selector.CD) {
                    ((TabletActivity) getActivity()).showNoDiskCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((TabletActivity) getActivity()).showUsbRemovalErrorDialog();
                }
            } else {
                if (selectedSelector == Selector.CD) {
                    ((SelectSongActivity) getActivity()).showNoDiskCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((SelectSongActivity) getActivity()).showUsbRemovalErrorDialog();
                }
            }
        } else if (resultCode == 12) {
            // Code 12 shows a dialog only for CD; any other selector gets no message.
            if (selectedSelector == Selector.CD) {
                if (UiUtils.isTablet(getActivity())) {
                    ((TabletActivity) getActivity()).showNoDiskCdErrorDialog();
                } else {
                    ((SelectSongActivity) getActivity()).showNoDiskCdErrorDialog();
                }
            }
        } else if (resultCode == 9) {
            // Codes 9 and 13 show the same dialog whatever selector was chosen; codes not handled
            // in any branch show nothing.
            if (UiUtils.isTablet(getActivity())) {
                ((TabletActivity) getActivity()).showUsbPowerOffErrorDialog();
            } else {
                ((SelectSongActivity) getActivity()).showUsbPowerOffErrorDialog();
            }
        } else if (resultCode == 10) {
            if (UiUtils.isTablet(getActivity())) {
                if (selectedSelector == Selector.CD) {
                    ((TabletActivity) getActivity()).showUnsupportedCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((TabletActivity) getActivity()).showUnsupportedUsbErrorDialog();
                }
            } else {
                if (selectedSelector == Selector.CD) {
                    ((SelectSongActivity) getActivity()).showUnsupportedCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((SelectSongActivity) getActivity()).showUnsupportedUsbErrorDialog();
                }
            }
        } else if (resultCode == 11) {
            if (UiUtils.isTablet(getActivity())) {
                if (selectedSelector == Selector.CD) {
                    ((TabletActivity) getActivity()).showChangeSelectorCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((TabletActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                }
            } else {
                if (selectedSelector == Selector.CD) {
                    ((SelectSongActivity) getActivity()).showChangeSelectorCdErrorDialog();
                } else if (selectedSelector == Selector.USB) {
                    ((SelectSongActivity) getActivity()).showOtherTechnicsSelectorErrorDialog();
                }
            }
        } else if (resultCode == 13) {
            if (UiUtils.isTablet(getActivity())) {
                ((TabletActivity) getActivity()).showIpodErrorDialog();
            } else {
                ((SelectSongActivity) getActivity()).showIpodErrorDialog();
            }
        }
    }


    private void switchSelector(final Selector selectedSelector) {
        final TechnicsDevice device = mDevice;
        // Calls device.switchSelector with false and the current selector, whereas setSelectorOn
        // passes true and the chosen one; only a result of 0, directly or after inPreparation,
        // goes on to setSelectorOn.
        device.switchSelector(false, mCurrentSelector, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(int resultCode, int telNo, int deviceId, int oldSelector, int newSelector, Object...
                    results) {
                // 0: OK, 6: device is in preparation
                if (resultCode == 0) {
                    setSelectorOn(selectedSelector);
                } else if (resultCode == 6) {
                    // Code 6 hands the request to inPreparation; its own result then continues to
                    // setSelectorOn on 0 or ends the switch with an error dialog.
                    device.inPreparation(selectedSelector, new HifiDeviceManager
                            .HifiDeviceCallback() {
                        @Override
                        public void result(int resultCode, int telNo, int deviceId, int oldSelector, int newSelector,
                                           Object... results) {
                            if (resultCode == 0) {
                                setSelectorOn(selectedSelector);
                            } else {
                                if (mUsbWaitDialog != null) {
                                    mUsbWaitDialog.dismiss();
                                    mUsbWaitDialog = null;
                                }
                                // The activity may be gone by the time the callback arrives, so
                                // the error dialog is skipped then, but the wait dialog and busy
                                // flag are still cleared.
                                if (getActivity() != null) {
                                    showError(selectedSelector, resultCode);
                                }
                                mIsSwitchingSelectorOrCreatingPlayer = false;
                            }
                        }
                    });
                } else {
                    // NG
                    if (mUsbWaitDialog != null) {
                        mUsbWaitDialog.dismiss();
                        mUsbWaitDialog = null;
                    }
                    if (getActivity() != null) {
                        showError(selectedSelector, resultCode);
                    }
                    mIsSwitchingSelectorOrCreatingPlayer = false;
                }

                // Posted for every result code, so the queue title is refreshed on success and on
                // failure alike.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        QueueManager.getInstance().callbackQueueTitleChanged(true);
                    }
                });
            }
        });
    }

    private void setSelectorOn(final Selector selectedSelector) {
        final TechnicsDevice device = mDevice;
        device.switchSelector(true, selectedSelector, new HifiDeviceManager.HifiDeviceCallback() {
            @Override
            public void result(final int resultCode, int telNo, int deviceId, int oldSelector, int newSelector,
                               Object... results) {
                // A detached fragment returns before touching the wait dialog or the flag; onPause
                // has already cleared the flag by then.
                if (getActivity() == null) {
                    return;
                }

                // 0: OK, 6: device is in preparation, 40: account authorization required
                if (resultCode != 6 && !(resultCode == 40 && TidalManager
                        .getInstance().isAuthenticated())) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mUsbWaitDialog != null) {
                                mUsbWaitDialog.dismiss();
                                mUsbWaitDialog = null;
                            }
                        }
                    }, 350L);
                }


                if (resultCode == 0) {
                    // Moved onto the UI thread because the result updates the adapter, starts
                    // activities and commits fragments.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedSelector == Selector.SPOTIFY) {
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed, so setAction throws and the catch opens the store
                                // page for that package instead.
                                PackageManager packageManager = getActivity().getPackageManager();
                                try {
                                    Intent intent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME_SPOTIFY);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" +
                                            PACKAGE_NAME_SPOTIFY);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }

                                // No content fragment follows for SPOTIFY, so the busy flag is
                                // released here.
                                mIsSwitchingSelectorOrCreatingPlayer = false;
                            } else {
                                mCurrentSelector = selectedSelector;
                                mAdapter.setCurrentSelector(mCurrentSelector);
                                mAdapter.notifyDataSetChanged();

                                // Only CD, USB and VTUNER open the content browser; BLUETOOTH
                                // shows a setup guide and any other selector a message, both of
                                // which end the switch.
                                if (mCurrentSelector == Selector.CD || mCurrentSelector == Selector.USB ||
                                        mCurrentSelector == Selector.VTUNER) {
                                    QueueManager.getInstance().changeUsbQueue(true);
                                    PlaybackManager.getInstance().setDestination(mDevice, false);
                                    transitionToSelectSongContentFragment(device);
                                } else if (mCurrentSelector == Selector.BLUETOOTH) {
                                    showBluetoothSettingGuideDialog();
                                    mIsSwitchingSelectorOrCreatingPlayer = false;
                                } else {
                                    showNoRemoteModeDialog();
                                    mIsSwitchingSelectorOrCreatingPlayer = false;
                                }
                            }

                        }
                    });
                } else if (resultCode == 6) {
                    // Code 6 defers to inPreparation; its result closes the wait dialog after 350
                    // ms in either case and then either opens the browser or shows the error.
                    device.inPreparation(selectedSelector, new HifiDeviceManager.HifiDeviceCallback() {
                        @Override
                        public void result(int resultCode, int telNo, int deviceId, int oldSelector, int newSelector,
                                           Object... results) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mUsbWaitDialog != null) {
                                        mUsbWaitDialog.dismiss();
                                        mUsbWaitDialog = null;
                                    }
                                }
                            }, 350L);
                            if (resultCode == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCurrentSelector = selectedSelector;
                                        mAdapter.setCurrentSelector(mCurrentSelector);
                                        mAdapter.notifyDataSetChanged();

                                        // The HifiDeviceManager monitor is stopped before the
                                        // destination changes;
                                        // transitionToSelectSongContentFragment then also stops
                                        // the local timer.
                                        HifiDeviceManager.getInstance().stopMonitorSelector();
                                        PlaybackManager.getInstance().setDestination(mDevice, false);
                                        transitionToSelectSongContentFragment(device);
                                    }
                                });
                            } else {
                                showError(selectedSelector, resultCode);
                                mIsSwitchingSelectorOrCreatingPlayer = false;
                            }
                        }
                    });

                } else if (resultCode == 40) {
                    // Code 40 starts the authentication check only for TIDAL; for other selectors
                    // it takes no further action here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedSelector == Selector.TIDAL) {
                                TidalManager.getInstance().judgeUserAuthentication(mTidalUserAuthenticationListener);
                            }
                        }
                    });
                } else {
                    // NG
                    showError(selectedSelector, resultCode);

                    mIsSwitchingSelectorOrCreatingPlayer = false;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        QueueManager.getInstance().callbackQueueTitleChanged(true);
                    }
                });
            }
        });
    }

    private void transitionToSelectSongContentFragment(TechnicsDevice device) {

        // A TIDAL device is moved to the TIDAL queue if it is not on it already, before its
        // browser opens.
        if (device.isTidal() && !QueueManager.getInstance().isTidalQueue()) {
            QueueManager.getInstance().changeTidalQueue();
        }

        // The root content carries the device, the selector's display name as title (empty when no
        // selector is known) and the id "root"; the extra bundle entries are read by
        // SelectSongContentFragment.
        Content content = new Content();
        content.setSourceDevice(device);
        if (mCurrentSelector != null) {
            content.setTitle(mCurrentSelector.getValueName(getResources()));
        } else {
            content.setTitle("");
        }
        content.setContentId("root");

        Bundle bundle = new Bundle();
        bundle.putSerializable("content", content);
        bundle.putSerializable("search_type", Browser.SearchType.TRACK);
        bundle.putSerializable("need_search", true);

        // The mode entries are chosen by the device's own current selector, not by
        // mCurrentSelector.
        if (device.getCurrentSelector() == Selector.VTUNER) {
            bundle.putSerializable("vtuner_mode", VTunerMode.NORMAL);
        }
        if (device.getCurrentSelector() == Selector.TIDAL) {
            bundle.putSerializable("tidal_mode", TidalMode.NORMAL);
        }

        Fragment fragment = new SelectSongContentFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, 0);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out);
        // The content fragment is added over this one rather than replacing it, which is what lets
        // onResume tell whether this fragment is on top.
        transaction.add(R.id.select_song_container, fragment, "usb_root_fragment_tag");
        // commitAllowingStateLoss lets the transaction go through even when it runs from a device
        // callback after the activity has saved its state.
        transaction.commitAllowingStateLoss();
        // Monitoring stops because this fragment is now covered; onResume restarts it once it is
        // on top again.
        stopMonitorSelector();
    }

    private void showBluetoothSettingGuideDialog() {
        AlertDialogFragment.newInstance(null, getString(R.string.bluetooth_selector_guide))
                .show(getFragmentManager(), null);
    }

    private void showNoRemoteModeDialog() {
        AlertDialogFragment.newInstance(null, getString(R.string.technics_player_selector_message))
                .show(getFragmentManager(), null);
    }

    private void showDisconnectedTechnicsErrorDialog() {
        // This dialog gets the fragment as its listener, so its buttons come back through the
        // OkCancelDialog callbacks below.
        AlertDialogFragment.newInstance(this, getString(R.string.disconnected_technics)).show(getFragmentManager(),
                null);
    }

    /**
     * The list is created once and then cleared and refilled, so the instance given to the adapter
     * stays the same; with no device it is left unchanged, possibly still null.
     */
    private void setSelectorList() {
        if (mSelectorList == null) {
            mSelectorList = new ArrayList<>();
        }
        if (mDevice != null) {
            mSelectorList.clear();
            for (Selector selector : mDevice.getSelectors()) {
                mSelectorList.add(selector);
            }
        }
    }

    /**
     * The timer is created only if none exists, so repeated calls run a single tick loop, though
     * HifiDeviceManager.startMonitorSelector is called each time.
     */
    public void startMonitorSelector() {
        if (mDevice != null) {
            MyLog.logStrackTrace(false, "SelectSongUsbSubFragment.startMonitorSelector()");
            HifiDeviceManager.getInstance().startMonitorSelector(mDevice);
            if (mSelectorTimer == null) {
                mSelectorTimer = new Timer();
                mSelectorTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // View and adapter updates must happen on the main thread, so the selector
                        // check, the selector sync and the list refresh are posted to the main
                        // looper instead of being done on the timer thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the main thread every 1000 ms. A change to or from
                                // CD while no switch is in progress releases playback and
                                // re-targets the device. The busy flag is set first so
                                // overlapping ticks and list taps are ignored. The flag is
                                // cleared again by the onConnectionDevice callbacks.
                                if (mCurrentSelector != mDevice.getCurrentSelector()) {
                                    // For example, mCurrentSelector USB while the device reports
                                    // CD releases playback and re-targets the device once; the
                                    // busy flag keeps later ticks from repeating this until
                                    // onConnectionDevice clears it.
                                    if (mCurrentSelector == Selector.CD || mDevice.getCurrentSelector() == Selector.CD) {
                                        if (!mIsSwitchingSelectorOrCreatingPlayer) {
                                            mIsSwitchingSelectorOrCreatingPlayer = true;
                                            PlaybackManager.getInstance().releasePlayback();
                                            PlaybackManager.getInstance().setDestination(mDevice, false);
                                        }
                                    } else if (mDevice.getCurrentSelector() == Selector.SPOTIFY) {
                                        mCurrentSelector = mDevice.getCurrentSelector();
                                    }
                                }

                                if (mDevice == null || mAdapter == null) {
                                    return;
                                }
                                // After the change checks the local selector always takes the
                                // device's value, so the highlight follows selector changes made
                                // outside the app.
                                mCurrentSelector = mDevice.getCurrentSelector();
                                // The list is rebuilt only when the device reports more selectors
                                // than the adapter shows; a shorter list from the device leaves
                                // the old entries in place.
                                if (mDevice.getSelectors().size() > mAdapter.getCount()) {
                                    setSelectorList();
                                }
                                mAdapter.setCurrentSelector(mCurrentSelector);
                                mAdapter.notifyDataSetChanged();

                                QueueManager.getInstance().callbackQueueTitleChanged(true);
                            }
                        });
                    }

                }, 0L, 1000L);
            }
        }
    }

    public void stopMonitorSelector() {
        HifiDeviceManager.getInstance().stopMonitorSelector();
        if (mSelectorTimer != null) {
            // cancel stops further ticks and purge drops the cancelled task; nulling the field
            // lets startMonitorSelector build a new timer.
            mSelectorTimer.cancel();
            mSelectorTimer.purge();
            mSelectorTimer = null;
        }
    }

    public void prevHome() {
        // Only the phone activity has a technics remote to finish; on a tablet nothing happens
        // here.
        if (!UiUtils.isTablet(getActivity())) {
            ((SelectSongActivity) getActivity()).finishTechnicsRemote();
        }
    }

    private boolean isSelectedSpotifySelector() {
        // Reads the live playback destination rather than mDevice, so it reflects whatever device
        // is currently targeted.
        Device device = PlaybackManager.getInstance().getDestination();
        Selector selector = null;
        if (device != null && device.isTechnics()) {
            selector = ((TechnicsDevice) device).getCurrentSelector();
        }
        return selector != null && selector == Selector.SPOTIFY;
    }
    private boolean isSelectedVtunerSelector() {
        Device device = PlaybackManager.getInstance().getDestination();
        Selector selector = null;
        if (device != null && device.isTechnics()) {
            selector = ((TechnicsDevice) device).getCurrentSelector();
        }
        return selector != null && selector == Selector.VTUNER;
    }

    /**
     * OK and cancel from the OkCancelDialog take no action in this fragment.
     */
    @Override
    public void onClickDialogOk(String tag, String data) {}

    @Override
    public void onClickDialogOk(int tag, String data) {}

    @Override
    public void onClickDialogCancel(String tag, String data) {}

    @Override
    public void onOkClicked(int tag) {
        // Tag 0 retries the TIDAL player with a new wait dialog, whose result arrives in
        // onChangeTidalPlayer; any other tag ends the switch.
        if (tag == 0) {
            mUsbWaitDialog = WaitDialogFragment.newInstance(false, 30000L, this);
            mUsbWaitDialog.show(getFragmentManager(), null);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QueueManager.getInstance().changeTidalQueue();
                    PlaybackManager.getInstance().changeTidalPlayer(mDevice);
                }
            });
        } else {
            mIsSwitchingSelectorOrCreatingPlayer = false;
        }
    }

    @Override
    public void onCancelClicked() {
        mIsSwitchingSelectorOrCreatingPlayer = false;
    }

    @Override
    public void onApproveOkClicked() {
        TidalLoginDialogFragment fragment = TidalLoginDialogFragment.newInstance();
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), null);
        // Approval shows the login dialog and records the approval in the tidal_preferences_tag
        // preference.
        Preferences.putBooleanPreference(getActivity(), "tidal_preferences_tag", true);
    }

    @Override
    public void onApproveCancelClicked() {
        // Declining the approval ends the switch so the list accepts taps again.
        mIsSwitchingSelectorOrCreatingPlayer = false;
    }
}

/*
 * Shows the progress of a content download on the device for one of two services. The "arg_title"
 * argument picks the service, and "arg_is_get_state" decides whether to start the download first
 * or only poll it. Each start method sends a "ctrl" command with type and action, and polling
 * begins only after an "ok" reply. Each poll method sends "get_status". Its callback stops on any
 * failure, shows the finished text and hides the progress bar when func_status is "inactive", and
 * otherwise waits 500 ms and polls again. The shared isLoop flag, cleared in onDestroyView or on
 * any failure, ends the polling chain.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.G30DeviceManager;
import com.zennolor.avc.diga.techapp.st_g30.controller.callback.G30Callback;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30ErrorResponse;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_ProgressStatus;
import com.zennolor.avc.diga.techapp.st_g30.controller.model.response.G30Response_Status;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;
import com.zennolor.avc.diga.techapp.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class STG30DLBeginNowFragment extends Fragment implements
		View.OnClickListener {

	private TextView txtTitle;
	private ImageButton btnPlaying;
	private ImageButton btnBack;
	private TextView txtMesage;
	private QueueManager mQueueManager;

	private String title;
	/**
	 * True means a download is assumed to be already running, so no start request is sent and
	 * polling begins at once.
	 */
	private boolean isGetState;

	private UpnpDevice mDevice;

	private ProgressBar progressBar;
	/**
	 * Shared by both polling chains and onDestroyView. Nothing in this class sets it back to true,
	 * so once cleared, polling cannot resume for this instance.
	 */
	public boolean isLoop = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {

			// As in the other setting screens, a fragment restored from saved state removes itself
			// and leaves title, mDevice and isGetState unset.
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		mQueueManager = QueueManager.getInstance();

		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		if (arguments.containsKey("arg_title")) {
			title = arguments.getString("arg_title");
		}

		if (arguments.containsKey("arg_device")) {
			mDevice = (UpnpDevice) getArguments().getSerializable(
					"arg_device");
		}

		if (arguments.containsKey("arg_is_get_state")) {
			isGetState = arguments.getBoolean("arg_is_get_state");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_st_g30_dl_begin_now,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtTitle = (TextView) view.findViewById(R.id.title_text);
		btnPlaying = (ImageButton) view.findViewById(R.id.playing_button);
		btnPlaying.setOnClickListener(this);
		btnBack = (ImageButton) view.findViewById(R.id.back_button);
		btnBack.setOnClickListener(this);
		BackgroundColorUtility.SetColor(this, txtTitle,
				R.color.white_theme_text_color);
		if (UiUtils.isTablet(getActivity())) {
			BackgroundColorUtility.SetColor(view,
					R.color.white_tablet_background_select);
			adjustTitleLayout(txtTitle);
			btnPlaying.setVisibility(View.GONE);
			view.findViewById(R.id.empty_view).setVisibility(View.GONE);
			view.findViewById(R.id.title_divider_line2).setVisibility(
					View.GONE);
			view.findViewById(R.id.now_playing_text).setVisibility(View.GONE);
		} else {
			BackgroundColorUtility.SetColor(view,
					R.color.white_phone_background_title);
			view.findViewById(R.id.left_gray_line).setVisibility(View.GONE);
		}

		txtMesage = (TextView) view.findViewById(R.id.txtMesage);
		BackgroundColorUtility.SetColor(this, txtMesage,
				R.color.white_theme_text_color);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// A title that matches neither localized string sends no request, leaves the layout's
		// default message and keeps the progress bar showing.
		if (getString(R.string.stg30_setting_ttracks).equals(title)) {
			txtMesage.setText(getString(R.string.stg30_ttracksdling));

			if (isGetState) {
				getTechnicDownloadState(mDevice);
			} else {
				startDLContentTechnic(mDevice, "start");
			}
		} else if (getString(R.string.stg30_setting_eonkyo).equals(title)) {
			txtMesage.setText(getString(R.string.stg30_eonkyodling));
			if (isGetState) {
				getOnkyoDownloadState(mDevice);
			} else {
				startDLContentOnkyo(mDevice, "start");
			}

		}

	}

	private void adjustTitleLayout(TextView view) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		if (UiUtils.isTablet(getActivity())) {
			lp.addRule(RelativeLayout.LEFT_OF, R.id.back_button_mirror);
		} else {
			lp.addRule(RelativeLayout.LEFT_OF, R.id.now_playing_text_wrapper);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next poll callback then sees isLoop false and returns without scheduling another
		// request, which ends the chain after the view is gone.
		isLoop = false;
	}

	@Override
	public void onClick(View view) {
		if (!UiUtils.isEnabledClick(500)) {
			return;
		}
		switch (view.getId()) {
		case R.id.back_button:
			FragmentUtil.removeFragment(getActivity(), this);
			break;
		case R.id.playing_button:
			if (mQueueManager != null && mQueueManager.getContentList() != null
					&& !mQueueManager.getContentList().isEmpty()
					&& getActivity() instanceof SelectSongActivity) {
				((SelectSongActivity) getActivity()).startPlayingActivity();
			}
			break;
		default:
			break;
		}
	}

	private void startDLContentOnkyo(final UpnpDevice device, String action) {
		// LinkedHashMap keeps the keys in insertion order: cmd, type, action.
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("cmd", "ctrl");
		param.put("type", "dl_eonkyo");
		param.put("action", action);
		G30DeviceManager.getInstance().startDLContentOnkyo(device, param,
				new G30Callback.G30CallBackResponse_Status() {

					@Override
					public void result(
							Pair<G30ErrorResponse, G30Response_Status> response) {
						// Start polling the download state once the request has been answered
						if (response == null || response.second == null
								|| !"ok".equals(response.second.getResult())) {
							// A null pair, a missing status or any result other than "ok" ends
							// here. No polling starts, and the message and progress bar stay as
							// they are.
							return;
						}
						if (getActivity() != null) {
							// Polling begins only when the start request succeeded.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									getOnkyoDownloadState(device);
								}
							});
						}

					}

				});

	}

	private void startDLContentTechnic(final UpnpDevice device, String action) {
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("cmd", "ctrl");
		param.put("type", "dl_ttracks");
		param.put("action", action);
		G30DeviceManager.getInstance().startDLContentTechnic(device, param,
				new G30Callback.G30CallBackResponse_Status() {

					@Override
					public void result(
							Pair<G30ErrorResponse, G30Response_Status> response) {
						// Start polling the download state once the request has been answered
						if (response == null || response.second == null
								|| !"ok".equals(response.second.getResult())) {
							return;
						}
						if (getActivity() != null) {
							// Polling starts only while the fragment is still attached to an
							// activity, and the first status request is issued from a runnable on
							// that activity's UI thread.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									getTechnicDownloadState(device);
								}
							});
						}

					}

				});

	}

	/**
	 * Each call sends one status request, and its callback may call this method again, which forms
	 * the polling loop for the e-onkyo download.
	 */
	private void getOnkyoDownloadState(final UpnpDevice device) {
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("cmd", "get_status");
		param.put("type", "dl_eonkyo_inf");
		G30DeviceManager.getInstance().getOnkyoDownloadState(device, param,
				new G30Callback.G30CallbackResponse_ProgressStatus() {

					@Override
					public void result(
							Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {
						// Checked first, so a cleared flag, a null reply or a detached fragment
						// all end the chain and make sure it stays ended.
						if (!isLoop || response == null
								|| getActivity() == null) {

							isLoop = false;
							return;
						}

						// The error half of the pair must be present and must report no error; a
						// null error object counts as failure.
						if (response.first == null || response.first.isError()) {

							isLoop = false;
							return;
						}
						final G30Response_ProgressStatus r = response.second;
						if (r == null) {

							isLoop = false;
							return;
						}
						if (!r.getResult().equals("ok")) {

							isLoop = false;
							return;
						}
						if (r.getResult().equals("ok")) {
							// Only func_status "inactive" counts as finished. Any other value,
							// including null, goes to the else branch and polls again; for
							// example, "active" leads to a 500 ms wait and a new request.
							if (r.getFunc_status() != null
									&& r.getFunc_status().equals("inactive")) {

								if (getActivity() == null) {
									return;
								}
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													// On completion the finished text replaces the
													// progress message and the bar is hidden. isLoop
													// stays true, but no further request is issued.
													txtMesage
															.setText(getString(R.string.stg30_eonkyodlfinish));
													progressBar
															.setVisibility(View.GONE);
												}
											});
								}
							} else {
								// Download still running: poll again
								if (isLoop) {
									// The wait runs inside the callback before the next request,
									// so successive polls are at least 500 ms apart plus the
									// request's round trip.
									Util.sleep(500);
									getOnkyoDownloadState(mDevice);
								}

							}
						}
					}

				});

	}

	/**
	 * Same polling loop as getOnkyoDownloadState, but it asks for "dl_ttrack_inf" and shows the
	 * tracks finished text.
	 */
	private void getTechnicDownloadState(final UpnpDevice device) {
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("cmd", "get_status");
		param.put("type", "dl_ttrack_inf");
		G30DeviceManager.getInstance().getTechnicDownloadState(device, param,
				new G30Callback.G30CallbackResponse_ProgressStatus() {

					@Override
					public void result(
							Pair<G30ErrorResponse, G30Response_ProgressStatus> response) {

						// A cleared flag, a null reply or a detached activity stops the chain;
						// isLoop is forced false so later callbacks also stop.
						if (!isLoop || response == null
								|| getActivity() == null) {

							isLoop = false;
							return;
						}

						// A missing or error-flagged error object stops polling with the progress
						// bar still showing.
						if (response.first == null || response.first.isError()) {

							isLoop = false;
							return;
						}
						final G30Response_ProgressStatus r = response.second;
						if (r == null) {

							isLoop = false;
							return;
						}
						if (!r.getResult().equals("ok")) {

							isLoop = false;
							return;
						}
						if (r.getResult().equals("ok")) {
							// Any func_status other than "inactive", including null, is treated as
							// still downloading.
							if (r.getFunc_status() != null
									&& r.getFunc_status().equals("inactive")) {

								if (getActivity() == null) {
									return;
								}
								if (getActivity() != null) {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {
													// Runs on the UI thread because the widgets are
													// updated from inside the network callback.
													txtMesage
															.setText(getString(R.string.stg30_ttracksdlfinish));
													progressBar
															.setVisibility(View.GONE);
												}
											});
								}
							} else {
								// Download still running: poll again
								if (isLoop) {
									// Each round waits 500 ms in the callback and then re-queries,
									// so the loop continues until the status becomes inactive, a
									// failure occurs or the view is destroyed.
									Util.sleep(500);
									getTechnicDownloadState(mDevice);
								}

							}
						}
					}

				});

	}
}

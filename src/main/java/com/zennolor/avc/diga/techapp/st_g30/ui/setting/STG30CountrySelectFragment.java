/*
 * Lets the user pick one of three countries with radio buttons, saves the choice, and hands it to
 * a caller-supplied callback. onCreate takes the queue manager and the optional device from the
 * arguments. onViewCreated styles the header for tablet or phone and pre-checks the radio button
 * whose text matches the value stored under "country_select". onClick handles the back button, the
 * now-playing button and the three radio buttons. The stored value is the localized string
 * resource itself, so both the pre-check and the save use getString results.
 */
package com.zennolor.avc.diga.techapp.st_g30.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.queue.QueueManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.BaseFragment;
import com.zennolor.avc.diga.techapp.st_g30.util.FragmentUtil;
import com.zennolor.avc.diga.techapp.st_g30.util.GlobalVariable;
import com.zennolor.avc.diga.techapp.ui.BackgroundColorUtility;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSongActivity;
import com.zennolor.avc.diga.techapp.util.UiUtils;

public class STG30CountrySelectFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView txtTitle;
	private ImageButton btnPlaying;
	private ImageButton btnBack;
	private UpnpDevice mDevice;

	private QueueManager mQueueManager;
	private boolean isFirtView = true;
	/**
	 * Stays null when the no-argument constructor is used; a radio click then only saves the
	 * preference and the fragment stays on screen.
	 */
	private Callbacks callbacks;

	private RadioButton rbCanada;
	private RadioGroup radioGroup;
	private RadioButton rbGerman;
	private RadioButton rbUk;

	private int firtCheckedId;

	/**
	 * The callbacks reference is held only in this field and not in the arguments, so an instance
	 * the framework re-creates through the no-argument constructor has none.
	 */
	public STG30CountrySelectFragment(Callbacks callbacks) {
		super();
		this.callbacks = callbacks;
	}

	public STG30CountrySelectFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment is restored from saved state, it removes itself and returns before
		// reading any arguments, so mQueueManager and mDevice stay null.
		if (savedInstanceState != null) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		mQueueManager = QueueManager.getInstance();

		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		// mDevice is set only when the arguments carry "arg_device"; otherwise it stays null.
		if (arguments.containsKey("arg_device")) {
			mDevice = (UpnpDevice) getArguments().getSerializable(
					"arg_device");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_st_g30_country_select,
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

		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

		// A null preference, or one that matches none of the three current localized strings (for
		// example a value saved under another locale), leaves every button unchecked.
		String country = GlobalVariable.getStringPreferences(getActivity(),
				"country_select");
		if (country != null) {
			if (country.equals(getString(R.string.stg30_tracks_ca))) {
				// RadioGroup.check does not fire the buttons' OnClickListener, so this
				// pre-selection does not save anything or call the callback.
				radioGroup.check(R.id.rbCanada);
			} else if (country.equals(getString(R.string.stg30_ttracks_uk))) {
				radioGroup.check(R.id.rbUK);
			} else if (country.equals(getString(R.string.stg30_ttracks_db))) {
				radioGroup.check(R.id.rbGerman);
			}
		}

		rbCanada = (RadioButton) view.findViewById(R.id.rbCanada);
		rbCanada.setOnClickListener(this);
		rbUk = (RadioButton) view.findViewById(R.id.rbUK);
		rbUk.setOnClickListener(this);
		rbGerman = (RadioButton) view.findViewById(R.id.rbGerman);
		rbGerman.setOnClickListener(this);

	}

	/**
	 * In this file it is called only from the tablet branch of onViewCreated, so in practice the
	 * title is placed LEFT_OF back_button_mirror.
	 */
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
	public void onClick(View view) {
		// The click is dropped whenever UiUtils.isEnabledClick(500) returns false, before any case
		// runs.
		if (!UiUtils.isEnabledClick(500)) {
			return;
		}
		String contry = "";
		switch (view.getId()) {
		case R.id.back_button:
			FragmentUtil.removeFragment(getActivity(), this);
			break;
		case R.id.playing_button:
			// The playing screen opens only when the queue has at least one item and the host
			// activity is a SelectSongActivity; otherwise the tap does nothing.
			if (mQueueManager != null && mQueueManager.getContentList() != null
					&& !mQueueManager.getContentList().isEmpty()
					&& getActivity() instanceof SelectSongActivity) {
				((SelectSongActivity) getActivity()).startPlayingActivity();
			}
			break;
		case R.id.rbUK:

			contry = getString(R.string.stg30_ttracks_uk);
			// The preference is written whether or not a callback exists. With a callback, the
			// fragment removes itself first and then passes on the same string it just saved.
			GlobalVariable.putStringPreferences(getActivity(), "country_select",
					contry);
			if (callbacks != null) {
				FragmentUtil.removeFragment(getActivity(), this);
				callbacks.showCountry(contry);
			}
			break;
		case R.id.rbGerman:
			contry = getString(R.string.stg30_ttracks_db);
			GlobalVariable.putStringPreferences(getActivity(), "country_select",
					contry);
			if (callbacks != null) {
				FragmentUtil.removeFragment(getActivity(), this);
				callbacks.showCountry(contry);
			}
			break;
		case R.id.rbCanada:
			contry = getString(R.string.stg30_tracks_ca);
			GlobalVariable.putStringPreferences(getActivity(), "country_select",
					contry);
			if (callbacks != null) {
				FragmentUtil.removeFragment(getActivity(), this);
				callbacks.showCountry(contry);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the screen that opens this fragment; showCountry receives the localized
	 * country string that was just saved.
	 */
	public interface Callbacks {
		void showCountry(String country);
	}

}

/*
 * Shows the license text with a checkbox-gated agree button at startup, and goes straight to the
 * main screen when agreement is already stored. The agreement flag is kept in Preferences under
 * the key from getAgreeKey. It is reset to false whenever isVersionChanged reports a different
 * version name. The field agreement is shared by onCreate, the checkbox listener and the agree
 * click. startMainActivity picks the tablet or phone screen and finishes this activity.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.ui.phone.SelectSourceActivity;
import com.zennolor.avc.diga.techapp.ui.tablet.TabletActivity;
import com.zennolor.avc.diga.techapp.util.Preferences;
import com.zennolor.avc.diga.techapp.util.UiUtils;

/**
 * ライセンス同意画面用のActivityクラス
 */
public class LicenseActivity extends Activity {
	/**
	 * Preference key for the last recorded version name, read by isVersionChanged.
	 */
	private static final String APP_VERSION = "AppVersion";
	/**
	 * Static, so a tap on the disabled button cancels the toast from a previous tap, even one from
	 * an earlier instance, instead of queueing another.
	 */
	private static Toast mToast;
	boolean agreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets follow the sensor; phones are locked to portrait.
		if (UiUtils.isTablet(this)) {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		final String agreeKey = getAgreeKey();
		
		// バージョンが変わっている場合はライセンス同意をリセットする
		if (isVersionChanged()) {
			// The reset happens before the read below, so a changed version always starts
			// unagreed.
			Preferences.putBooleanPreference(this, agreeKey, false);
		}

		agreement = Preferences.getBooleanPreference(this, agreeKey, false);
		
		if (agreement) {
			// The rest of onCreate still runs after this, because finish() only requests that the
			// activity close.
			startMainActivity();
		}
		setContentView(R.layout.dialog_license);
		BackgroundColorUtility.SetColor((View)findViewById(R.id.root_dialog_license), R.color.white_theme_background_color);
		BackgroundColorUtility.SetColor((TextView)findViewById(R.id.disabled_agree_button), R.color.white_theme_text_eq_gray);
		int[] also_whiteTxt = new int[] {
				R.id.title_text,
				R.id.version,
				R.id.licence,
				R.id.agree_checkbox,
				R.id.agree_button};
		for(int id : also_whiteTxt) {
			BackgroundColorUtility.SetColor((TextView)findViewById(id), R.color.white_theme_text_color);
		}
		ImageButton backb = (ImageButton)findViewById(R.id.back_button);
		// The back button is part of the shared dialog_license layout; only LicenseDialogFragment
		// gives it a use.
		backb.setVisibility(View.INVISIBLE);
		LicenseManager.setLicenseText(getResources(), (TextView)findViewById(R.id.licence));
		LicenseManager.setVersionText(getPackageManager(), (TextView)findViewById(R.id.version));
		
		Button agreeButton   = (Button)findViewById(R.id.agree_button);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True is stored only while the checkbox is checked; otherwise the tap does
				// nothing.
				if (agreement) {
					Preferences.putBooleanPreference(LicenseActivity.this, agreeKey, true);
					startMainActivity();
				}
			}
		});
		Button disabledAgreeButton   = (Button)findViewById(R.id.disabled_agree_button);
		// Final aliases let the anonymous listeners capture the buttons.
		final Button ab = agreeButton;
		final Button db = disabledAgreeButton;
		// This button stands in for the agree button until the box is checked, and its tap only
		// shows a message.
		disabledAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(LicenseActivity.this, R.string.invalid_agree_message, Toast.LENGTH_SHORT);
				mToast.show();
			
			}
		});
		
		// Exactly one of the two buttons is visible at a time, and the checkbox listener below
		// keeps that swap in step with agreement.
		if (agreement) {
			ab.setVisibility(View.VISIBLE);
			db.setVisibility(View.INVISIBLE);
		} else {
			ab.setVisibility(View.INVISIBLE);
			db.setVisibility(View.VISIBLE);
		}
		final Button disabledAgreeButton1 = disabledAgreeButton;
		final Button agreeButton1 = agreeButton;
		CheckBox agreeCheckbox = (CheckBox)findViewById(R.id.agree_checkbox);
		agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean agreeLicense) {
				agreement = agreeLicense;
				if (agreement) {
					agreeButton1.setVisibility(View.VISIBLE);
					disabledAgreeButton1.setVisibility(View.INVISIBLE);
				} else {
					agreeButton1.setVisibility(View.INVISIBLE);
					disabledAgreeButton1.setVisibility(View.VISIBLE);
				}
			
			}
		});
	}
	
	/**バージョン名が変わっているかのチェック */
	private boolean isVersionChanged() {
		String preAppVersion = Preferences.getStringPreference(this, APP_VERSION, null);
		String curAppVersion = null;
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			curAppVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing stored version counts as changed, and so does a lookup failure that leaves
		// curAppVersion null. For example, stored "1.0" against current "1.1" returns true.
		if (preAppVersion == null || !preAppVersion.equals(curAppVersion)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The key switches once LicenseManager.isRenewal becomes true, so an agreement stored under
	 * the old key no longer counts.
	 */
	public static String getAgreeKey() {
		if (LicenseManager.isRenewal()) return "license_agreement_renewal";
		return "license_agreement";
	}

	/**
	 * メイン画面開始
	 */
	private void startMainActivity() {
		
		Application application = getApplication();
		// Checked against the Application context: tablets go to TabletActivity, phones to
		// SelectSourceActivity.
		if (UiUtils.isTablet(application)) {
			startActivity(new Intent(getApplicationContext(), TabletActivity.class));
		} 
		else {
			Intent intent = new Intent(
					getApplicationContext(), SelectSourceActivity.class);
			startActivity(intent);
		}
		finish();
	}
}

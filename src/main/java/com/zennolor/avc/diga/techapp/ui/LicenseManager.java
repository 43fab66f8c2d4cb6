/*
 * Static helpers that fill the license and version text views. They choose between two raw license
 * texts by whether the current time is past a fixed instant.
 */
package com.zennolor.avc.diga.techapp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class LicenseManager {
	public static void setVersionText(PackageManager pm, TextView tv) {
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package by name; if the lookup fails, the view keeps its
			// previous text and colour.
			pInfo = pm.getPackageInfo("com.zennolor.avc.diga.techapp", PackageManager.GET_META_DATA);
			tv.setText(pInfo.versionName);
			tv.setTextColor(Color.rgb(0, 128, 0));
		} catch (PackageManager.NameNotFoundException e) {}
	}

	public static void setLicenseText(Resources res, TextView tv) {
		InputStream is = res.openRawResource(isRenewal() ? R.raw.license_new : R.raw.license);
		BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		String line;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so one newline is added back per line, including
				// after the last line.
				sb.append(line);
				sb.append("\n");
			}
			tv.setText(sb.toString());
			br.close();
		} catch (IOException e) {}
	}

	public static boolean isRenewal() {
		final Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence the subtraction. Milliseconds are not reset and
		// keep the value from getInstance.
		calendar.set(2022, 4 - 1, 1, 0, 0, 0);

		return Calendar.getInstance().after(calendar);
	}
}

/*
 * Static helpers shared by the app's screens: screen-shape checks, a click debounce, duration and
 * clock-time formatting, fragment removal, clickable link text and TIDAL sound-quality labels. The
 * methods do not call one another. The only shared state is the last accepted click time, which
 * every caller of isEnabledClick reads and updates.
 */
package com.zennolor.avc.diga.techapp.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.controlpoint.ControlPoint;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {

    public static final long CLICK_DELAY_MSEC_500 = 500L;
    public static final long CLICK_DELAY_MSEC_300 = 300L;
    /**
     * One timestamp for the whole process, so an accepted click on any screen blocks clicks on
     * every other screen until the delay has passed.
     */
    private static long mOldClickTime = 0L;

    public static final String TIDAL_EXIT_TAG = "TIDAL_EXIT_TAG";

    // 画面回転
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    // 画面サイズ
    public static boolean isTablet(Context context) {
        // A null context gives false instead of throwing. Both the large and extra-large size
        // classes count as tablets.
        return (context != null)
                && ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isEnabledClick(final long delay) {
        long currentTime = System.currentTimeMillis();
        long ellapsedTime = currentTime - mOldClickTime;

        // Only accepted clicks move the timestamp, so the window is counted from the last accepted
        // click. With delay 500 and the last accepted click at 1000, a call at 1300 is rejected
        // and one at 1500 is accepted. A negative elapsed time, as when the clock is set back, is
        // accepted and resets the timestamp.
        if (ellapsedTime >= 0L && ellapsedTime < delay) {
            return false;
        }
        mOldClickTime = currentTime;
        return true;
    }

    // 秒数を「分:秒」形式に変換（上限 999:59）
    public static String toTimeString(int totalTimeSec) {
        String result = null;
        // Below 60000 seconds the minutes reach at most 999. For example, 125 gives "2:05" and
        // 59999 gives "999:59". Every larger value returns that same fixed string.
        if (totalTimeSec < 60000) {

            int s = totalTimeSec / 60;
            result = String.format(Locale.getDefault(), "%d", s);
            result += ":" + String.format(Locale.getDefault(), "%02d",
                    totalTimeSec % 60);

        } else {
            result = "999:59";
        }
        return result;
    }

    /**
     * フラグメントを削除
     * 
     * @param fragment 削除対象を持っているフラグメント
     * @param tag 削除対象フラグメントのタグ
     */
    public static void removeFragment(Fragment fragment, String tag) {

        Activity activity = fragment.getActivity();
        // Activityが死んでいる場合は何もしない
        if (activity == null || activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = fragment.getFragmentManager();
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        if(targetFragment != null){
            // commit() schedules the removal, so the fragment may still be found by its tag until
            // the transaction runs.
            fragmentManager.beginTransaction().remove(targetFragment).commit();
        }
    }

    /**
     * アクティビティに表示しているフラグメントを削除
     * @param fm フラグメントマネージャ
     * @param tag 削除対象フラグメントのタグ
     * @return true:削除処理実行 false：対象フラグメントなし
     */
    public static boolean removeFragment(FragmentManager fm, String tag) {

        Fragment fragment = fm.findFragmentByTag(tag);
        if(fragment != null) {
            // The slide animations are set before remove() so that they apply to this removal.
            fm.beginTransaction().setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out).remove(fragment).commit();
            return true;
        }
        return false;
    }

    public static SpannableString createSpannableString(String message, Map<String, String> urlMap, final Activity activity) {

        SpannableString s = new SpannableString(message);

        //urlMapのURL部分を検索して、文字色、下線を設定
        for (final Map.Entry<String, String> entry : urlMap.entrySet()) {
            int start = 0;
            int end = 0;

            // Each key is compiled as a regular expression, and only its first match gets a span.
            // If nothing matches, start and end stay 0 and the span covers no characters.
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher matcher = pattern.matcher(message);
            if (matcher.find()) {
                start = matcher.start();    //マッチした開始インデックス
                end = matcher.end();        //マッチした終了インデックス
            }
            s.setSpan(
                    new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The entry's value is parsed as a URI when the span is tapped and opened with
                    // ACTION_VIEW through the given activity.
                    Uri uri = Uri.parse(entry.getValue());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The colour and underline are applied on every redraw of the span, overriding
                    // the default link style.
                    ds.setColor(ContextCompat.getColor(activity, R.color.text_blue));
                    ds.setUnderlineText(true);
                }
            },
                    start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return s;
    }

    /**
     * アップデータのTIDAL音質設定表示文字列を取得
     * @param context アプリケーションContext
     * @param soundQuality TIDAL音声品質設定値
     * @return 音質設定表示文字列
     */
    public static String getTidalSoundQualityText(Context context, String soundQuality) {
        // The normal label is the fallback for null or unrecognised values. Because equals is
        // called on the constant's value, a null soundQuality is safe to pass.
        String tidalSoundQualityText = context.getString(R.string.tidal_sound_normal);

        if(ControlPoint.TidalSoundQuality.NORMAL.getValue().equals(soundQuality)) {
            tidalSoundQualityText = context.getString(R.string.tidal_sound_normal);
        } else if(ControlPoint.TidalSoundQuality.HIGH.getValue().equals(soundQuality)) {
            tidalSoundQualityText = context.getString(R.string.tidal_sound_high);
        } else if(ControlPoint.TidalSoundQuality.LOSSLESS.getValue().equals(soundQuality)) {
            tidalSoundQualityText = context.getString(R.string.tidal_sound_lossless);
        }
        return tidalSoundQualityText;
    }

    /**
     * 時刻をフォーマットします。
     * @param context コンテキスト
     * @param hourOfDay 時
     * @param minute 分
     * @return フォーマットされた時刻
     */
    public static String getTimeFormat(Context context, int hourOfDay, int minute) {
        // Only the hour and minute of the current date are replaced. DateFormat.getTimeFormat
        // follows the device's 12- or 24-hour setting, so the same input can print as "1:05 PM" or
        // "13:05".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

}

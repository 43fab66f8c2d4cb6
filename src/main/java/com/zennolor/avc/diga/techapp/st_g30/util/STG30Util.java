package com.zennolor.avc.diga.techapp.st_g30.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Patterns;

import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;
import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions and checks shared by the music-server screens.
 */
public class STG30Util {
    private static final String TAG = STG30Util.class.getSimpleName();
    private static final boolean DEBUG = false;

    /** The server's date and time form, for example "20160807121314". */
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /** Longest user or password the server takes, in bytes (as for the other account fields). */
    private static final int MAX_USER_LENGTH = 50;

    /**
     * State of a long job on the server (USB import, backup, restore), from its func_status and
     * progress.
     */
    public enum STG30_PROCESS_STATUS {
        STG30_ONPROGRESS, STG30_COMPLETED, STG30_CANCELLED, STG30_ERROR
    }

    private STG30Util() {
    }

    /**
     * Address kept as an int (lowest byte first, as WifiInfo and UpnpDevice hold it) to dotted
     * text. Null in gives null out.
     */
    public static String intToIp(Integer ip) {
        if (ip == null) {
            return null;
        }
        return com.zennolor.avc.diga.techapp.util.Util.convertIpAddressIntToString(ip);
    }

    /**
     * The inverse of intToIp. A plain number (such as a port the server sends in the same
     * field type) comes back as that number. Null for null, empty or unreadable text.
     */
    public static Integer ipToInt(String ip) {
        if (ip == null || ip.trim().isEmpty()) {
            return null;
        }
        String[] parts = ip.trim().split("\\.");
        try {
            if (parts.length == 1) {
                return Integer.valueOf(parts[0].trim());
            }
            if (parts.length != 4) {
                return null;
            }
            int value = 0;
            for (int i = 0; i < 4; i++) {
                value |= (Integer.parseInt(parts[i].trim()) & 0xff) << (8 * i);
            }
            return value;
        } catch (NumberFormatException e) {
            MyLog.w(DEBUG, TAG, "ipToInt: " + ip);
            return null;
        }
    }

    /**
     * True for four dot-separated numbers 0 to 255.
     */
    public static boolean validIP(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            String p = part.trim();
            if (p.isEmpty() || p.length() > 3) {
                return false;
            }
            for (int i = 0; i < p.length(); i++) {
                if (p.charAt(i) < '0' || p.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Null gives null. */
    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /** Null for null or text not in the server's form. */
    public static Date stringToDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
        } catch (ParseException e) {
            MyLog.w(DEBUG, TAG, "stringToDate: " + date);
            return null;
        }
    }

    /**
     * func_status "active" is a running job; "inactive" is a finished one, completed when all
     * was done and cancelled when it stopped short. Anything else is an error.
     */
    public static STG30_PROCESS_STATUS getState(String funcStatus, double current, double total) {
        if ("active".equals(funcStatus)) {
            return STG30_PROCESS_STATUS.STG30_ONPROGRESS;
        }
        if ("inactive".equals(funcStatus)) {
            return (current >= total) ? STG30_PROCESS_STATUS.STG30_COMPLETED
                    : STG30_PROCESS_STATUS.STG30_CANCELLED;
        }
        return STG30_PROCESS_STATUS.STG30_ERROR;
    }

    /**
     * Shows the message in the music server's one-button dialog, on the UI thread. Without an
     * activity given, the one in front is used; without any, nothing is shown.
     */
    public static void onShowErrorMessage(Context context, final String message) {
        final Activity activity = (context instanceof Activity) ? (Activity) context
                : GlobalVariable.getInstance().getCurrentActivity();
        if (activity == null) {
            MyLog.w(DEBUG, TAG, "no activity for: " + message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                new SimpleDialog(activity, message, null).show(activity.getFragmentManager(), null);
            }
        });
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * An account user or password: not blank, plain ASCII, at most 50 bytes.
     */
    public static boolean isValidUser(String user) {
        return user != null && !user.trim().isEmpty()
                && com.zennolor.avc.diga.techapp.util.Util.isPureAscii(user)
                && user.length() <= MAX_USER_LENGTH;
    }

    /**
     * Re-encodes the picture in the given format and quality (as it will be sent) and decodes it
     * back. Null in, or a failed encoding, gives null.
     */
    public static Bitmap codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
        if (src == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if (!src.compress(format, quality, os)) {
            return null;
        }
        byte[] bytes = os.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

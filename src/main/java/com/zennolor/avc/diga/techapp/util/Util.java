/*
 * Static helpers used across the app: duration and time-string conversions, downsampled bitmap
 * loading from a file path, content URI or HTTP URL, DLNA protocolInfo matching against an allow
 * list, Java serialization into app-private files, and small view, date, IP and user-name
 * utilities. Each bitmap loader first does a bounds-only decode to read the image size, derives a
 * sample size from it, then decodes again to build the scaled bitmap. The only shared mutable
 * state is the static ASCII encoder behind isPureAscii, which isValidUserName also uses. setClock
 * finds the playback destination through the manager singletons and sends it the local time from a
 * callback.
 */
package com.zennolor.avc.diga.techapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.Device;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.hifidevice.HifiDeviceManager;
import com.zennolor.avc.diga.techapp.playback.PlaybackManager;
import com.zennolor.avc.diga.techapp.st_g30.ui.dialog.SimpleDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * All members are static and no per-call state is kept in fields, so callers never create an
 * instance.
 */
public class Util {

	/**
	 * Upper bound of 1,048,576 bytes on an image body that getBitmapFromURL will decode; a larger
	 * body makes that method return null.
	 */
	private static final long ARTWORK_LIMIT_BYTESIZE = 1024 * 1024;


	//-----CONTent の属性に含まれている DURATION を秒(long)に変換します。---
	//  02:10:00.000 -> 7800(sec)
	public static long changeDurationToLong(String dur) {

		// Null returns 0 instead of throwing, and so does a string without exactly three
		// colon-separated fields; a non-numeric field lets NumberFormatException from parseInt
		// reach the caller.
		if(dur == null){
			return 0;
		}

		long ret = 0;
		String[] div1 = null;
		String[] div2 = null;
		div1 = dur.split(":");

		if(div1.length != 3){
			return 0;
		}

		if(div1.length == 3) {
			// The part after the dot is dropped, and a seconds field with no dot also works:
			// "1:02:03" gives 3600 + 120 + 3 = 3723.
			div2 = div1[2].split("\\.");
			ret = Integer.parseInt(div1[0]) * 60 * 60
				+ Integer.parseInt(div1[1]) * 60
				+ Integer.parseInt(div2[0]);
		}

		return ret;
	}

	//----- Music の属性にある duration(String) をミリセコンド（LONG）に変換
	public static long changeDurationToMillisecond(String dur) {

		// Expects whole seconds as a decimal string, so "125" becomes 125000; a fractional value
		// such as "1.5" fails to parse and yields 0, the same as null.
		if(dur == null){
			return 0;
		}

		long ret = 0;
		try{
			ret = Long.parseLong(dur) * 1000;
		} catch (NumberFormatException e) {
			return 0;
		}

		return ret;
	}

	// **********
	// * [Function]
	// *       changeMSecToSeekString()
	// * [Description]
	// *       ミリ秒単位の時間をSeekBarテキスト表示用文字列表現に
	// *       変換する
	// * [Parameter]
	// *       long	変換元のミリ秒単位の時間
	// * [Return Code]
	// *       Text		テキストビューにセットするテキスト文字列
	// * [Notice]
	// *       時間＝0の場合には "0:00"を返す
	// *       1時間以上の時間は、分に60を加算する(62:08のように表示)
	// **********
	public static String changeMSecToSeekString(long msec){

		String	text;
		int		min;
		int		sec;

		// フォーマッターのインスタンスを作成する。
		Formatter formatter = new Formatter();

		// Integer division drops any sub-second remainder, so 59999 ms gives 59 s and "0:59", and
		// 3661000 ms gives 61 min 1 s, shown as "61:01".
		long totalSec = msec / 1000;
		min = (int)(totalSec / 60);
		sec = (int)(totalSec - min * 60);

		text = formatter.format("%1$d:%2$02d",
								min,
								sec).toString();

		// フォーマッターを閉じる。
		formatter.close();

		return text;
	}

	// **********
	// * [Function]
	// *       sleep()
	// * [Description]
	// *       指定ミリ秒Sleepする
	// * [Parameter]
	// *       long	Sleep時間(ミリ秒)
	// * [Return Code]
	// *       boolean		成功=true，失敗=false
	// * [Notice]
	// *       割り込まれた場合は false を返して抜ける。
	// **********
	public static boolean sleep(final long time){

		// Thread.sleep clears the interrupt flag when it throws, and it is not set again here, so
		// the false return is the only sign of the interrupt.
		try{
			Thread.sleep(time);
		} catch (InterruptedException e) {
			return false;
		}
		return true;

	}

	/**
	 * reqWidth and reqHeight must be above zero because both are divisors. The +1 keeps the sample
	 * size at least 1 and rounds the shrink factor up: a 1000x800 file asked for 300x300 gets
	 * max(3+1, 2+1) = 4, decoding about 250x200.
	 */
	public static Bitmap getBitmapFromExternal(final String path, final int reqWidth, final int reqHeight ) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this first decodeFile call only fills outWidth and
		// outHeight and returns no bitmap, so the file is read twice.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Sample Size を計算
		final int inSampleSize = Math.max(options.outWidth / reqWidth + 1, options.outHeight / reqHeight + 1);
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;

		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromURI(final Context context, final Uri imageUri, final int reqWidth, final int reqHeight ) {
		// Returns null without opening the URI when READ_EXTERNAL_STORAGE has not been granted.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Bitmap bmp = null;

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A descriptor is opened, used and closed for each decode pass because the bounds pass
			// consumes the stream; the sample size uses the same +1 formula as
			// getBitmapFromExternal.
			ParcelFileDescriptor parcelFileDescriptor =
					context.getContentResolver().openFileDescriptor(imageUri, "r");
			if ( parcelFileDescriptor != null ) {
				bmp = BitmapFactory.decodeFileDescriptor(
						parcelFileDescriptor.getFileDescriptor(), null, options);
				parcelFileDescriptor.close();
			}

			// Sample Size を計算
			final int inSampleSize = Math.max(options.outWidth / reqWidth + 1, options.outHeight / reqHeight + 1);
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;

			parcelFileDescriptor =
					context.getContentResolver().openFileDescriptor(imageUri, "r");
			if ( parcelFileDescriptor != null ) {
				bmp = BitmapFactory.decodeFileDescriptor(
						parcelFileDescriptor.getFileDescriptor(), null, options);
				parcelFileDescriptor.close();
			}
		}catch (IOException e) {
			if (bmp != null) {
				bmp.recycle();
			}
			bmp = null;
		}

		return bmp;
	}

	// ***
	// *
	// * Bitmap のサンプルサイズを計算します.
	// *
	// * @param options
	// * @param reqWidth 目的の幅
	// * @param reqHeight 目的の高さ
	// * @return サンプルサイズ
	// */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// The sample size is derived from the shorter side only, which keeps that side near the
		// requested size: 1200x800 asked for 200x200 gives round(800/200) = 4.
		final int height = options.outHeight;
		final int width = options.outWidth;
		MyLog.i(false, "calculateInSampleSize", "height:" + height + " width:" + width);

		int inSampleSize = 1;
		MyLog.i(false, "calculateInSampleSize", "inSampleSize:" + inSampleSize);

		if (height > reqHeight
				|| width > reqWidth) {

			// 短い辺の縮小比を計算
			int widthScile;
			if (width > height) {
				widthScile = Math.round((float) height / (float) reqHeight);
			} else {
				widthScile = Math.round((float) width / (float) reqWidth);
			}

			// Sample Size の候補を計算
			inSampleSize = widthScile;

			// Rounding gives 0 when the short side is under half the request, e.g. 40 against 100
			// is round(0.4) = 0, so it is raised to 1.
			if(inSampleSize == 0)
				inSampleSize = 1;

			// When both requested sides exceed 120, a computed 1 becomes 2: 300x250 asked for
			// 200x200 gives round(250/200) = 1, then 2, halving the decode of an image that was
			// only slightly larger.
			if (reqHeight > 120 && reqWidth > 120) {
				if (inSampleSize == 1) {
					inSampleSize = 2;
				}
			}
		}
		MyLog.i(false, "calculateInSampleSize", "inSampleSize:" + inSampleSize);
		return inSampleSize;
	}

	/**
	 * Downloads into a temporary file, decodes it using calculateInSampleSize and RGB_565, and
	 * deletes the file in finally; an IOException such as a malformed URL or a timeout makes it
	 * return null.
	 */
	public static Bitmap getBitmapFromURL(final String src, final int reqWidth, final int reqHeight ) {
		HttpURLConnection conn = null;
		BufferedInputStream bis= null;
		FileOutputStream fos= null;
		File file = null;
		Bitmap bmp = null;
		boolean retRead = false;
		final int BUF_SIZE = 5 * 1024;

		try {
			final URL url = new URL(src);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Connection: close plus 3-second connect and read timeouts bound how long a slow
			// server can hold the caller.
			conn.setRequestProperty("Connection", "close");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.connect();

			MyLog.i(false, "getBitmapFromURL", "src:" + src);
			MyLog.i(false, "getBitmapFromURL", "url:" + url.getPath());
			MyLog.i(false, "getBitmapFromURL", "ConnectTimeout:" + conn.getConnectTimeout());
			MyLog.i(false, "getBitmapFromURL", "Read Time:" + conn.getReadTimeout());
			MyLog.i(false, "getBitmapFromURL", "ContentLength:" + conn.getContentLength());
			MyLog.i(false, "getBitmapFromURL", "ContentType:" + conn.getContentType());

			bis = new BufferedInputStream(conn.getInputStream());

			int num;
			final byte[] buffer = new byte[BUF_SIZE];
			long lens = 0;
			boolean isLimit = false;

			// The name prefix comes from the URL's hashCode, and createTempFile adds a unique
			// part, so two downloads of one URL get separate files.
			file = File.createTempFile(Integer.toString(src.hashCode()), "dat");
			fos = new FileOutputStream(file);
			try {
				// 上限を超えた後も読み捨てを続ける
				while ((num = bis.read(buffer)) != -1) {
					if(!isLimit) {
						// The limit is checked before each write, so the file can pass 1 MiB by
						// less than one buffer; a body is rejected only when a further read
						// arrives after the written total has reached the limit.
						if(lens < ARTWORK_LIMIT_BYTESIZE){
							fos.write(buffer, 0, num);
							lens += num;
						} else {
							isLimit = true;
						}
					}
				}
				// An over-limit body or any read failure leaves retRead false, so nothing is
				// decoded and null is returned.
				if(isLimit){
					retRead = false;
				} else {
					retRead = true;
				}

			}catch (Exception e1) {
				retRead = false;
			}
			MyLog.i(false, "getBitmapFromURL", "read lens:" + lens);

			if(retRead) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);

				// inSampleSizeを導出
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;

				// RGB_565 stores two bytes per pixel instead of four, halving the memory of the
				// decoded artwork and dropping any alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeFile(file.getPath(), options);
			}
		}catch (IOException e) {
			if (bmp != null) {
				bmp.recycle();
			}
			bmp = null;
		} finally{

			// Runs on every path: the connection is dropped, both streams closed with errors only
			// printed, then the temp file removed, with a failed delete only logged.
			if(conn != null){
				conn.disconnect();
			}

			if(fos != null){
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bis != null){
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (file != null) {
				if (!file.delete()) {
					MyLog.i(false, "getBitmapFromURL", "file.delete() error !!");
				}
			}
		}

		return bmp;
	}

	/**
	 * Both arguments use the four colon-separated DLNA protocolInfo fields, with allow-list
	 * entries separated by commas; true is returned at the first entry that accepts the content.
	 */
	public static boolean checkProtocolInfo(final String protocolInfo_content, final String protocolInfo_allow_list) {
		boolean retVal = false;

		if(protocolInfo_allow_list == null || TextUtils.isEmpty(protocolInfo_allow_list)){
			return retVal;
		}

		if(protocolInfo_content == null || TextUtils.isEmpty(protocolInfo_content)){
			return retVal;
		}

		MyLog.d(false, "checkProtocolInfo", "content protocolInfo:" + protocolInfo_content);

		String[] contPro = protocolInfo_content.split(":");
		// Content with fewer than four fields is compared as if its option field were empty.
		final String contOpt = contPro.length > 3 ? contPro[3] : "";
		String[] deviPros = protocolInfo_allow_list.split(",");

		for(String pro:deviPros){
			String[] splitPro = pro.split(":");

			// An entry without exactly four fields is skipped without failing the whole check.
			if(splitPro.length != 4){
				//無効なプロトコルインフォ
				MyLog.d(false, "checkProtocolInfo", "Step - 1");
				continue;
			}

			// Protocol and network fields must match exactly; no wildcard applies to them.
			if(!splitPro[0].equals(contPro[0])){
				MyLog.d(false, "checkProtocolInfo", "Step - 2");
				continue;
			}

			if(!splitPro[1].equals(contPro[1])){
				MyLog.d(false, "checkProtocolInfo", "Step - 3");
				continue;
			}

			boolean flag = false;
			if(!splitPro[2].equals(contPro[2])){
				// Splitting the allowed format on "/" and ";" gives the major type in type[0], the
				// subtype in type[1] and parameters after it. The subtype must start the content's
				// text after "/", while each parameter may appear anywhere there, so
				// "audio/L16;rate=44100;channels=2" accepts "audio/L16;channels=2;rate=44100".
				String[] type = splitPro[2].split("[/;]");
				String[] tt = contPro[2].split("/");
				if(type[0].equals(tt[0]))
				{
					if(type[1].equals("*")){
						// ワイルドカードは任意のサブタイプに一致
					}
					else{
						for(int i=1, max=type.length; i<max; i++){
							if(i == 1) {
								if (tt[1].indexOf(type[i]) == 0) {
									continue;
								}
							}
							else {
								if (tt[1].indexOf(type[i]) >= 0) {
									continue;
								}
							}
							flag = true;
							break;
						}
					}
				}
				else {
					flag = true;
				}
				if(flag) continue;
			}
			else{
				MyLog.d(false, "checkProtocolInfo", "dev : " + splitPro[2] + " == " + contPro[2] + " 一致した");
			}

			// When options differ and the entry is not "*", only the first DLNA.ORG_PN item of the
			// allowed options decides: the content must hold the identical item, and an entry with
			// no such item rejects. Allowed "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" accepts content
			// "DLNA.ORG_PN=MP3;DLNA.ORG_FLAGS=01".
			if( !splitPro[3].equals(contOpt) && !splitPro[3].equals("*") ){
				//オプション:最初の DLNA.ORG_PN の一致を確認
				String[] allowOptItems = splitPro[3].split(";");
				String[] contOptItems = contOpt.split(";");

				boolean orgPnFlag = true;
				O1:for(String ko : allowOptItems) {
					//DLNA.ORG_PN 以外は一致しなくてもよい。
					if(ko.startsWith("DLNA.ORG_PN=")) {
						for (String kt : contOptItems) {
							//DLNA.ORG_PN部の一致を確認
							if(kt.startsWith("DLNA.ORG_PN=")){
								//一致した
								if(ko.equals(kt)){
									orgPnFlag = false;
									break O1;
								}
							}
						}
						// Reached when the first allowed DLNA.ORG_PN item found no equal in the
						// content, so later PN items are never tried.
						break O1;
					}else{
						continue;
					}
				}

				if(orgPnFlag){
					MyLog.d(false, "checkProtocolInfo", "オプション:一致しなかった");
					continue;
				}
			}

			MyLog.d(false, "checkProtocolInfo", "splitPro[3]:" + splitPro[3] + " pro[3]:" + contOpt);

			retVal = true;
			break;
		}

		return retVal;
	}
	/**
	 * putObjectInFile
	 * 指定されたオブジェクト(Serializable)をファイルに保存する。
	 *
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @param object 保存するオブジェクト
	 * @return オブジェクトが保存されたときtrue、そうでなければfalse
	 */
	public static boolean putObjectInFile(final Context context, final String fileName, final Object object) {
		// Writes with MODE_PRIVATE into the app's internal files, replacing an earlier file of
		// that name; any exception, such as a non-serializable object, yields false.
		if (context == null || fileName == null) {
			return false;
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// Closing the object stream first flushes its buffered data into fos and closes
				// fos as well, so the second close adds nothing.
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * deleteObjectInFile
	 * 指定されたファイルを削除する。
	 *
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 */
	// 指定fileの削除
	public static void deleteObjectInFile(final Context context, final String fileName) {
		if (context == null || fileName == null) {
			return;
		}
		// The result of deleteFile is ignored, so a missing file passes silently.
		context.deleteFile(fileName);
	}

	/**
	 * getObjectInFile
	 * ファイルからオブジェクトを読み出す。
	 *
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 読み出したオブジェクト オブジェクトが読み出せない場合はnull
	 */
	public static Object getObjectInFile(final Context context, final String fileName) {
		// Null comes back for a missing file, an unknown class or any read error, and also when
		// the stored object was itself null, so callers cannot tell these apart.
		if (context == null || fileName == null) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			final Object object = ois.readObject();
			return object;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
			}
			try {
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}
	}

	public static String convertIpAddressIntToString(final int ipAddrInt) {
		String retStr = null;

		try {
			retStr = String.format(Locale.getDefault(), "%d.%d.%d.%d",
					(ipAddrInt & 0xff),
					(ipAddrInt >> 8 & 0xff),
					(ipAddrInt >> 16 & 0xff),
					(ipAddrInt >> 24 & 0xff));
		} catch (final Exception e) {

		}

		return retStr;
	}

	/**
	 * Recursively detaches drawables and backgrounds from the view and all its descendants so they
	 * stop referencing their images; null is ignored.
	 */
	public static final void cleanupView(final View view) {
		if ( view == null ) return;
		// The ImageButton and ImageView branches do the same thing; only SeekBar also drops its
		// progress and thumb drawables.
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if ( view instanceof SeekBar ) {
			final SeekBar seekBar = (SeekBar)view;
			seekBar.setProgressDrawable(null);
			seekBar.setThumb(null);
		}
		view.setBackground(null);
		if ( view instanceof ViewGroup ){
			final ViewGroup viewGroup = (ViewGroup)view;
			final int cnt = viewGroup.getChildCount();
			for ( int i = 0; i < cnt; i++ ) {
				cleanupView(viewGroup.getChildAt(i));
			}
		}
	}

	/**
	 * The pattern follows SimpleDateFormat in the default locale, and an invalid pattern throws
	 * IllegalArgumentException. Both format calls see the same instant, so the printed and
	 * returned strings agree.
	 */
	public static String getCurrentDataWithFormat(final String format) {
		final DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		// 現在日付を取得
		final Calendar cal = Calendar.getInstance();
		System.out.println(df.format(cal.getTime()));
		return df.format(cal.getTime());
	}

	/**
	 * ユーザ名チェック用ダイアログを表示する
	 * @param activity		Activity
	 * @param strUserName	ユーザ名
	 * @param strMsg		エラーメッセージに含める項目名
	 * @param boNonBlank	空白を許すか否か
	 * @return boolean ユーザ名に問題があるか否か
	 *                 問題がないと true/ダイアログを表示したらfalse
	 */
	public static boolean isValidUserName(final Activity activity, final String strUserName, final String strMsg, final boolean boNonBlank){
		// The do-while(false) block works as a breakable sequence: the first failed check sets the
		// message and breaks, and only passing every check sets result.
		boolean result = false;
		String dispMessage = null;
		do {
			String msg = " is NULL";
			// A null activity or item name fails with no dialog, since no message can be built.
			if (activity == null || strMsg == null) {
				break;
			}

			if (strUserName == null) {
				dispMessage = activity.getString(R.string.st_abnormal_err_msg, strMsg + msg);
				break;
			}

			// The blank check runs only when boNonBlank is false; with true, a whitespace-only
			// name goes on to the ASCII and length checks.
			if (boNonBlank == false) {
				// 空白チェック
				if (strUserName.trim().isEmpty()) {
					msg = " is empty";
					dispMessage = activity.getString(R.string.st_abnormal_err_msg, strMsg + msg);
					break;
				}
			}

			//ASCII文字チェック
			final String charset = "US-ASCII";
			// The name is confirmed pure ASCII before this byte count is used, so the length
			// equals the character count: 51 characters fail, 50 pass.
			final byte[] nNetId = strUserName.getBytes(Charset.forName(charset));
			final boolean pureAscii = Util.isPureAscii(strUserName);
			if (pureAscii == false) {
				// ASCII以外の文字を含む
				dispMessage = activity.getString(R.string.stg30_net_errasc);
				break;
			}

			// 50バイトを超える
			if (nNetId.length > 50) {
				dispMessage = activity.getString(R.string.stg30_net_errchara50);
				break;
			}

			result = true;
		} while (false);

		if (result) {
			return true;
		} else if (dispMessage != null) {
			// The dialog only informs; both callbacks do nothing, and false is returned whether or
			// not it was shown.
			new SimpleDialog(activity,
					dispMessage,
					new SimpleDialog.Callbacks() {

						@Override
						public void clickOKButtonSimpleDialog() {
						}

						@Override
						public void onDismissSimpleDialog() {
							// NOP
						}
					}).show(activity.getFragmentManager(), "setFriendlyName");
		}

		return false;
	}

	/**
	 * A single encoder instance, with its own internal state, is shared by every isPureAscii call.
	 */
	private static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

	/**
	 * ASCIIのみかを判定する
	 */
	public static boolean isPureAscii(final String str) {
		return asciiEncoder.canEncode(str);
	}

	/**
	 * Set Clock from My TimeZone.
	 */
	public static void setClock() {
		// Get From api
		final HifiDeviceManager hifiDeviceManager = HifiDeviceManager.getInstance();
		// Nothing is sent unless the current playback destination maps to a TechnicsDevice of
		// model version 4 or later.
		final Device device = PlaybackManager.getInstance().getDestination();
		final TechnicsDevice techDevice = HifiDeviceManager.getInstance().getTechnicsDevice(device);
		if (techDevice != null) {
			if (techDevice.isModelVer4OrOver()) {
				hifiDeviceManager.getPowerSettingData(techDevice, new HifiDeviceManager.HifiDeviceCallback() {
					// The local time is read only when this callback runs, and only hour, minute
					// and second are sent.
					@Override
					public void result(int result, int value, int resp, int val1, int val2, Object... array) {
						// A non-zero result means the power-setting request failed, and a zero
						// value also stops here, so the clock is set only when both checks pass.
						if (result != 0) {
							return;
						}
						if (value == 0) {
							return;
						}
						// Get My Timezone
						final Calendar cal = Calendar.getInstance();
						// Set to api
						hifiDeviceManager.setClock(techDevice,
								cal.get(Calendar.HOUR_OF_DAY),
								cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND));
					}
				});
			}
		}
	}
}

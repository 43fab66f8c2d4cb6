/*
 * Wraps android.util.Log behind per-area boolean flags: each logging method writes only when the
 * caller passes a true flag and the class is not in release mode. With RELEASE set to true here,
 * those methods return without logging. Helpers for a hex dump, heap figures, the current stack
 * and a repeating folder listing go through the same gates. debugStartSaveLog is not gated: it
 * spawns a thread that copies logcat output to a file on external storage until debugStopSaveLog
 * sets the shared stop flag.
 */
package com.zennolor.avc.diga.techapp.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

//@formatter:off
/**
 * MyLog
 * 
 *  ログ出力を行う
 *  共通フラグを利用できる
 *  
 */
//@formatter:on

public class MyLog {

	/**
	 * Checked first by every gated method through isRelease; true turns them into no-ops whatever
	 * per-area flag the caller passes.
	 */
	private static final boolean RELEASE = true;
	/** デバッグの設定を行う */
	/** ------------------------------------------------------------------------------------------ */
	public static final boolean SSDP_CALLBAK_DEBUG = true;
	/**
	 * Callers pass these per-area flags as the debugFlag argument; a false flag silences that area
	 * even when RELEASE is false.
	 */
	public static final boolean CONTROLPOINT_CLASS_DEBUG = true;
	public static final boolean DEVICE_CLASS_DEBUG = false;
	
	public static final boolean MSEARCH_MONITOR_DEBUG = false;
	public static final boolean CP_MSEARCH_UUID_DEBUG = false;
	public static final boolean DEVICE_LIST_CALLBACK_DEBUG = false;
	public static final boolean NOTIFY_SUB_CALLBACK_DEBUG = false;
	public static final boolean BC_DEBUG = false;
	public static final boolean LBM_CACHE_DEBUG = false;
	/** ------------------------------------------------------------------------------------------ */

	public static final boolean PM_DEBUG = true;
	public static final boolean PM_DMR_DEBUG = true;

	public static final boolean PM_DMR_CODEC_DEBUG = false;
	public static final boolean PM_DUMMY_DEBUG = true;
	public static final boolean PM_TIDAL_DEBUG = true;
	public static final boolean PM_STG30_DEBUG = true;
	public static final boolean PM_SPOTIFY_DEBUG = true;
	public static final boolean PM_VTUNER_DEBUG = true;
	public static final boolean PM_USB_DEBUG = false;

	public static final boolean PM_SERVICE_DEBUG = true;
	public static final boolean PM_SELF_DEBUG = false;
	public static final boolean PM_ON_DEBUG = false;

	public static final boolean QM_DEBUG = true;
	public static final boolean PM_CD_DEBUG = false;
	public static final boolean TIDAL_HTTP_COMM_DEBUG = false;
	public static final boolean TIDAL_BROWSE_DEBUG = true;
	public static final boolean USB_BROWSE_DEBUG = true;	

	public static final boolean BROWSE_RES_XML_PASER_DEBUG = false;

	public static final boolean VTUNER_BROWSE_DEBUG = true;

	public static final boolean HDM_DEBUG = false;

	public static final boolean HDM_HTTP_DEBUG = false;

	public static final boolean WSM_DEBUG = false;	
	
	public static final boolean DM_DEBUG = false;
	
	public static final boolean PM_DEVICE_DEBUG = false;
	
	//------------------------------------------------------------------
	//デバッグ時のDB操作用フラグ
	//------------------------------------------------------------------
	/** DBセーブ用 */
	public static final boolean DB_SAVEDATA = false;
	
	/** DBロード用 */
	public static final boolean DB_LOADDATA = false;
	//------------------------------------------------------------------
	
	public static final boolean UTIL_BITMAP_RESIZE_DEBUG = false;
	public static final boolean UTIL_GET_BMP_URL_DEBUG = false;
	
	public static final boolean DB_DEBUG = false;
	
	public static final boolean UTIL_CHECK_PROTOCOLINFO_DEBUG = false;

	public static void d(boolean debugFlag, String tag, String msg) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.d(tag, msg);
		}
	}

	public static void d(boolean debugFlag, String tag, String msg, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(boolean debugFlag, String tag, String msg) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.e(tag, msg);
		}
	}

	public static void e(boolean debugFlag, String tag, String msg, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(boolean debugFlag, String tag, String msg) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Logs each frame of the calling thread's stack at debug level, starting from the top, so the
	 * first lines are the frames of getStackTrace and of this method itself.
	 */
	public static void logStrackTrace(boolean debugFlag, String tag) {
		
		if (isRelease()) {
			return;
		}
		
		if (debugFlag) {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			
			for (StackTraceElement e: elements) 
			{
				// Passes true because debugFlag was already checked above; d still applies the
				// release check.
				d(true, tag, e.toString());
			}
		}
	}

	public static void i(boolean debugFlag, String tag, String msg, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(boolean debugFlag, String tag, String msg) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.v(tag, msg);
		}
	}

	public static void v(boolean debugFlag, String tag, String msg, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.v(tag, msg, tr);
		}
	}

	public static void w(boolean debugFlag, String tag, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.w(tag, tr);
		}
	}

	public static void w(boolean debugFlag, String tag, String msg) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.w(tag, msg);
		}
	}

	public static void w(boolean debugFlag, String tag, String msg, Throwable tr) {
		if (isRelease()) {
			return;
		}
		if (debugFlag) {
			Log.w(tag, msg, tr);
		}
	}

	/**
	 * 16進数でログ出力
	 * 
	 * @param debugFlag
	 * @param tag
	 * @param byteData
	 */
	public static void dumpHex(boolean debugFlag, String tag, byte[] byteData) {
		if (isRelease()) {
			return;
		}
		
		if (!debugFlag){ return; }

		// Sixteen bytes per log line: a 20-byte array gives one line of 16 entries and one of 4.
		// Each byte is masked to 0..255 and printed without zero padding, so 10 prints as "a:" and
		// -1 as "ff:".
		int line = 16;
		for (int offset = 0; offset < byteData.length; offset += line) {
			StringBuilder hex = new StringBuilder();
			for (int i = offset; i < offset + line; ++i) {
				if (i >= byteData.length) {
					break;
				}
				hex.append(Integer.toHexString(byteData[i] & 0xFF)).append(":");
			}
			// Logged at info level through i, so the release check runs again for each line.
			i(true, tag, "" + hex.toString());
		}
	}

	/**
	 * debugMaxHeap
	 * 
	 *  現在利用可能な最大ヒープ
	 *  
	 * @param debugFlag
	 * @param tag
	 */
	public static void debugMaxHeap(boolean debugFlag, String tag) {
		// Routed through d, so nothing is logged in release mode or with a false flag; maxMemory
		// is the heap ceiling in bytes.
		MyLog.d(debugFlag, tag, "MAX Heap:" + Runtime.getRuntime().maxMemory());
	}
	
	/**
	 * debugUseHeap
	 * 
	 *  現在使用中のヒープ
	 *  
	 * @param debugFlag
	 * @param tag
	 */
	public static void debugUseHeap(boolean debugFlag, String tag) {
		// Used heap is total minus free, in bytes: 48 MB total with 12 MB free logs 36 MB, written
		// as a byte count.
		MyLog.d(debugFlag, tag, "Use Heap:" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
	}
	
	/**
	 * debugStartSaveLog
	 * 	
	 * 	ログをSDカードに保存を開始する
	 */
	private static boolean mStopSaveLog = false;
	/**
	 * Each call clears the stop flag and starts a new capture thread, so a stop request made
	 * before this call is discarded, and two calls run two threads appending to the same file.
	 */
	public static synchronized void debugStartSaveLog() {
		mStopSaveLog = false;
		new Thread(new Runnable() {
			
			public void run() {
				try {
					ArrayList<String> commandLine = new ArrayList<String>();
					commandLine.add("logcat");
					commandLine.add("-v");
					commandLine.add("time");
					commandLine.add("tag:W");
					
					// The argument list becomes a String array for exec, which runs logcat as a
					// child process whose standard output is read below.
					Process process = Runtime.getRuntime().exec( commandLine.toArray(new String[commandLine.size()]));
					
					// The log goes to DebugLog/Multi.log under the external storage root; mkdir
					// creates only the last folder level.
					String filename = Environment.getExternalStorageDirectory() + "/DebugLog/Multi.log";
					File file = new File(filename);
					file.getParentFile().mkdir();
					
					BufferedReader in = new BufferedReader( new InputStreamReader(process.getInputStream(),Charset.defaultCharset()), 1024);
					
					FileOutputStream out;
					try {
						// Opened in append mode so earlier captures are kept; if opening fails,
						// the logcat process and reader are released before rethrowing to the
						// outer catch.
						out = new FileOutputStream(file, true);
					} catch (IOException e) {
						process.destroy();
						in.close();
						throw e;
					}
					OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
					BufferedWriter fw = new BufferedWriter(writer);				
					
					String line;

					while ((line = in.readLine()) != null)
					{
						fw.write(line + "\n");
						// Flushing after every line keeps the file current even if the thread is
						// stopped abruptly.
						fw.flush();
						if ( mStopSaveLog == true)
						{
							break;
						}
					}
					// This cleanup runs only when the loop ends normally; an exception jumps to
					// the catch, which only logs its message.
					fw.flush();
					fw.close();
					writer.close();
					out.close();
					in.close();
					process.destroy();
					
				} catch (Exception ex) {
					Log.e("bbbb", String.valueOf(ex.getMessage()));
				}
			}
		}).start();
	}
	
	/**
	 * Running capture threads stop after their next line; debugStartSaveLog clears this flag again.
	 */
	public static synchronized void debugStopSaveLog() {
		mStopSaveLog = true;
	}
	
	
	/**
	 * Holds the single folder-monitor thread; it is never reset, so once started, later calls with
	 * any path do nothing.
	 */
	private static Thread mThread = null;
	public static synchronized void debugMonitorFolder(final String path) {
		
		if (isRelease()) {
			return;
		}
		if( mThread == null) {
			mThread = new Thread(new Runnable() {
				
				public void run() {
					File root = new File(path);
					// Lists the folder once a second between marker lines; the loop ends only when
					// the thread is interrupted during its sleep.
					while ( true )
					{
						File[] filesArray = root.listFiles();
					    MyLog.i(true, "debugMonitorFolder", "{---------------------------------}");
					    for (File file : filesArray) {
					    	try {
								MyLog.i(true, "debugMonitorFolder", "{" + file.getCanonicalPath() + "}");
							} catch (IOException e) {
								MyLog.i(true, "debugMonitorFolder", "Can not retrieve canonical path");
							}
					    }
					    MyLog.i(true, "debugMonitorFolder", "{+++++++++++++++++++++++++++++++++}");
					    
					    try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				
			});
			mThread.start();
		}
	}

	/**
	 * リリースバージョンかどうか
	 * 
	 * @return
	 */
	private static boolean isRelease() {
		return RELEASE;
	}
}

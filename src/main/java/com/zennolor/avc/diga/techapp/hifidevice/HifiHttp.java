/*
 * Sends commands to a device over HTTP and wraps each reply in a typed response object. Every
 * public sendCmdResponse method calls sendCmd, which POSTs a form body made of the action and
 * optional comma-joined params to a URL built from the stored ip, port and cgi. sendCmd reads the
 * reply either as joined text lines or, through readByte, as raw bytes, and returns a HifiResponse
 * holding the HTTP code and one of the two bodies, which the typed constructor then parses. State
 * shared across calls is the address, port, read timeout and the keep-alive choice from
 * setKeepAlive, which sets the connect header on every later request.
 */
package com.zennolor.avc.diga.techapp.hifidevice;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * HIFI機とのHTTP通信クラス
 *
 */
public class HifiHttp {
	/**
	 * Log tag used by every MyLog call in this class; it is the simple class name.
	 */
	private static final String TAG = HifiHttp.class.getSimpleName();
	
	/** HIFI機のIP */
    private String mIp;
    /** HIFI機のポート番号 */
    private int mPort;
	/**
	 * Three-state keep-alive choice: 0 until setKeepAlive is called, which leaves the connect
	 * header out of requests; 1 sends it as "1" and 2 sends it as "0".
	 */
	private int mKeepAlive;
    /** 受信待ちタイムアウト(ミリ秒) */
    private final int mReadTimeout;
    
	/**
	 * コンストラクタ
	 * @param ip
	 * @param port
	 */
	public HifiHttp(String ip, int port) {
		// Fixed at construction and applied to every connection, so a reply that stalls longer
		// than 20 seconds ends in an exception and an error code instead of a result.
		mReadTimeout = 20000;	//20sec
        mIp = ip;
        mPort = port;
        // Starts in the unset state, so no connect header is sent until setKeepAlive runs.
        mKeepAlive = 0;
	}
	
	/**
	 * Keep-Aliveの設定
	 * @param isKeepAlive
	 */
	public void setKeepAlive(boolean isKeepAlive){
		// Affects only requests made after this call; true maps to 1 and false to 2, and no call
		// restores the unset state 0.
		if (isKeepAlive){
	        mKeepAlive = 1;
		} else {
			mKeepAlive = 2;
		}
	}
	
	/**
	 * バイナリデータ受信
	 * @param in インプットストリーム
	 * @return
	 */
	private byte[] readByte(InputStream in) {
		// Reads the stream to its end and returns exactly the bytes read. An IOException is logged
		// and gives null, so a failed read can be told apart from an empty body, which returns
		// length 0.
		try {
			// Starts at 2048 bytes and doubles when full; a 5000-byte reply grows it to 4096 at
			// byte 2048 and to 8192 at byte 4096.
			byte[] ret = new byte[2048];
			int ptr = 0;
			while (true) {
				// Reads one byte per call until read() returns -1 at end of stream.
				int n = in.read();
				if (n == -1) {
					break;
				}
				// バッファが一杯なら拡張する
				if (ptr == ret.length) {
					ret = Arrays.copyOf(ret, ret.length * 2);
				}
				// read() returns 0 to 255 and the cast keeps the low eight bits, so 200 is stored
				// as -56.
				ret[ptr] = (byte)n;
				ptr++;
			}
			MyLog.i(false, TAG, "受信サイズ"+ptr);

			// Trims the grown buffer to the bytes actually read, so the 5000-byte example returns
			// a 5000-byte array rather than the 8192-byte buffer.
			byte[] ret_int = new byte[ptr];         
			if ( ptr != 0){
				System.arraycopy(ret, 0, ret_int, 0, ptr);
			}
			MyLog.dumpHex(false, TAG, ret_int);

			return ret_int;
		} catch (IOException e) {
			System.out.println("Err="+e);
			MyLog.e(false, TAG, "readByte IOException:" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * コマンド送信
	 */
	private HifiResponse sendCmd(Boolean isByteResponse, String cgi, String action, String... params){
		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		HttpURLConnection con = null;
		InputStream is = null;
		BufferedReader in = null;
		String body = null;
		byte[] baBody = null;
		// 9999 marks no valid reply; it stays when the request fails before a status is read, and
		// HifiResponse.isError treats any code other than 200 as an error.
		int httpCode = 9999;
		
		// url, parameterの設定
		try {
			// The cgi value is appended after the port exactly as given, with no escaping.
			String url = "http://" + mIp + ":" + Integer.toString(mPort) + "/" + cgi;
			String parameter = action;
			String strResult;
			// With no params the body is the bare action; otherwise the first param follows an
			// equals sign and the rest follow commas, e.g. action "A" with params "1" and "2"
			// gives "A=1,2".
			if (params == null || params.length == 0){
			} else {
				StringBuilder sb = new StringBuilder(action);
				for (int i=0; i<params.length; i++){
					if (i == 0){
						sb.append("=");
					} else {
						sb.append(",");
					}
					sb.append(params[i]);
				}
				parameter = sb.toString();
			}

			MyLog.i(false, TAG, "url:[" + url + "]");
			MyLog.i(false, TAG, "query:[" + parameter + "]");

			// Encoded before the headers are set so that Content-Length carries the byte length,
			// which can exceed the character count for non-ASCII text.
			byte[] contents = parameter.getBytes("UTF-8");
			
			// 通信
			con = (HttpURLConnection)(new URL(url)).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Host", "*insRefA*");
			con.setRequestProperty("User-Agent", "MEI-LAN-REMOTE-CALL");
			con.setRequestProperty("Content-Length", String.valueOf(contents.length));
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Accept-Language", "ja-jp");
			con.setRequestProperty("Accept-Encoding", "gzip, deflate");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// In the unset mode 0 neither branch runs and the connect header is left out.
			if (mKeepAlive == 1){
				con.setRequestProperty("X-MEI-CONNECT", "1");
			} else if (mKeepAlive == 2){
				con.setRequestProperty("X-MEI-CONNECT", "0");
			}
			// Set to keep-alive whatever mKeepAlive holds; only the connect header follows
			// setKeepAlive.
			con.setRequestProperty("Connection", "keep-alive");
			// Three seconds to establish the connection, against the 20 second limit for reading.
			con.setConnectTimeout(3000);	//接続時間
			con.setReadTimeout(mReadTimeout);	//受信時間
			
			// Getting the output stream opens the connection, so every header and timeout must be
			// set before this point, as HttpURLConnection rejects request properties once
			// connected; the connect() call that follows has no further effect.
			OutputStream os = con.getOutputStream();
			os.write(contents);
			os.flush();
			
			// 接続
			con.connect();
			// Reading the code waits for the status line; an error status such as 404 does not
			// throw here, but the later getInputStream does, which sends control to the Exception
			// branch with that code kept.
			httpCode = con.getResponseCode();
            MyLog.i(false, TAG, "Responce Code:    " + con.getResponseCode());
            MyLog.i(false, TAG, "Responce Message: " + con.getResponseMessage());
            MyLog.i(false, TAG, "connectTimeout:" + con.getConnectTimeout());
            MyLog.i(false, TAG, "readingTimeout:" + con.getReadTimeout());

			// Headers are only logged; nothing in them affects the returned result.
			Map <String, List<String>> header = con.getHeaderFields();
            MyLog.i(false, TAG, "レスポンスヘッダ:");
            for (Map.Entry<String, List<String>> e : header.entrySet()){
                MyLog.i(false, TAG, "  " + e.getKey() + ": " + e.getValue());
            }

			// Byte mode serves the F, L, N, P and T wrappers; every other wrapper uses the text
			// branch.
			if (isByteResponse == true) {
				is = con.getInputStream();
				baBody = readByte(is);
				// A null from readByte means the read failed; throwing routes it to the Exception
				// branch, so the 200 already read is replaced by 9999 instead of being returned
				// with no body.
				if (baBody == null) {
					throw new IOException("readByte failed");
				}
			} else {
				// 書き込んだ結果の受け取り
				in = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.defaultCharset()));
				StringBuffer sb = new StringBuffer();
				while (true) {
					// readLine strips line endings and the lines are appended with no separator,
					// so a reply of "1,2" followed by "3" on the next line becomes "1,23".
					strResult = in.readLine();
					if (strResult == null) {
						break;
					}
					sb.append(strResult);
					MyLog.i(false, TAG, "result:[" + strResult + "]");
				}
				body = sb.toString();
			}
		} catch (RuntimeException e) {
			MyLog.e(false, TAG, "[" + action + "]:RuntimeException:" + e.getMessage());
		} catch (Exception e) {
			MyLog.e(false, TAG, "[" + action + "]:Exception:" + e.getMessage());
			// A 200 whose body could not be read becomes 9999, so a successful code is not
			// returned from this branch; other codes such as 404 pass through unchanged.
			if (httpCode == HttpURLConnection.HTTP_OK) {
				httpCode = 9999;
			}
		} finally {
			// Close failures on the reader are ignored so the remaining cleanup still runs.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs last on every path, after the streams are closed, and releases the connection.
			if (con != null) {
				con.disconnect();
			}
		}
		
		HifiResponse ret;
		// Only the body that matches the mode is filled; the other stays null in the returned
		// response.
		if (isByteResponse == true) {
			ret = new HifiResponse(httpCode, baBody);
		} else {
			ret = new HifiResponse(httpCode, body);
		}
		return ret;
	}
	
	/**
	 * コマンド送信後"A"タイプの結果を返す
	 */
	public HifiResponseA sendCmdResponseA(String cgi, String action, String... params){
		HifiResponseA ret;
		
		// Text mode; the body's first comma field is handed to the model lookup in HifiResponseA.
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseA(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"B"タイプの結果を返す
	 */
	public HifiResponseB sendCmdResponseB(String cgi, String action, String... params){
		HifiResponseB ret;
		
		// Text mode; HifiResponseB accepts only a body of exactly 11 comma-separated integers.
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseB(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"C"タイプの結果を返す
	 */
	public HifiResponseC sendCmdResponseC(String cgi, String action, String... params){
		HifiResponseC ret;
		
		// Text mode; HifiResponseC keeps the whole body trimmed, so any 200 reply with a body
		// succeeds.
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseC(response.getHttpCode(), response.getBody());

		return ret;
	}	
	/**
	 * コマンド送信後"D"タイプの結果を返す
	 */
	public HifiResponseD sendCmdResponseD(String cgi, String action, String... params){
		HifiResponseD ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode; HifiResponseD accepts only a body of exactly four comma-separated integers.
		ret = new HifiResponseD(response.getHttpCode(), response.getBody());

		return ret;
	}	

	/**
	 * コマンド送信後"E"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseE sendCmdResponseE(String cgi, String action, String... params){
		HifiResponseE ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode; the code and the joined body go to the type E constructor.
		ret = new HifiResponseE(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"F"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseF sendCmdResponseF(String cgi, String action, String... params){
		HifiResponseF ret;
		
		// Byte mode; the bytes from readByte go to the type F constructor, or null when the
		// request or read failed.
		HifiResponse response = sendCmd(true, cgi, action, params);
		ret = new HifiResponseF(response.getHttpCode(), response.getByteBody());

		return ret;
	}

	/**
	 * コマンド送信後"G"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseG sendCmdResponseG(String cgi, String action, String... params){
		HifiResponseG ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode; when the request fails the body passed on is null along with a non-200 code.
		ret = new HifiResponseG(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"H0"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseH0 sendCmdResponseH0(String cgi, String action, String... params){
		HifiResponseH0 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode, shared by the H0, H1 and H2 wrappers, which differ only in the response type
		// built.
		ret = new HifiResponseH0(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"H1"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseH1 sendCmdResponseH1(String cgi, String action, String... params){
		HifiResponseH1 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseH1(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"H2"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseH2 sendCmdResponseH2(String cgi, String action, String... params){
		HifiResponseH2 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseH2(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"I"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseI sendCmdResponseI(String cgi, String action, String... params){
		HifiResponseI ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseI(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"J0"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ0 sendCmdResponseJ0(String cgi, String action, String... params){
		HifiResponseJ0 ret;
		
		// Text mode, shared by every J wrapper from J0 to J13, which differ only in the response
		// type built.
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ0(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"J1"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ1 sendCmdResponseJ1(String cgi, String action, String... params){
		HifiResponseJ1 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ1(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"J2"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ2 sendCmdResponseJ2(String cgi, String action, String... params){
		HifiResponseJ2 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ2(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"J3"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ3 sendCmdResponseJ3(String cgi, String action, String... params){
		HifiResponseJ3 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ3(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"J4"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ4 sendCmdResponseJ4(String cgi, String action, String... params){
		HifiResponseJ4 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ4(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"J5"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ5 sendCmdResponseJ5(String cgi, String action, String... params){
		HifiResponseJ5 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ5(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"J6"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ6 sendCmdResponseJ6(String cgi, String action, String... params){
		HifiResponseJ6 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ6(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J7"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ7 sendCmdResponseJ7(String cgi, String action, String... params){
		HifiResponseJ7 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ7(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J8"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ8 sendCmdResponseJ8(String cgi, String action, String... params){
		HifiResponseJ8 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ8(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J9"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ9 sendCmdResponseJ9(String cgi, String action, String... params){			
		HifiResponseJ9 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ9(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J10"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ10 sendCmdResponseJ10(String cgi, String action, String... params){
		HifiResponseJ10 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ10(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J11"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ11 sendCmdResponseJ11(String cgi, String action, String... params){
		HifiResponseJ11 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ11(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J12"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ12 sendCmdResponseJ12(String cgi, String action, String... params){
		HifiResponseJ12 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ12(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"J13"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseJ13 sendCmdResponseJ13(String cgi, String action, String... params){
		HifiResponseJ13 ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseJ13(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"K"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseK sendCmdResponseK(String cgi, String action, String... params){
		HifiResponseK ret;
		
		// Text mode; the code and joined body go to the type K constructor.
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseK(response.getHttpCode(), response.getBody());

		return ret;
	}
	/**
	 * コマンド送信後"L"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseL sendCmdResponseL(String cgi, String action, String... params){
		HifiResponseL ret;
		
		// Byte mode; raw bytes reach the type L constructor without any charset decoding.
		HifiResponse response = sendCmd(true, cgi, action, params);
		ret = new HifiResponseL(response.getHttpCode(), response.getByteBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"M"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseM sendCmdResponseM(String cgi, String action, String... params){
		HifiResponseM ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseM(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"N"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseN sendCmdResponseN(String cgi, String action, String... params){
		HifiResponseN ret;
		
		// Byte mode; raw bytes reach the type N constructor, or null after a failure.
		HifiResponse response = sendCmd(true, cgi, action, params);
		ret = new HifiResponseN(response.getHttpCode(), response.getByteBody());

		return ret;
	}
	/**
	 * コマンド送信後"O"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseO sendCmdResponseO(String cgi, String action, String... params){
		HifiResponseO ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseO(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"P"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseP sendCmdResponseP(String cgi, String action, String... params){
		HifiResponseP ret;
		
		// Byte mode; the exact bytes read, trimmed to their length, go to the type P constructor.
		HifiResponse response = sendCmd(true, cgi, action, params);
		ret = new HifiResponseP(response.getHttpCode(), response.getByteBody());

		return ret;
	}

	/**
	 * コマンド送信後"Q"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseQ sendCmdResponseQ(String cgi, String action, String... params){
		HifiResponseQ ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode; the code and joined body go to the type Q constructor.
		ret = new HifiResponseQ(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"R"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseR sendCmdResponseR(String cgi, String action, String... params){
		HifiResponseR ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseR(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"S"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseS sendCmdResponseS(String cgi, String action, String... params){
		HifiResponseS ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseS(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"T"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseT sendCmdResponseT(String cgi, String action, String... params){
		HifiResponseT ret;
		
		// Byte mode; raw bytes reach the type T constructor, or null after a failure.
		HifiResponse response = sendCmd(true, cgi, action, params);
		ret = new HifiResponseT(response.getHttpCode(), response.getByteBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"U"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseU sendCmdResponseU(String cgi, String action, String... params){
		HifiResponseU ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		// Text mode, as are the V, W, Y and Z wrappers that follow.
		ret = new HifiResponseU(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"V"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseV sendCmdResponseV(String cgi, String action, String... params){
		HifiResponseV ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseV(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"W"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseW sendCmdResponseW(String cgi, String action, String... params){
		HifiResponseW ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseW(response.getHttpCode(), response.getBody());

		return ret;
	}

	/**
	 * コマンド送信後"Y"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseY sendCmdResponseY(String cgi, String action, String... params){
		HifiResponseY ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseY(response.getHttpCode(), response.getBody());

		return ret;
	}
	
	/**
	 * コマンド送信後"Z"タイプの結果を返す
	 * @param cgi
	 * @param action
	 * @param params
	 * @return
	 */
	public HifiResponseZ sendCmdResponseZ(String cgi, String action, String... params){
		HifiResponseZ ret;
		
		HifiResponse response = sendCmd(false, cgi, action, params);
		ret = new HifiResponseZ(response.getHttpCode(), response.getBody());

		return ret;
	}
	
}

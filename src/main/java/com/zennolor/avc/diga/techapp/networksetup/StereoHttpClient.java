/*
 * Sends one plain HTTP request over a raw socket and splits the reply into header lines and body
 * lines. The constructor chooses the socket factory once: it uses the factory of a given Network,
 * or on API 21 and later the first connected Wi-Fi network it finds, or else the platform default.
 * send() writes the request line and headers by hand, can wait for readable data, reads lines
 * until the stream ends and stores them in two lists that the getters return afterwards. Only a
 * send call that asks for a response replaces those lists.
 */
package com.zennolor.avc.diga.techapp.networksetup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.zennolor.avc.diga.techapp.util.MyLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

import javax.net.SocketFactory;

/**
 * 簡易 HTTP クライアント
 */
public class StereoHttpClient {

    private static final String TAG = StereoHttpClient.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * ソケットファクトリ
     */
    private SocketFactory mSocketFactory = null;

    /**
     * レスポンス
     */
    private ArrayList<String> mResponse = null;

    /**
     * レスポンスヘッダ
     */
    private ArrayList<String> mResponseHeader = null;

    public StereoHttpClient(Context context, Network network) {
        MyLog.d(DEBUG, TAG, "StereoHttpClient(" + network + ")");
        // The default factory stays in use below API 21, when no connectivity service exists, or
        // when no connected Wi-Fi network is found.
        mSocketFactory = SocketFactory.getDefault();
        // API 21 以上の場合、Network を使って新しい接続先を決める
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (network != null) {
                // A network passed in by the caller is used as given, and no Wi-Fi search is done.
                mSocketFactory = network.getSocketFactory();
            } else {
                if (connectivityManager == null) {
                    return;
                }
                // The loop stops at the first network that has Wi-Fi transport and is in the
                // CONNECTED state.
                for (Network test : connectivityManager.getAllNetworks()) {
                    try {
                        // Either lookup can return null for a network that has gone away; the
                        // NullPointerException this causes is caught below, and that network is
                        // skipped.
                        NetworkCapabilities caps = connectivityManager
                                .getNetworkCapabilities(test);
                        NetworkInfo info = connectivityManager.getNetworkInfo(test);
                        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                && info.getState() == NetworkInfo.State.CONNECTED) {
                            // 接続済みの WIFI を使う
                            mSocketFactory = test.getSocketFactory();
                            break;
                        }
                    } catch (NullPointerException e) {
                        // 情報が取得できないネットワークは無視して次を調べる
                    }
                }
            }
        }
    }

    /**
     * レスポンスを返す.
     * 
     * @return
     */
    public ArrayList<String> getResponse() {
        // Null until the first send with needResponse true; after that it holds the body lines,
        // which are the lines after the first empty line.
        return mResponse;
    }

    /**
     * レスポンスヘッダを返す.
     * 
     * @return
     */
    public ArrayList<String> getResponseHeaders() {
        // Holds the status line followed by the header lines, which are all the lines before the
        // first empty line of the reply.
        return mResponseHeader;
    }

    /**
     * URL にリクエストを投げる
     * 
     * @param address HTTP アドレス
     * @param method HTTP メソッド
     * @param headers 追加ヘッダー
     * @param body POST の場合、送信データ
     * @param needResponse レスポンスが必要な場合は true
     * @param timeout タイムアウト時間
     * @return 0：成功<br>
     *         -1：URL が null<br>
     *         -2：URL のホストが空<br>
     *         -100：例外
     */
    public int send(URL address, String method, ArrayList<String> headers, String body,
            Boolean needResponse, int timeout) {
        if (null == address) {
            return -1;
        }
        String host = null;
        int port = -1;
        String path = null;

        host = address.getHost();
        // getPort returns -1 when the URL names no port, and below that becomes 80; getPath leaves
        // out any query string.
        port = address.getPort();
        path = address.getPath();

        if ((null == host) || (0 == host.length())) {
            return -2;
        }

        if (null == method) {
            method = "GET";
        }
        if (0 > port) {
            port = 80;
        }
        if ((null == path) || (0 == path.length())) {
            path = "/";
        }

        Socket connection = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        try {
            connection = mSocketFactory.createSocket();
            // A timeout of 0 makes connect wait with no limit; the same value also limits the wait
            // for the first reply data.
            connection.connect(new InetSocketAddress(host, port), timeout);
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),
                    "UTF-8"));

            // リクエスト行
            writer.write(method + " " + path + " HTTP/1.1");
            writer.newLine();

            // リクエストヘッダ
            for (int index = 0; (null != headers) && (headers.size() > index); index++) {
                // Each entry is written as one full header line; a null list sends no headers.
                writer.write(headers.get(index));
                writer.newLine();
            }
            writer.newLine();

            // リクエストボディ (POST)
            if (null != body) {
                MyLog.d(DEBUG, TAG, body);
                writer.write(body);
            }
            // Flushing sends the whole buffered request before the code waits for any reply.
            writer.flush();

            // レスポンス
            if (needResponse) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        "UTF-8"));
                // New lists are made on each call, so an earlier call's results are dropped even
                // if this call fails later.
                mResponse = new ArrayList<String>();
                mResponseHeader = new ArrayList<String>();

                // レスポンスがある場合は readLine する。
                // 取得できるまで繰り返す。
                // タイムアウトしたら終了する。
                long startTime = System.currentTimeMillis();
                // Polls every 100 ms until data can be read; with timeout 0 it waits forever,
                // while a timeout of 3000 gives up after about 3 s and the thrown exception makes
                // send return -100.
                while (!reader.ready()) { // 読み込みが可能な状態になっているかを判定
                    if ((0 == timeout) || (System.currentTimeMillis() - startTime) < timeout) {
                        Thread.sleep(100);
                    } else {
                        throw new Exception("Reader time out");
                    } // タイムアウト
                }

                Boolean isHeader = true;
                String line = reader.readLine();

                // Reading stops only when readLine returns null, which happens when the peer
                // closes the stream. Example: the lines "HTTP/1.1 200 OK", "Content-Type:
                // text/plain", "", "a", "" give two header entries and the body entries "a" and
                // "".
                while (null != line) {
                    // 空行以降はボディ部
                    if (isHeader && 0 == line.length()) {
                        isHeader = false;
                    } else if (isHeader) {
                        mResponseHeader.add(line);
                    } else if (!isHeader) {
                        mResponse.add(line);
                    }

                    line = reader.readLine();
                }

                if (null != reader) {
                    reader.close();
                    reader = null;
                }
            }

            // On success the streams and socket are closed and set to null here, so the finally
            // block has nothing left to close.
            if (null != writer) {
                writer.close();
                writer = null;
            }

            if (null != connection) {
                connection.close();
                connection = null;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On failure, whatever was opened is closed here; each close has its own catch, so one
            // close that fails does not skip the others.
            if (null != writer) {
                try {
                    writer.close();
                    writer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != reader) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                try {
                    connection.close();
                    connection = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return -100;
    }
}

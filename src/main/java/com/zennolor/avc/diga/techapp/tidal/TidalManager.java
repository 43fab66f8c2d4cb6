/*
 * Wraps the TIDAL web API for the app as a process-wide singleton, covering login and logout,
 * subscription checks, favorites, and playlist create, edit and delete. Most public operations
 * check their arguments, start a new worker thread that builds a URL, header map and form body,
 * and hand them to a fresh TidalHttpCommunication. The resulting status is then posted back to the
 * listener on the main looper through mNotifyHandler. Login state is loaded lazily from FileIO
 * into mTidalLoginInfo by getLoginInfo and cleared by deleteTidalLoginInfo, and nearly every
 * request builder reads the session id, user id or country code from it, so initialize must supply
 * a Context before any of these run. A separate group of methods attaches an overlay view that
 * shows the last request URL, body and response code while HTTP debug is enabled.
 */
package com.zennolor.avc.diga.techapp.tidal;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.content.Content;
import com.zennolor.avc.diga.techapp.util.FileIO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief TIDALに対する操作を取りまとめるクラス
 */
public class TidalManager {
    //!<　定数
    public static final int	STATUS_OK 					= 0;	///< 正常に動作完了
    /**
     * Status codes passed to listeners. Only STATUS_OK and STATUS_NG are produced directly in this
     * class; any other value a listener sees is whatever connectTidalServer returned and was
     * forwarded unchanged.
     */
    public static final int	STATUS_NG 					= 1;	///< 異常終了
    public static final int	STATUS_CONNTENTS_MAX 		= 2;	///< お気に入り登録数上限
    public static final int	STATUS_CONNECT_TIME_OUT     = 3;    ///< HTTPタイムアウト
    public static final int	STATUS_PRECONDITION_FAILED  = 4;    ///< HTTPステータス412
    public static final int	STATUS_WIFI_OFF             = 5;    ///< WIFI OFF

    /**
     * Codes returned by getHighestSoundQuality. The numbering does not follow quality order
     * (LOSSLESS is 0, HIGH 1, NORMAL 2), so compare them by equality, never by magnitude.
     */
    public static final int SOUND_QUALITY_HIGH = 1;    //< 音質HIGH
    public static final int SOUND_QUALITY_LOSSLESS = 0;    //< 音質LOSSLESS
    public static final int SOUND_QUALITY_NORMAL = 2;    //< 音質NORMAL

    /**
     * Tap count named for entering HTTP debug mode. This class only counts taps and exposes the
     * count; it never compares the count against this value itself.
     */
    public static final int HTTP_DEBUG_MODE_ENTER_COUNT	= 6;	//< HTTP通信のデバッグモードに入るタップの回数

    /**
     * Subscription status that executeLogIn requires. Any other status, including a missing one,
     * turns an otherwise successful login into STATUS_NG and nothing is saved.
     */
    private static final String TIDAL_USER_STATUS_ACTIVE = "ACTIVE";    //< TIDAL契約ステータス有効

    /**
     * Strings matched against the stored highest sound quality by getHighestSoundQuality and
     * mapped to the SOUND_QUALITY_* codes above.
     */
    private static final String HIGHEST_SOUND_QUALITY_LOSSLESS = "LOSSLESS";    //< TIDAL 音質LOSSLESS文字列
    private static final String HIGHEST_SOUND_QUALITY_HIGH = "HIGH";    //< TIDAL 音質HIGH文字列
    private static final String HIGHEST_SOUND_QUALITY_NORMAL = "NORMAL";    //< TIDAL 音質NORMAL文字列

    /**
     * Created eagerly when the class loads. The private constructor sets no fields, so initialize
     * must supply the Context before anything touches FileIO or system services.
     */
    private static TidalManager sTidalManager = new TidalManager();
    /**
     * Set by initialize and used by getLoginInfo, deleteTidalLoginInfo, the executeLogIn save
     * step, isWifiConnected and the debug overlay. Calling any of these before initialize hands
     * them a null Context.
     */
    private Context mContext;

    /**
     * Bound to the main looper, so every listener callback and every overlay update runs on the UI
     * thread, whichever worker thread posts it.
     */
    private Handler mNotifyHandler = new Handler(Looper.getMainLooper());

    /**
     * Application token sent as the X-Tidal-Token header on login and returned as-is by
     * getUserToken.
     */
    private String mToken = "YOUR_TIDAL_TOKEN";
    /**
     * Cache filled lazily by getLoginInfo. Null means either not loaded yet or nothing saved;
     * deleteTidalLoginInfo resets it so the next read goes back to storage.
     */
    private TidalLoginInfo mTidalLoginInfo;

    /**
     * Scratch fields written by getTidalLoginUserInformation and getTidalLoginUserSubscription
     * during executeLogIn. A successful login copies them into a saved TidalLoginInfo and then
     * nulls every one except mUserSessionStatus.
     */
    private String mUserId;

    private String mSessionId;
    private String mCountryCode;
    private String mHighestSoundQuality;
    private String mUserSessionStatus;

    public static final int TIDAL_HTTP_DEBUG_MODE_REQUEST_CODE = 100;

    /**
     * Master switch for the debug helpers. While false, tap counting, overlay creation and
     * removal, and all display methods return without doing anything; it starts false.
     */
    private boolean mIsValidTidalHttpDebug = false;
    /**
     * True while the overlay is attached. It is flipped only inside the main-thread runnables of
     * prepareTidalHttpDebugModeView and removeTidalHttpDebugModeView, so it changes after those
     * methods have returned, not during them.
     */
    private boolean mIsTidalHttpDebugMode;

    /**
     * Counts taps only while debug is valid; it is reset only by
     * initilaizeTidalHttpDebugModeTriggerCount.
     */
    private int mTidalHttpDebugModeTriggerCount;

    /**
     * Overlay inflated from tidal_http_debug_overlay. The display methods write into its TextViews
     * and skip the update when this is null.
     */
    private View mTidalHttpDebugView;

    /**
     * @brief シングルトン
     */
    private TidalManager(){}

    /**
     * @brief TIDALマネージャを取得する
     * @return マネージャ
     */
    public static TidalManager getInstance(){
        return sTidalManager;
    }

    /**
     * @brief アプリケーションのライフサイクルに応じた初期化を行う
     * @param context	コンテキスト
     */
    public void initialize(Context context){
        // Stored as given and used for FileIO and system services. A later call replaces it for
        // every subsequent operation.
        mContext = context;
    }

    /**
     * @brief アプリケーションのライフサイクルに応じた終了処理を行う
     */
    public void release(){
        // Removes the overlay only when debug is valid and the mode flag is set. The removal
        // itself is posted to the main thread, so it finishes after release returns.
        if(isValidTidalHttpDebug() && isTidalHttpDebugMode()) removeTidalHttpDebugModeView();
    }

    /**
     * @brief TIDALの認証が可能な状態かどうかを取得する
     * @return true: TIDALの認証が可能な状態
     * @details TIDALの認証が可能かどうかの情報については、TidalManagerクラスの内部の保持する情報からのみで判断することとする。
     */
    public boolean isAuthenticated(){
        // Decides from cached or stored login info only, with no network call. A session the
        // server has already expired still counts as authenticated here.
        TidalLoginInfo loginInfo = getLoginInfo();
        if(loginInfo == null) return false;

        // All three stored fields must be non-null. The password checked here is the stored
        // encrypted string, not the plain one.
        if((loginInfo.getUserId() == null)||(loginInfo.getPassword() == null)||(loginInfo.getSessionId() == null)) return false;

        return true;
    }

    /**
     * @brief TIDALのユーザ認証が現状、認証されているかどうかを判断する
     * @detail 非同期でユーザ認証の有効性を確認する 契約情報の取得に失敗した場合はログイン情報を削除する
     * @param listener  処理の結果を受け取るインターフェース
     * @return  STATUS_OK：    正常終了
     * @return  STATUS_NG：    異常終了
     */
    public int judgeUserAuthentication(final TidalUserAuthenticationListener listener) {
        // A null listener is rejected synchronously. Otherwise STATUS_OK only means the check was
        // started; the real outcome arrives later through notifyResult.
        if (listener == null) return STATUS_NG;

        Runnable task = new Runnable(){
            public void run(){
                TidalHttpCommunication tidalHttpCommunication = new TidalHttpCommunication();
                int result;
                // Runs on the worker thread, so the first call may read storage here rather than
                // on the caller's thread.
                TidalLoginInfo loginInfo = getLoginInfo();

                if(loginInfo == null) {
                    result = STATUS_NG;
                } else {
                    result = STATUS_OK;
                }

                if (result == STATUS_OK) {
                    // Any non-OK subscription result, including a timeout or a 412, deletes the
                    // saved login so a fresh login is needed; the listener then receives that same
                    // code.
                    int tidalResult = getUserSubscription(loginInfo.getUserAuthenticationId(),
                            loginInfo.getSessionId(), tidalHttpCommunication);
                    if(tidalResult != STATUS_OK) {
                        deleteTidalLoginInfo();
                        result = tidalResult;
                    }
                }

                // Copied into a final local so the main-thread runnable can capture it.
                final int authResult = result;
                mNotifyHandler.post(new Runnable(){
                    public void run(){
                        listener.notifyResult(authResult);
                    }
                });
            }
        };

        // A new thread per call, so concurrent checks run independently and each posts its own
        // callback when it finishes.
        Thread t = new Thread(task, "getUserSubscription");
        t.start();

        return STATUS_OK;
    }

    /**
     * @brief TIDALの音質設定情報を取得する
     * @return 音質設定情報
     */
    public int getHighestSoundQuality() {
        // Example: a stored value of HIGH gives SOUND_QUALITY_HIGH (1), while no login info, a
        // null quality or an unknown string all give SOUND_QUALITY_NORMAL (2).
        int ret;
        TidalLoginInfo loginInfo = getLoginInfo();
        if(loginInfo == null) return SOUND_QUALITY_NORMAL;

        String quality = loginInfo.getHighestSoundQuality();
        if (HIGHEST_SOUND_QUALITY_LOSSLESS.equals(quality)) {
            ret = SOUND_QUALITY_LOSSLESS;
        } else if (HIGHEST_SOUND_QUALITY_HIGH.equals(quality)) {
            ret = SOUND_QUALITY_HIGH;
        } else if (HIGHEST_SOUND_QUALITY_NORMAL.equals(quality)) {
            ret = SOUND_QUALITY_NORMAL;
        } else {
            // An unrecognized or null quality falls back to NORMAL, the same result as the
            // explicit NORMAL branch.
            ret = SOUND_QUALITY_NORMAL;
        }
        return ret;
    }

    /**
     * @brief TIDALにログインする
     * @param userId	ユーザID
     * @param password	パスワード
     * @param listener	結果を受け取るインターフェース
     */
    public void executeLogIn(final String userId, final String password, final TidalUserAuthenticationListener listener){
        // Null arguments return silently, so the listener is never called and the caller gets no
        // result at all for these cases.
        if(userId == null) return;
        if(password == null) return;
        if(listener == null) return;

        Runnable task = new Runnable(){
            public void run(){
                int result;
                TidalHttpCommunication communication = new TidalHttpCommunication();

                Map<String,String> map = new HashMap<String, String>();
                JSONObject responseData;
                // A form-encoded POST to the username login endpoint, carrying only the app token
                // header; the user id, session id and country code come back in the JSON response.
                final String conntecType = "POST";
                final String url = "https://api.tidal.com/v1/login/username";

                map.put("X-Tidal-Token", mToken);

                String encodedUserId;
                String encodedPassword;
                try {
                    // Credentials are URL-encoded so characters such as & or = cannot split the
                    // form body; for example, a password a&b is sent as a%26b.
                    encodedUserId = URLEncoder.encode(userId, "UTF-8");
                    encodedPassword = URLEncoder.encode(password, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 support is required on every Java platform, so this raw fallback is
                    // not expected to run.
                    encodedUserId = userId;
                    encodedPassword = password;
                }

                // A new random UUID is sent as clientUniquekey on every call, so two login
                // attempts never send the same key.
                final String body =
                        "username=" + encodedUserId + "&" +
                                "password=" + encodedPassword + "&" +
                                "clientUniquekey=" + UUID.randomUUID().toString();

                result = communication.connectTidalServer(true, conntecType, url, map, body);
                if(result == STATUS_OK) {
                    responseData = communication.getResponseData();
                    if (responseData != null) {
                        // Reads userId, sessionId and countryCode in that order. A missing key
                        // stops the parse there, leaving that field and the later ones at their
                        // previous values.
                        getTidalLoginUserInformation(responseData);
                        // All three fields must be set before the subscription check; otherwise
                        // the result is STATUS_NG and nothing is saved.
                        if((mUserId != null)&&(mSessionId != null)&&(mCountryCode != null)) {
                            // Reuses the same communication object, so getResponseData afterwards
                            // returns the subscription reply, not the login reply.
                            result = getUserSubscription(mUserId, mSessionId, communication);
                            if(result == STATUS_OK) {
                                responseData = communication.getResponseData();
                                if(responseData == null) result = STATUS_NG;
                                getTidalLoginUserSubscription(responseData);
                                // Only an ACTIVE subscription is accepted. For example, status
                                // ACTIVE with quality HIGH passes and HIGH is saved; any other
                                // status makes the result STATUS_NG.
                                if (!TIDAL_USER_STATUS_ACTIVE.equals(mUserSessionStatus)) {
                                    result = STATUS_NG;
                                }
                            }
                        } else {
                            result = STATUS_NG;
                        }
                    } else {
                        result = STATUS_NG;
                    }
                }

                if(result == STATUS_OK) {
                    // The user id and password are stored encrypted and Base64-encoded. The
                    // session id, country, quality and server user id are stored exactly as the
                    // server returned them.
                    TidalLoginInfo tidalLoginInfo = new TidalLoginInfo(encryptByBlowfish(userId),
                            encryptByBlowfish(password), mSessionId, mCountryCode,
                            mHighestSoundQuality, mUserId);

                    // Persists through FileIO but does not touch the mTidalLoginInfo cache; only
                    // an empty cache makes getLoginInfo read this file.
                    FileIO fileio = new FileIO(mContext);
                    fileio.saveTidalLoginInfo(tidalLoginInfo);
                    // Clears the scratch fields after saving; mUserSessionStatus is left as it is.
                    mUserId = null; mSessionId = null; mCountryCode = null; mHighestSoundQuality = null;
                }

                final int loginResult = result;
                mNotifyHandler.post(new Runnable(){
                    public void run(){
                        listener.notifyResult(loginResult);
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalManagerLogin");
        t.start();
    }

    /**
     * @brief TIDALにログアウトする
     * @details TIDALのユーザログアウト時
     * @param listener	結果を受け取るインターフェース
     */
    public void executeLogOut(final TidalUserAuthenticationListener listener){
        // A null listener returns silently with no callback.
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                int result;
                TidalHttpCommunication communication = new TidalHttpCommunication();

                final String conntecType = "POST";
                final String url = "https://api.tidal.com/v1/logout";
                TidalLoginInfo loginInfo = getLoginInfo();
                if(loginInfo == null) {
                    result = STATUS_NG;
                } else {
                    // The session id travels in the form body rather than a header. With no stored
                    // login, no request is sent and the listener gets STATUS_NG.
                    final String body = "sessionId=" + loginInfo.getSessionId();

                    result = communication.connectTidalServer(true, conntecType, url, null, body);
                    // Local login info is removed only when the server call succeeds. On failure
                    // it stays, so isAuthenticated keeps returning true.
                    if(result == STATUS_OK) deleteTidalLoginInfo();
                }

                final int logOutResult = result;
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.notifyResult(logOutResult);
                    }
                });
            }
        };
        Thread t = new Thread(task, "TidalManagerLogout");
        t.start();
    }

    /**
     * @brief TIDALアプリケーションごとの認証トークンを取得する
     * @details TIDALのユーザトークン
     * @return ユーザトークン
     */
    public String getUserToken() {
        // Returns the application token field, not a per-user session id.
        return mToken;
    }

    /**
     * @brief マイフェイバリットに追加する
     * @details 指定されたコンテンツをマイフェイバリットに追加する
     * @param contents 追加するコンテンツ情報のリスト
     * @param listener 通信完了もしくは失敗をコールバックするインターフェース
     */
    public void addContentToMyFavorite(final List<Content> contents, final TidalMyFavoriteAddListener listener) {
        // contents must also be non-empty, because both the worker and the main-thread callback
        // read its first element.
        if (contents == null) return;
        if(listener == null) return;

        Runnable task = new Runnable(){
            public void run(){
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // Calls the private list overload; the single-content public overload wraps its
                // item in a one-element list so both share this path.
                final int addMyFavoriteResult = addContentToMyFavorite(contents, communication);
                mNotifyHandler.post(new Runnable(){
                    public void run(){
                        // The type reported to the listener comes from the first content, the same
                        // element that chose the request kind.
                        TidalContentType type = contents.get(0).getTidalContentType();
                        listener.completeAdd(addMyFavoriteResult, type);
                    }
                });
            }
        };

        Thread t = new Thread(task, "AddToMyFavorite");
        t.start();
    }

    /**
     * @brief マイフェイバリットに追加する
     * @details 指定されたコンテンツをマイフェイバリットに追加する
     * @param content 追加するコンテンツ情報
     * @param listener 通信完了もしくは失敗をコールバックするインターフェース
     */
    public void addContentToMyFavorite(final Content content, final TidalMyFavoriteAddListener listener){
        if (content == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // Wrapped in a list so the private list-based helper serves both public overloads.
                List<Content> contentList = new ArrayList<Content>();
                contentList.add(content);
                final int addMyFavoriteResult = addContentToMyFavorite(contentList, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        TidalContentType type = content.getTidalContentType();
                        listener.completeAdd(addMyFavoriteResult, type);
                    }
                });
            }
        };

        Thread t = new Thread(task, "AddToMyFavorite");
        t.start();
    }

    /**
     * @brief マイフェイバリットから削除する
     * @details 指定されたコンテンツをマイフェイバリットから削除する
     * @param content 削除するコンテンツ情報
     * @param listener 通信完了もしくは失敗をコールバックするインターフェース
     */
    public void removeFromMyFavorite(final Content content, final TidalMyFavoriteDeleteListener listener) {
        // Null arguments return silently without a callback.
        if (content == null) return;
        if (listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // The private overload builds a DELETE for this single favorite.
                final int result = removeFromMyFavorite(content, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.result(result);
                    }
                });
            }
        };
        Thread t = new Thread(task, "RemoveFromMyFavorite");
        t.start();
    }

    /**
     * @brief TIDALにプレイリストを生成する
     * @param contents 生成した時にプレイリストに含まれる曲など
     * @param name 生成されるプレイリストの名前
     * @param listener 完了をコールバックするインターフェース
     */
    public void createMyPlayList(final List<Content> contents, final String name, final TidalMyPlaylistAddListener listener) {
        // Null arguments return silently. On completion the listener gets the requested name back
        // along with the status.
        if(contents == null) return;
        if(name == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // Makes two requests on one communication object: it creates the playlist, then
                // adds the items to it.
                final int result = createMyPlaylist(contents, name, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.completeAdd(result, name);
                    }
                });
            }
        };
        Thread t = new Thread(task, "TidalCreateMyPlaylist");
        t.start();
    }

    /**
     * @brief TIDALにプレイリストを生成する
     * @param content 生成した時にプレイリストに含まれる曲など
     * @param name 生成されるプレイリストの名前
     * @param listener 完了をコールバックするインターフェース
     */
    public void createMyPlayList(final Content content, final String name, final TidalMyPlaylistAddListener listener) {
        if (content == null) return;
        if (name == null) return;
        if (listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();

                List<Content> contentList = new ArrayList<Content>();
                contentList.add(content);

                final int result = createMyPlaylist(contentList, name, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.completeAdd(result, name);
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalCreateMyPlaylist");
        t.start();
    }

    /**
     * @brief TIDAL プレイリストコンテンツを追加する
     * @param content 追加するコンテンツ
     * @param mylist 追加するプレイリスト内容
     * @param listener 完了をコールバックするインターフェース
     */
    public void addContentToMyPlaylist(final List<Content> content, final Content mylist, final TidalMyPlaylistAddListener listener) {
        // Null arguments return silently without a callback.
        if(content == null) return;
        if(mylist == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // Reads the playlist first to learn its track count and etag, then appends the
                // items after the last track.
                final int result = addContentToMyPlaylist(content, mylist, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        // The listener receives the playlist's title rather than anything about
                        // the added items.
                        listener.completeAdd(result, mylist.getTitle());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalAddContentMyPlaylist");
        t.start();
    }

    /**
     * @brief TIDAL プレイリストコンテンツを追加する
     * @param content 追加するコンテンツ
     * @param mylist 追加するプレイリスト内容
     * @param listener 完了をコールバックするインターフェース
     */
    public void addContentToMyPlaylist(final Content content, final Content mylist, final TidalMyPlaylistAddListener listener) {
        if(content == null) return;
        if(mylist == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();

                List<Content> contentList = new ArrayList<Content>();
                contentList.add(content);

                final int result = addContentToMyPlaylist(contentList, mylist, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.completeAdd(result, mylist.getTitle());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalAddContentMyPlaylist");
        t.start();
    }

    /**
     * Starts a worker that deletes items from the playlist addressed by content.getContentId,
     * guarded by etag, then reports the status and the response's etag. A deleteNumber of 0
     * returns at once with no callback. Above 1, the helper removes indexes 0 through
     * deleteNumber-1 and does not use removeContentIndex; a null etag becomes STATUS_NG without a
     * request.
     */
    public void removeContentFromMyPlaylist(final int removeContentIndex, final int deleteNumber, final Content content, final String etag, final TidalMyPlaylistDeleteListener listener) {
        if(deleteNumber == 0) return;
        if(content == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                final TidalHttpCommunication communication = new TidalHttpCommunication();
                // The playlist is addressed here by getContentId, whereas
                // deletePlaylistFromMyPlaylist and addContentToMyPlaylist use
                // getTidalMenuContentId.
                final int result = removeContentFromMyPlaylist(removeContentIndex, deleteNumber, content.getContentId(), etag, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        // getEtagValue is read after the request, so the listener receives this
                        // response's etag, which the next edit must send as its etag argument.
                        listener.result(result, communication.getEtagValue());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalRemoveContentMyPlaylist");
        t.start();
    }

    /**
     * Starts a worker that moves the item at moveItemIndex to destinationIndex in the playlist
     * addressed by content.getContentId, guarded by etag. It posts the status and the new etag to
     * the listener. Indexes are not range-checked here; the server's answer decides.
     */
    public void changeContentOrderInMyPlaylist(final int moveItemIndex, final int destinationIndex, final Content content, final String etag, final TidalMyPlaylistChangeOrderListener listener) {
        if(content == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                final TidalHttpCommunication communication = new TidalHttpCommunication();
                final int result = changeContentOrderInMyPlaylist(moveItemIndex, destinationIndex, content.getContentId(), etag, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.result(result, communication.getEtagValue());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalChangeOrderContentMyPlaylist");
        t.start();
    }

    /**
     * Starts a worker that deletes the whole playlist addressed by content.getTidalMenuContentId.
     * No etag is sent, and the listener still receives whatever etag the response carried.
     */
    public void deletePlaylistFromMyPlaylist(final Content content, final TidalMyPlaylistDeleteListener listener) {
        if(content == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                final TidalHttpCommunication communication = new TidalHttpCommunication();
                final int result = deletePlaylistFromMyPlaylist(content.getTidalMenuContentId(), communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.result(result, communication.getEtagValue());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalDeleteContentMyPlaylist");
        t.start();
    }

    /**
     * @brief TIDAL プレイリストコンテンツを名前変更する
     * @param content 名前変更するコンテンツ
     * @param name 変更後のコンテンツの名前
     * @param listener 完了をコールバックするインターフェース
     */
    public void updatePlaylistNameInMyPlaylist(final Content content, final String name, final TidalMyPlaylistUpdateListener listener) {
        // Null arguments return silently without a callback.
        if (content == null) return;
        if (name == null) return;
        if (listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                TidalHttpCommunication communication = new TidalHttpCommunication();
                // Sends the new name as the playlist's URL-encoded title field.
                final int result = updatePlaylistNameInMyPlaylist(content, name, communication);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        listener.completeUpdate( result, name);
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalRenameMyPlaylist");
        t.start();
    }

    /**
     * @brief ログインしているTIDALのログイン情報を取得したい人のためのメソッド
     * @return 現在、ログインしているTIDALの情報
     */
    public TidalLoginInfo getLoginInfo() {
        // Reads storage only while the cache is empty. A load exception is swallowed and yields
        // null, and a null result is retried on every call.
        if(mTidalLoginInfo == null) {
            try {
                FileIO fileio = new FileIO(mContext);
                mTidalLoginInfo = fileio.loadTidalLoginInfo();
            } catch (Exception e) {
                mTidalLoginInfo = null;
            }
        }
        return mTidalLoginInfo;
    }

    /**
     * @brief コンテンツのEtagを取得する
     * @param content Etagを取得するコンテンツ
     * @param listener Etag取得後のコールバック
     */
    public void getContentEtag(final Content content, final TidalContentEtagGetListener listener) {
        if(content == null) return;
        if(listener == null) return;

        Runnable task = new Runnable() {
            public void run() {
                final TidalHttpCommunication communication = new TidalHttpCommunication();

                // The URL path segment comes from getKindFromContentType; for example, ALBUMS
                // content with id 123 and country US requests v1/albums/123?countryCode=US.
                String url = "https://api.tidal.com/v1/" +
                        getKindFromContentType(content.getTidalContentType()) + "/" + content.getContentId() +
                        "?countryCode=" + getLoginInfo().getCountryCode();

                // getLoginInfo is dereferenced without a null check, so this request requires a
                // saved login.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-Tidal-SessionId", getLoginInfo().getSessionId());

                final int result = communication.connectTidalServer(true, "GET", url, headers, null);
                mNotifyHandler.post(new Runnable() {
                    public void run() {
                        // The callback receives the request status and whatever etag the response
                        // carried.
                        listener.result(result, communication.getEtagValue());
                    }
                });
            }
        };

        Thread t = new Thread(task, "TidalContentEtagGet");
        t.start();
    }

    /**
     * @brief WIFIが接続されている状態であるか判断する
     * @return wifiが接続されているorされていない
     */
    public boolean isWifiConnected() {
        // Returns true only when the active network is Wi-Fi and currently connected. A missing
        // service or no active network returns false.
        ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null) return false;

        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null) return false;

        boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isConnected = activeNetwork.isConnected();
        return isWiFi && isConnected;
    }

    /* TIDAL HTTPデバッグ設定関係
     */
    public boolean isValidTidalHttpDebug() { return mIsValidTidalHttpDebug; }
    public boolean isTidalHttpDebugMode() { return mIsTidalHttpDebugMode; }
    public void incrementTidalHttpDebugModeTriggerCount() {
        // Taps are ignored while debug is invalid, so the count stays where it was.
        if(isValidTidalHttpDebug()) mTidalHttpDebugModeTriggerCount++;
    }
    public void initilaizeTidalHttpDebugModeTriggerCount() {
        // Resets the count regardless of the debug switch.
        mTidalHttpDebugModeTriggerCount = 0;
    }
    public int getTidalHttpDebugModeTriggerCount() {
        // Reads as 0 while debug is invalid, even if an earlier count is still stored.
        if(isValidTidalHttpDebug()) return mTidalHttpDebugModeTriggerCount;
        return 0;
    }

    /**
     * Attaches a full-screen translucent overlay on the main thread and only then sets the mode
     * flag. Display calls made before that runnable runs are dropped, because the flag is still
     * false.
     */
    public void prepareTidalHttpDebugModeView() {
        if(!isValidTidalHttpDebug()) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                // Full-screen system overlay window type, with the watch-outside-touch flag and a
                // translucent pixel format.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                // Inflated with no parent view; the layout params above define its window
                // placement.
                mTidalHttpDebugView = LayoutInflater.from(mContext).inflate(R.layout.tidal_http_debug_overlay, null);
                wm.addView(mTidalHttpDebugView, params);
                setTidalHttpDebugMode(true);
            }});
    }

    public void removeTidalHttpDebugModeView() {
        if(!isValidTidalHttpDebug()) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                // The view is detached only if one exists, but the mode flag is cleared either
                // way.
                if(mTidalHttpDebugView != null) {
                    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(mTidalHttpDebugView);
                    mTidalHttpDebugView = null;
                }
                setTidalHttpDebugMode(false);
            }});
    }

    /**
     * @brief TIDAL通信デバッグモードのURL情報を画面上表示する
     * @param connection アクセスする際のHTTPメソッド文字列
     * @param urlString アクセスしているサーバーのURL情報
     */
    public void displayTidalHttpDebugUrl(final String connection, final String urlString) {
        // Nothing is shown unless debug is valid and overlay mode is on; a null method or URL is
        // dropped.
        if(!isValidTidalHttpDebug() || !isTidalHttpDebugMode()) return;
        if((connection == null)||(urlString == null)) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                if(mTidalHttpDebugView != null) {
                    TextView requestView = (TextView)mTidalHttpDebugView.findViewById(R.id.tidal_http_debug_url);
                    requestView.setText("");

                    Date date = new Date();
                    // Prefixes a millisecond time in HH:mm:ss:SSS form, then the HTTP method and
                    // the URL, separated by spaces.
                    String dateString = new SimpleDateFormat("HH:mm:ss:SSS").format(date);
                    requestView.setText(dateString + " " + connection + " " + urlString);
                }
            }});
    }

    /**
     * @brief TIDAL通信デバッグモードのリクエストのボディ情報を画面上表示する
     * @param requestBody アクセスしているサーバーのリクエストのボディ文字列
     */
    public void displayTidalHttpDebugRequestBody(final String requestBody) {
        if(!isValidTidalHttpDebug() || !isTidalHttpDebugMode()) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                if(mTidalHttpDebugView != null) {
                    TextView requestBodyView = (TextView)mTidalHttpDebugView.findViewById(R.id.tidal_http_debug_request_body);
                    // A null or empty body clears the field, so the previous request's body is not
                    // left on screen.
                    if((requestBody != null)&&(requestBody.length() > 0)) {
                        requestBodyView.setText("");
                        requestBodyView.setText(requestBody);
                    } else {
                        requestBodyView.setText("");
                    }
                }
            }});
    }

    /**
     * @brief TIDAL通信デバッグモードの結果のレスポンス情報を画面上表示する
     * @param responseCode アクセスしたサーバーのレスポンスコード
     */
    public void displayTidalHttpDebugResponse(final int responseCode) {
        if(!isValidTidalHttpDebug() || !isTidalHttpDebugMode()) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                if(mTidalHttpDebugView != null) {
                    TextView responseCodeView = (TextView)mTidalHttpDebugView.findViewById(R.id.tidal_http_debug_response_code);
                    responseCodeView.setText("");
                    // Shows the raw integer response code as text.
                    responseCodeView.setText(Integer.toString(responseCode));
                }
            }});
    }

    /**
     * @brief TIDAL通信デバッグモードのアクセス情報以外の付加情報を画面上表示する
     * @param debugInfo 表示する付加情報
     */
    public void displayTidalHttpDebugAdditionalInformation(final String debugInfo) {
        if(!isValidTidalHttpDebug() || !isTidalHttpDebugMode()) return;
        // A null string is dropped, leaving the previous text in place.
        if(debugInfo == null) return;

        mNotifyHandler.post(new Runnable() {
            public void run(){
                if(mTidalHttpDebugView != null) {
                    TextView additionalView = (TextView)mTidalHttpDebugView.findViewById(R.id.tidal_debug_additional_information);
                    additionalView.setText("");
                    additionalView.setText(debugInfo);
                }
            }});
    }

    /**
     * GETs the user's subscription with the session header and returns connectTidalServer's
     * status. The callers then read status and highestSoundQuality from the same communication
     * object; any null argument returns STATUS_NG without a request.
     */
    private int getUserSubscription(String userAuthenticationId, String userSessionId,
                                    TidalHttpCommunication tidalHttpCommunication) {
        if((userAuthenticationId == null)||(userSessionId == null)||(tidalHttpCommunication == null)) return STATUS_NG;

        final String conntecType = "GET";
        final String url = "http://api.tidal.com/v1/users/" + userAuthenticationId + "/subscription";
        Map<String,String> headerField = new HashMap<String,String>();

        headerField.put("X-Tidal-SessionId",userSessionId);
        return tidalHttpCommunication.connectTidalServer(false, conntecType, url, headerField, null);
    }

    /**
     * Keys are read in order, so a missing countryCode still leaves userId and sessionId set from
     * this response. Parse errors are swallowed, and the caller checks the fields for null
     * instead.
     */
    private void getTidalLoginUserInformation(JSONObject data) {
        if(data == null) return;

        try {
            mUserId = data.getString("userId");
            mSessionId = data.getString("sessionId");
            mCountryCode = data.getString("countryCode");
        } catch (JSONException e){}
    }

    /**
     * A missing status key also skips highestSoundQuality, because the second read never runs;
     * errors are swallowed like above.
     */
    private void getTidalLoginUserSubscription(JSONObject data) {
        if (data == null) return;

        try {
            mUserSessionStatus = data.getString("status");
            mHighestSoundQuality = data.getString("highestSoundQuality");
        } catch (JSONException e){}
    }

    /**
     * Encrypts a stored credential with Blowfish in CBC mode with PKCS7 padding, using the fixed
     * key and IV below, then Base64-encodes it without line breaks. Any failure, including a null
     * input, returns an empty string rather than throwing.
     */
    private String encryptByBlowfish(String password) {
        String encodingPassword = "";

        try {
            final byte blowfishKey[] = {0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00};
            final byte blowfishIv[] =   {0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00};

            SecretKeySpec keySpec = new SecretKeySpec( blowfishKey,"Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS7Padding");
            IvParameterSpec paramSpec = new IvParameterSpec(blowfishIv);
            //暗号化生成
            cipher.init(Cipher.ENCRYPT_MODE,keySpec,paramSpec);
            // Bytes come from the platform default charset, so decryption must use the same
            // charset to recover non-ASCII characters.
            byte[] cryptedDate = cipher.doFinal(password.getBytes(Charset.defaultCharset()));
            encodingPassword = Base64.encodeToString(cryptedDate, Base64.NO_WRAP);
        } catch(Exception e) {
            encodingPassword = "";
        }
        return encodingPassword;
    }

    /**
     * Deletes the stored file and clears the cache, so the next getLoginInfo call re-reads storage
     * and finds nothing.
     */
    private void deleteTidalLoginInfo() {
        FileIO fileio = new FileIO(mContext);
        fileio.deleteTidalLoginInfo();
        mTidalLoginInfo = null;
    }

    /**
     * Two steps: POST the title to the user's playlists and read uuid from the JSON reply, then
     * POST the items to that new playlist at index 0. The second step sends the creation
     * response's etag as If-None-Match.
     */
    private int createMyPlaylist(List<Content> contentList, String title, TidalHttpCommunication communication) {
        if((contentList == null)||(title == null)||(communication == null)) return STATUS_NG;

        final String conntecType = "POST";
        final String url = "https://api.tidal.com/v1/users/" + getLoginInfo().getUserAuthenticationId() + "/playlists";
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());

        String body = "";
        try {
            // The title is URL-encoded for the form body; for example, My List becomes
            // title=My+List.
            body = "title=" + URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return STATUS_NG;
        }

        int result = communication.connectTidalServer(true, conntecType, url, headerField, body);
        // A failed create returns its own status and skips the second request.
        if(result != STATUS_OK) return result;

        try {
            JSONObject response = communication.getResponseData();
            String uuid = response.getString("uuid");
            // getString throws for a missing uuid, and the catch below maps that to STATUS_NG.
            if(uuid == null) return STATUS_NG;

            String addContentUrl = "https://api.tidal.com/v1/playlists/" + uuid + "/items";
            headerField.clear();
            headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
            // The etag is read here, before the second request replaces the communication object's
            // response.
            headerField.put("If-None-Match", communication.getEtagValue());

            body = "";
            String trackIds = createTrackIdsBodyData("itemIds=", contentList);
            // toIndex=0 places the items at the start of the new, empty playlist; two items with
            // ids 11 and 22 give itemIds=11,22&toIndex=0.
            body = trackIds + "&toIndex=0";

            return communication.connectTidalServer(true, conntecType, addContentUrl, headerField, body);
        } catch (JSONException e) {
            return STATUS_NG;
        }
    }

    /**
     * Appends items at the end of an existing playlist. It reads the playlist for its etag and
     * numberOfTracks, then POSTs the items with toIndex set to that count; for example, a playlist
     * with 5 tracks gets toIndex=5.
     */
    private int addContentToMyPlaylist(List<Content> contentList, Content mylist, TidalHttpCommunication communication) {
        if((contentList == null)||(mylist == null)||(communication == null)) return STATUS_NG;

        String playlistId = mylist.getTidalMenuContentId();

        int result = getEtagOfPlaylist(playlistId, communication);
        if(result != STATUS_OK) return result;

        String numberOfTracks = "";
        try {
            // numberOfTracks is read as a string and used verbatim as toIndex. A missing key
            // returns STATUS_NG before the POST.
            numberOfTracks = communication.getResponseData().getString("numberOfTracks");
        } catch (JSONException e) {
            return STATUS_NG;
        }

        final String conntecType = "POST";
        final String url = "https://api.tidal.com/v1/playlists/" + playlistId + "/items";
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        // The etag from the preceding GET guards the append against changes made to the playlist
        // since that read.
        headerField.put("If-None-Match", communication.getEtagValue());
        String body = "";

        body = createTrackIdsBodyData("itemIds=", contentList) + "&toIndex=" + numberOfTracks;

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * Builds a DELETE of item indexes in the playlist. For deleteNumber above 1 it lists indexes 0
     * through deleteNumber-1 (3 gives items/0,1,2) and ignores removeContentIndex; for 1 or a
     * negative value it deletes only removeContentIndex.
     */
    private int removeContentFromMyPlaylist(int removeContentIndex, int deleteNumber, String playlistId, String etag, TidalHttpCommunication communication) {
        if((playlistId == null)||(etag == null)||(communication == null)) return STATUS_NG;

        String indexData = "";
        if(deleteNumber > 1) {
            // 複数削除時は先頭から指定数分のインデックスをカンマ区切りで指定する
            indexData = "/items/";
            for(int i = 0; i < deleteNumber; i++) {
                indexData += Integer.toString(i);
                // Adds a comma only between indexes, never after the last one.
                if(i != (deleteNumber - 1)) indexData += ",";
            }

        } else {
            indexData = "/items/" + Integer.toString(removeContentIndex);
        }

        final String conntecType = "DELETE";
        final String url = "https://api.tidal.com/v1/playlists/" + playlistId + indexData;
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        // The caller-supplied etag guards the delete against a stale view of the playlist.
        headerField.put("If-None-Match", etag);
        String body = null;

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * DELETE of the whole playlist, sending only the session header.
     */
    private int deletePlaylistFromMyPlaylist(String playlistId, TidalHttpCommunication communication) {
        if((playlistId == null)||(communication == null)) return STATUS_NG;

        final String conntecType = "DELETE";
        final String url = "https://api.tidal.com/v1/playlists/" + playlistId;
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        String body = null;

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * POSTs toIndex to the item being moved; moving item 4 to the top posts toIndex=0 to items/4,
     * guarded by the caller's etag.
     */
    private int changeContentOrderInMyPlaylist(int moveItemIndex, int destinationIndex, String playlistId, String etag, TidalHttpCommunication communication) {
        if((playlistId == null)||(etag == null)||(communication == null)) return STATUS_NG;

        final String conntecType = "POST";
        final String url = "https://api.tidal.com/v1/playlists/" + playlistId + "/items/" + Integer.toString(moveItemIndex);
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        headerField.put("If-None-Match", etag);
        String body = "toIndex=" + Integer.toString(destinationIndex);

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * GETs the playlist with the country code. The caller then reads both the etag and the JSON
     * body from the same communication object.
     */
    private int getEtagOfPlaylist(String playlistId, TidalHttpCommunication communication) {
        if((playlistId == null)||(communication == null)) return STATUS_NG;

        final String conntecType = "GET";
        final String url = "https://api.tidal.com/v1/playlists/" + playlistId +
                "?countryCode=" + getLoginInfo().getCountryCode();
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        String body = null;

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * Picks the favorites kind and the form field from the first content's type only, then sends
     * one request. TRACK_ALL_SONGS sends ids built from the whole list, while playlist, album and
     * single-track types send only the first item's menu content id.
     */
    private int addContentToMyFavorite(List<Content> contents, TidalHttpCommunication communication) {
        if((contents == null)||(communication == null)) return STATUS_NG;

        // Requires a non-empty list, because the first element decides the request.
        TidalContentType type = contents.get(0).getTidalContentType();

        final String conntecType = "POST";
        // The session id is sent both as a query parameter and as a header.
        final String url = "https://api.tidal.com/v1/users/" + getLoginInfo().getUserAuthenticationId() + "/favorites/" +
                getKindFromContentType(type) +
                "?sessionId=" + getLoginInfo().getSessionId() +
                "&countryCode=" + getLoginInfo().getCountryCode();
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());
        String trackIds = "";

        int result = STATUS_OK;

        switch(type) {
            case TRACK_ALL_SONGS:
                trackIds = createTrackIdsBodyData("trackIds=", contents);
                result = communication.connectTidalServer(true, conntecType, url, headerField, trackIds);
                break;
            case PLAYLIST_ALL_SONGS:
                result = communication.connectTidalServer(true, conntecType, url, headerField,
                        "uuids=" + contents.get(0).getTidalMenuContentId());
                break;
            // Both album types fall through to albumIds, and below both track types post trackIds.
            case ARTIST_ALBUM_ALL_SONGS:
            case ALBUM_ALL_SONGS:
                result = communication.connectTidalServer(true, conntecType, url, headerField,
                        "albumIds=" + contents.get(0).getTidalMenuContentId());
                break;
            case TRACKS:
            case ARTISTS_TRACKS:
                result = communication.connectTidalServer(true, conntecType, url, headerField,
                        "trackIds=" + contents.get(0).getTidalMenuContentId());
                break;
            // Unlisted types send no request and leave result at STATUS_OK.
            default:
                break;
        }

        return result;
    }

    /**
     * Appends the menu content ids of the list to the header, separated by commas, skipping the
     * four all-songs types; header itemIds= with ids 7 and 8 gives itemIds=7,8. A null list
     * returns null.
     */
    private String createTrackIdsBodyData(String header, List<Content> contentList) {
        if(contentList == null) return null;

        String body = header;

        int maxIndex = contentList.size();
        for(int i = 0; i < maxIndex; i++) {
            TidalContentType type = contentList.get(i).getTidalContentType();
            if((type == TidalContentType.TRACK_ALL_SONGS)||(type == TidalContentType.PLAYLIST_ALL_SONGS)||
                    (type == TidalContentType.ALBUM_ALL_SONGS)||(type == TidalContentType.ARTIST_ALBUM_ALL_SONGS)) continue;

            body += contentList.get(i).getTidalMenuContentId();
            if(i != (maxIndex - 1)) body += ",";
        }

        return body;
    }

    /**
     * Maps a content type to the path segment used by the favorites and lookup URLs. Types not
     * listed give an empty string.
     */
    private String getKindFromContentType(TidalContentType type) {
        String kind = "";

        switch(type) {
            case TRACKS:
            case TRACK_ALL_SONGS: // すべてのトラック
            case ARTISTS_TRACKS: // アーティストのトップトラック
                kind = "tracks";
                break;
            case ALBUM_ALL_SONGS: // アルバムのすべてのトラック
            case ARTIST_ALBUM_ALL_SONGS: // アルバムのすべてのトラック
            case ALBUMS: // アルバム一覧
            case ARTISTS_ALBUMS: // アーティストの所持アルバム
                kind = "albums";
                break;
            case FAVORITE_PLAYLISTS: // お気に入りプレイリスト
            case MY_PLAYLISTS: // プレイリスト
            case PLAYLIST_ALL_SONGS: // プレイリストのすべての楽曲
                kind = "playlists";
                break;
            case ARTISTS:
                kind = "artists";
                break;
            default:
                kind = "";
                break;
        }
        return kind;
    }

    /**
     * DELETE of one favorite by kind and menu content id; for example, an ALBUMS item with id 42
     * targets favorites/albums/42, with only the session header.
     */
    private int removeFromMyFavorite(final Content content, TidalHttpCommunication communication) {
        if((content == null)||(communication == null)) return STATUS_NG;

        TidalContentType type = content.getTidalContentType();

        final String conntecType = "DELETE";
        final String url = "https://api.tidal.com/v1/users/"+getLoginInfo().getUserAuthenticationId() + "/favorites/" +
                getKindFromContentType(type) + "/" + content.getTidalMenuContentId();

        List<Content> contentList = new ArrayList<Content>();
        contentList.clear();
        contentList.add(content);

        String body = null;

        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * POSTs the URL-encoded title to the playlist addressed by menu content id. No etag is sent,
     * and an encoding failure returns STATUS_NG.
     */
    private int updatePlaylistNameInMyPlaylist(Content content, String name, TidalHttpCommunication communication) {
        if((content == null)||(name == null)||(communication == null)) return STATUS_NG;

        final String conntecType = "POST";
        final String url = "https://api.tidal.com/v1/playlists/" + content.getTidalMenuContentId();
        Map<String,String> headerField = new HashMap<String,String>();
        headerField.put("X-Tidal-SessionId", getLoginInfo().getSessionId());

        String body;
        try {
            body = "title=" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return STATUS_NG;
        }

        return communication.connectTidalServer(true, conntecType, url, headerField, body);
    }

    /**
     * Private setter whose only callers are the overlay add and remove runnables on the main
     * thread.
     */
    private void setTidalHttpDebugMode(boolean enabled) { mIsTidalHttpDebugMode = enabled; }
}

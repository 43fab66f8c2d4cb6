package com.zennolor.avc.diga.techapp.hifidevice;

import android.os.Handler;
import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.Util;

public class HifiDeviceManager {

    private boolean mKeepAlive;
    /**
     * new Handler() binds to the Looper of the thread that constructs this manager. Constructing
     * it on a thread without a Looper throws, and every callback runs on that thread.
     */
    private Handler mHandler = new Handler();


    //////////////////////////////////////////////////////////
    // USB control CGI (CD)

    private HifiResponseM rcCdSetNextCDDA(TechnicsDevice device, String startTrk) {
        // CD commands go to usbcontrol.cgi with a single attempt and no retry. startTrk is passed
        // through unchanged.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT_CDDA", startTrk);
    }

    private HifiResponseM rcCdSetNextCDMP3(TechnicsDevice device, String deviceNum, String usbNum, String dirNum,
                         String startTrk) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT_CDMP3", deviceNum, usbNum, dirNum, startTrk);
    }

    private HifiResponseM rcCdPlaymode(TechnicsDevice device, int playmode) {
        // The play mode is sent as its decimal string, with no range check here.
        String playmodeStr = String.valueOf(playmode);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        return http.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETPLAYMODE", playmodeStr);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Net Radio
    private HifiResponseO rcNetRadioBrowseCmd(TechnicsDevice device, String selectInfo, String favInfo, String searchWord) {

        HifiResponseO res = null;
        mKeepAlive = true;
        // Up to seven attempts, each on a fresh HifiHttp. The first response without an error ends
        // the loop. The 400 ms pause also follows the seventh failure, so a total failure blocks
        // the calling thread for at least 2.8 s plus request time. The last response is returned
        // even when it is an error, so callers must check isError().
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseO("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_CMD", selectInfo, favInfo, searchWord);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseP rcNetRadioBrowseList(TechnicsDevice device, int startIndex, int requestNr) {

        String startIndexStr = String.valueOf(startIndex);
        String requestNrStr = String.valueOf(requestNr);
        HifiResponseP res = null;
        mKeepAlive = true;
        // Same seven-attempt retry as rcNetRadioBrowseCmd, keeping the connection alive between
        // browse calls.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseP("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_LIST", startIndexStr, requestNrStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseP rcNetRadioBrowseCancel(TechnicsDevice device) {

        HifiResponseP res = null;
        // Sends without keep-alive, unlike browse command and browse list, so this call ends that
        // keep-alive sequence. It uses the same seven-attempt retry.
        mKeepAlive = false;
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseP("usbcontrol.cgi", "cCMD_RC_NET_RADIO_BROWSE_CANCEL");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ netRadioModeCancel(TechnicsDevice device, String playMode) {

        HifiResponseQ res = null;
        mKeepAlive = true;
        // Same seven-attempt retry with keep-alive.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_NET_RADIO_MODE_CANCEL", playMode);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ rcNetRadioDirectPlay(TechnicsDevice device, int count, int playMode, int[] numTable) {
        // Fixed nine slots. Slot 0 holds count, slots 1 to count hold the numTable entries, slot
        // count+1 holds playMode, and every other slot stays "0". Example: count 3, numTable {5,
        // 2, 9} and playMode 1 give {"3","5","2","9","1","0","0","0","0"}. count must be 0 to 7
        // and numTable must hold at least count entries, or an ArrayIndexOutOfBoundsException is
        // thrown before any request.
        String[] args = new String[]{"0", "0", "0", "0", "0", "0", "0", "0", "0"};
        args[0] = String.valueOf(count);
        for (int i = 0; i < count; i++) {
            String value = String.valueOf(numTable[i]);
            args[i + 1] = value;
        }
        args[count + 1] = String.valueOf(playMode);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_NET_RADIO_DIRECT_PLAY", args);
    }

    private HifiResponseQ rcFavoriteAdd(TechnicsDevice device) {
        // Single attempt with no retry. A failed add comes back as an error response.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_ADD");
    }

    private HifiResponseQ rcFavoriteDel(TechnicsDevice device, int favNo) {
        String favNoStr = String.valueOf(favNo);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_DEL", favNoStr);
    }

    private HifiResponseQ rcFavoriteAllDel(TechnicsDevice device) {
        HifiResponseQ res = null;
        mKeepAlive = true;
        // Same seven-attempt retry, unlike single favorite add and delete, which send once.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_ALL_DEL");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseQ rcFavoritePlay(TechnicsDevice device, int favNo) {
        String favNoStr = String.valueOf(favNo);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_FAVORITE_PLAY", favNoStr);
    }

    private HifiResponseQ rcSearchPlay(TechnicsDevice device, int searchWordLen) {
        String searchWordLenStr = String.valueOf(searchWordLen);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseQ("usbcontrol.cgi", "cCMD_RC_SEARCH_PLAY", searchWordLenStr);
    }

    ///////////////////////////////////////////////////////////////////////
    // Keyword search and vTuner selector

    private HifiResponseR searchKeyword(TechnicsDevice device, String searchWord) {
        // The length is counted in UTF-16 code units as String.length() counts them, not in bytes.
        // A null searchWord throws here before any request.
        String length = String.valueOf(searchWord.length());
        HifiResponseR res = null;
        mKeepAlive = true;
        // Same seven-attempt retry. Length and word are sent in that order.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseR("usbcontrol.cgi", "cCMD_SEARCH_KEYWORD", length, searchWord);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcSelON_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. No keep-alive is requested on the HifiHttp.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_ON", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcSelOFF_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry as selector on.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_OFF", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    public HifiResponseH1 rcGetSelInfo_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        HifiResponseH1 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. This is the public entry for vTuner selector info.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH1("control.cgi", "cCMD_RC_GET_SEL_INFO", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH1 rcGetSelPlayingInfo_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);

        // Single attempt with no retry, unlike the selector info query above.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH1 rcSelPlayPause_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_PLAY_PAUSE", selectorSendCode.getCode());
    }

    private HifiResponseH1 rcSelStop_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.VTUNER);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH1("control.cgi", "cCMD_RC_SEL_STOP", selectorSendCode.getCode());
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Spotify

    private HifiResponseH2 rcSelON_Spotify_vTuner(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiResponseH2 res = null;
        mKeepAlive = false;
        // Same seven-attempt retry as the vTuner selector commands, using the SPOTIFY selector
        // code.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_ON", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseH2 rcSelOFF_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiResponseH2 res = null;
        mKeepAlive = false;
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            res = http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_OFF", selectorSendCode.getCode());
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    public HifiResponseH2 rcGetSelInfo_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        // Single attempt with no retry, unlike rcGetSelInfo_vTuner, which tries up to seven times.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_GET_SEL_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcGetSelPlayingInfo_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelPlayPause_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_PLAY_PAUSE", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelStop_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_STOP", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSeekPlay_Spotify(TechnicsDevice device, int playTime) {

        // The seek time is sent as a plain decimal string with no selector code.
        String playTimeStr = String.valueOf(playTime);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SP_SEEK_PLAY", playTimeStr);
    }

    private HifiResponseH2 rcSelBSkip_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_B_SKIP", selectorSendCode.getCode());
    }

    private HifiResponseH2 rcSelFSkip_Spotify(TechnicsDevice device) {
        SelectorSendCode selectorSendCode = SelectorSendCode.getSelectorSendCode(Selector.SPOTIFY);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        return http.sendCmdResponseH2("control.cgi", "cCMD_RC_SEL_F_SKIP", selectorSendCode.getCode());
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    // Control CGI

    private HifiResponseI getSelTitleWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        // Requests keep-alive, as the artist and album lookups do, unlike the album art and
        // function queries.
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_TITLE", selectorSendCode.getCode());
    }

    private HifiResponseI getSelArtistWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ARTIST", selectorSendCode.getCode());
    }

    private HifiResponseI getSelAlbumWithKeepAlive(TechnicsDevice device, SelectorSendCode selectorSendCode) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = true;
        http.setKeepAlive(true);
        return http.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ALBUM", selectorSendCode.getCode());
    }

    private HifiResponseT getSelUrlAlbumArt(TechnicsDevice device,
                                            SelectorSendCode selectorSendCode, int resolution) {
        // The resolution is sent as a decimal string after the selector code.
        String resolutionStr = String.valueOf(resolution);
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseT("control.cgi", "cCMD_GET_SEL_URL_ALBUM_ART", selectorSendCode.getCode(), resolutionStr);
    }

    private HifiResponseV getFunction(TechnicsDevice device) {
        HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
        mKeepAlive = false;
        http.setKeepAlive(false);
        return http.sendCmdResponseV("control.cgi", "cCMD_GET_FUNCTION");
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Clock
    private HifiResponseS rcGetClock(TechnicsDevice device) {
        HifiResponseS res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseS("control.cgi", "cCMD_RC_GET_CLOCK");
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseY rcSetClock(TechnicsDevice device, int hour, int min, int sec) {
        // Values are sent as plain decimal without zero padding: 9:05:00 goes out as "9", "5",
        // "0". No range check is made here.
        String hourStr = String.valueOf(hour);
        String minStr = String.valueOf(min);
        String secStr = String.valueOf(sec);
        HifiResponseY res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseY("control.cgi", "cCMD_RC_SET_CLOCK", hourStr, minStr, secStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    // Play Timer
    private HifiResponseU rcGetTimer(TechnicsDevice device, int timerNumber) {
        String timerNumberStr = String.valueOf(timerNumber);
        HifiResponseU res = null;
        mKeepAlive = false;
        // Same seven-attempt retry. The timer number is sent as a decimal string.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseU("control.cgi", "cCMD_RC_GET_TIMER", timerNumberStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseW rcGetTimerFav(TechnicsDevice device, int timerNumber) {
        String timerNumberStr = String.valueOf(timerNumber);
        HifiResponseW res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, with keep-alive requested on each HifiHttp.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(true);
            res = http.sendCmdResponseW("control.cgi", "cCMD_RC_GET_TIMER_FAV", timerNumberStr);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    private HifiResponseZ rcSetPlayTimer(TechnicsDevice device,
                                int num, int status, int times, int days, int atHour, int atMin,
                                int duration, int favNo, String source) {
        // Each int becomes a decimal string. The request sends them in parameter order, with
        // source last and unchanged.
        String numStr = String.valueOf(num);
        String statusStr = String.valueOf(status);
        String timesStr = String.valueOf(times);
        String daysStr = String.valueOf(days);
        String atHourStr = String.valueOf(atHour);
        String atMinStr = String.valueOf(atMin);
        String durationStr = String.valueOf(duration);
        String favNoStr = String.valueOf(favNo);
        HifiResponseZ res = null;
        mKeepAlive = false;
        // Same seven-attempt retry, without keep-alive.
        for (int i = 0; i < 7; i++) {
            HifiHttp http = new HifiHttp(device.getIpString(), device.getPort());
            http.setKeepAlive(false);
            res = http.sendCmdResponseZ("control.cgi", "cCMD_RC_SET_PLAY_TIMER", numStr,
                    statusStr, timesStr, daysStr, atHourStr, atMinStr, durationStr, favNoStr, source);
            if (!res.isError()) {
                break;
            }
            Util.sleep(400L);
        }
        return res;
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private void callbackResult(final HifiDeviceCallback callback, final int deviceInfoId, final int commandId, final int p1, final int p2, final int p3, final Object... result) {
        // A null callback drops the result without posting anything.
        if (callback == null) return;
        if(mHandler != null) {
            // Delivery is asynchronous: the callback runs later on the handler's thread, never
            // inside the caller's call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.result(deviceInfoId, commandId, p1, p2, p3, result);
                }
            });
        }
    }

    /**
     * Results arrive on the manager's handler thread. result is the varargs array given to
     * callbackResult.
     */
    public static interface HifiDeviceCallback {
        public void result(int deviceInfoId, int commandId, int p1, int p2, int p3, Object... result);
    }

    /**
     * Each mode carries a fixed string value, "0" to "3" in declaration order, which getValue
     * returns unchanged.
     */
    private static enum VTunerCmdMode {
        PLAY("0"),
        ROOT("1"),
        NEXT("2"),
        PREV("3");
        private String mValue;
        VTunerCmdMode(String value){
            mValue = value;
        }
        public String getValue(){
            return mValue;
        }
    }

    /**
     * Holds a browse position. mNextCurrent is not set by the constructor and stays 0 until
     * setNextCurrent is called.
     */
    private static class VTunerBrowseRes {

        private int mNextCurrent;
        private int mTotalItemNumberOfCurrent;
        private int mOffsetOfListingItem;

        public VTunerBrowseRes(int totalItemNumberOfCurrent, int offsetOfListingItem) {
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getTotalItemNumberOfCurrent(){
            return mTotalItemNumberOfCurrent;
        }
        public void setTotalItemNumberOfCurrent(int totalItemNumberOfCurrent){
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
        }
        public int getOffsetOfListingItem(){
            return mOffsetOfListingItem;
        }
        public void setOffsetofListItem(int offsetOfListingItem){

            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getNextCurrent(){
            return mNextCurrent;
        }
        public void setNextCurrent(int nextCurrent){
            mNextCurrent = nextCurrent;
        }
    }

    /**
     * Same layout as VTunerBrowseRes. mNextCurrent stays 0 until setNextCurrent is called.
     */
    private static class UsbBrowseRes {

        private int mNextCurrent;
        private int mTotalItemNumberOfCurrent;
        private int mOffsetOfListingItem;

        public UsbBrowseRes(int totalItemNumberOfCurrent, int offsetOfListingItem) {
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getTotalItemNumberOfCurrent(){
            return mTotalItemNumberOfCurrent;
        }
        public void setTotalItemNumberOfCurrent(int totalItemNumberOfCurrent){
            mTotalItemNumberOfCurrent = totalItemNumberOfCurrent;
        }
        public int getOffsetOfListingItem(){
            return mOffsetOfListingItem;
        }
        public void setOffsetofListItem(int offsetOfListingItem){

            mOffsetOfListingItem = offsetOfListingItem;
        }
        public int getNextCurrent(){
            return mNextCurrent;
        }
        public void setNextCurrent(int nextCurrent){
            mNextCurrent = nextCurrent;
        }
    }
}

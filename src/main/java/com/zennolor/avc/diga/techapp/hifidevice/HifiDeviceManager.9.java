package com.zennolor.avc.diga.techapp.hifidevice;

import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import java.util.concurrent.BlockingQueue;

public class HifiDeviceManager {

    /**
     * Per-depth browse state for NORMAL mode, indexed by the depth the device reports. This caps
     * browsing at 8 levels.
     */
    private VTunerBrowseRes[] mVTunerNormalBrowseRes = new VTunerBrowseRes[8];
    /**
     * FAVORITE and SEARCH keep one level each, always in slot 0.
     */
    private VTunerBrowseRes[] mVTunerFavoriteBrowseRes = new VTunerBrowseRes[1];
    private VTunerBrowseRes[] mVTunerSearchBrowseRes = new VTunerBrowseRes[1];

    private int mIndex0;

    /**
     * Last values read from the CD playback query, refreshed only while connection state is 2 or
     * 3.
     */
    private int mCDDATocTrackStartNo;
    private int mCDDATocTrackEndNo;
    private int mCDDAPlayingTrackNo;
    private int mCdPlayID;

    /**
     * Normal vTuner commands and the lower-priority CD poll are queued separately. A null queue
     * drops the request.
     */
    private BlockingQueue<Runnable> mSendComdQueue;
    private BlockingQueue<Runnable> mSendComdQueueLow;

    private String[] mCdCodecs = {"MP3", "PCM"};
    /**
     * Indexed by the device's sampling-frequency code. The last entry doubles as the fallback for
     * unknown codes.
     */
    private String[] mCdSamplingFrequency = {"8kHz", "11.025kHz", "12kHz", "16kHz", "22.05kHz", "24kHz", "32kHz", "44.1kHz", "48kHz", ""};


    /**
     * The first argument is a status code, 0 on success. The meaning of the remaining int slots
     * depends on the calling method.
     */
    public interface HifiDeviceCallback {
        public void result(int details, int totalItemNumberOfCurrent, int offsetOfListingItem, int durationSec, int playbackMode, final Object... param);
    }

    public void getPlayingInfoCD(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HifiResponseH0 res = rcGetSelPlayingInfo(technicsDevice, SelectorSendCode.CD);

                if(res.isError())
                {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    // Power state 0 gives 9 and 1 continues. Any other value gives 11.
                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if(intPowerState == 1)
                    {
                        int intCdConnectionState = res.getCdConnectionState();

                        setCdConnectionState(intCdConnectionState);

                        // Only connection states 2 and 3 carry playback information. 0, 1, 4 and 6
                        // map to their own codes, and any other value is treated like 1 (code 8).
                        if(intCdConnectionState == 2 || intCdConnectionState == 3 )
                        {
                            int intCdPlaybackState = res.getCdPlaybackState();


                            // TOC range, playing track, play ID and index are cached before the
                            // media ID check. They are updated even when the disc has just
                            // changed.
                            mCDDATocTrackStartNo = res.getCDDATocTrackStartNo();
                            mCDDATocTrackEndNo = res.getCDDATocTrackEndNo();
                            mCDDAPlayingTrackNo = res.getCDDAPlayingTrackNo();
                            mCdPlayID = res.getCDPlayID();

                            mIndex0 = res.getIndex0();


                            setCdPlaybackState(intCdPlaybackState);

                            // When the disc's media ID differs from the stored one, only code 2 is
                            // returned and the new ID is stored. Playback details come from the
                            // next poll, once the IDs match.
                            if(getCdMediaID() != res.getCdMediaID())
                            {
                                setCdMediaID(res.getCdMediaID());

                                callback.result(2, 0, 0, 0, 0);
                            }
                            else
                            {
                                setCdMediaID(res.getCdMediaID());

                                int durationSec = res.getPlayTime();

                                int intDuration = res.getPlaySongLength();

                                // The device's volume is inverted against the device maximum.
                                // Example: maximum 100 and reported 30 give 70.
                                int volume = technicsDevice.getVolumeMax() - res.getVolume();
                                setVolume(volume);

                                int intCodecs = res.getCodecs();
                                int intSamplingFrequency = res.getSamplingFrequency();
                                int intBitsPerSample = res.getBits();
                                // An unknown codec index falls back to entry 0. Example: 5 becomes
                                // 0, giving "MP3".
                                if( intCodecs < 0 ||  intCodecs >= mCdCodecs.length)
                                {
                                    intCodecs = 0;
                                }

                                // An unknown sampling-frequency index falls back to the last table
                                // entry, so that entry has to stay last when frequencies are
                                // added.
                                if( intSamplingFrequency < 0 ||  intSamplingFrequency >= mCdSamplingFrequency.length)
                                {
                                    intSamplingFrequency = mCdSamplingFrequency.length -1;
                                }

                                String strBitsPerSample = "";
                                // A bit depth of zero or less yields the empty label instead of
                                // "0bit".
                                if( intBitsPerSample > 0 )
                                {
                                    strBitsPerSample = Integer.toString(intBitsPerSample) + "bit";
                                }

                                // On success the slots carry play time, song length, volume and
                                // playback state, followed by codec, frequency and bit-depth
                                // labels as extra params.
                                callback.result(0,
                                                 durationSec,
                                                 intDuration,
                                                 volume,
                                                 intCdPlaybackState,
                                                 mCdCodecs[intCodecs],
                                                 mCdSamplingFrequency[intSamplingFrequency],
                                                 strBitsPerSample);
                            }
                        }
                        else if(intCdConnectionState == 0)
                        {
                            callback.result(12, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 1)
                        {
                            callback.result(8, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 4)
                        {
                            callback.result(10, 0, 0, 0, 0);
                        }
                        else if(intCdConnectionState == 6)
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                        else
                        {
                            callback.result(8, 0, 0, 0, 0);
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        // CD polling goes to the low-priority queue, while vTuner commands use mSendComdQueue.
        // offer does not block: with a full or null queue the task is not queued and the callback
        // never runs.
        if (mSendComdQueueLow != null) {
            if(mSendComdQueueLow.offer(runnable) == false)
            {
            }
        }
    }
    public void firstBrowse_vTuner(final TechnicsDevice technicsDevice, final String strPosition, final String strMode, final HifiDeviceCallback callback) {

        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                String strNavigation;
                String strNpath;

                VTunerMode enumTmp;
                enumTmp = VTunerMode.getEnum(strMode);
                if(enumTmp == VTunerMode.NORMAL) {
                    // For NORMAL, "root" resets the stored depth to 0. Any other position descends
                    // one level from the current depth.
                    if("root".equals(strPosition) == true){
                        strNavigation = VTunerCmdMode.ROOT.getValue();
                        strNpath = "0";
                        setHPositionOfCurrent(0);
                    }
                    else
                    {
                        strNavigation = VTunerCmdMode.NEXT.getValue();
                        strNpath = strPosition;
                        int intCurrent = getHPositionOfCurrent();
                        // This records which item was chosen at the current depth before
                        // descending. strPosition must then be a decimal integer, or parseInt
                        // throws inside the queued task.
                        mVTunerNormalBrowseRes[intCurrent].setNextCurrent(Integer.parseInt(strPosition));
                    }
                }
                else {
                    strNavigation = VTunerCmdMode.ROOT.getValue();
                    strNpath = "0";
                }


                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, strNpath, strMode);

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intBrowseState = res.getBrowseState();
                        // Browse state 0 is reported as 3 and state 1 as 30. Only other values go
                        // on to read the list.
                        if(intBrowseState == 0)
                        {
                            callback.result(3, 0, 0, 0, 0);
                        }
                        else if(intBrowseState == 1)
                        {
                            callback.result(30, 0, 0, 0, 0);
                        }
                        else
                        {
                            int intRemoteModeState = res.getRemoteModeState();
                            // Remote mode state 0 is reported as 14 without touching any stored
                            // browse state.
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int durationSec = 0;
                                VTunerMode enumTmp;
                                enumTmp = VTunerMode.getEnum(strMode);
                                if(enumTmp == VTunerMode.NORMAL) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();
                                    int intHPositionOfCurrent = res.getHPositionOfCurrent();

                                    // Only depths 0 to 7 fit the per-level table. A depth outside
                                    // that range is reported as 3 and nothing is stored.
                                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                                    {
                                        callback.result(3, 0, 0, 0, 0);
                                        return;
                                    }

                                    setHPositionOfCurrent(intHPositionOfCurrent);
                                    // A new result for a level starts with offset 0. Paging
                                    // restarts from the first item whenever a level is re-entered.
                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerNormalBrowseRes[intHPositionOfCurrent] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }
                                else if(enumTmp == VTunerMode.FAVORITE) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerFavoriteBrowseRes[0] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }
                                else if(enumTmp == VTunerMode.SEARCH) {
                                    int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();

                                    VTunerBrowseRes vTunerBrowseRes = new VTunerBrowseRes(intTotalItemNumberOfCurrent, 0);
                                    mVTunerSearchBrowseRes[0] = vTunerBrowseRes;
                                    durationSec = intTotalItemNumberOfCurrent;
                                }


                                // For browse calls the second callback slot carries the total item
                                // count of the level, not a duration. If the mode matches none of
                                // the three cases, it stays 0 and success is still reported.
                                callback.result(0, durationSec, 0, 0, 0);
                            }
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    public void nextBrowse_vTuner(final TechnicsDevice technicsDevice, final int nextStartIndex, final String strMode, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                int getNextStartIndex;
                VTunerBrowseRes vTunerBrowseRes = null;
                int intHPositionOfCurrent = 0;

                VTunerMode enumTmp;
                int intCnt = 0;
                enumTmp = VTunerMode.getEnum(strMode);
                if(enumTmp == VTunerMode.NORMAL) {
                    intHPositionOfCurrent = getHPositionOfCurrent();
                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                    {
                        vTunerBrowseRes = null;
                    }
                    else
                    {
                        vTunerBrowseRes = mVTunerNormalBrowseRes[intHPositionOfCurrent];
                    }
                }
                else if(enumTmp == VTunerMode.FAVORITE) {
                    vTunerBrowseRes = mVTunerFavoriteBrowseRes[0];
                }
                else if(enumTmp == VTunerMode.SEARCH) {
                    vTunerBrowseRes = mVTunerSearchBrowseRes[0];
                }
                else {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                // A level that was never browsed, or a stored depth outside 0 to 7, is reported as
                // 1 without a request.
                if(vTunerBrowseRes == null)
                {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                intCnt = nextStartIndex;


                // The start index comes from the offset stored by the previous page or by
                // firstBrowse_vTuner.
                getNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();
                int intTotalItemNumberOfCurrent = vTunerBrowseRes.getTotalItemNumberOfCurrent();

                // The nextStartIndex argument is used as the number of items to fetch, not as a
                // start index. The start comes from the stored offset of the current level.
                // Example: total 50, stored offset 40, request 20 gives a count of 10.
                if( (intTotalItemNumberOfCurrent - getNextStartIndex) < intCnt)
                {
                    intCnt = intTotalItemNumberOfCurrent - getNextStartIndex;
                }

                // With a count of zero or less no request is sent. This happens once the stored
                // offset reaches the total. The callback then gets success with an empty item
                // array and the unchanged offset.
                if(intCnt>0)
                {
                    HifiResponseP res = rcNetRadioBrowseList(technicsDevice, getNextStartIndex, intCnt);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int intNumberOfListingItem = res.getNumberOfListingItem();

                                int offsetOfListingItem=getNextStartIndex;
                                VTunerMode enumTmp2;
                                enumTmp2 = VTunerMode.getEnum(strMode);
                                // Each returned item is stamped with the path to its level, the
                                // level depth and its absolute index. Callers identify items by
                                // these fields alone.
                                for(int i=0; i < intNumberOfListingItem ; i++)
                                {
                                    if(enumTmp2 == VTunerMode.NORMAL) {
                                        // Path slots 0 to depth-1 hold the item picked at each
                                        // upper level, as recorded in firstBrowse_vTuner. A level
                                        // with no stored result is written as 0.
                                        for(int j=0; j < intHPositionOfCurrent; j++)
                                        {
                                            if(mVTunerNormalBrowseRes[j] != null)
                                            {
                                                res.getUsbItem()[i].setPath(j, mVTunerNormalBrowseRes[j].getNextCurrent());
                                            }
                                            else
                                            {
                                                res.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                    }
                                    else if(enumTmp2 == VTunerMode.FAVORITE) {
                                        res.getUsbItem()[i].setPath(0, mVTunerFavoriteBrowseRes[0].getNextCurrent());
                                    }
                                    else if(enumTmp2 == VTunerMode.SEARCH) {
                                        res.getUsbItem()[i].setPath(0, mVTunerSearchBrowseRes[0].getNextCurrent());
                                    }

                                    res.getUsbItem()[i].setCurrentId(intHPositionOfCurrent);

                                    // The object id is the absolute position in the list: offset
                                    // 40 with i = 2 gives 42.
                                    res.getUsbItem()[i].setObjectId(offsetOfListingItem+i);
                                }

                                // The offset advances by the number of items the device actually
                                // returned, not by the number requested. A short reply is
                                // therefore fetched again from where it stopped on the next call.
                                vTunerBrowseRes.setOffsetofListItem(offsetOfListingItem + intNumberOfListingItem);
                                int currentStartIndex = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                                int intNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();


                                callback.result(0, currentStartIndex, intNextStartIndex, 0, 0, (Object[])res.getUsbItem());
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    // The reply for an exhausted list echoes the stored total and offset, so
                    // callers can see that nothing is left.
                    callback.result(0, intTotalItemNumberOfCurrent, getNextStartIndex, 0, 0, (Object[])new UsbItem[0]);
                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }


    public void getFolderMusicInfo(final TechnicsDevice technicsDevice, final int offsetOfListingItem, final int countOfListingItem, String strMode, final HifiDeviceCallback callback) {

        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                VTunerBrowseRes vTunerBrowseRes = null;
                int intHPositionOfCurrent=0;

                // countOfListingItem is an upper bound. It is cut down to the items remaining
                // after offsetOfListingItem.
                int intCnt = countOfListingItem;

                VTunerMode enumTmp2;
                enumTmp2 = VTunerMode.getEnum(strMode);
                if(enumTmp2 == VTunerMode.NORMAL) {
                    intHPositionOfCurrent = getHPositionOfCurrent();
                    if( intHPositionOfCurrent < 0 || intHPositionOfCurrent >= mVTunerNormalBrowseRes.length)
                    {
                        vTunerBrowseRes = null;
                    }
                    else
                    {
                        vTunerBrowseRes = mVTunerNormalBrowseRes[intHPositionOfCurrent];
                    }
                }
                else if(enumTmp2 == VTunerMode.FAVORITE) {
                    vTunerBrowseRes = mVTunerFavoriteBrowseRes[0];
                }
                else if(enumTmp2 == VTunerMode.SEARCH) {
                    vTunerBrowseRes = mVTunerSearchBrowseRes[0];
                }
                else {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }
                if(vTunerBrowseRes == null)
                {
                    callback.result(1, 0, 0, 0, 0);
                    return;
                }

                int intTotalItemNumberOfCurrent = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                // The same clamp as in nextBrowse_vTuner applies, but the offset is the caller's
                // value, not the stored one. Example: total 30, offset 25, count 10 gives 5 items.
                if( (intTotalItemNumberOfCurrent - offsetOfListingItem) < intCnt)
                {
                    intCnt = intTotalItemNumberOfCurrent - offsetOfListingItem;
                }

                if(intCnt > 0)
                {
                    HifiResponseP res = rcNetRadioBrowseList(technicsDevice, offsetOfListingItem, intCnt);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                int intNumberOfListingItem = res.getNumberOfListingItem();

                                int idx=offsetOfListingItem;

                                VTunerMode enumTmp3;
                                enumTmp3 = VTunerMode.getEnum(strMode);
                                for(int i=0; i < intNumberOfListingItem ; i++)
                                {
                                    if(enumTmp3 == VTunerMode.NORMAL) {
                                        for(int j=0; j < intHPositionOfCurrent; j++)
                                        {
                                            if(mVTunerNormalBrowseRes[j] != null)
                                            {
                                                res.getUsbItem()[i].setPath(j, mVTunerNormalBrowseRes[j].getNextCurrent());
                                            }
                                            else
                                            {
                                                res.getUsbItem()[i].setPath(j, 0);
                                            }
                                        }
                                    }
                                    else if(enumTmp3 == VTunerMode.FAVORITE) {
                                        res.getUsbItem()[i].setPath(0, mVTunerFavoriteBrowseRes[0].getNextCurrent());
                                    }
                                    else if(enumTmp3 == VTunerMode.SEARCH) {
                                        res.getUsbItem()[i].setPath(0, mVTunerSearchBrowseRes[0].getNextCurrent());
                                    }


                                    res.getUsbItem()[i].setCurrentId(intHPositionOfCurrent);
                                    res.getUsbItem()[i].setObjectId(idx+i);
                                }

                                // The stored offset is overwritten from the caller's offset. A
                                // later nextBrowse_vTuner therefore continues after this page.
                                vTunerBrowseRes.setOffsetofListItem(idx + intNumberOfListingItem);
                                int currentStartIndex = vTunerBrowseRes.getTotalItemNumberOfCurrent();
                                int intNextStartIndex = vTunerBrowseRes.getOffsetOfListingItem();

                                callback.result(0, currentStartIndex, intNextStartIndex, 0, 0, (Object[])res.getUsbItem());
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    // The reply for a past-the-end or empty request echoes the total and the
                    // caller's offset.
                    callback.result(0, intTotalItemNumberOfCurrent, offsetOfListingItem, 0, 0, (Object[])new UsbItem[0]);
                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    public void chgMode_vTuner(final TechnicsDevice technicsDevice, final String strNavigation, final String strMode, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Mode changes always send position "0". The navigation code is passed through
                // unchanged.
                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, "0", strMode);

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intRemoteModeState = res.getRemoteModeState();
                        if(intRemoteModeState == 0)
                        {
                            callback.result(14, 0, 0, 0, 0);
                        }
                        else
                        {
                            VTunerMode.getEnum(strMode);

                            callback.result(0, 0, 0, 0, 0);
                        }
                    }
                    else {
                        callback.result(11, 0, 0, 0, 0);
                    }
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void chgBrowseMode_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                // Without a device the task ends without calling the callback.
                if(technicsDevice == null)
                {
                    return;
                }

                // When the device is not on the VTUNER selector, success is reported and nothing
                // is sent.
                if(technicsDevice.getCurrentSelector() == Selector.VTUNER)
                {
                    String strMode = VTunerMode.NORMAL.getValue();
                    // "1" matches VTunerCmdMode.ROOT, sent in NORMAL mode with position "0".
                    HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, "1", "0", strMode);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {
                                callback.result(0, 0, 0, 0, 0);
                            }
                        }
                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void chgPlayerMode_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                if(technicsDevice == null)
                {
                    return;
                }

                if(technicsDevice.getCurrentSelector() == Selector.VTUNER)
                {
                    String strMode = VTunerMode.NORMAL.getValue();
                    // "0" matches VTunerCmdMode.PLAY, sent in NORMAL mode with position "0".
                    HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, "0", "0", strMode);

                    if (res.isError()) {
                        callback.result(1, 0, 0, 0, 0);
                    }
                    else
                    {
                        int intPowerState = res.getPowerState();

                        if(intPowerState == 0)
                        {
                            callback.result(9, 0, 0, 0, 0);
                        }
                        else if((intPowerState == 0) || (intPowerState == 10)) {
                            int intRemoteModeState = res.getRemoteModeState();
                            if(intRemoteModeState == 0)
                            {
                                callback.result(14, 0, 0, 0, 0);
                            }
                            else
                            {

                                callback.result(0, 0, 0, 0, 0);
                            }
                        }

                        else
                        {
                            callback.result(11, 0, 0, 0, 0);
                        }
                    }
                }
                else
                {
                    callback.result(0, 0, 0, 0, 0);
                }
            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }

    private void prevLayerBrowse_vTuner(final TechnicsDevice technicsDevice, final HifiDeviceCallback callback) {
        Runnable runnable = new Runnable() {

            @Override
            public void run()
            {
                // "3" matches VTunerCmdMode.PREV. Going up a level always sends position "0".
                String strNavigation = "3";
                String strPosition = "0";

                HifiResponseO res = rcNetRadioBrowseCmd(technicsDevice, strNavigation, strPosition, VTunerMode.NORMAL.getValue());

                if (res.isError()) {
                    callback.result(1, 0, 0, 0, 0);
                }
                else
                {
                    int intPowerState = res.getPowerState();

                    if(intPowerState == 0)
                    {
                        callback.result(9, 0, 0, 0, 0);
                    }
                    else if((intPowerState == 0) || (intPowerState == 10)) {
                        int intRemoteModeState = res.getRemoteModeState();
                        if(intRemoteModeState == 0)
                        {
                            callback.result(14, 0, 0, 0, 0);
                        }
                        else
                        {
                            int durationSec = 0;
                            int intTotalItemNumberOfCurrent = res.getTotalItemNumberOfCurrent();
                            int intHPositionOfCurrent = res.getHPositionOfCurrent();
                            // The depth is taken from the device reply, so the local depth follows
                            // the device after going up. The paging offset of that level is not
                            // reset here.
                            setHPositionOfCurrent(intHPositionOfCurrent);
                            durationSec = intTotalItemNumberOfCurrent;


                            // As with firstBrowse_vTuner, the second slot carries the item count
                            // of the level now shown.
                            callback.result(0, durationSec, 0, 0, 0);
                        }
                    }
                    else
                    {
                        callback.result(11, 0, 0, 0, 0);
                    }

                }

            }
        };

        if (mSendComdQueue != null) {
            if(mSendComdQueue.offer(runnable) == false)
            {
            }
        }
    }



    /**
     * Navigation codes passed as the first string argument of rcNetRadioBrowseCmd.
     */
    private enum VTunerCmdMode {
        PLAY("0"),
        ROOT("1"),
        NEXT("2"),
        PREV("3");

        private String mValue;

        VTunerCmdMode(String value){
            mValue = value;
        }
        public String getValue() {
            return mValue;
        }
    }

}

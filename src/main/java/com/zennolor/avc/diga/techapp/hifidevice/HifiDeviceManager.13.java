package com.zennolor.avc.diga.techapp.hifidevice;

import com.zennolor.avc.diga.techapp.device.TechnicsDevice;
import com.zennolor.avc.diga.techapp.util.Util;

/**
 * Sends browse, selector, and information commands to a Hi-Fi device over
 * HTTP, retrying several times on error where needed.
 */
public class HifiDeviceManager {

    /**
     * Set to true only by rcBrowseList on version 2 or later models and cleared only by
     * rcGetInfoPower; no other method here touches it.
     */
    private boolean mKeepAlive;

    /**
     * Requests nRequestCount browse entries starting at nOffset, both sent as decimal strings.
     * Makes up to 7 attempts and returns the last response, so the result may still be an error.
     * If every attempt fails, the pauses alone add up to 7 x 400 ms = 2800 ms.
     */
    private HifiResponseF rcBrowseList(TechnicsDevice hDevice, int nOffset, int nRequestCount) {
        String strOffset = String.valueOf(nOffset);
        String strRequestCount = String.valueOf(nRequestCount);

        int nRetryCount = 1;
        HifiResponseF hResponse = null;
        while (nRetryCount <= 7) {
            // Each attempt builds a new HifiHttp, so nothing set on a failed request carries over
            // to the next attempt.
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            // Keep-alive is requested only for version 2 or later models. The field is set again
            // on every attempt and is never cleared on older models.
            if (hDevice.isModelVer2OrOver()) {
                mKeepAlive = true;
                req.setKeepAlive(true);
            }
            hResponse = req.sendCmdResponseF("usbcontrol.cgi", "cCMD_RC_BROWSE_LIST", strOffset, strRequestCount);
            // The pause follows every failed attempt, including the seventh, so a complete failure
            // returns only after the final 400 ms.
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            nRetryCount++;
        }
        // Never null here because the loop always runs at least once, but it holds whatever the
        // last attempt produced.
        return hResponse;
    }

    /**
     * Sent once with no retry. Any error goes straight back to the caller.
     */
    public HifiResponseF rcBrowseCancel(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseF("usbcontrol.cgi", "cCMD_RC_BROWSE_CANCEL");
    }

    /**
     * Packs the play request into a fixed nine-slot array: slot 0 holds the index count, slots
     * 1..n hold the indexes, and slot n+1 holds playIndex. For example, n = 2, indexes {5, 3} and
     * playIndex 4 give {"2","5","3","4","0","0","0","0","0"}. Sent once with no retry.
     */
    private HifiResponseG rcDirectPlay(TechnicsDevice hDevice, int nNumberOfIndexes, int playIndex, int indexesArray[]) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // Nine slots limit nNumberOfIndexes to 0..7. A larger count overruns the array when
        // playIndex is written at n+1. Unused trailing slots are sent as "0".
        String[] strIndexArray = { "0", "0", "0", "0", "0", "0", "0", "0", "0" };
        String strNumberOfIndexes = String.valueOf(nNumberOfIndexes);
        strIndexArray[0] = strNumberOfIndexes;
        // indexesArray must contain at least nNumberOfIndexes entries, or this loop goes past its
        // end.
        for (int i = 0; i < nNumberOfIndexes; ++i) {
            strIndexArray[i + 1] = String.valueOf(indexesArray[i]);
        }
        // playIndex always follows the last copied index, so it moves with the count. With a count
        // of 0 it lands in slot 1.
        strIndexArray[nNumberOfIndexes + 1] = String.valueOf(playIndex);
        HifiResponseG hResponse = req.sendCmdResponseG("usbcontrol.cgi", "cCMD_RC_DIRECT_PLAY",
                strIndexArray);
        return hResponse;
    }

    /**
     * Sets selector source on
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcSelON(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Up to 7 attempts with a 400 ms pause after each error, the same as rcBrowseList. Returns
        // the last response, which may still be an error.
        HifiResponseH0 hResponse1 = null;
        int num = 1;
        while (num <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_ON",
                    selectorSourceCode.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse1;
    }

    /**
     * Sets selector source off
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcSelOFF(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Same retry pattern as rcSelON: up to 7 attempts, a 400 ms pause after each error, and
        // the last response returned.
        HifiResponseH0 hResponse1 = null;
        int num = 1;
        while (num <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_OFF",
                    selectorSourceCode.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse1;
    }

    /**
     * Gets information of selector view
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    public HifiResponseH0 rcGetSelInfo(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Same retry pattern as rcSelON. This is the only public selector call that retries.
        HifiResponseH0 hResponse1 = null;
        int num = 1;
        while (num <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseH0("control.cgi", "cCMD_RC_GET_SEL_INFO",
                    selectorSourceCode.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++num;
        }
        return hResponse1;
    }

    /**
     * Gets information of playing selector view
     * 
     * @param hDevice
     *            Selected device
     * @return Response for selector source
     */
    private HifiResponseH0 rcGetSelPlayingInfo(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry, unlike rcGetSelInfo.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi",
                "cCMD_RC_GET_SEL_PLAYING_INFO", selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Plays or pauses the selected source.
     * 
     * @param hDevice
     * @return response of playing or pausing
     */
    private HifiResponseH0 rcSelPlayPause(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. Any error goes straight back to the caller.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi",
                "cCMD_RC_SEL_PLAY_PAUSE", selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Stops playing the selected source.
     * 
     * @param hDevice
     * @return response of stopping
     */
    private HifiResponseH0 rcSelStop(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. Any error goes straight back to the caller.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseH0 hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_STOP",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Performs backward skipping or search for the selected source.
     * 
     * @param hDevice
     * @return response of backward skipping or search
     */
    private HifiResponseH0 rcSelBSearch(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode, int time) {
        HifiHttp req;

        int retryCount;
        boolean isSleep;
        // When time is 0, the command gets up to 3 attempts with a 400 ms pause after each error.
        // Any other value gets exactly one attempt with no pause.
        if (time == 0) {
            isSleep = true;
            retryCount = 3;
        } else {
            isSleep = false;
            retryCount = 1;
        }
        // time is sent as its decimal string, so negative values pass through unchanged.
        String strCmdTime = String.valueOf(time);
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= retryCount) {
            req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());

            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_B_SEARCH",
                    selectorSourceCode.getCode(), strCmdTime);
            if (hResponse.isError()) {
                if (isSleep) {
                    Util.sleep(400L);
                }
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Performs forward skipping or search for the selected source.
     * 
     * @param hDevice
     * @return response of forward skipping or search
     */
    private HifiResponseH0 rcSelFSearch(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode, int time) {
        HifiHttp req;

        int retryCount;
        boolean isSleep;
        // Same rule as rcSelBSearch: time 0 allows 3 attempts with pauses, and any other value
        // allows a single attempt without a pause.
        if (time == 0) {
            isSleep = true;
            retryCount = 3;
        } else {
            isSleep = false;
            retryCount = 1;
        }
        String strCmdTime = String.valueOf(time);
        HifiResponseH0 hResponse = null;
        int num = 1;
        while (num <= retryCount) {
            req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse = req.sendCmdResponseH0("control.cgi", "cCMD_RC_SEL_F_SEARCH",
                    selectorSourceCode.getCode(), strCmdTime);
            if (hResponse.isError()) {
                if (isSleep) {
                    Util.sleep(400L);
                }
            } else {
                break;
            }
            ++num;
        }
        return hResponse;
    }

    /**
     * Gets the title of the selected source.
     * 
     * @param hDevice
     * @return response of the title
     */
    private HifiResponseI getSelTitle(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        // Sent once with no retry. getSelArtist and getSelAlbum follow the same pattern.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_TITLE",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Gets the artist of the selected source.
     * 
     * @param hDevice
     * @return response of the artist
     */
    private HifiResponseI getSelArtist(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ARTIST",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /**
     * Gets the album of the selected source.
     * 
     * @param hDevice
     * @return response of the album
     */
    private HifiResponseI getSelAlbum(TechnicsDevice hDevice, SelectorSendCode selectorSourceCode) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseI hResponse = req.sendCmdResponseI("control.cgi", "cCMD_GET_SEL_ALBUM",
                selectorSourceCode.getCode());
        return hResponse;
    }

    /*
     * Power setting
     */
    private HifiResponseJ0 rcGetInfoPower(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // Clears the keep-alive flag before sending, but this request itself never has
        // setKeepAlive called on it. Sent once with no retry.
        mKeepAlive = false;
        HifiResponseJ0 hResponse = req.sendCmdResponseJ0("control.cgi", "cCMD_RC_GET_INFO",
                SettingSendCode.POWER.getCode());
        return hResponse;
    }

    /*
     * Tone control
     */
    private HifiResponseJ1 rcGetInfoToneControl(TechnicsDevice hDevice) {
        // Up to 7 attempts with a 400 ms pause after each error, returning the last response. All
        // rcGetInfo methods below follow this pattern except rcGetInfoDlnaCodec.
        HifiResponseJ1 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ1("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.TONECONTROL.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Bluetooth
     */
    private HifiResponseJ2 rcGetInfoBluetooth(TechnicsDevice hDevice) {
        HifiResponseJ2 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ2("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.BLUETOOTH.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Sound
     */
    private HifiResponseJ3 rcGetInfoSound(TechnicsDevice hDevice) {
        HifiResponseJ3 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ3("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SOUND.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Network DHCP ON
     */
    private HifiResponseJ4 rcGetInfoNetworkDhcpOn(TechnicsDevice hDevice) {
        HifiResponseJ4 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ4("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.NETWORK_DHCP_ON.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Network DHCP OFF
     */
    private HifiResponseJ5 rcGetInfoNetworkDhcpOff(TechnicsDevice hDevice) {
        HifiResponseJ5 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ5("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.NETWORK_DHCP_OFF.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup
     */
    private HifiResponseJ6 rcGetInfoSetup(TechnicsDevice hDevice) {
        HifiResponseJ6 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ6("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SYSTEM.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Internet radio
     */
    private HifiResponseJ7 rcGetInfoInternetRadio(TechnicsDevice hDevice) {
        HifiResponseJ7 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ7("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.INTERNET_RADIO.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * DLNA Codec
     */
    private HifiResponseJ8 rcGetInfoDlnaCodec(TechnicsDevice hDevice) {
        // Unlike the other rcGetInfo calls, this one is sent once with no retry.
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseJ8 hResponse1 = req.sendCmdResponseJ8("control.cgi",
                "cCMD_RC_GET_INFO", SettingSendCode.DLNA_CODEC.getCode());
        return hResponse1;
    }

    /*
     * BLUETOOTH MAC Address
     */
    private HifiResponseJ9 rcGetInfoBluetoothMAC(TechnicsDevice hDevice) {
        HifiResponseJ9 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ9("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.BLUETOOTH_MAC.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup2
     */
    private HifiResponseJ11 rcGetInfoSetup2(TechnicsDevice hDevice) {
        HifiResponseJ11 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ11("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP2.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup3
     */
    private HifiResponseJ12 rcGetInfoSetup3(TechnicsDevice hDevice) {
        HifiResponseJ12 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ12("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP3.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup4
     */
    private HifiResponseJ13 rcGetInfoSetup4(TechnicsDevice hDevice) {
        HifiResponseJ13 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseJ13("control.cgi", "cCMD_RC_GET_INFO",
                    SettingSendCode.SETUP4.getCode());
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }

            ++retryCount;
        }
        return hResponse1;
    }

    /**
     * Gets the values related to network.
     * 
     * @param hDevice
     *            the device
     * @return the response
     */
    private HifiResponseI rcGetInfoNetwork(TechnicsDevice hDevice, int settingTypeNumber) {
        // The setting type goes out as a decimal string through a separate command,
        // cCMD_RC_GET_INFO_NETWORK, and the reply is parsed as HifiResponseI rather than a J type.
        String settingType = String.valueOf(settingTypeNumber);
        HifiHttp req1;
        HifiResponseI hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseI("control.cgi",
                    "cCMD_RC_GET_INFO_NETWORK", settingType);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Power
     */
    private HifiResponseJ0 rcSetInfoPower(TechnicsDevice hDevice, int value) {
        // Up to 7 attempts with a 400 ms pause after each error, returning the last response. All
        // rcSetInfo methods below follow this pattern.
        String adjValue1 = String.valueOf(value);

        HifiResponseJ0 hResponse = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            // Power takes only one value, so the second value slot is always sent as "0".
            hResponse = req1.sendCmdResponseJ0("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.POWER.getCode(), adjValue1, "0");
            if (hResponse.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse;
    }

    /*
     * Tone control
     */
    private HifiResponseJ1 rcSetInfoToneControl(TechnicsDevice hDevice, int value, int value2) {
        // Both values are sent as decimal strings in the order given, with no range check in this
        // class.
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ1 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ1("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.TONECONTROL.getCode(), adjValue1, adjValue2);
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Bluetooth
     */
    private HifiResponseJ2 rcSetInfoBluetooth(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ2 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ2("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.BLUETOOTH.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Sound
     */
    private HifiResponseJ3 rcSetInfoSound(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ3 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ3("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SOUND.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup
     */
    private HifiResponseJ6 rcSetInfoSetup(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ6 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ6("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SYSTEM.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Internet radio
     */
    private HifiResponseJ7 rcSetInfoInternetRadio(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ7 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ7("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.INTERNET_RADIO.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Friendly Name(WAC friendly name)
     */
    private HifiResponseJ10 rcSetInfoFriendlyName(TechnicsDevice hDevice, String value) {
        // The name is passed through as given, as the only value after the setting code. Unlike
        // the other setters, there is no second value.
        String adjValue1 = value;

        HifiResponseJ10 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ10("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.FRIENDLY_NAME.getCode(), adjValue1);
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup2
     */
    private HifiResponseJ11 rcSetInfoSetup2(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ11 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ11("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP2.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup3
     */
    private HifiResponseJ12 rcSetInfoSetup3(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ12 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ12("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP3.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Setup4
     */
    private HifiResponseJ13 rcSetInfoSetup4(TechnicsDevice hDevice, int value, int value2) {
        String adjValue1 = String.valueOf(value);
        String adjValue2 = String.valueOf(value2);

        HifiResponseJ13 hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseJ13("control.cgi", "cCMD_RC_SET_INFO",
                    SettingSendCode.SETUP4.getCode(), adjValue1, adjValue2);

            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * SSID(WAC SSID)
     */
    /**
     * Gets the ssid info.
     * 
     * @param hDevice
     *            a device
     * @return the ssid info
     */
    private HifiResponseN rcGetSsidInfo(TechnicsDevice hDevice) {
        // Sends the command with no arguments and retries up to 7 times. rcGetProxyInfo and
        // rcGetFriendlyInfo work the same way and also use HifiResponseN.
        HifiResponseN hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_SSID_INFO");
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * Proxy
     */
    /**
     * Gets the proxy info
     * 
     * @param hDevice
     *            The device
     * @return the status of the device
     */
    private HifiResponseN rcGetProxyInfo(TechnicsDevice hDevice) {
        HifiResponseN hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_PROXY_INFO");
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /*
     * WAC
     */
    /**
     * Gets WAC info.
     * 
     * @param hDevice
     *            the device
     * @return the status of WAC
     */
    private HifiResponseN rcGetFriendlyInfo(TechnicsDevice hDevice) {
        HifiResponseN hResponse1 = null;
        int retryCount = 1;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseN("control.cgi",
                    "cCMD_RC_GET_FRIENDLY_INFO");
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /**
     * Index and item number are already strings and are forwarded unchanged. Up to 7 attempts with
     * a 400 ms pause after each error.
     */
    private HifiResponseK rcCdBrowseCmd(TechnicsDevice hDevice, String nIndex, String nItemNumber) {
        int retryCount = 1;
        HifiResponseK hResponse1 = null;
        while (retryCount <= 7) {
            HifiHttp req1 = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req1.sendCmdResponseK("usbcontrol.cgi",
                    "cCMD_RC_CD_BROWSE_CMD", nIndex, nItemNumber);
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /**
     * Mirrors rcBrowseList but uses the CD browse command and HifiResponseL. Keep-alive is never
     * set here, whatever the model version.
     */
    private HifiResponseL rcCdBrowseList(TechnicsDevice hDevice, int nOffset, int nRequestCount) {
        String strOffset = String.valueOf(nOffset);
        String strRequestCount = String.valueOf(nRequestCount);

        int retryCount = 1;
        HifiResponseL hResponse1 = null;
        while (retryCount <= 7) {
            HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
            hResponse1 = req.sendCmdResponseL("usbcontrol.cgi",
                    "cCMD_RC_CD_BROWSE_LIST", strOffset, strRequestCount);
            if (hResponse1.isError()) {
                Util.sleep(400L);
            } else {
                break;
            }
            ++retryCount;
        }
        return hResponse1;
    }

    /**
     * Sent once with no retry. Any error goes straight back to the caller.
     */
    public HifiResponseL rcCdBrowseCancel(TechnicsDevice hDevice) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseL("usbcontrol.cgi", "cCMD_RC_CD_BROWSE_CANCEL");
    }

    private HifiResponseM rcCdDirectPlay(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo;
        // On CD MP3 discs the track number is always sent as 0 and nb_item is ignored. Otherwise
        // nb_item is sent.
        if (hDevice.isCdTypeCDMP3()) {
            trackNo = String.valueOf(0);
        } else {
            trackNo = String.valueOf(nb_item);
        }
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY", i_nb_idx, trackNo);
        return hResponse;
    }

    /**
     * Always sends nb_item as the track number, whatever the disc type. Sent once with no retry.
     */
    private HifiResponseM rcCdDirectPlayCDDA(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo = String.valueOf(nb_item);
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY_CDDA", i_nb_idx, trackNo);
        return hResponse;
    }

    private HifiResponseM rcCdDirectPlayCDMP3(TechnicsDevice hDevice, String trackNo, String Level1,
            String Level2, String Level3) {
        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        // The fifth argument is always "0". The three level strings are forwarded unchanged.
        HifiResponseM hResponse = req.sendCmdResponseM("usbcontrol.cgi",
                "cCMD_RC_CD_DIRECT_PLAY_CDMP3", trackNo, Level1, Level2, Level3, "0");
        return hResponse;
    }

    private HifiResponseM rcCdSetNext(TechnicsDevice hDevice, String i_nb_idx, int nb_item) {
        String trackNo = String.valueOf(nb_item);

        String[] strArray = null;
        // The argument count depends on disc type: CD MP3 sends the index followed by "0", and any
        // other type sends the index alone.
        if (hDevice.isCdTypeCDMP3()) {
            strArray = new String[] { i_nb_idx, String.valueOf(0) };
        } else {
            // When CDDA
            strArray = new String[] { i_nb_idx };
        }

        HifiHttp req = new HifiHttp(hDevice.getIpString(), hDevice.getPort());
        return req.sendCmdResponseM("usbcontrol.cgi", "cCMD_RC_CD_SETNEXT", strArray);
    }
}

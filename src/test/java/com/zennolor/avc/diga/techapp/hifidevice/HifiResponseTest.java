package com.zennolor.avc.diga.techapp.hifidevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The rules the app's reading of the hi-fi unit's replies rests on: exact field counts, the
 * optional last field of timer and favourite replies, length-prefixed binary lists, and the
 * codes that tie an input to the power state the unit reports.
 */
public class HifiResponseTest {

    @Test
    public void textReplyNeedsExactFieldCountAndHttp200() {
        String ok = "2,1,1,7,120,33,245,8,7,16,0";
        HifiResponseB b = new HifiResponseB(200, ok);
        assertFalse(b.isError());
        assertEquals(2, b.getPowerState());
        assertEquals(120, b.getVolume());
        assertEquals(245, b.getPlaySongLength());

        assertTrue(new HifiResponseB(200, "2,1,1,7,120,33,245,8,7,16").isError());
        assertTrue(new HifiResponseB(200, ok + ",5").isError());
        // a trailing empty field is dropped by the split, so the count falls short
        assertTrue(new HifiResponseB(200, "2,1,1,7,120,33,245,8,7,16,").isError());
        // fields are not trimmed
        assertTrue(new HifiResponseB(200, "2,1,1,7, 120,33,245,8,7,16,0").isError());
        assertTrue(new HifiResponseB(204, ok).isError());
        assertTrue(new HifiResponseB(200, null).isError());
    }

    @Test
    public void timerAndFavouriteRepliesTakeAnOptionalLastField() {
        HifiResponseU eight = new HifiResponseU(200, "1,1,7,30,8,0,2,20");
        assertFalse(eight.isError());
        assertEquals("", eight.getTimerPlaybackSelectorInfo());
        HifiResponseU nine = new HifiResponseU(200, "1,1,7,30,8,0,2,20,3");
        assertFalse(nine.isError());
        assertEquals(20, nine.getTimerPlaybackVolume());
        assertEquals("3", nine.getTimerPlaybackSelectorInfo());
        // "65535" means "nothing registered" only for selector 1
        assertEquals("", new HifiResponseU(200, "1,1,7,30,8,0,1,20,65535").getTimerPlaybackSelectorInfo());
        assertTrue(new HifiResponseU(200, "1,1,7,30,8,0,2").isError());
        assertTrue(new HifiResponseU(200, "1,1,7,30,8,0,2,20,3,4").isError());

        assertEquals("", new HifiResponseW(200, "3,1,65535").getFavoriteRegInfo());
        assertEquals("65535", new HifiResponseW(200, "3,2,65535").getFavoriteRegInfo());
        assertTrue(new HifiResponseW(200, "3").isError());
        assertTrue(new HifiResponseW(200, "3,2,1,0").isError());
    }

    @Test
    public void binaryBrowseListReadsLengthPrefixedNames() {
        HifiResponseF f = new HifiResponseF(200, bytes("1,12,2,1,5,A,b c,0,4,Beta,2,1,37"));
        assertFalse(f.isError());
        assertEquals(12, f.getIndexOfItem());
        assertEquals(2, f.getNumberOfListingItem());
        assertEquals("A,b c", f.getUsbItem()[0].getFileName());
        assertEquals(1, f.getUsbItem()[0].getFileType());
        assertEquals("Beta", f.getUsbItem()[1].getFileName());
        assertEquals(2, f.getPowerState());
        assertEquals(1, f.getUsbConnectionState());
        assertEquals(37, f.getUsbMediaID());

        // a name length running past the end of the body is rejected
        HifiResponseF cut = new HifiResponseF(200, bytes("1,12,1,1,9,Beta"));
        assertTrue(cut.isError());
        assertNull(cut.getUsbItem());

        assertEquals("My unit", new HifiResponseN(200, bytes("7,My unit")).getValue());
        assertTrue(new HifiResponseN(200, bytes("9,short")).isError());
    }

    @Test
    public void inputSendCodesMatchTheReportedPowerState() {
        for (SelectorSendCode code : SelectorSendCode.values()) {
            assertSame(code, SelectorSendCode.getSelectorSendCode(code.getCode()));
            assertSame(code, SelectorSendCode.getSelectorSendCode(code.getSelector()));
            // power state 0 is standby; an input that is on reports its send code plus one
            assertEquals(code.name(), Integer.parseInt(code.getCode()) + 1, code.getRes());
        }
        assertNull(SelectorSendCode.getSelectorSendCode(Selector.NONE));
        assertNull(SelectorSendCode.getSelectorSendCode(Selector.INTERNET_RADIO));
        assertNull(SelectorSendCode.getSelectorSendCode(" 0"));

        // the last field of a selector reply packs remote mode (tens) and Bluetooth state
        String head = "9,0,0,0,100,0,0,0,0,0,0,0,0,0,0,,,,,0,";
        HifiResponseH0 remote = new HifiResponseH0(200, head + "13");
        assertFalse(remote.isError());
        assertEquals(SelectorSendCode.BLUETOOTH.getRes(), remote.getPowerState());
        assertEquals(1, remote.getRemoteModeState());
        assertEquals(3, remote.getBluetoothState());
        HifiResponseH0 local = new HifiResponseH0(200, head + "3");
        assertEquals(0, local.getRemoteModeState());
        assertEquals(3, local.getBluetoothState());
        assertTrue(new HifiResponseH0(200, head).isError());
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}

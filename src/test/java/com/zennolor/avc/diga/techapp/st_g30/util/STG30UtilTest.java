package com.zennolor.avc.diga.techapp.st_g30.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennolor.avc.diga.techapp.st_g30.util.STG30Util.STG30_PROCESS_STATUS;
import com.zennolor.avc.diga.techapp.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * The music server's value rules: addresses as the network screens show and send them, the
 * server's date and time text, and the state of a long job from its status and progress.
 */
@RunWith(RobolectricTestRunner.class)
public class STG30UtilTest {

    @Test
    public void ipAndIntRoundTripInTheAppsByteOrder() {
        Integer ip = STG30Util.ipToInt("192.168.1.20");
        // lowest byte first, as util.Util and the device list hold addresses
        assertEquals(192, ip & 0xff);
        assertEquals(20, ip >>> 24);
        assertEquals("192.168.1.20", Util.convertIpAddressIntToString(ip));
        assertEquals("192.168.1.20", STG30Util.intToIp(ip));
        // a top byte above 127 makes the int negative
        assertEquals("10.0.0.255", STG30Util.intToIp(STG30Util.ipToInt("10.0.0.255")));
        assertEquals("127.0.0.4", STG30Util.intToIp(127 | 4 << 24));

        assertNull(STG30Util.ipToInt("1.2.3"));
        assertNull(STG30Util.ipToInt("a.b.c.d"));
        assertNull(STG30Util.ipToInt(""));
    }

    @Test
    public void dateTextIsTheServersCompactForm() {
        Date date = STG30Util.stringToDate("20160807121314");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        assertEquals(2016, c.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, c.get(Calendar.MONTH));
        assertEquals(7, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(13, c.get(Calendar.MINUTE));
        assertEquals(14, c.get(Calendar.SECOND));
        assertEquals("20160807121314", STG30Util.dateToString(date));

        assertNull(STG30Util.stringToDate("2016/08/07 12:13:14"));
    }

    @Test
    public void jobStateFollowsStatusAndProgress() {
        assertEquals(STG30_PROCESS_STATUS.STG30_ONPROGRESS, STG30Util.getState("active", 3, 10));
        assertEquals(STG30_PROCESS_STATUS.STG30_COMPLETED, STG30Util.getState("inactive", 10, 10));
        assertEquals(STG30_PROCESS_STATUS.STG30_CANCELLED, STG30Util.getState("inactive", 4, 10));
        assertEquals(STG30_PROCESS_STATUS.STG30_ERROR, STG30Util.getState("error", 10, 10));
        assertEquals(STG30_PROCESS_STATUS.STG30_ERROR, STG30Util.getState(null, 0, 0));
    }
}

package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppStart;

/** Calendar type and chime length are kept once the clock confirms them. */
public class OthersLinkTest extends AppTest {

    @Test
    public void calendarTypeIsKeptWhenTheClockConfirms() {
        connectOn("其他设置");
        assertTrue(screen().contains("已连接"));
        tap("农历");
        assertReceived("0801");
        assertEquals(1, device().getCalendarType());
        assertTrue(screen().contains("农历 ✓"));
    }

    @Test
    public void scrollingThroughTheSettingsKeepsEachRowsLayout() {
        shortTouchScreen();
        connectOn("其他设置");
        scrollTo(R.id.others_listView, 8);
        scrollTo(R.id.others_listView, 0);
        tap("农历");
        assertReceived("0801");
        assertTrue(screen().contains("农历 ✓"));
    }

    @Test
    public void tabOpenedWhileConnectedShowsTheLink() {
        connectOn("闹钟");
        tap("其他设置");
        assertTrue(screen().startsWith("已连接"));
    }

    @Test
    public void chimeLengthIsKeptWhenTheClockConfirms() {
        connectOn("其他设置");
        tap("二分钟");
        tap("确定");
        assertReceived("1F02");
        assertEquals(2, device().getChimeLength());
        assertTrue(screen().contains("二分钟 ✓"));
    }

    @Test
    public void refusedCalendarTypeIsNotKept() {
        connectOn("其他设置");
        clock.refuseNext();
        tap("农历");
        assertEquals(0, device().getCalendarType());
        assertTrue(screen().contains("公历 ✓"));
        assertFalse(screen().contains("(...)"));
    }
}

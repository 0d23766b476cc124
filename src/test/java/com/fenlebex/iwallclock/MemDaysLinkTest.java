package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import app.device.TorriMex;
import app.torrimex.MemDaysFragment;
import app.torrimex.TorriMexDetailFragment;
import app.torrimex.TorriMexSettingFragment;
import standin.AppStart;

/** The memorial-day screens talk to the clock. */
public class MemDaysLinkTest extends AppTest {

    @Test
    public void switchTurnsADayOnAndOffThroughTheClock() {
        connectOn("纪念日");
        assertTrue(screen().contains("已连接"));
        AppStart.toggle(activity, 4);
        // Switching a day on sends a 17 write, and switching it off sends 1801. The stored status
        // follows each answer.
        assertReceived("170101010101");
        assertEquals(1, device().getMemDays()[3].getStatus());
        AppStart.toggle(activity, 4);
        assertReceived("170101010101", "1801");
        assertEquals(0, device().getMemDays()[3].getStatus());
    }

    @Test
    public void dateTappedTwiceWithinTenSecondsSendsTheQuery() {
        connectOn("纪念日");
        AppStart.toggle(activity, 1);
        tap("1月1日");
        tap("1月1日");
        // As with alarms, a second date tap within ten seconds follows 1B01 with 0800, and the
        // pending marker is cleared.
        assertReceived("170101010101", "1B01", "0800");
        assertFalse(screen().contains("(...)"));
    }

    @Test
    public void dateOfARecycledRowQueriesTheDayItShows() {
        shortTouchScreen();
        connectOn("纪念日");
        scrollTo(R.id.mems_main_listView, 8);
        AppStart.toggle(activity, 1);
        tap("1月1日");
        // After the scroll, the first date shown belongs to day 9, so the read names 09 and not
        // the row's original day.
        assertReceived("170101010101", "1B09");
    }

    @Test
    public void editedDateIsSentKeptAndTheDayCleared() {
        connectOn("纪念日");
        tap("设定");
        tap("5");
        // Opening day 5 reads it from the clock first with 1405.
        assertReceived("1405");
        assertTrue(shown() instanceof TorriMexSettingFragment);
        assertTrue(screen().contains("已连接"));
        // Picker value 6 selects month 7 and value 0 selects day 1, as the stored date below
        // shows.
        AppStart.pick(activity, 1, 6);
        AppStart.pick(activity, 2, 0);
        tap("保存");
        String save = clock.received().get(1);
        // The save is the second write and carries the new date as 0701. The 1B05 that follows
        // reads day 5 back.
        assertTrue(save, save.startsWith("15010701") && save.endsWith("01"));
        assertEquals("1B05", clock.received().get(2));
        assertTrue(shown() instanceof MemDaysFragment);
        TorriMex day = device().getMemDays()[4];
        assertEquals(7, day.getMonth());
        assertEquals(1, day.getDay());
        assertTrue(screen().contains("5 7月1日"));

        tap("设定");
        tap("5");
        tap("清除");
        // Clearing reads the day again with 1405 and then sends 1605.
        assertEquals(Arrays.asList("1405", "1605"), clock.received().subList(3, 5));
        assertTrue(shown() instanceof MemDaysFragment);
    }

    @Test
    public void connectButtonsOfTheDaySettingAndLabelReachTheClock() {
        start(true);
        tap("纪念日");
        assertConnectButtonFollowsTheLink();
        tap("设定");
        tap("2");
        assertTrue(shown() instanceof TorriMexSettingFragment);
        assertConnectButtonFollowsTheLink();
        tap("标签");
        assertTrue(shown() instanceof TorriMexDetailFragment);
        assertConnectButtonFollowsTheLink();
    }

    @Test
    public void refusedEditReopensTheDayOffline() {
        connectOn("纪念日");
        tap("设定");
        clock.refuseNext();
        tap("2");
        assertTrue(shown() instanceof TorriMexSettingFragment);
        // The refused read still opens the setting screen, for day 2.
        assertEquals(2, ((TorriMexSettingFragment) shown()).torriMexNumber);
    }

    @Test
    public void refusedSaveKeepsTheOldDate() {
        connectOn("纪念日");
        tap("设定");
        tap("2");
        AppStart.pick(activity, 1, 4);
        clock.refuseNext();
        tap("保存");
        // Only the read and the refused save were written. Month 1 is kept and the screen stays
        // open.
        assertEquals(2, clock.received().size());
        assertEquals(1, device().getMemDays()[1].getMonth());
        assertTrue(shown() instanceof TorriMexSettingFragment);
    }
}

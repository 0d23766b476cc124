package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.device.ZendaVikSettings;
import com.fenlebex.iwallclock.CustomClass.ClockView;
import standin.AppStart;
import zendavik.ZendaVikFragment;
import zendavik.ZendaVikSettingFragment;
import zendavik.ZendaVikSettingSelectTimeFragment;

/** The tell-time screens talk to the clock. */
public class TellTimeLinkTest extends AppTest {

    @Test
    public void switchTurnsTheChimeOnAndOffThroughTheClock() {
        connectOn("报时");
        AppStart.toggle(activity, 1);
        assertReceived("0E");
        assertEquals(0, device().getZendaVikSettings().getSwitchState());
        AppStart.toggle(activity, 1);
        assertReceived("0E", "0D01010101");
        assertEquals(1, device().getZendaVikSettings().getSwitchState());
        tap("其他设置");
        tap("报时");
        assertTrue(screen(), screen().contains("整点报时 [on]"));
    }

    @Test
    public void hourRowTappedTwiceWithinTenSecondsSendsTheQuery() {
        connectOn("报时");
        tap("开始于");
        tap("结束于");
        assertReceived("19", "0800");
        assertFalse(screen().contains("(...)"));
    }

    @Test
    public void settingsAreSentKeptAndShownOnTheDial() {
        connectOn("报时");
        tap("设定");
        assertReceived("0A");
        assertTrue(shown() instanceof ZendaVikSettingFragment);
        tap("开始于");
        assertTrue(shown() instanceof ZendaVikSettingSelectTimeFragment);
        AppStart.pick(activity, 1, 8);
        tap("确定");
        tap("结束于");
        AppStart.pick(activity, 1, 22);
        tap("确定");
        tap("报时音量");
        tap("3");
        tap("确定");
        assertTrue(screen().contains("报时音量 3"));
        tap("保存");
        assertReceived("0A", "1C0003", "1E", "0B08220301");
        assertTrue(shown() instanceof ZendaVikFragment);
        ZendaVikSettings settings = device().getZendaVikSettings();
        assertEquals(8, settings.getStartHour());
        assertEquals(22, settings.getEndHour());
        assertEquals(3, settings.getVolume());
        ClockView dial = activity.findViewById(R.id.customClockView);
        assertEquals(8, dial.getStartHr());
        assertEquals(22, dial.getEndHr());
        assertTrue(screen().contains("开始于 上午 8:00"));
    }

    @Test
    public void clearIsSentToTheClock() {
        connectOn("报时");
        tap("设定");
        tap("清除");
        assertReceived("0A", "0C");
        assertTrue(shown() instanceof ZendaVikSettingFragment);
    }

    @Test
    public void settingsSavedAfterTheLinkDropsAreKeptOffline() {
        connectOn("报时");
        tap("设定");
        clock.dropLink();
        AppStart.idle(500);
        tap("结束于");
        AppStart.pick(activity, 1, 20);
        tap("确定");
        tap("保存");
        assertEquals(20, device().getZendaVikSettings().getEndHour());
        assertTrue(shown() instanceof ZendaVikFragment);
        assertReceived("0A");
    }

    @Test
    public void connectButtonsOfTheSettingAndHourPickerReachTheClock() {
        connectOn("报时");
        tap("设定");
        clock.dropLink();
        AppStart.idle(500);
        assertConnectButtonFollowsTheLink();
        tap("开始于");
        assertConnectButtonFollowsTheLink();
    }

    @Test
    public void refusedSaveLeavesTheSettingsAsTheyWere() {
        connectOn("报时");
        tap("设定");
        tap("开始于");
        AppStart.pick(activity, 1, 9);
        tap("确定");
        clock.refuseNext();
        tap("保存");
        assertEquals(1, device().getZendaVikSettings().getStartHour());
        assertTrue(shown() instanceof ZendaVikFragment);
    }
}

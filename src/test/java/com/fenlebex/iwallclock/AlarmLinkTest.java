package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TimePicker;

import org.junit.Test;

import app.alarm.AlarmFragment;
import app.alarm.AlarmMusicFragment;
import app.alarm.AlarmSettingFragment;
import app.alarm.AlarmVolumeFragment;
import app.alarm.RepeatFragment;
import app.device.Alarm;
import standin.AppStart;

/** The alarm screens talk to the clock: each command, the clock's answer and what follows. */
public class AlarmLinkTest extends AppTest {

    @Test
    public void connectButtonReachesTheSavedClockAndTheListFollowsTheLink() {
        connectOn("闹钟");
        assertTrue(service.isConnected());
        assertTrue(screen().contains("已连接"));
        clock.dropLink();
        AppStart.idle(500);
        assertFalse(service.isConnected());
        assertTrue(screen().startsWith("连接"));
    }

    @Test
    public void connectButtonsOfTheAlarmSubScreensReachTheClock() {
        // Starts paired but not connected, so each sub-screen's own connect button has to make the
        // link.
        start(true);
        tap("闹钟");
        tap("设定");
        tap("12:00");
        assertConnectButtonFollowsTheLink();
        tap("重复");
        assertTrue(shown() instanceof RepeatFragment);
        assertConnectButtonFollowsTheLink();
        tap("确定");
        tap("铃声");
        assertConnectButtonFollowsTheLink();
        tap("确定");
        tap("音量");
        assertConnectButtonFollowsTheLink();
    }

    @Test
    public void switchTurnsAnAlarmOnAndOffThroughTheClock() {
        connectOn("闹钟");
        AppStart.toggle(activity, 2);
        // Toggle 2 is alarm 2. The write 12 02 00 00 00 01 01 01 carries its number, time, repeat
        // days, sound and volume, with the enabled byte set to 1. Switching it off sends only 13
        // 02.
        assertReceived("1E", "1202000000010101");
        assertEquals(1, device().getAlarms()[1].getEnabled());
        assertTrue(screen().contains("上午 12:00 [on]"));
        AppStart.toggle(activity, 2);
        assertReceived("1E", "1202000000010101", "1E", "1302");
        assertEquals(0, device().getAlarms()[1].getEnabled());
    }

    @Test
    public void readingAnAlarmTwiceWithinTenSecondsSendsTheQuery() {
        connectOn("闹钟");
        tap("12:00");
        tap("12:00");
        // The first tap on the time sends 1A01. A second tap within ten seconds follows with
        // another 1E and then 0800, and the pending "(...)" marker is gone afterwards.
        assertReceived("1E", "1A01", "1E", "0800");
        assertFalse(screen().contains("(...)"));
    }

    @Test
    public void recycledRowsActForTheAlarmTheyShow() {
        device().getAlarms()[4].setEnabled(1);
        shortTouchScreen();
        connectOn("闹钟");
        // While the clock is silent, the command for alarm 1 stays pending while the list scrolls.
        clock.keepSilent(true);
        AppStart.toggle(activity, 1);
        // Scrolling hands the first rows' views to alarms 5 and 6 while alarm 1 awaits its answer.
        scrollTo(R.id.alarms_main_listView, 4);
        clock.keepSilent(false);
        AppStart.idle(500);
        // The delayed answer still applies to alarm 1, even though its row view now shows a
        // different alarm.
        assertTrue(clock.received().contains("1201000000010101"));
        assertEquals(1, device().getAlarms()[0].getEnabled());
        tap("12:00");
        // After the scroll, the first "12:00" on screen belongs to alarm 5, so the read names 05.
        assertEquals("1A05", clock.received().get(clock.received().size() - 1));
    }

    @Test
    public void testingAnAlarmTwiceWithinAMinuteStopsTheTest() {
        connectOn("闹钟");
        activity.findViewById(R.id.alarm_home_list_row_title).performClick();
        AppStart.idle(500);
        activity.findViewById(R.id.alarm_home_list_row_title).performClick();
        AppStart.idle(500);
        // Tapping the row title sends 1C0101. A second tap within a minute sends 0800 in its
        // place.
        assertReceived("1E", "1C0101", "1E", "0800");
        // The test is stopped: the next one asks the clock again first.
        assertEquals(0, device().getLastSendTestAlarmDateTime().getTime());
    }

    @Test
    public void alarmSettingsAreSavedAndClearedThroughTheClock() {
        connectOn("闹钟");
        tap("设定");
        tap("12:00#3");
        assertTrue(shown() instanceof AlarmSettingFragment);
        TimePicker picker = activity.findViewById(R.id.alarm_settings_timePicker);
        picker.setHour(6);
        picker.setMinute(30);
        tap("保存");
        // Saving alarm 3 as 6:30 sends 10 03 06 30 00 01 01 00: the hour and minute are written as
        // decimal digits, followed by the default sound and volume and the enabled byte 0.
        assertReceived("1E", "1003063000010100");
        assertTrue(shown() instanceof AlarmFragment);
        assertEquals(6, device().getAlarms()[2].getHour());
        assertTrue(screen().contains("上午 6:30"));

        tap("设定");
        tap("6:30");
        tap("清除");
        // Clearing sends 1103 and then 0F03, with no 1E between them.
        assertReceived("1E", "1003063000010100", "1E", "1103", "0F03");
        assertTrue(shown() instanceof AlarmFragment);
    }

    @Test
    public void ringtoneAndVolumeAreSavedAndSentWhenTheAlarmIsSwitchedOn() {
        connectOn("闹钟");
        tap("设定");
        tap("12:00#2");
        tap("铃声");
        tap("铃声 7");
        tap("确定");
        tap("音量");
        tap("3");
        tap("确定");
        tap("保存");
        // The saved record carries sound 07 and volume 03 while the alarm is still off. Switching
        // it on later resends the same values with the enabled byte 1.
        assertTrue(clock.received().contains("1002000000070300"));
        AppStart.toggle(activity, 2);
        assertEquals("1202000000070301", clock.received().get(clock.received().size() - 1));
    }

    @Test
    public void ringtoneIsPreviewedAndConfirmedThroughTheClock() {
        connectOn("闹钟");
        tap("设定");
        tap("12:00");
        tap("铃声");
        assertTrue(shown() instanceof AlarmMusicFragment);
        tap("铃声 5");
        assertTrue(screen().contains("铃声 5 ✓"));
        SeekBar slider = activity.findViewById(R.id.alarm_music_seekBar);
        slider.setProgress(2);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // The pending command names the ringtone that the preview carries.
        assertEquals(130, device().getState());
        AppStart.idle(500);
        tap("确定");
        // The ringtone tap previews with 1C0501. Slider progress 2 sends volume 03 as 1C0503, and
        // the screen then shows 音量 3.
        assertReceived("1E", "1C0501", "1C0503", "1E");
        assertTrue(shown() instanceof AlarmSettingFragment);
        assertTrue(screen().contains("铃声 铃声 5"));
        assertTrue(screen().contains("音量 3"));
    }

    @Test
    public void volumeIsPreviewedAndConfirmedThroughTheClock() {
        connectOn("闹钟");
        tap("设定");
        tap("12:00");
        tap("音量");
        assertTrue(shown() instanceof AlarmVolumeFragment);
        tap("2");
        assertTrue(screen().contains("2 ✓"));
        tap("确定");
        // The 1C preview writes carry the sound and then the volume, so volume 2 with the default
        // sound 1 is 1C0102.
        assertReceived("1E", "1C0102", "1E");
        assertTrue(screen().contains("音量 2"));
    }

    @Test
    public void refusedCommandLeavesTheAlarmAsItWas() {
        connectOn("闹钟");
        clock.refuseNext();
        AppStart.toggle(activity, 1);
        // A refused command gets no follow-up write, and the stored alarm and its row stay off.
        assertReceived("1E");
        assertEquals(0, device().getAlarms()[0].getEnabled());
        assertTrue(screen().contains("上午 12:00 [off]"));
    }

    @Test
    public void refusedSaveGoesBackToTheList() {
        connectOn("闹钟");
        tap("设定");
        tap("12:00");
        clock.refuseNext();
        tap("保存");
        assertTrue(shown() instanceof AlarmFragment);
        // A refused save still returns to the list, but the hour stays at its old value.
        assertEquals(0, device().getAlarms()[0].getHour());
    }

    @Test
    public void linkThatDropsMidCommandStopsTheSpinner() {
        connectOn("闹钟");
        clock.keepSilent(true);
        AppStart.toggle(activity, 1);
        assertTrue(screen().contains("(...)"));
        clock.dropLink();
        AppStart.idle(500);
        // Losing the link clears the pending marker, and the row shows its old state again.
        assertFalse(screen().contains("(...)"));
        assertTrue(screen().contains("上午 12:00 [off]"));
        assertTrue(screen().startsWith("连接"));
    }

    @Test
    public void commandWithNoAnswerIsWrittenTenTimesThenTheLinkDrops() {
        connectOn("闹钟");
        clock.keepSilent(true);
        AppStart.toggle(activity, 1);
        AppStart.idle(5000);
        // While the clock never answers, the command is written again until ten writes are
        // recorded, the last still 1E. Five seconds of idle time is enough for all of them and for
        // the link to drop.
        assertEquals(10, clock.received().size());
        assertEquals("1E", clock.received().get(9));
        assertFalse(service.isConnected());
        assertTrue(screen().startsWith("连接"));
    }
}

package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.AlarmFragment;
import app.alarm.AlarmSettingFragment;
import app.device.Alarm;
import app.device.TorriMex;
import app.torrimex.MemDaysFragment;
import app.ui.OthersFragment;
import enviro.EnviroFragment;
import setup.SetupVc1Fragment;
import setup.SetupVc2Fragment;
import setup.WalkthroughFragment;
import standin.AppStart;
import zendavik.ZendaVikFragment;

/** The jobs that need no clock, from the start as a person taps them. */
public class OfflineJobsTest extends AppTest {

    @Test
    public void withoutSavedClockTheWalkthroughOpensWithoutTabs() {
        // With no saved address, the walkthrough is shown and the tab labels are absent.
        start(false);
        assertTrue(shown() instanceof WalkthroughFragment);
        assertFalse(screen().contains("闹钟"));
    }

    @Test
    public void withSavedClockTheTabsOpenOnEnvironmentAndSwitch() {
        start(true);
        assertTrue(shown() instanceof EnviroFragment);
        tap("闹钟");
        assertTrue(shown() instanceof AlarmFragment);
        tap("纪念日");
        assertTrue(shown() instanceof MemDaysFragment);
        tap("报时");
        assertTrue(shown() instanceof ZendaVikFragment);
        tap("其他设置");
        assertTrue(shown() instanceof OthersFragment);
        tap("环境");
        assertTrue(shown() instanceof EnviroFragment);
    }

    @Test
    public void setupScreensStepAndQuitToTheTabs() {
        start(false);
        tap("与挂钟配对");
        assertTrue(shown() instanceof SetupVc1Fragment);
        tap("下一步");
        assertTrue(shown() instanceof SetupVc2Fragment);
        tap("返回");
        assertTrue(shown() instanceof SetupVc1Fragment);
        tap("退出");
        // Quitting setup lands on the tabs, with the Environment tab in front, even with no clock
        // saved.
        assertTrue(shown() instanceof EnviroFragment);
        assertTrue(screen().contains("其他设置"));
    }

    @Test
    public void alarmSwitchesOnAndOffOffline() {
        start(true);
        tap("闹钟");
        AppStart.toggle(activity, 1);
        assertEquals(1, device().getAlarms()[0].getEnabled());
        assertTrue(screen().contains("上午 12:00 [on]"));
        AppStart.toggle(activity, 1);
        assertEquals(0, device().getAlarms()[0].getEnabled());
    }

    @Test
    public void alarmSettingsAreSavedOffline() {
        start(true);
        tap("闹钟");
        tap("设定");
        tap("12:00#2");
        // Tapping the second "12:00" opens the setting screen for alarm 2.
        assertEquals(2, ((AlarmSettingFragment) shown()).alarmNum);
        TimePicker picker = activity.findViewById(R.id.alarm_settings_timePicker);
        picker.setHour(19);
        picker.setMinute(45);
        tap("重复");
        tap("每周日");
        tap("每周三");
        tap("确定");
        tap("铃声");
        tap("铃声 7");
        tap("确定");
        tap("音量");
        tap("4 最高");
        tap("确定");
        assertTrue(screen().contains("铃声 铃声 7"));
        tap("保存");
        assertTrue(shown() instanceof AlarmFragment);
        Alarm alarm = device().getAlarms()[1];
        assertEquals(19, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        // Sunday and Wednesday together give the repeat bits 0x44.
        assertEquals(0x44, alarm.getRepeatDays());
        assertEquals(7, alarm.getSound());
        assertEquals(4, alarm.getVolume());
        // 19:45 is shown on the 12-hour clock as 下午 7:45.
        assertTrue(screen().contains("下午 7:45"));
    }

    @Test
    public void repeatDaysKeepAtLeastOneDay() {
        start(true);
        tap("闹钟");
        tap("设定");
        tap("12:00");
        tap("重复");
        tap("每周一");
        tap("每周一");
        tap("确定");
        // Monday starts off, so the first tap turns it on. The second tap would leave no day at
        // all, so Monday stays selected.
        assertTrue(screen().contains("重复 一"));
    }

    @Test
    public void memorialDayIsSwitchedAndEditedOffline() {
        start(true);
        tap("纪念日");
        AppStart.toggle(activity, 3);
        TorriMex day = device().getMemDays()[2];
        assertEquals(1, day.getStatus());
        tap("设定");
        tap("3");
        // Picker values are one below the month and day: 11 and 24 store 12月25日.
        AppStart.pick(activity, 1, 11);
        AppStart.pick(activity, 2, 24);
        tap("标签");
        AppStart.nth(activity, android.widget.EditText.class, 1).setText("圣诞");
        tap("确定");
        tap("保存");
        assertTrue(shown() instanceof MemDaysFragment);
        assertEquals(12, day.getMonth());
        assertEquals(25, day.getDay());
        assertEquals("圣诞", day.getLabel());
        assertTrue(screen().contains("3 12月25日 圣诞 [on]"));
    }

    @Test
    public void memorialDayPickerKeepsTheDaysOfTheMonth() {
        start(true);
        tap("纪念日");
        tap("设定");
        tap("1");
        AppStart.pick(activity, 1, 1);
        // The day picker's maximum follows the month picker, and is checked after each month
        // change.
        assertEquals(28, AppStart.nth(activity, android.widget.NumberPicker.class, 2).getMaxValue());
        AppStart.pick(activity, 1, 3);
        assertEquals(29, AppStart.nth(activity, android.widget.NumberPicker.class, 2).getMaxValue());
        AppStart.pick(activity, 1, 11);
        assertEquals(30, AppStart.nth(activity, android.widget.NumberPicker.class, 2).getMaxValue());
    }

    @Test
    public void tellTimeSwitchesOffline() {
        start(true);
        tap("报时");
        AppStart.toggle(activity, 1);
        // The chime switch starts on, so one toggle turns it off.
        assertEquals(0, device().getZendaVikSettings().getSwitchState());
        assertTrue(screen().contains("整点报时 [off]"));
    }

    @Test
    public void calendarTypeAndChimeLengthAreSetOffline() {
        start(true);
        tap("其他设置");
        tap("农历");
        assertEquals(1, device().getCalendarType());
        assertTrue(screen().contains("农历 ✓"));
        tap("二分钟");
        // Picking two minutes first shows its explanation, and the length is stored only after 确定.
        assertTrue(screen().contains("闹铃会响闹二分钟"));
        tap("确定");
        assertEquals(2, device().getChimeLength());
        assertTrue(screen().contains("二分钟 ✓"));
    }

    @Test
    public void privacyDialogsOpenAndClose() {
        start(false);
        tap("用户协议和隐私政策");
        assertTrue(screen().contains("ALEX SAMPLE"));
        tap("确定");
        tap("与挂钟配对");
        tap("退出");
        tap("其他设置");
        // The #2 suffix taps the second matching label on the Others screen.
        tap("用户协议和隐私政策#2");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screen().contains("CHEN XIAO HUA"));
        tap("确定");
        // The dialog is captured before closing so its state can still be checked afterwards.
        assertFalse(dialog.isShowing());
    }
}

/*
 * Tests the environment reading path: advertisement bytes are decoded by the service and shown on
 * the Environment tab and in notification 1. The tests also cover Bluetooth being off or switched
 * back on, a missing scan permission, and the hourly alarm that rescans while the app is stopped.
 * The service's decoders and its scan rate limit are also called directly. Each test starts with
 * the service already bound by AppTest, so its foreground notification exists from the first line.
 */
package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

import com.fenlebex.iwallclock.BluetoohClass.BluetoothLeService;

import enviro.EnviroFragment;
import standin.AppStart;

/** The Environment tab and the service's notification show the clock's reading. */
public class EnvironmentTest extends AppTest {

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the foreground notification id checked in
        // serviceStartsInTheForegroundWithItsTitle, so the service updates that same notification
        // with each reading.
        Notification notification = shadowOf(manager).getNotification(1);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void readingFromTheAdvertisementIsShownAndNotified() {
        start(true);
        // The scan stage is 4 once a paired start has begun scanning.
        assertEquals(4, service.getScanStage());
        clock.setReading(21.5f, 45);
        clock.advertise();
        AppStart.idle(1000);
        String screen = screen();
        // The four lines are the temperature, the humidity, the temperature advice and the
        // humidity advice, as buildDescription's bands produce them for 21.5 and 45.
        assertTrue(screen, screen.contains("21.5°C\n45%\n气温舒适,适合运动\n空气湿度干爽,适中,晾衣时机\n"));
        assertTrue(screen.contains("更新时间："));
        assertTrue(notificationText().startsWith("温度 21.5°C, 湿度 45%\n气温舒适,适合运动"));
    }

    @Test
    public void readingOverTheLinkIsShownWithTheConnectedClock() {
        connectOn("闹钟");
        clock.setReading(-3.2f, 15);
        tap("环境");
        AppStart.idle(1000);
        assertTrue(clock.received().contains("09"));
        assertTrue(screen().contains("-3.2°C\n15%\n气温寒冷"));
        ImageView image = activity.findViewById(R.id.enviro_imageClock);
        assertEquals(R.drawable.connected_lcd, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void outOfRangeReadingsShowAsHighAndLow() {
        start(true);
        EnviroFragment enviro = (EnviroFragment) shown();
        // The flag nibble E makes the temperature 500, which shows as HH.H. The humidity then
        // shows as --.-, whatever its bytes.
        enviro.onScannedData(clock.getAddress(), new byte[] {(byte) 0xE0, 0, 0});
        AppStart.idle(1000);
        assertTrue(screen().contains("HH.H\n--.-\n"));
        // The flag nibble D gives -500, which shows as LL.L.
        enviro.onScannedData(clock.getAddress(), new byte[] {(byte) 0xD5, 0, 0});
        AppStart.idle(1000);
        assertTrue(screen().contains("LL.L\n--.-\n"));
    }

    /** Switches the phone's Bluetooth as its settings do: switching it off ends every scan. */
    private void switchBluetooth(boolean on) {
        if (!on) {
            BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
            // The callbacks are copied into a new list before the loop, because stopScan changes
            // the collection that is being walked.
            for (ScanCallback scan : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) scanner.stopScan(scan);
        }
        shadowOf(adapter()).setEnabled(on);
        // The broadcast is what the app listens for. Changing the adapter flag alone would not
        // tell the app that the state changed.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppStart.idle(1000);
    }

    @Test
    public void bluetoothOffIsShownUntilItTurnsOn() {
        shadowOf(adapter()).setEnabled(false);
        start(true);
        assertTrue(screen().contains("蓝牙已关闭\n请打开蓝牙"));
        switchBluetooth(true);
        assertFalse(screen().contains("蓝牙已关闭"));
        assertEquals(4, service.getScanStage());
    }

    @Test
    public void readingsComeAgainWhenBluetoothIsSwitchedOffAndOn() {
        start(true);
        switchBluetooth(false);
        assertTrue(screen().contains("蓝牙已关闭"));
        switchBluetooth(true);
        clock.setReading(19.5f, 55);
        clock.advertise();
        AppStart.idle(1000);
        assertTrue(screen(), screen().contains("19.5°C\n55%"));
    }

    @Test
    public void missingNearbyDevicesPermissionIsShown() {
        // BLUETOOTH_SCAN is the permission for nearby devices, and the screen names it as missing
        // instead of scanning.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        start(true);
        assertTrue(screen().contains("没有附近的设备权限"));
    }

    @Test
    public void whileAwayAnHourlyAlarmPutsANewReadingInTheNotification() {
        start(true);
        controller.pause().stop();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm hourly = alarms.peekNextScheduledAlarm();
        // The stopped app leaves an alarm that repeats every hour. Firing it moves the scan stage
        // to 5, and the advertisement that follows brings the stage back to 0.
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.interval);
        clock.setReading(28.0f, 82);
        alarms.fireAlarm(hourly);
        AppStart.idle(500);
        assertEquals(5, service.getScanStage());
        clock.advertise();
        AppStart.idle(500);
        assertTrue(notificationText().startsWith("温度 28.0°C, 湿度 82%\n气温炎热"));
        assertTrue(notificationText().endsWith("潮湿炎热,食物易变质"));
        assertEquals(0, service.getScanStage());
        // An hour on, the service reads the clock again by itself.
        clock.setReading(15.0f, 50);
        // Advancing by a full hour lets the repeating alarm fire again with no help from the test.
        AppStart.idle(AlarmManager.INTERVAL_HOUR);
        clock.advertise();
        AppStart.idle(500);
        assertTrue(notificationText(), notificationText().startsWith("温度 15.0°C, 湿度 50%"));
        controller.start();
        // Starting the activity again cancels the hourly alarm, so nothing stays scheduled while
        // the app is in front.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void comingBackToTheEnvironmentTabItShowsNewReadingsAgain() {
        start(true);
        controller.pause().stop();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppStart.idle(500);
        clock.advertise();
        AppStart.idle(500);
        controller.start().resume();
        clock.setReading(12.5f, 50);
        clock.advertise();
        AppStart.idle(1000);
        // After a background read, resuming the tab makes it take advertisements again.
        assertTrue(screen(), screen().contains("12.5°C\n50%"));
    }

    @Test
    public void unpairedClockReadingsStayOutOfTheNotification() {
        start(true);
        tap("其他设置");
        tap("移除与挂钟配对");
        clock.setReading(18.4f, 72);
        clock.advertise();
        AppStart.idle(500);
        // Once the pairing is removed, advertisements from that clock no longer update the
        // notification text.
        assertFalse(notificationText(), notificationText().contains("18.4"));
    }

    @Test
    public void serviceStartsInTheForegroundWithItsTitle() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("蓝牙挂钟", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void readingBytesAreDecodedWithTheirFlags() {
        // The digits come from the low nibble of the first byte and the second byte read as
        // decimal digits: 02 53 gives 25.3. The third byte 60 gives humidity 60.
        assertEquals(25.3f, service.parseTemperature(new byte[] {0x02, 0x53, 0x60}), 0.001);
        assertEquals(60, service.parseHumidity(new byte[] {0x02, 0x53, 0x60}));
        // A high nibble of 8 makes the temperature negative. D gives -500 and E gives 500, and
        // both force the humidity to 999.
        assertEquals(-25.3f, service.parseTemperature(new byte[] {(byte) 0x82, 0x53}), 0.001);
        assertEquals(-500f, service.parseTemperature(new byte[] {(byte) 0xD2, 0x53}), 0);
        assertEquals(500f, service.parseTemperature(new byte[] {(byte) 0xE2, 0x53}), 0);
        assertEquals(999, service.parseHumidity(new byte[] {(byte) 0xD2, 0x53, 0x60}));
        assertEquals(999, service.parseHumidity(new byte[] {(byte) 0xE2, 0x53, 0x60}));
        // Humidity byte D0 gives 10 and E0 gives 99. A record with no third byte gives humidity 0,
        // and a null record gives temperature 0.
        assertEquals(10, service.parseHumidity(new byte[] {0x02, 0x53, (byte) 0xD0}));
        assertEquals(99, service.parseHumidity(new byte[] {0x02, 0x53, (byte) 0xE0}));
        assertEquals(0, service.parseHumidity(new byte[] {0x02, 0x53}));
        assertEquals(0f, service.parseTemperature(null), 0);
    }

    @Test
    public void manufacturerDataIsTheFirstFfBlock() {
        // The record is a list of entries that each start with a length byte. The walk skips [2,
        // 01, 06] and returns the three data bytes of the first FF entry. The later FF entry is
        // never reached.
        byte[] record = {2, 0x01, 0x06, 4, (byte) 0xFF, 0x02, 0x53, 0x60, 3, (byte) 0xFF, 9, 9};
        assertEquals("025360", service.bytesToHex(service.extractManufacturerData(record)));
        // A zero length byte ends the walk before the FF entry, so nothing is found.
        assertNull(service.extractManufacturerData(new byte[] {2, 0x01, 0x06, 0, 4, (byte) 0xFF, 1, 2, 3}));
        // A length of 5 runs past the end of a four-byte record, so nothing is returned.
        assertNull(service.extractManufacturerData(new byte[] {5, (byte) 0xFF, 1, 2}));
    }

    @Test
    public void scanStartsAreLimitedToFiveInThirtySeconds() {
        // All five starts happen without simulated time passing, so the sixth falls inside the
        // window and is refused.
        for (int i = 0; i < 5; i++) {
            assertEquals(BluetoothLeService.ScanStartResult.SCANNING, service.startScan());
            service.stopScan();
        }
        assertEquals(BluetoothLeService.ScanStartResult.TOO_FREQUENT, service.startScan());
    }

    private String describe(float temperature, int humidity) {
        // buildDescription is reached by reflection with explicit primitive parameter types, so
        // the float and int overload is the one matched.
        return ReflectionHelpers.callInstanceMethod(service, "buildDescription",
                ClassParameter.from(float.class, temperature), ClassParameter.from(int.class, humidity));
    }

    @Test
    public void descriptionFollowsTheComfortBands() {
        assertEquals("温度 30.0°C, 湿度 85%\n气温炎热,注意防暑,开启空调降温\n空气潮湿,注意防潮防霉\n潮湿炎热,食物易变质",
                describe(30f, 85));
        assertEquals("温度 22.0°C, 湿度 78%\n气温舒适,适合运动\n空气潮湿,注意防潮防霉\n易生霉菌,小心衣物发霉",
                describe(22f, 78));
        assertEquals("温度 20.0°C, 湿度 30%\n气温微冷,适合运动或注意保暖,小心着凉\n空气干燥,注意保湿防燥\n注意预防伤风感冒",
                describe(20f, 30));
        // A single space fills the fourth line when no combined advice applies.
        assertEquals("温度 20.0°C, 湿度 40%\n气温微冷,适合运动或注意保暖,小心着凉\n空气湿度干爽,适中,晾衣时机\n ", describe(20f, 40));
        assertEquals("温度 2.0°C, 湿度 95%\n气温寒冷,宜穿隆冬服装或打开暖炉保温\n空气非常潮湿,注意防潮除湿\n注意预防伤风感冒",
                describe(2f, 95));
        // The out-of-range values 500 and 999 print as HH.H and --.-, and all three advice lines
        // are blank.
        assertEquals("温度 HH.H°C, 湿度 --.-%\n \n \n ", describe(500f, 999));
        // Humidity 10 prints as <20% together with the very-dry band.
        assertEquals("温度 25.0°C, 湿度 <20%\n气温舒适,适合运动\n空气非常干燥,注意补充水份及滋润保湿\n ", describe(25f, 10));
    }
}

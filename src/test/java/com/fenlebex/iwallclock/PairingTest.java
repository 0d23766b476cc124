package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import enviro.EnviroFragment;
import setup.SetupVc1Fragment;
import setup.SetupVc3Fragment;
import setup.SetupVc41Fragment;
import setup.SetupVc42Fragment;
import standin.AppStart;
import standin.StandInClock;
import zendavik.ZendaVikFragment;
import app.ui.OthersFragment;

/** Pairing a new clock, its timeout, and unpairing. */
public class PairingTest extends AppTest {

    private String savedAddress() {
        return app.getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE).getString("DEVICE_ADDRESS", "0");
    }

    private void openPairingScreen() {
        start(false);
        tap("与挂钟配对");
        stepToThePairingScreen();
    }

    private void stepToThePairingScreen() {
        tap("下一步");
        tap("下一步");
        assertTrue(shown() instanceof SetupVc3Fragment);
        assertEquals(2, service.getScanStage());
    }

    @Test
    public void pairingSavesTheClockAndSendsItTheWholeState() {
        openPairingScreen();
        for (int i = 0; i < 11; i++) clock.advertise();
        AppStart.idle(500);
        List<String> codes = new ArrayList<>();
        for (String command : clock.received()) codes.add(command.substring(0, 2));
        assertEquals(List.of("01", "02", "03", "04", "05", "06", "07", "36", "37"), codes);
        assertEquals(clock.getAddress(), savedAddress());
        assertFalse(service.isScanning());
        assertTrue(shown() instanceof SetupVc41Fragment);
        tap("完成");
        assertTrue(shown() instanceof EnviroFragment);
        assertTrue(screen().contains("其他设置"));
    }

    @Test
    public void tellTimeSettingsReachTheClockWhenItIsPairedAgain() {
        connectOn("报时");
        tap("设定");
        tap("开始于");
        AppStart.pick(activity, 1, 22);
        tap("确定");
        tap("结束于");
        AppStart.pick(activity, 1, 6);
        tap("确定");
        tap("报时音量");
        tap("3");
        tap("确定");
        tap("保存");
        tap("其他设置");
        tap("移除与挂钟配对");
        tap("与挂钟配对");
        stepToThePairingScreen();
        for (int i = 0; i < 11; i++) clock.advertise();
        AppStart.idle(500);
        assertTrue(clock.received().contains("0222060301"));
    }

    @Test
    public void pairingConnectsOnlyAfterTenMoreSightingsOfThePairingName() {
        openPairingScreen();
        clock.keepSilent(true);
        for (int i = 0; i < 10; i++) {
            clock.advertise();
            AppStart.idle(100);
        }
        assertFalse(clock.isLinked());
        clock.advertise();
        AppStart.idle(100);
        assertTrue(clock.isLinked());
        assertTrue(screen().contains("正在连接"));
    }

    @Test
    public void advertisementsWithAnotherNameAreNotPaired() {
        openPairingScreen();
        clock.setName("OTHER-CLOCK");
        for (int i = 0; i < 12; i++) clock.advertise();
        AppStart.idle(500);
        assertFalse(clock.isLinked());
        assertEquals("0", savedAddress());
    }

    @Test
    public void advertisementsOfAnotherServiceAreNotPaired() {
        openPairingScreen();
        byte[] name = StandInClock.PAIRING_NAME.getBytes();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        record.write(new byte[] {3, 0x03, 0x0d, 0x18}, 0, 4);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(clock.getAddress()),
                ScanRecord.parseFromBytes(record.toByteArray()), -50, 0);
        for (int i = 0; i < 12; i++) {
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        AppStart.idle(500);
        assertFalse(clock.isLinked());
    }

    @Test
    public void noClockWithinTwentySecondsShowsTheFailureScreenAndRetryScansAgain() {
        openPairingScreen();
        AppStart.idle(21000);
        assertTrue(shown() instanceof SetupVc42Fragment);
        assertFalse(service.isScanning());
        tap("重试");
        assertTrue(shown() instanceof SetupVc3Fragment);
        assertTrue(service.isScanning());
        assertEquals(2, service.getScanStage());
    }

    @Test
    public void pairingFromOthersGoesBackWithItsBackButton() {
        start(true);
        tap("其他设置");
        tap("移除与挂钟配对");
        tap("与挂钟配对");
        assertTrue(shown() instanceof SetupVc1Fragment);
        assertFalse(screen().contains("其他设置"));
        tap("返回");
        assertTrue(shown() instanceof OthersFragment);
    }

    @Test
    public void unpairingForgetsTheClockAndDropsTheLink() {
        connectOn("其他设置");
        assertTrue(service.isConnected());
        tap("移除与挂钟配对");
        assertEquals("0", savedAddress());
        assertFalse(service.isConnected());
        assertTrue(screen().contains("与挂钟配对"));
        tap("环境");
        assertTrue(screen().contains("没有配对上挂钟"));
    }

    @Test
    public void syncTimeSendsTheTimeCommand() {
        connectOn("报时");
        ((ZendaVikFragment) shown()).onSyncClicked();
        AppStart.idle(500);
        assertEquals(1, clock.received().size());
        assertTrue(clock.received().get(0).startsWith("01"));
    }

    @Test
    public void localNameIsReadFromTheAdvertisingRecord() {
        byte[] record = {3, 0x01, 0x06, 0, 5, 0x09, 'A', 'B', 'C', 'D'};
        assertEquals("ABCD", service.parseLocalName(record));
        assertEquals("AB", service.parseLocalName(new byte[] {3, 0x08, 'A', 'B'}));
        assertNull(service.parseLocalName(new byte[] {2, 0x01, 0x06, 0, 0}));
        assertNull(service.parseLocalName(new byte[] {9, 0x09, 'A', 'B'}));
    }
}

/*
 * Base class for the app tests. Before each test it resets the DeviceManager singleton, powers a
 * StandInClock at the fixed address and binds the Bluetooth service. A test then calls start or
 * connectOn to launch MainActivity, with or without a saved clock. After that it drives the UI
 * through the AppStart helpers and checks the commands the clock recorded. The screen, tap and
 * shown helpers all read the activity that start stored, so they need start to have run first.
 */
package com.fenlebex.iwallclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.widget.ListView;

import com.fenlebex.iwallclock.BluetoohClass.BluetoothLeService;
import com.fenlebex.iwallclock.MainActivityClass.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.device.DeviceManager;
import standin.AppStart;
import standin.StandInClock;

/** Runs the app as the start does, with the stand-in clock powered on beside it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StandInClock clock;
    protected BluetoothLeService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        // The device state is a process-wide singleton: each test starts from a fresh one.
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        // The clock is created before the service is bound and before the activity launches, so it
        // can answer their scans from the first moment.
        clock = new StandInClock(app, AppStart.CLOCK_ADDRESS);
        service = AppStart.bindService(app);
    }

    protected DeviceManager device() {
        return DeviceManager.getInstance();
    }

    /**
     * A saved DEVICE_ADDRESS must be written before launch: the app reads it on start, and without
     * it the walkthrough opens with no tabs. commit writes it synchronously, so the value is in
     * place when the activity starts.
     */
    protected void start(boolean paired) {
        if (paired) {
            app.getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE).edit()
                    .putString("DEVICE_ADDRESS", clock.getAddress()).commit();
        }
        controller = AppStart.launch();
        activity = controller.get();
    }

    /** Opens the tab and connects to the saved clock with the tab's connect button. */
    protected void connectOn(String tab) {
        start(true);
        tap(tab);
        tap("连接");
        // The clock has to advertise after the connect tap, so the scan that the tap starts can
        // find it. The 500 ms idle then lets the connection callbacks run.
        clock.advertise();
        AppStart.idle(500);
    }

    /** Connects with the screen's own connect button, then the clock drops the link. */
    protected void assertConnectButtonFollowsTheLink() {
        tap("连接");
        clock.advertise();
        AppStart.idle(500);
        // The screen text is passed as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(screen(), screen().contains("已连接"));
        clock.dropLink();
        AppStart.idle(500);
        assertFalse(screen(), screen().contains("已连接"));
    }

    protected void assertReceived(String... commands) {
        // Compares the whole list in order, so any extra, missing or reordered write fails the
        // test.
        assertEquals(Arrays.asList(commands), clock.received());
    }

    /** A short phone screen, driven by touch: its lists show a few rows and scroll. */
    protected void shortTouchScreen() {
        // Must run before start, because qualifiers apply to activities launched afterwards. A
        // 360dp height is short enough that the lists scroll.
        RuntimeEnvironment.setQualifiers("+h360dp");
        new Instrumentation().setInTouchMode(true);
    }

    /**
     * Scrolls the list as a finger does, a little at a time, until the row is the first one shown:
     * the rows that leave are recycled for those that come in.
     */
    protected void scrollTo(int listId, int row) {
        ListView list = activity.findViewById(listId);
        while (list.getFirstVisiblePosition() != row) list.scrollListBy(list.getFirstVisiblePosition() < row ? 10 : -10);
        // The short idle lets the adapter finish rebinding the recycled views before the test taps
        // them.
        AppStart.idle(100);
    }

    protected void tap(String text) {
        AppStart.tap(activity, text);
    }

    protected String screen() {
        return AppStart.screen(activity);
    }

    protected Fragment shown() {
        // Reads whichever fragment currently fills the main content area, after any transaction
        // that the helpers have already idled through.
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }
}

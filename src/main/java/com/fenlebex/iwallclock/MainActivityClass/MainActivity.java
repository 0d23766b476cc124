/*
 * Runs the whole app from one activity: screens call in through their listener interfaces, and
 * each call becomes a push, a pop or a command written through the bound BluetoothLeService. The
 * service's broadcasts come back through one receiver, which hands link changes and answers to the
 * fragment on top of main_content. An answer is matched to its request by the last command written
 * together with the state number DeviceManager holds at that moment. Pairing is a chain in which
 * each answer sends the next of nine build commands. While the activity is stopped, an hourly
 * system alarm takes over background reading until it starts again.
 */
package com.fenlebex.iwallclock.MainActivityClass;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenlebex.iwallclock.BluetoohClass.BluetoothLeService;
import com.fenlebex.iwallclock.CustomClass.AlarmReceiver;
import com.fenlebex.iwallclock.R;

import java.util.Locale;

import app.alarm.AlarmFragment;
import app.alarm.AlarmMusicFragment;
import app.alarm.AlarmSettingFragment;
import app.alarm.AlarmVolumeFragment;
import app.alarm.RepeatFragment;
import app.device.DeviceManager;
import app.torrimex.MemDaysFragment;
import app.torrimex.TorriMexDetailFragment;
import app.torrimex.TorriMexSettingFragment;
import app.ui.OthersFragment;
import enviro.EnviroFragment;
import setup.SetupVc1Fragment;
import setup.SetupVc2Fragment;
import setup.SetupVc3Fragment;
import setup.SetupVc41Fragment;
import setup.SetupVc42Fragment;
import setup.WalkthroughFragment;
import zendavik.ZendaVikFragment;
import zendavik.ZendaVikSettingFragment;
import zendavik.ZendaVikSettingSelectTimeFragment;

/**
 * Hosts every screen: the five tabs above the TabSelectFragment bar, their sub-screens on the
 * back stack, and the setup screens. It binds BluetoothLeService, writes the screens' commands
 * through it and hands each answer of the clock to the screen shown.
 */
public class MainActivity extends Activity implements TabSelectFragment.TabSelectListener,
        WalkthroughFragment.WalkthroughListener, SetupVc1Fragment.SetupVc1Listener,
        SetupVc2Fragment.SetupVc2Listener, SetupVc3Fragment.SetupVc3Listener,
        SetupVc41Fragment.SetupVc41Listener, SetupVc42Fragment.SetupVc42Listener,
        EnviroFragment.EnviroFragmentListener, OthersFragment.OthersFragmentListener,
        AlarmFragment.AlarmFragmentListener, AlarmSettingFragment.AlarmSettingListener,
        AlarmMusicFragment.AlarmMusicCallback, AlarmVolumeFragment.AlarmVolumeListener,
        RepeatFragment.RepeatFragmentListener, MemDaysFragment.MemDaysListener,
        TorriMexSettingFragment.TorriMexSettingListener,
        TorriMexDetailFragment.TorriMexDetailFragmentListener, ZendaVikFragment.ZendaVikListener,
        ZendaVikSettingFragment.ZendaVikSettingFragmentListener,
        ZendaVikSettingSelectTimeFragment.ZendaVikSettingSelectTimeFragmentListener {

    /**
     * This activity's own action: when the receiver gets it, it moves the service to scan stage 5
     * and starts its background scan, provided the service is bound.
     */
    public static final String ACTION_START_SCANNING_BACKGROUND = "START_SCANNING_BACKGROUND";

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; binding is
     * asynchronous, so it is still null during onCreate and the first onStart, and most uses check
     * for null first.
     */
    private BluetoothLeService bleService;
    private TabSelectFragment tabSelectFragment;
    private View tabBar;
    /**
     * Created by the first startLoading and reused after that.
     */
    private ProgressDialog loadingDialog;

    // The last command written, which tells what an answer of the clock replies to.
    private String lastCommand;
    // 1 to 9 while pairing sends DeviceManager's build commands 01 to 09, 0 otherwise.
    private int pairingStep;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("fun", "service connected");
            // The binder is cast to the service's LocalBinder to reach the service object, and
            // initBluetooth runs on every new connection.
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            bleService.initBluetooth();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is handled against the screen on top at the moment it arrives, so a
            // screen hidden under a pushed sub-screen gets no link changes or answers.
            Fragment shown = currentFragment();
            if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                onLinkUp(shown);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                onLinkDown(shown);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                onAnswer(shown, intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            } else if (BluetoothLeService.ACTION_SHOWCONNECTING_SETUP3FRAG.equals(action)) {
                if (shown instanceof SetupVc3Fragment) ((SetupVc3Fragment) shown).showConnecting();
            } else if (BluetoothLeService.ACTION_SHOWSCANNED_ENVRIODATA_BYTE.equals(action)) {
                // The environment tab gets the raw advertisement bytes together with the saved
                // address, which is null when no clock is paired.
                if (shown instanceof EnviroFragment) {
                    ((EnviroFragment) shown).onScannedData(savedAddress(),
                            intent.getByteArrayExtra(BluetoothLeService.ACTION_SHOWSCANNED_ENVRIODATA_BYTE));
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the default, so a missing extra matches neither branch; states other
                // than STATE_ON and STATE_OFF are ignored as well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (shown instanceof EnviroFragment && state == BluetoothAdapter.STATE_ON) {
                    ((EnviroFragment) shown).onBluetoothPoweredOn();
                } else if (shown instanceof EnviroFragment && state == BluetoothAdapter.STATE_OFF) {
                    ((EnviroFragment) shown).showBluetoothOff();
                }
            } else if (ACTION_START_SCANNING_BACKGROUND.equals(action) && bleService != null) {
                // The stage is set before the scan starts so that the scan runs under stage 5.
                bleService.setScanStage(5);
                bleService.startBackgroundScan();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        tabBar = findViewById(R.id.main_tab_bar);

        // BIND_AUTO_CREATE creates the service if needed; bleService is filled in later by
        // serviceConnection.
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_SHOWCONNECTING_SETUP3FRAG);
        filter.addAction(BluetoothLeService.ACTION_SHOWSCANNED_ENVRIODATA_BYTE);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ACTION_START_SCANNING_BACKGROUND);
        // From Android 13 a runtime receiver can be marked not exported, so only this app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // Keeps the tab bar's visibility in step with every push and pop of a back-stack entry.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTabBar();
            }
        });
        if (savedInstanceState != null) {
            // Recreated: the fragment manager has brought the screens back.
            tabSelectFragment = (TabSelectFragment) getFragmentManager().findFragmentById(R.id.main_tab_bar);
            // No new transactions are made in this case, so the tab bar is updated here by hand.
            updateTabBar();
            return;
        }
        tabSelectFragment = new TabSelectFragment();
        getFragmentManager().beginTransaction().add(R.id.main_tab_bar, tabSelectFragment).commit();
        // A saved address means a clock was paired before, so the app opens on tab 0, the
        // environment tab; otherwise the setup walkthrough starts.
        if (savedAddress() != null) {
            showTab(0);
        } else {
            showRoot(new WalkthroughFragment());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in front: the hourly background reading is no longer needed.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(backgroundScanIntent());
        // The service is bound only after the first start, so this is coming back.
        if (bleService != null) {
            // The background scan started by the stage-5 broadcast is stopped now that the app is
            // in front.
            bleService.stopBackgroundScan();
            // The background reading may have ended the stage-4 scan the tab listens to.
            Fragment shown = currentFragment();
            if (shown instanceof EnviroFragment) ((EnviroFragment) shown).viewWillAppear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While away, AlarmReceiver wakes the service every hour to read the clock's advertisement.
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                backgroundScanIntent());
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before unbinding, so no broadcast is handled against a
        // service that is going away.
        unregisterReceiver(receiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    private PendingIntent backgroundScanIntent() {
        // Same request code 0 and the same target each time, so the PendingIntent built in onStart
        // matches the one set in onStop and cancel removes that repeating alarm. FLAG_IMMUTABLE is
        // required from Android 12.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // -------------------- screens --------------------

    private Fragment currentFragment() {
        // With hide and add, several fragments share main_content; findFragmentById returns the
        // one added most recently, which is the top screen.
        return getFragmentManager().findFragmentById(R.id.main_content);
    }

    private void updateTabBar() {
        Fragment shown = currentFragment();
        // Setup screens are recognised only by their package being named "setup". For example,
        // SetupVc3Fragment hides the tab bar, while a null screen or any tab screen shows it.
        boolean setup = shown != null && shown.getClass().getPackage().getName().equals("setup");
        tabBar.setVisibility(setup ? View.GONE : View.VISIBLE);
    }

    /** Clears the back stack and shows the fragment as the only screen. */
    private void showRoot(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the earlier
        // root is shown again before it is replaced.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        // Runs the commit at once so that currentFragment returns the new root straight away. The
        // replace is not on the back stack, so the back-stack listener does not fire, and
        // updateTabBar is called by hand.
        getFragmentManager().executePendingTransactions();
        updateTabBar();
    }

    /** Opens a sub-screen over the one shown, which keeps its state until back returns to it. */
    private void push(Fragment fragment) {
        // Hiding rather than replacing keeps the lower screen's views and fields. Because both
        // steps share one back-stack entry, a single pop removes the new screen and shows the old
        // one again.
        getFragmentManager().beginTransaction().hide(currentFragment())
                .add(R.id.main_content, fragment).addToBackStack(null).commit();
        // Runs the commit now, so a broadcast arriving next is handed to the new screen.
        getFragmentManager().executePendingTransactions();
    }

    private Fragment back() {
        // The pop is immediate, so the returned fragment is already the screen below, ready to
        // take a result from the callers.
        getFragmentManager().popBackStackImmediate();
        return currentFragment();
    }

    /** Returns from a sub-screen to its tab's list, redrawn. */
    private void backToList() {
        hideLoading();
        // Every entry is popped, leaving the tab root that showRoot placed without a back-stack
        // entry; any open progress dialog is closed first.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment shown = currentFragment();
        if (shown instanceof AlarmFragment) ((AlarmFragment) shown).resetUi();
        else if (shown instanceof MemDaysFragment) ((MemDaysFragment) shown).resetState();
        else if (shown instanceof ZendaVikFragment) ((ZendaVikFragment) shown).resetMode();
    }

    private void showTab(int type) {
        Fragment fragment;
        // 1 is alarms, 2 memorial days, 3 tell time, 4 others, and any other value, including 0,
        // the environment tab.
        switch (type) {
            case 1: fragment = new AlarmFragment(); break;
            case 2: fragment = new MemDaysFragment(); break;
            case 3: fragment = new ZendaVikFragment(); break;
            case 4: fragment = new OthersFragment(); break;
            default: fragment = new EnviroFragment(); break;
        }
        showRoot(fragment);
        // The tab is marked only once the tab bar fragment has its view.
        if (tabSelectFragment.getView() != null) tabSelectFragment.selectTab(type);
    }

    @Override
    public void onTabSelected(int type) {
        showTab(type);
    }

    // -------------------- the clock link --------------------

    private String savedAddress() {
        // "0" is the stored sign for no clock; a missing key returns the same default, so after
        // unpairDevice removes the key this returns null.
        String address = getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE).getString("DEVICE_ADDRESS", "0");
        return address.equals("0") ? null : address;
    }

    private boolean linkUp() {
        // False whenever the service is not bound.
        return bleService != null && bleService.isConnected();
    }

    /** Reconnects to the saved clock: scan stage 3 connects when it advertises. */
    private void reconnect() {
        // Does nothing while the service is not bound, because requestState returns early.
        requestState(3);
    }

    /** Writes the command; the service repeats it until cancelWriteTask or drops the link. */
    private void write(String command) {
        Log.i("fun", "send command " + command);
        // Recorded before the write and even when the service is not bound, so onAnswer always
        // matches a reply against the latest attempt.
        lastCommand = command;
        if (bleService != null) bleService.writeData(command);
    }

    private void awaitReply() {
        // Only logs; the screens' various begin and prepare callbacks all end here.
        Log.i("fun", "awaiting the clock's answer to the next command");
    }

    private void replyArrived() {
        // Called first for every answer and by the cancel callbacks, so any reply stops the
        // repeated write, even a reply that is later ignored.
        if (bleService != null) bleService.cancelWriteTask();
    }

    private void onLinkUp(Fragment shown) {
        Log.i("fun", "link up");
        if (shown instanceof SetupVc3Fragment) {
            // A new clock: keep its address and send it the whole state, 01 to 09.
            bleService.stopScan();
            getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE).edit()
                    .putString("DEVICE_ADDRESS", bleService.getDevice().getAddress()).apply();
            // Step 1 sends the time command; each answer then sends the next step in onAnswer.
            pairingStep = 1;
            write(pairingCommand(pairingStep));
        } else if (shown instanceof EnviroFragment) ((EnviroFragment) shown).viewWillAppear();
        else if (shown instanceof AlarmFragment) ((AlarmFragment) shown).onConnected();
        else if (shown instanceof AlarmSettingFragment) ((AlarmSettingFragment) shown).markConnected();
        else if (shown instanceof AlarmMusicFragment) ((AlarmMusicFragment) shown).onConnected();
        else if (shown instanceof AlarmVolumeFragment) ((AlarmVolumeFragment) shown).showConnected();
        else if (shown instanceof RepeatFragment) ((RepeatFragment) shown).onConnected();
        else if (shown instanceof MemDaysFragment) ((MemDaysFragment) shown).onConnected();
        else if (shown instanceof TorriMexSettingFragment) ((TorriMexSettingFragment) shown).onConnected();
        else if (shown instanceof TorriMexDetailFragment) ((TorriMexDetailFragment) shown).disableConnectButton();
        else if (shown instanceof ZendaVikFragment) ((ZendaVikFragment) shown).disableConnectButton();
        else if (shown instanceof ZendaVikSettingFragment) ((ZendaVikSettingFragment) shown).lockConnected();
        else if (shown instanceof ZendaVikSettingSelectTimeFragment) ((ZendaVikSettingSelectTimeFragment) shown).lockConnected();
        else if (shown instanceof OthersFragment) ((OthersFragment) shown).onConnected();
    }

    private void onLinkDown(Fragment shown) {
        Log.i("fun", "link down");
        // The dialog is closed first, because any answer it was waiting for will not come over
        // this link.
        hideLoading();
        if (shown instanceof EnviroFragment) ((EnviroFragment) shown).onDeviceDisconnected();
        else if (shown instanceof AlarmFragment) ((AlarmFragment) shown).onDisconnected();
        else if (shown instanceof AlarmSettingFragment) ((AlarmSettingFragment) shown).onDisconnected();
        else if (shown instanceof AlarmMusicFragment) ((AlarmMusicFragment) shown).onDisconnected();
        else if (shown instanceof AlarmVolumeFragment) ((AlarmVolumeFragment) shown).onDisconnected();
        else if (shown instanceof RepeatFragment) ((RepeatFragment) shown).onDisconnected();
        else if (shown instanceof MemDaysFragment) ((MemDaysFragment) shown).onDisconnected();
        else if (shown instanceof TorriMexSettingFragment) ((TorriMexSettingFragment) shown).onDisconnected();
        else if (shown instanceof TorriMexDetailFragment) ((TorriMexDetailFragment) shown).onDisconnected();
        else if (shown instanceof ZendaVikFragment) ((ZendaVikFragment) shown).onDisconnected();
        else if (shown instanceof ZendaVikSettingFragment) ((ZendaVikSettingFragment) shown).didDisconnect();
        else if (shown instanceof ZendaVikSettingSelectTimeFragment) ((ZendaVikSettingSelectTimeFragment) shown).didDisconnect();
        else if (shown instanceof OthersFragment) ((OthersFragment) shown).onDisconnected();
    }

    private String pairingCommand(int step) {
        DeviceManager dm = DeviceManager.getInstance();
        // Steps 1 to 8 map to their own build commands; 9 and any other value give the 09 command.
        switch (step) {
            case 1: return dm.buildTimeCommand();
            case 2: return dm.buildTellTimeCommand();
            case 3: return dm.buildAlarmCommand03();
            case 4: return dm.buildAlarmCommand04();
            case 5: return dm.buildAlarmCommand05();
            case 6: return dm.buildMemDayCommand06();
            case 7: return dm.buildMemDayCommand07();
            case 8: return dm.buildMemDayCommand08();
            default: return dm.buildMemDayCommand09();
        }
    }

    /**
     * An answer starts with its code and a status byte (01 done, 00 refused); the reading that
     * answers 09 has no status. It goes to the screen shown, chosen by DeviceManager's state and
     * the command it answers.
     */
    private void onAnswer(Fragment shown, String answer) {
        Log.i("fun", "answer " + answer);
        replyArrived();
        // Short answers, and answers that arrive before any command was sent, are dropped, but the
        // pending write has already been cancelled.
        if (answer == null || answer.length() < 2 || lastCommand == null) return;
        // The code of the command being answered, in upper case so it matches the literals below;
        // for example "1e0103" gives "1E".
        String after = lastCommand.substring(0, 2).toUpperCase(Locale.US);
        // "1E00" counts as refused and "1E01" does not; an answer only two characters long is
        // never refused.
        boolean refused = answer.length() >= 4 && answer.substring(2, 4).equals("00");
        int state = DeviceManager.getInstance().getState();

        // During pairing any answer moves the chain on, refused or not. Steps 1 to 8 each send the
        // next command. The answer to step 9 resets pairingStep to 0 and ends the setup.
        if (shown instanceof SetupVc3Fragment && pairingStep > 0) {
            if (pairingStep < 9) {
                write(pairingCommand(++pairingStep));
            } else {
                pairingStep = 0;
                ((SetupVc3Fragment) shown).finishSetup();
            }
        } else if (shown instanceof EnviroFragment) {
            // The environment tab takes only the reading that answers 09 while the state is 11.
            if (state == 11 && after.equals("09")) ((EnviroFragment) shown).onConnectedData(answer);
        } else if (shown instanceof OthersFragment) {
            OthersFragment others = (OthersFragment) shown;
            // A refusal is checked before the state, so a refused command always resets the
            // screen, whatever it answered.
            if (refused) others.resetState();
            else if ((state == 10 && after.equals("08")) || (state == 140 && after.equals("1F"))) others.onDataReceived(answer);
        } else if (shown instanceof AlarmFragment) {
            onAlarmsAnswer((AlarmFragment) shown, state, after, refused);
        } else if (shown instanceof AlarmSettingFragment) {
            AlarmSettingFragment setting = (AlarmSettingFragment) shown;
            // Each of these ranges is six states wide, the same as the number of alarms; an answer
            // code other than the one paired with its range is ignored.
            if (refused) setting.onCancelled();
            else if (state == 600 && after.equals("1E")) setting.hideLoading();
            else if (state >= 23 && state <= 28 && after.equals("10")) setting.onSaved();
            else if (state >= 29 && state <= 34 && after.equals("11")) setting.deleteAlarm();
            else if (state >= 17 && state <= 22 && after.equals("0F")) setting.onCancelled();
        } else if (shown instanceof AlarmVolumeFragment) {
            AlarmVolumeFragment volume = (AlarmVolumeFragment) shown;
            if (refused) volume.refresh();
            else if (state == 126 && after.equals("1C")) volume.onSent();
            else if (state == 139 && after.equals("1E")) volume.resend();
        } else if (shown instanceof AlarmMusicFragment) {
            AlarmMusicFragment music = (AlarmMusicFragment) shown;
            if (refused) music.refresh();
            else if (state >= 126 && state <= 135 && after.equals("1C")) music.resetView();
            else if (state == 139 && after.equals("1E")) music.cancelAndSendVolume();
        } else if (shown instanceof MemDaysFragment) {
            MemDaysFragment memDays = (MemDaysFragment) shown;
            // A refused 14 gets its own failure handler, and any other refusal resets the screen.
            // For an accepted 14, state 47 opens day position 1 and state 58 opens position 12.
            if (refused && after.equals("14")) memDays.onWriteFailed();
            else if (refused) memDays.resetState();
            else if (state >= 47 && state <= 58 && after.equals("14")) requestDay(state - 46);
            else if (state >= 83 && state <= 94 && after.equals("17")) memDays.onDayTurnedOn();
            else if (state >= 95 && state <= 106 && after.equals("18")) memDays.onDayTurnedOff();
            else if (state >= 114 && state <= 125 && (after.equals("1B") || after.equals("08"))) memDays.onSyncFinished();
        } else if (shown instanceof TorriMexSettingFragment) {
            TorriMexSettingFragment setting = (TorriMexSettingFragment) shown;
            // Inside 59 to 70, the answer code decides between the date step (15) and the final
            // success (1B).
            if (refused) setting.onError();
            else if (state >= 59 && state <= 70 && after.equals("15")) setting.onDateSaved();
            else if (state >= 59 && state <= 70 && after.equals("1B")) setting.onSaveSucceeded();
            else if (state >= 71 && state <= 82 && after.equals("16")) setting.onSaveSucceeded();
        } else if (shown instanceof ZendaVikFragment) {
            ZendaVikFragment tellTime = (ZendaVikFragment) shown;
            if (refused) tellTime.resetMode();
            else if (state == 12 && after.equals("0A")) push(new ZendaVikSettingFragment());
            else if (state == 15 && after.equals("0D")) tellTime.onTellTimeTurnedOn();
            else if (state == 16 && after.equals("0E")) tellTime.onTellTimeTurnedOff();
            else if (state == 107 && (after.equals("19") || after.equals("08"))) tellTime.onModeReset();
        } else if (shown instanceof ZendaVikSettingFragment) {
            ZendaVikSettingFragment setting = (ZendaVikSettingFragment) shown;
            if (refused) setting.onSendFailed();
            else if (state == 13 && after.equals("0B")) setting.restoreSettings();
            else if (state == 14 && after.equals("0C")) setting.onSettingsDone();
        }
    }

    /**
     * Refusals are checked first, whatever the state. Inside each six-state range the answer code
     * picks the next step. For example, in states 35 to 40 a reply to 1E sends the alarm settings,
     * and the reply to 12 then turns the alarm on. Any other code is ignored.
     */
    private void onAlarmsAnswer(AlarmFragment alarms, int state, String after, boolean refused) {
        if (refused) {
            alarms.onCommandFailed();
        } else if (state >= 35 && state <= 40) {
            if (after.equals("1E")) alarms.sendAlarmSettings();
            else if (after.equals("12")) alarms.turnOnAlarm();
        } else if (state >= 41 && state <= 46) {
            if (after.equals("1E")) alarms.requestAlarmInfo();
            else if (after.equals("13")) alarms.turnOffAlarm();
        } else if (state >= 108 && state <= 113) {
            if (after.equals("1E")) alarms.sendReadAlarm();
            else if (after.equals("1A") || after.equals("08")) alarms.onReadCancelled();
        } else if (state >= 301 && state <= 306) {
            if (after.equals("08")) alarms.sendTestAlarm();
            else if (after.equals("1C")) alarms.resetUi();
        } else if (state >= 401 && state <= 406) {
            if (after.equals("1E")) alarms.sendQueryCommand();
            else if (after.equals("08")) alarms.resetUi();
        } else if (state >= 501 && state <= 506) {
            if (after.equals("1E")) alarms.sendTestAlarm();
            else if (after.equals("1C")) alarms.resetUi();
        }
    }

    // -------------------- setup --------------------

    @Override
    public void onStartPairing() {
        // Argument 1 opens the first setup screen from the walkthrough; pairDevice opens it with
        // 2.
        push(SetupVc1Fragment.newInstance(1));
    }

    @Override
    public void onQuit() {
        showTab(0);
    }

    @Override
    public void onNext2() {
        push(new SetupVc2Fragment());
    }

    @Override
    public void onBack2() {
        back();
    }

    @Override
    public void onBack() {
        back();
    }

    @Override
    public void onNext() {
        startPairingScan();
    }

    private void startPairingScan() {
        push(new SetupVc3Fragment());
        // Scan stage 2 is the pairing scan; when it connects, onLinkUp starts the pairing chain.
        requestState(2);
    }

    @Override
    public void onTimeout() {
        if (bleService != null) bleService.stopScan();
        // The scan screen is popped first, so the failure screen replaces it rather than stacking
        // on it.
        back();
        push(new SetupVc42Fragment());
    }

    @Override
    public void onRetry() {
        // The failure screen is popped, then a fresh scan screen is pushed and stage 2 starts
        // again.
        back();
        startPairingScan();
    }

    @Override
    public void onPaired() {
        // The scan screen is popped, so the success screen replaces it.
        back();
        push(new SetupVc41Fragment());
    }

    @Override
    public void onFinish() {
        showTab(0);
    }

    // -------------------- environment --------------------

    private boolean granted(String permission) {
        // Checks the permission for this app's own process and user id.
        return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasLocationPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean hasScanConnectPermission() {
        return granted(Manifest.permission.BLUETOOTH_SCAN) && granted(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Override
    public boolean isBluetoothOn() {
        // False while the service is not bound.
        return bleService != null && bleService.getBluetoothState() == 5;
    }

    @Override
    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void requestState(int stage) {
        // Does nothing while the service is not bound. The stage is set before the scan starts;
        // stages used here are 2 for pairing, 3 for reconnecting, 5 for background reading and 0
        // on unpairing.
        if (bleService == null) return;
        bleService.setScanStage(stage);
        bleService.startScan();
    }

    // -------------------- connection state --------------------

    @Override public boolean isPeripheralConnected() { return linkUp(); }
    /**
     * The screens' interfaces name the same query differently; all of these answer from linkUp.
     */
    @Override public boolean isDeviceConnected() { return linkUp(); }
    @Override public boolean isConnected() { return linkUp(); }

    /**
     * These names all reconnect to the saved clock through scan stage 3.
     */
    @Override public void connect() { reconnect(); }
    @Override public void connectDevice() { reconnect(); }
    @Override public void onConnectRequested() { reconnect(); }
    @Override public void startConnect() { reconnect(); }
    @Override public void requestConnect() { reconnect(); }

    @Override public void sendCommand(String cmd) { write(cmd); }

    /**
     * All of these only log through awaitReply; they send nothing.
     */
    @Override public void startCommand() { awaitReply(); }
    @Override public void prepareWrite() { awaitReply(); }
    @Override public void prepareTransmit() { awaitReply(); }
    @Override public void beginTransfer() { awaitReply(); }
    @Override public void beginRequest() { awaitReply(); }

    /**
     * All of these stop the repeated write in the same way as an incoming answer.
     */
    @Override public void cancelPendingCommand() { replyArrived(); }
    @Override public void clearPending() { replyArrived(); }
    @Override public void cancelRequest() { replyArrived(); }
    @Override public void notifyDataReceived() { replyArrived(); }

    // -------------------- progress --------------------

    @Override
    public void startLoading() {
        if (loadingDialog == null) {
            // Made once and reused; it cannot be cancelled by the user, so only stopLoading, a
            // dropped link or backToList closes it.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("请稍候");
            loadingDialog.setCancelable(false);
        }
        // The check keeps a second call from showing the dialog again while it is already up.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public void stopLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override public void showLoading() { startLoading(); }
    @Override public void showProgress() { startLoading(); }
    @Override public void hideLoading() { stopLoading(); }
    @Override public void onSetupDone() { stopLoading(); }

    // -------------------- alarms --------------------

    @Override
    public void selectAlarm(int alarmIdx) {
        // The alarm number chosen on the list becomes the argument of the settings screen.
        push(AlarmSettingFragment.newInstance(alarmIdx));
    }

    @Override
    public void sendRepeatDays(int num) {
        push(RepeatFragment.newInstance(num));
    }

    @Override
    public void sendVolumeAndSound(int v, int s) {
        // The two values are passed on in the order they arrive.
        push(AlarmMusicFragment.newInstance(v, s));
    }

    @Override
    public void sendSoundAndVolume(int s, int v) {
        push(AlarmVolumeFragment.newInstance(s, v));
    }

    @Override
    public void onRepeatConfirmed(int repeatMask) {
        // The repeat screen is popped, and the mask goes to the alarm settings screen below, which
        // then redraws. If another screen is below, the value is dropped.
        Fragment below = back();
        if (below instanceof AlarmSettingFragment) {
            ((AlarmSettingFragment) below).setRepeatDays(repeatMask);
            ((AlarmSettingFragment) below).refresh();
        }
    }

    /** The ringtone screen's choice and volume. */
    @Override
    public void sendVolume(int choice, int volume) {
        // The ringtone screen is popped, and both values go to the alarm settings screen below
        // before it redraws.
        Fragment below = back();
        if (below instanceof AlarmSettingFragment) {
            ((AlarmSettingFragment) below).setVolume(choice);
            ((AlarmSettingFragment) below).setSound(volume);
            ((AlarmSettingFragment) below).refresh();
        }
    }

    /** The volume screen's level, for an alarm or for the tell-time setting. */
    @Override
    public void sendVolume(int volume) {
        // The same volume screen is opened from an alarm's settings and, through editMode, from
        // the tell-time settings, so the result goes to whichever of the two is below.
        Fragment below = back();
        if (below instanceof AlarmSettingFragment) {
            ((AlarmSettingFragment) below).setSound(volume);
            ((AlarmSettingFragment) below).refresh();
        } else if (below instanceof ZendaVikSettingFragment) {
            ((ZendaVikSettingFragment) below).setVolume(volume);
            ((ZendaVikSettingFragment) below).reloadViews();
        }
    }

    /**
     * All three return to the tab's list with its state reset and any dialog closed.
     */
    @Override public void reportNotConnected() { backToList(); }
    @Override public void saveLocally() { backToList(); }
    @Override public void onNotConnected() { backToList(); }

    // -------------------- memorial days --------------------

    @Override
    public void requestDay(int position) {
        // Also called from onAnswer with a position from 1 to 12.
        push(TorriMexSettingFragment.newInstance(position));
    }

    @Override
    public void selectDay(int position) {
        // Only logs the position.
        Log.i("fun", "selectDay " + position);
    }

    @Override
    public void openEditor(String label) {
        push(TorriMexDetailFragment.newInstance(label));
    }

    @Override
    public void saveDetail(String detailValue) {
        // The detail editor is popped, and the value goes to the day settings screen below, which
        // then redraws.
        Fragment below = back();
        if (below instanceof TorriMexSettingFragment) {
            ((TorriMexSettingFragment) below).updateDetail(detailValue);
            ((TorriMexSettingFragment) below).refresh();
        }
    }

    @Override
    public void showNotConnectedMessage() {
        Toast.makeText(this, "挂钟未连接", Toast.LENGTH_SHORT).show();
    }

    // -------------------- tell time --------------------

    @Override
    public void syncTime() {
        // Goes through write, so the answer to this command is matched like any other.
        write(DeviceManager.getInstance().buildTimeCommand());
    }

    @Override
    public void editStartHr(int hr) {
        // Mode 0 edits the start hour and mode 1 the end hour, as saveHour reads them.
        push(ZendaVikSettingSelectTimeFragment.newInstance(0, hr));
    }

    @Override
    public void editEndHr(int hr) {
        push(ZendaVikSettingSelectTimeFragment.newInstance(1, hr));
    }

    @Override
    public void saveHour(int mode, int hour) {
        Fragment below = back();
        if (below instanceof ZendaVikSettingFragment) {
            if (mode == 0) ((ZendaVikSettingFragment) below).setStartHr(hour);
            else ((ZendaVikSettingFragment) below).setEndHr(hour);
            ((ZendaVikSettingFragment) below).reloadViews();
        }
    }

    @Override
    public void editMode(int m) {
        // The volume screen gets the tell-time mode and 0 as its second value.
        push(AlarmVolumeFragment.newInstance(m, 0));
    }

    // -------------------- others --------------------

    @Override
    public void pairDevice() {
        // Argument 2 opens setup from the Others tab.
        push(SetupVc1Fragment.newInstance(2));
    }

    @Override
    public void unpairDevice() {
        // With the key gone, savedAddress returns null and the next launch begins with the
        // walkthrough.
        getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE).edit().remove("DEVICE_ADDRESS").apply();
        if (bleService != null) {
            // The scan stage is set to 0 before the link is dropped.
            bleService.setScanStage(0);
            bleService.disconnectGatt();
        }
        refreshDevice();
    }

    @Override
    public void refreshDevice() {
        Fragment shown = currentFragment();
        // Only the Others tab is redrawn; any other screen is left as it is.
        if (shown instanceof OthersFragment) ((OthersFragment) shown).resetState();
    }
}

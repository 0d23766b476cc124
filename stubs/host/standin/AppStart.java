package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlebex.iwallclock.BluetoohClass.BluetoothLeService;
import com.fenlebex.iwallclock.MainActivityClass.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric stands in for the phone. It does the host's part (grants the Bluetooth
 * and location permissions, creates BluetoothLeService and hands its binder to bindService),
 * powers the stand-in clock on, runs MainActivity and prints the texts of the visible views.
 * Then it reads commands from standard input, one a line, and prints the screen after each:
 * tap TEXT[#N], toggle ROW, type TEXT, pick N VALUE, time HH:MM, back, advertise [TIMES], reading C H,
 * drop, received, wait SECONDS, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static final String CLOCK_ADDRESS = "C0:FF:EE:00:00:01";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Binds the real service as the phone would and starts the app; the service is returned. */
    public static BluetoothLeService bindService(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, BluetoothLeService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), binder);
        return service;
    }

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The visible views of the dialog shown, if any, then of the activity. */
    public static List<View> visibleViews(Activity activity) {
        List<View> views = new ArrayList<>();
        for (View root : roots(activity)) collect(root, views);
        return views;
    }

    /** The texts of the visible views, a list row a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (View view : visibleViews(activity)) {
            if (view.getParent() instanceof AdapterView) {
                out.append("  -");
                List<View> row = new ArrayList<>();
                collect(view, row);
                for (View v : row) {
                    if (v instanceof CompoundButton) out.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
                    else if (v instanceof ProgressBar) out.append(" (...)");
                    else if (v instanceof ImageView && v.getId() != View.NO_ID
                            && activity.getResources().getResourceEntryName(v.getId()).matches(".*(tick|imageView)")) out.append(" ✓");
                    else if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(' ').append(((TextView) v).getText());
                }
                out.append('\n');
            } else if (view instanceof TextView && !(view instanceof CompoundButton) && ((TextView) view).getText().length() > 0
                    && !insideList(view)) {
                out.append(((TextView) view).getText()).append('\n');
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    private static boolean insideList(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) return true;
        }
        return false;
    }

    /**
     * Taps the visible view showing the text, or its N-th one for TEXT#N: inside a list, a row that
     * is not clickable itself takes an item click.
     */
    public static void tap(Activity activity, String text) {
        int skip = 0;
        if (text.matches(".*#\\d+")) {
            skip = Integer.parseInt(text.substring(text.lastIndexOf('#') + 1)) - 1;
            text = text.substring(0, text.lastIndexOf('#'));
        }
        for (View view : visibleViews(activity)) {
            if (!(view instanceof TextView) || !((TextView) view).getText().toString().equals(text) || skip-- > 0) continue;
            View v = view;
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
            idle(500);
            return;
        }
        throw new IllegalArgumentException("nothing visible shows " + text);
    }

    /** Flips the switch of the visible list row, counting from 1. */
    public static void toggle(Activity activity, int row) {
        int seen = 0;
        for (View view : visibleViews(activity)) {
            if (view instanceof CompoundButton && insideList(view) && ++seen == row) {
                view.performClick();
                idle(500);
                return;
            }
        }
        throw new IllegalArgumentException("no switch in row " + row);
    }

    public static <T extends View> T nth(Activity activity, Class<T> type, int n) {
        int seen = 0;
        for (View view : visibleViews(activity)) {
            if (type.isInstance(view) && ++seen == n) return type.cast(view);
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " " + n);
    }

    /** Turns the visible NumberPicker, counting from 1, to the value as a finger would. */
    public static void pick(Activity activity, int n, int value) {
        ReflectionHelpers.callInstanceMethod(nth(activity, NumberPicker.class, n), "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value), ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInClock clock = new StandInClock(app, CLOCK_ADDRESS);
        bindService(app);
        Activity activity = launch().get();
        System.out.print(screen(activity));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split(" ", 2);
            String arg = word.length > 1 ? word[1] : "";
            try {
                switch (word[0]) {
                    case "quit": return;
                    case "tap": tap(activity, arg); break;
                    case "toggle": toggle(activity, Integer.parseInt(arg)); break;
                    case "type": nth(activity, EditText.class, 1).setText(arg); break;
                    case "pick": {
                        String[] p = arg.split(" ");
                        pick(activity, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
                        break;
                    }
                    case "time": {
                        String[] t = arg.split(":");
                        nth(activity, TimePicker.class, 1).setHour(Integer.parseInt(t[0]));
                        nth(activity, TimePicker.class, 1).setMinute(Integer.parseInt(t[1]));
                        break;
                    }
                    case "back": // as on a phone: pop a sub-screen, or finish when there is none
                        if (!activity.getFragmentManager().popBackStackImmediate()) activity.finish();
                        break;
                    case "advertise": for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) { clock.advertise(); idle(100); } break;
                    case "reading": {
                        String[] r = arg.split(" ");
                        clock.setReading(Float.parseFloat(r[0]), Integer.parseInt(r[1]));
                        break;
                    }
                    case "drop": clock.dropLink(); break;
                    case "received": System.out.println("clock received " + clock.received()); break;
                    case "wait": idle((long) (Double.parseDouble(arg) * 1000)); break;
                    default: System.out.println("commands: tap TEXT[#N], toggle ROW, type TEXT, pick N VALUE, time HH:MM,"
                            + " back, advertise [TIMES], reading C H, drop, received, wait SECONDS, quit");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
            idle(500);
            System.out.println("----");
            System.out.print(screen(activity));
        }
    }
}

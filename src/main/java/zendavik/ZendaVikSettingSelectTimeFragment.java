/*
 * Lets the user pick one hour from a 24-entry wheel and hands it back to the hosting MainActivity,
 * together with the mode the fragment was created with. newInstance stores mode and hour in the
 * arguments. onCreateView reads them before setting up the picker, whose value is the hour itself,
 * from 0 to 23. The connect button follows the listener's isConnected and forwards taps to
 * startConnect. refresh, lockConnected and didDisconnect update that button and need the view to
 * exist.
 */
package zendavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ZendaVikSettingSelectTimeFragment.ZendaVikSettingSelectTimeFragmentListener} interface
 * to handle interaction events.
 */
public class ZendaVikSettingSelectTimeFragment extends Fragment {
    /**
     * Assigned in attachListener; null when the host is not a MainActivity.
     */
    ZendaVikSettingSelectTimeFragmentListener listener;

    private View rootView;
    private NumberPicker hourPicker;
    private ProgressBar loadingIcon;
    private Button confirmButton;
    private Button connectButton;

    private int hour;
    /**
     * Not used here except to be returned unchanged with the chosen hour in saveHour.
     */
    private int mode;

    /**
     * Each index equals the hour in 24-hour form, so index 13 shows 下午 1:00, using the same period
     * words as periodLabel in the settings list.
     */
    private String[] hourLabels = {
            "午夜 12:00",
            "凌晨 1:00",
            "凌晨 2:00",
            "凌晨 3:00",
            "凌晨 4:00",
            "早上 5:00",
            "早上 6:00",
            "早上 7:00",
            "上午 8:00",
            "上午 9:00",
            "上午 10:00",
            "上午 11:00",
            "中午 12:00",
            "下午 1:00",
            "下午 2:00",
            "下午 3:00",
            "下午 4:00",
            "下午 5:00",
            "晚上 6:00",
            "晚上 7:00",
            "晚上 8:00",
            "晚上 9:00",
            "晚上 10:00",
            "晚上 11:00",
    };


    public interface ZendaVikSettingSelectTimeFragmentListener {
        boolean isConnected();
        void saveHour(int mode, int hour);
        void startConnect();
    }


    /**
     * The keys must match those in readArguments; the arguments Bundle is kept by the framework
     * when it re-creates the fragment.
     */
    public static ZendaVikSettingSelectTimeFragment newInstance(int mode, int hour) {
        ZendaVikSettingSelectTimeFragment fragment = new ZendaVikSettingSelectTimeFragment();


        Bundle args = new Bundle();
        args.putInt("ZendaVikSettingSelectTimeFragment_hr",hour);
        args.putInt("ZendaVikSettingSelectTimeFragment_mode",mode);

        fragment.setArguments(args);
        return fragment;
    }


    public ZendaVikSettingSelectTimeFragment() {
    }

    /**
     * When arguments are present, onCreateView replaces this value with the hour from newInstance.
     */
    public void setHour(int hr) {
        this.hour = hr;
    }

    private void readArguments(Bundle args) {
        if (args != null) {
            // A missing key reads as 0, which selects the midnight entry.
            this.hour = args.getInt("ZendaVikSettingSelectTimeFragment_hr");
            this.mode = args.getInt("ZendaVikSettingSelectTimeFragment_mode");
        }
    }

    private void confirmSelection() {
        // The picker value is the label index, which is the hour, e.g. 下午 3:00 gives 15.
        hour = hourPicker.getValue();
        // 保存
        listener.saveHour(mode,hour);
    }

    public void onConnectClicked() {
        // 用 activity 来处理连接
        listener.startConnect();
    }

    public void refresh() {
        refreshConnection();
    }

    private void refreshConnection() {
        // While connected the button is not clickable, so a tap cannot start another connect.
        if(listener.isConnected()) {
            connectButton.setClickable(false);
            // 连接建立
            showConnected();
        } else {
            connectButton.setClickable(true);
            // 连接尚未建立
            showNotConnected();
        }
    }


    /**
     * Only the connect button changes on disconnect; the picker keeps its value.
     */
    public void didDisconnect() {
        Log.i("fun", "didDisconnected_ZendaVikSettingSelectTimeFragment()");
        connectButton.setClickable(true);
        showNotConnected();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later onAttach(Context) also runs, so this check keeps attachListener from
        // running twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // onAttach(Context) not called on pre-M devices
            attachListener(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        attachListener(context);
    }

    protected void attachListener(Context context) {
        MainActivity activityCB = null;
        if (context instanceof MainActivity) {
            activityCB = (MainActivity) context;
        }
        try {
            // MainActivity implements the listener interface, so no cast is needed here.
            listener = activityCB;
        } catch (ClassCastException e) {
            throw new ClassCastException(activityCB.toString()
                    + " must implement ZendaVikSettingSelectTimeFragmentListener");
        }

        Log.i("fun", "mCallback is" + listener);
    }


    public void lockConnected() {
        // 禁用连接
        connectButton.setClickable(false);
        showConnected();
    }

    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view or picker is created.
        if(container==null) return null;

        readArguments(this.getArguments());

        rootView = inflater.inflate(R.layout.tell_time_setting_selecttime, container, false);

        loadingIcon = rootView.findViewById(R.id.zendavik_setting_selecttime_loadingIcon);

        confirmButton = rootView.findViewById(R.id.zendavik_setting_selecttime_confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });

        connectButton = rootView.findViewById(R.id.zendavik_setting_selecttime_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClicked();
            }
        });

        hourPicker = rootView.findViewById(R.id.zendavik_setting_selecttime_Picker);
        hourPicker.setMinValue(0);
        // The range 0 to 23 follows the label count; setDisplayedValues needs at least as many
        // labels as values in the range.
        hourPicker.setMaxValue(hourLabels.length - 1);
        hourPicker.setDisplayedValues(hourLabels);
        // With wrapping off, scrolling stops at midnight and at 晚上 11:00 instead of cycling round.
        hourPicker.setWrapSelectorWheel(false);
        // Runs after the range is set, since NumberPicker clamps the value to the current min and
        // max.
        hourPicker.setValue(this.hour);

        loadingIcon.setVisibility(View.INVISIBLE);

        refreshConnection();

        return rootView;
    }


    // 连接已经成功建立
    private void showConnected() {
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
    }

    // 连接尚未建立
    private void showNotConnected() {
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
    }

}

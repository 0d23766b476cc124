/*
 * Shows and edits a device's timed announcement settings in a four-row list: start hour, end hour,
 * volume and a clock view of the span. onCreateView copies the hours and volume from the
 * ZendaVikSettings held by DeviceManager into local fields, and the rows are drawn from those
 * fields. Row taps go to the listener's editors. setStartHr, setEndHr and setVolume change the
 * local copies, and reloadViews redraws them. Save and cancel either set a DeviceManager state and
 * send a hex command through the listener, or, offline, report onNotConnected; an offline save
 * also writes the local values into the shared settings. refreshViews calls listener.isConnected,
 * so onAttach must set the listener before the view is built.
 */
package zendavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlebex.iwallclock.CustomClass.ClockView;
import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Locale;

import app.device.DeviceManager;
import app.device.ZendaVikSettings;

public class ZendaVikSettingFragment extends Fragment {
    /**
     * Set by attachListener from the hosting MainActivity; every button action, row tap and
     * refresh goes through it.
     */
    ZendaVikSettingFragmentListener listener;
    private View rootView;
    private ProgressBar cancelLoadingIcon;
    private ProgressBar saveLoadingIcon;
    private ListView listView;
    private Button cancelButton;
    private Button saveButton;
    private Button connectButton;
    /**
     * Shared settings object from DeviceManager, read in onCreateView; the local hour and volume
     * fields are written back to it only by an offline save or restoreSettings.
     */
    ZendaVikSettings settings;
    /**
     * Working copies that are shown in the list and sent on save; the setters change them without
     * touching settings, so the list shows new values only after reloadViews.
     */
    private int startHr;
    private int endHr;
    private int volume;
    ZendaVikAdapter adapter = null;

    public interface ZendaVikSettingFragmentListener {
        boolean isConnected();

        void showProgress();

        void connect();

        void onNotConnected();

        void onSetupDone();

        void sendCommand(String s);

        void editStartHr(int hr);

        void editEndHr(int hr);

        void editMode(int m);
    }

    public ZendaVikSettingFragment() {
    }

    public void setStartHr(int hr) {
        this.startHr = hr;
    }

    public void setEndHr(int hr) {
        this.endHr = hr;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Maps a 24-hour value to a period word by testing ranges in order: 15 gives 下午, 20 gives 晚上,
     * 9 gives 上午, 12 gives 中午, 0 gives 午夜, 6 gives 早上 and 3 gives 凌晨. Negative values also pass
     * the last hr<=4 test, so only values above 23 reach "--".
     */
    private String periodLabel(int hr) {
        if(12 < hr && hr <=17)
            return "下午";
        if(17 < hr && hr <=23)
            return "晚上";
        if(7 < hr && hr <=11)
            return "上午";
        if(hr==12)
            return "中午";
        if(hr==0)
            return "午夜";
        if(4<hr && hr<=7)
            return "早上";
        if(hr<=4)
            return "凌晨";
        return "--";
    }

    public void onSettingsDone() {
        listener.onSetupDone();
    }

    public void onConnectClicked() {
        listener.connect();
    }

    /**
     * Closes the setup progress first, then reports the link as down through onNotConnected.
     */
    public void onSendFailed() {
        listener.onSetupDone();

        listener.onNotConnected();
    }

    /**
     * refreshViews re-checks the listener, so the connect button ends up matching isConnected
     * rather than staying clickable.
     */
    public void didDisconnect() {
        Log.i("fun", "didDisconnected_ZendaVikSettingFragment()");
        // 连接启用
        connectButton.setClickable(true);
        showNotConnected();
        // refreshViews also hides both loading icons and shows the save and cancel buttons again,
        // so a send still pending on screen is cleared.
        refreshViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later the framework also calls onAttach(Context), so this check keeps
        // attachListener from running twice.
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

    @Override
    public View onCreateView(LayoutInflater
                                     inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, and settings and the local fields are not loaded.
        if (container == null) {
            return null;
        }

        // Local copies start from the stored settings each time the view is built, replacing any
        // values given through the setters earlier.
        settings = DeviceManager.getInstance().getZendaVikSettings();
        startHr = settings.getStartHour();
        endHr = settings.getEndHour();
        volume = settings.getVolume();

        rootView = inflater.inflate(R.layout.tell_time_settings, container, false);

        cancelLoadingIcon = rootView.findViewById(R.id.zendavik_setting_cancelLoadingIcon);
        saveLoadingIcon = rootView.findViewById(R.id.zendavik_setting_saveLoadingIcon);
        listView = rootView.findViewById(R.id.zendavik_setting_listView);

        cancelButton = rootView.findViewById(R.id.zendavik_setting_cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSetting();
            }
        });

        saveButton = rootView.findViewById(R.id.zendavik_setting_saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        connectButton = rootView.findViewById(R.id.zendavik_setting_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClicked();
            }
        });

        // The adapter reads the fragment's local fields directly each time a row is drawn, so it
        // holds no copy of its own.
        adapter = new ZendaVikAdapter(getActivity());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
                onRowClicked(index);
            }
        });

        // 设置状态

        cancelLoadingIcon.setVisibility(View.INVISIBLE);
        saveLoadingIcon.setVisibility(View.INVISIBLE);

        // refreshViews touches connectButton, both loading icons and the adapter, so it runs only
        // after all of them are assigned.
        refreshViews();

        return rootView;
    }

    protected void attachListener(Context activity) {
        // Only a MainActivity is taken; for any other context activityCB stays null, and so does
        // listener.
        MainActivity activityCB = null;
        if(activity instanceof MainActivity) {
            activityCB = (MainActivity) activity;
        }
        try {
            listener = (ZendaVikSettingFragmentListener) activityCB;
        } catch (ClassCastException e) {
            throw new ClassCastException(activityCB.toString()
                    + " must implement ZendaVikSettingFragmentListener");
        }

        Log.i("fun","mCallback is" + listener);
    }

    /**
     * Sets the connected look without asking the listener, unlike refreshViews.
     */
    public void lockConnected() {
        // 禁止连接
        connectButton.setClickable(false);
        showConnected();
    }

    public void reloadViews() {
        refreshViews();
    }

    // 刷新视图
    private void refreshViews() {
        // While connected the button is not clickable, so tapping it cannot start a second
        // connect.
        if(listener.isConnected()) {
            connectButton.setClickable(false);
            showConnected();
        } else {
            connectButton.setClickable(true);
            showNotConnected();
        }

        cancelLoadingIcon.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        saveLoadingIcon.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        // Redraws all four rows from the current local fields.
        adapter.notifyDataSetChanged();
    }


    // 连接已经建立
    private void showConnected() {
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1,0,0,0);
    }

    // 连接尚未建立
    private void showNotConnected() {
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1,0,0,0);
    }

    // 处理 listView 点击事件
    private void onRowClicked(int row) {
        // Row indexes match the adapter: 0 start hour, 1 end hour, 2 volume. Row 3, the clock view,
        // does nothing on click.
        if(row==0)
            listener.editStartHr(startHr);
        else if(row==1)
            listener.editEndHr(endHr);
        else if(row==2)
            listener.editMode(volume);
    }

    // 取消设置
    private void cancelSetting() {
        // 判断是否已经连接
        if(listener.isConnected()) {
            // 通知触发loading
            cancelButton.setVisibility(View.INVISIBLE);
            // 显示 cancel loading icon
            cancelLoadingIcon.setVisibility(View.VISIBLE);
            // 显示提示信息
            listener.showProgress();
            // The state the answer is matched against
            DeviceManager.getInstance().setState(14);
            // 发送命令
            String cmd = "0C";
            // The command has no parameters; the button stays hidden and its spinner shown until
            // refreshViews runs again.
            listener.sendCommand(cmd);
        }
        else {
            // Offline, cancel sends nothing and changes no settings.
            listener.onNotConnected();
        }
    }

    // 保存设置
    private void saveSettings() {
        // 判断是否连接
        if(listener.isConnected()) {
            // When connected, the button hides behind its spinner and the packed values are sent.
            // For example start 8, end 22, volume 3 and switch state 1 give 0B, then 08 and 22 as
            // decimal, then 03 and 01 as two hex digits each: "0B08220301".
            saveButton.setVisibility(View.INVISIBLE);
            // 显示保存的加载
            saveLoadingIcon.setVisibility(View.VISIBLE);
            // 显示相关提示
            listener.showProgress();

            // The state the answer is matched against
            DeviceManager.getInstance().setState(13);
            // 命令
            String cmd = String.format(Locale.US,"0B%02d%02d%02x%02x",
                    this.startHr,
                    this.endHr,
                    this.volume,
                    this.settings.getSwitchState()
            );

            listener.sendCommand(cmd);
        }
        else {
            // Offline, the edits are kept in the shared settings object instead of being sent, and
            // the listener is then told the device is not connected.
            settings.setStartHour(this.startHr);
            settings.setEndHour(this.endHr);
            settings.setVolume(this.volume);
            listener.onNotConnected();
        }
    }

    /**
     * Ends setup, copies the local values into the shared settings as an offline save does, then
     * reports not connected.
     */
    public void restoreSettings() {
        listener.onSetupDone();

        settings.setStartHour(this.startHr);
        settings.setEndHour(this.endHr);
        settings.setVolume(this.volume);

        listener.onNotConnected();
    }

    /**
     * Cached child views of an hour row, stored as the row view's tag so a reused row skips
     * findViewById.
     */
    private static class Row1ViewHolder {
        TextView title;
        TextView periodLabel;
        TextView detail;
        ProgressBar progressBar;
        ImageView arrow;
    }

    /**
     * Cached child views of the volume row, which has no period label or progress bar.
     */
    private static class Row2ViewHolder {
        TextView title;
        TextView detail;
        ImageView arrow;
    }

    // 配置页面，显示报时设置
    public class ZendaVikAdapter extends BaseAdapter {

        /**
         * Built from the context given at construction and used for every row layout.
         */
        private LayoutInflater inflater;

        public ZendaVikAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fixed row count: start hour, end hour, volume and the clock view.
            return 4;
        }

        @Override
        public Object getItem(int i) {
            // Every position returns the same settings object; getView reads the fragment fields
            // rather than this item.
            return settings;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Each row has its own type, so a recycled view comes back only to its own row.
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the four types returned by getItemViewType.
            return 4;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            Row1ViewHolder row1;
            Row2ViewHolder row2;
            ClockView clockView;
            // Rows 0 and 1 share one layout and holder and differ only in title and hour. The
            // detail shows a 12-hour number while periodLabel gives the part of day: 15 shows
            // 3:00, both 12 and 0 show 12:00, and 9 shows 9:00.
            if(index==0) {
                if (view == null) {
                    view = inflater.inflate(R.layout.tell_time_home_list_row1, null);
                    row1 = new Row1ViewHolder();
                    row1.title = view.findViewById(R.id.zendavik_row_1_title);
                    row1.periodLabel = view.findViewById(R.id.zendavik_row_1_mornLabel);
                    row1.detail = view.findViewById(R.id.zendavik_row_1_detail);
                    row1.progressBar = view.findViewById(R.id.zendavik_row_1_detail_progressBar);
                    row1.arrow = view.findViewById(R.id.zendavik_row_1_arrow);
                    view.setTag(row1);
                } else {
                    row1 = (Row1ViewHolder) view.getTag();
                }

                row1.arrow.setVisibility(View.VISIBLE);

                // The progress bar in an hour row is hidden each time the row is drawn.
                row1.progressBar.setVisibility(View.INVISIBLE);

                row1.title.setText("开始于");
                row1.periodLabel.setText(periodLabel(startHr));

                if(12<=startHr) {
                    if(startHr==12) {
                        row1.detail.setText(String.format(Locale.US, "%d:00", startHr));
                    }
                    else if(12<startHr) {
                        row1.detail.setText(String.format(Locale.US, "%d:00",
                                startHr-12));
                    }
                    else {
                        return view;
                    }
                }
                else {
                    if (startHr==0)
                        row1.detail.setText("12:00");
                    else
                        row1.detail.setText(String.format(Locale.US, "%d:00",
                                startHr));
                }
            }
            else if(index==1) {
                // Same steps as row 0, with endHr in place of startHr.
                if (view == null) {
                    view = inflater.inflate(R.layout.tell_time_home_list_row1, null);
                    row1 = new Row1ViewHolder();
                    row1.title = view.findViewById(R.id.zendavik_row_1_title);
                    row1.periodLabel = view.findViewById(R.id.zendavik_row_1_mornLabel);
                    row1.detail = view.findViewById(R.id.zendavik_row_1_detail);
                    row1.progressBar = view.findViewById(R.id.zendavik_row_1_detail_progressBar);
                    row1.arrow = view.findViewById(R.id.zendavik_row_1_arrow);
                    view.setTag(row1);
                } else {
                    row1 = (Row1ViewHolder) view.getTag();
                }

                row1.arrow.setVisibility(View.VISIBLE);

                row1.progressBar.setVisibility(View.INVISIBLE);

                row1.title.setText("结束于");
                row1.periodLabel.setText(periodLabel(endHr));
                if(12<=endHr) {
                    if(endHr==12) {
                        row1.detail.setText(String.format(Locale.US, "%d:00", endHr));
                    }
                    else if(12<endHr) {
                        row1.detail.setText(String.format(Locale.US, "%d:00",
                                endHr-12));
                    }
                    else {
                        return view;
                    }
                }
                else {
                    if (endHr==0)
                        row1.detail.setText("12:00");
                    else
                        row1.detail.setText(String.format(Locale.US, "%d:00",
                                endHr));
                }
            }
            else if(index ==2) {
                if (view == null) {
                    view = inflater.inflate(R.layout.tell_time_home_list_row2, null);
                    row2 = new Row2ViewHolder();
                    row2.title = view.findViewById(R.id.zendavik_row_2_title);
                    row2.detail = view.findViewById(R.id.zendavik_row_2_detail);
                    row2.arrow = view.findViewById(R.id.zendavik_row_2_arrow);
                    view.setTag(row2);
                } else {
                    row2 = (Row2ViewHolder) view.getTag();
                }

                row2.arrow.setVisibility(View.VISIBLE);

                row2.title.setText("报时音量");
                // Only volumes 1–4 have text. Any other value leaves the detail text as it was.
                switch (volume) {
                    case 1:
                        row2.detail.setText("1 最低");
                        break;
                    case 2:
                        row2.detail.setText("2");
                        break;
                    case 3:
                        row2.detail.setText("3");
                        break;
                    case 4:
                        row2.detail.setText("4 最高");
                        break;
                    default:
                        break;
                }

            }
            else if(index==3) {
                if (view == null) {
                    // The clock row's height is set to 90% of the screen width, e.g. 1080 px wide
                    // gives 972 px. This happens only when the view is first inflated, because a
                    // reused view keeps its params.
                    view = inflater.inflate(R.layout.clockview_row, null);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            (int)(outMetrics.widthPixels*0.9)));
                }

                // No holder here: the clock view is looked up on each call and given the current
                // hours, then invalidate makes it redraw with them.
                clockView = view.findViewById(R.id.customClockView);
                clockView.setStartHr(startHr);
                clockView.setEndHr(endHr);

                clockView.invalidate();
            }

            return view;
        }
    }
}

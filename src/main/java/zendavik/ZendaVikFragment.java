/*
 * Shows and edits a device's hourly time-announcement settings as a five-row list: an on/off
 * switch, start hour, end hour, volume and a clock face drawn over the chosen hours. The row views
 * read the settings object held by the device manager singleton and the device manager's numeric
 * state. The fragment sends hex command strings to the device through the host activity, which it
 * reaches as a ZendaVikListener bound in onAttach. The `mode` field and the device manager state
 * together decide whether a row shows its values or a loading indicator. The host calls the public
 * on... methods when device replies or connection changes arrive, and those methods return `mode`
 * to 1 and redraw the list.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenlebex.iwallclock.CustomClass.ClockView;
import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;
import app.device.AlarmSwitchListener;
import app.device.DeviceManager;
import app.device.ZendaVikSettings;

import java.util.Date;
import java.util.Locale;

public class ZendaVikFragment extends Fragment{

    /**
     * View holder for the switch row; the switch and the loading icon take turns being visible
     * while a command is in flight.
     */
    private static class RowZeroHolder {
        public ProgressBar loadingIcon;
        public Switch toggleSwitch;
        public TextView title;
    }

    /**
     * View holder for the start-hour and end-hour rows, which share one layout; the progress bar
     * replaces the three text views while a read is pending.
     */
    private static class RowOneHolder {
        public ProgressBar progressBar;
        public TextView detail;
        public TextView periodLabel;
        public TextView title;
        public ImageView arrow;
    }

    /**
     * View holder for the volume row.
     */
    private static class RowTwoHolder {
        public TextView detail;
        public TextView title;
        public ImageView arrow;
    }

    /**
     * Created in onCreateView; the callback methods below call notifyDataSetChanged on it, so they
     * need the view to exist first.
     */
    TimeListAdapter adapter = null;
    /**
     * Replaced with a new listener each time a switch-row view is inflated, so it refers to the
     * most recently inflated one.
     */
    AlarmSwitchListener checkedListener;
    /**
     * Settings object from the device manager; getView reads it for every row, and the switch
     * listener and the tell-time callbacks write its switch state.
     */
    ZendaVikSettings settings;
    /**
     * Host activity seen through the callback interface; set by bindListener, and onCreateView
     * already relies on it through refreshConnectionUi.
     */
    ZendaVikListener listener;

    private ListView listView;
    private Button setButton;
    private Button connectButton;
    private View rootView;

    // 1 = idle, 2 = waiting for a reply from the device
    private int mode = 1;

    /**
     * The framework calls onAttach before this, so `listener` is already bound when
     * refreshConnectionUi runs at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // With no parent container no view is built, and the fields the other methods use stay
        // null.
        if (container == null)
            return null;
        else {
            settings = DeviceManager.getInstance().getZendaVikSettings();

            rootView = inflater.inflate(R.layout.zendavik_tab, container, false);
            listView = rootView.findViewById(R.id.zendavik_listView);
            settings = DeviceManager.getInstance().getZendaVikSettings();

            setButton = rootView.findViewById(R.id.zendavik_main_setButton);
            setButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) { onSetClicked();}
            });

            connectButton = rootView.findViewById(R.id.zendavik_connectButton);
            connectButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) { onConnectClicked(); }
            });

            // The adapter is an inner class, so it reads `settings`, `mode` and `listener` from
            // this fragment directly.
            adapter = new TimeListAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  onRowClicked(i);
                }
            });

            // Sets the connect button and the list to match the current connection before the view
            // is returned.
            refreshConnectionUi();
            return rootView;
        }
    }

    /**
     * Takes the host as the callback interface only when it is a MainActivity; any other host
     * leaves `m` null, and the cast then stores null in `listener`.
     */
    protected void bindListener(Context activity){
        MainActivity m = null;
        if (activity instanceof MainActivity)
            m = (MainActivity)activity;

        try {
            listener = (ZendaVikListener) m;
        } catch (ClassCastException e) {
            throw new ClassCastException(m.toString()
                    + " must implement ZendaVikFragmentListener");
        }

        Log.i("fun","mCallback is"+listener);
    }

    /**
     * From API 23 the framework calls this overload, and its super call reaches
     * onAttach(Activity), so the binding happens only here on those versions.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context c) {
        super.onAttach(c);

          bindListener(c);

    }

    /**
     * Binds only below API 23, where this is the overload the framework calls; the version check
     * stops a second binding on newer systems.
     */
    @Override
    public void onAttach(Activity c) {
        super.onAttach(c);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            bindListener(c);
    }

    /**
     * Called by the host when the device link drops; ends any pending wait by returning `mode` to
     * 1, so rows stop showing loaders.
     */
    public void onDisconnected() {
        Log.i("fun", "didDisconnected_ZendaVikFragment()");
        connectButton.setClickable(true);

        showDisconnected();
        mode = 1;
        refreshConnectionUi();

    }

    /**
     * Puts the button in its connected look and makes it unclickable, so the user cannot start a
     * second connection.
     */
    public void disableConnectButton() {
        connectButton.setClickable(false);
        this.showConnected();
    }

    public void resetMode() { mode = 1; refreshConnectionUi(); }

    /**
     * Drops the host's pending command and ends the wait; unlike resetMode it redraws only the
     * list, not the connect button.
     */
    public void onModeReset() {
        this.listener.clearPending();
        mode = 1;

        adapter.notifyDataSetChanged();
    }

    public void onConnectClicked() { listener.onConnectRequested(); }

    /**
     * Device confirmed announcements off: stores switch state 0, ends the wait, and the redraw
     * unchecks the switch and greys every row.
     */
    public void onTellTimeTurnedOff() {
        listener.clearPending();
        mode = 1;
        settings.setSwitchState(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Device confirmed announcements on: stores switch state 1 and redraws, which checks the
     * switch and turns row backgrounds white.
     */
    public void onTellTimeTurnedOn() {
        listener.clearPending();
        mode = 1;
        settings.setSwitchState(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears any pending command before asking the host to sync the time, so the two requests do
     * not overlap.
     */
    public void onSyncClicked() {
        listener.clearPending();
        listener.syncTime();
    }

    /**
     * Matches the connect button to the host's link state, restores the set button's label and
     * redraws the rows; it dereferences `listener` and the views, so it needs a bound host and a
     * created view.
     */
    private void refreshConnectionUi(){
        if(listener.isPeripheralConnected()) {
            Log.i("fun", "yes isPeripheralConnected_ZendaVikFragment");

            connectButton.setClickable(false);
            this.showConnected();
        } else {
            Log.i("fun","no isPeripheralConnected_ZendaVikFragment");

            connectButton.setClickable(true);
            this.showDisconnected();
        }

        setButton.setText("设定");
        adapter.notifyDataSetChanged();
    }

    /**
     * When connected, puts the device manager in state 12 before sending "0A"; otherwise it asks
     * the host to connect and sends nothing.
     */
    private void onSetClicked(){
        if (listener.isPeripheralConnected()) {
          DeviceManager.getInstance().setState(12);
          listener.sendCommand("0A");
        } else
          listener.requestConnect();
      }

    private void showConnected() {
        connectButton.setText("已连接");
        int leftImageRes = R.drawable.connected_1;
        connectButton.setCompoundDrawablesWithIntrinsicBounds(leftImageRes, 0, 0, 0);
    }

    private void showDisconnected() {
        connectButton.setText("连接");
        int leftImageRes = R.drawable.not_connected_1;
        connectButton.setCompoundDrawablesWithIntrinsicBounds(leftImageRes, 0, 0, 0);
    }

    /**
     * Only the start-hour (1) and end-hour (2) rows react; a click while `mode` is already 2 sends
     * nothing, so one request is in flight at a time.
     */
    private void onRowClicked(int i){
        if ((i == 1) || (i == 2)) {
            if (listener.isPeripheralConnected()) {
                if (mode != 2) {
                    // Entering mode 2 with state 107 makes getView show the progress bar in rows 1
                    // and 2 until a callback resets the mode.
                    mode = 2;
                    listener.beginTransfer();
                    DeviceManager.getInstance().setState(107);
                    // The first click ever has no recorded send time, so it starts the two-step
                    // sequence with "19".
                    if(DeviceManager.getInstance().getLastSendTellTimeDateTime() == null) {
                        DeviceManager.getInstance().setLastSendTellTimeDateTime(new Date());

                        DeviceManager.getInstance().setLastSendTellTimeCommand("19");

                        listener.sendCommand("19");
                    } else{
                        // A second click within 10000 ms of a "19" send goes on to the second
                        // step. Example: "19" sent at t = 0 s and a click at t = 4 s gives 4000 <
                        // 10000, so the calendar command is sent instead.
                        long now = new Date().getTime();
                        long lastSendTime = DeviceManager.getInstance().getLastSendTellTimeDateTime().getTime();
                        if (now - lastSendTime < 10000
                                && DeviceManager.getInstance().getLastSendTellTimeCommand().equals("19")){
                            // Setting the stored time to the epoch makes the next click fail the
                            // 10-second test, so the sequence starts over with "19".
                            DeviceManager.getInstance().setLastSendTellTimeDateTime(new Date(0));

                            // Calendar type is written as two lowercase hex digits after "08"; for
                            // example, type 10 gives "080a".
                            String command = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());

                            listener.sendCommand(command);
                        } else {
                            DeviceManager.getInstance().setLastSendTellTimeDateTime(new Date());

                            DeviceManager.getInstance().setLastSendTellTimeCommand("19");

                            listener.sendCommand("19");
                        }
                    }
                }
            } else
                mode = 1;
        }

        // Runs on every click, including rows 0, 3 and 4, and after a disconnected click has reset
        // `mode` to 1.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps an hour from 0 to 23 to a day-period label. The buckets are 0, 1–4, 5–7, 8–11, 12,
     * 13–17 and 18–23; an hour above 23 keeps "--". Only upper bounds are tested, so the result
     * depends on the order of the checks.
     */
    private String hourToPeriod(int hr) {
        String strPeriod = "--";
        if (hr <= 12) {
            if (hr <= 7) {
                if (hr == 0)
                    strPeriod = "午夜";
                else if (hr <= 4)
                    strPeriod = "凌晨";
                else if (hr <= 7)
                    strPeriod = "早上";
            } else {
                if (hr <= 11)
                    strPeriod = "上午";
                else if (hr <= 12)
                    strPeriod = "中午";
            }
        } else {
            if (hr <= 17)
                strPeriod = "下午";
            else if (hr <= 23)
                strPeriod = "晚上";
        }

        return strPeriod;
    }

    /**
     * Fixed five-row adapter; every row displays the same settings object rather than a list of
     * items.
     */
    public class TimeListAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public TimeListAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            // The row count is constant, and getView switches on these five positions.
            return 5;
        }

        @Override
        public Object getItem(int i){
            // Each position returns the one shared settings object, because the rows are fields of
            // it and not separate items.
            return settings;
        }

        @Override
        public long getItemId(int i){
            return i;
        }

        /**
         * Gives each position its own view type so a recycled view always has the holder type that
         * branch casts its tag to; any position above 4 maps to 3.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
              return 0;
            if (position == 1)
                return 1;
            if (position == 2)
                return 2;
            if (position == 3)
                return 3;
            if(position == 4)
                return 4;
            else
              return 3;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover types 0 through 4 returned above, or the list could hand a view of the
            // wrong layout to a branch.
            return 5;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            RowOneHolder row1;
            RowTwoHolder row2;
            RowZeroHolder row0;

            final View rootView;

            // Each case either inflates a view and stores a holder in its tag, or reuses
            // convertView and its holder, and then fills it from the settings; the background
            // colour after the switch applies to every row.
            switch (getItemViewType(position)) {
                case 0://报时MAIN开关
                    if (convertView == null) {
                        rootView = inflater.inflate(R.layout.tell_time_home_list_row0_0, null);
                        row0 = new RowZeroHolder();
                        //初始化view
                        row0.title = rootView.findViewById(R.id.zendavik_row_0_title);
                        row0.loadingIcon = rootView.findViewById(R.id.zendavik_row_0_loadingIcon);
                        row0.toggleSwitch = rootView.findViewById(R.id.zendavik_row_0_toggleswitch);

                        final RowZeroHolder finalRow = row0;
                        // Each newly inflated switch row gets its own listener, which captures
                        // that row's holder so it can swap the switch for the loading icon.
                        checkedListener = new AlarmSwitchListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                super.onCheckedChanged(buttonView,isChecked);
                                Log.i("fun", "onCheckedChanged " + isChecked);

                                // Acts only when the switch disagrees with the stored state.
                                // getView calls setChecked to match the settings, which also fires
                                // this method, and those calls fall through without sending
                                // anything.
                                if ((settings.getSwitchState() == 1) != isChecked) {
                                    if (listener.isPeripheralConnected()) {
                                        mode = 2;

                                        if (settings.getSwitchState() == 0) {
                                            finalRow.toggleSwitch.setVisibility(View.INVISIBLE);
                                            finalRow.loadingIcon.setVisibility(View.VISIBLE);

                                            // Turning on sends "0D", start and end hours as two
                                            // decimal digits, volume as two hex digits, then 01.
                                            // Example: start 8, end 22, volume 3 gives
                                            // "0D08220301".
                                            String strCommand = String.format(Locale.US, "0D%02d%02d%02x%02x",
                                                    settings.getStartHour(),
                                                    settings.getEndHour(),
                                                    settings.getVolume(),
                                                    1);

                                            listener.beginTransfer();
                                            // States 15 and 16 make the row-0 branch of getView
                                            // keep showing the loader while `mode` is 2.
                                            DeviceManager.getInstance().setState(15);

                                            listener.sendCommand(strCommand);
                                        } else {
                                            finalRow.toggleSwitch.setVisibility(View.INVISIBLE);
                                            finalRow.loadingIcon.setVisibility(View.VISIBLE);

                                            listener.beginTransfer();

                                            DeviceManager.getInstance().setState(16);

                                            listener.sendCommand("0E");
                                        }
                                    }else{
                                        // Without a device link the change is stored locally right
                                        // away and nothing is sent; `mode` stays 1, so the switch
                                        // remains visible.
                                        mode = 1;

                                        if (settings.getSwitchState() == 0) {
                                            settings.setSwitchState(1);
                                        } else{
                                            settings.setSwitchState(0);
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            }
                        };
                        row0.toggleSwitch.setOnCheckedChangeListener(checkedListener);
                        // Clears the switch's tag before each touch; returning false lets the
                        // switch still handle the touch and toggle.
                        row0.toggleSwitch.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                finalRow.toggleSwitch.setTag(null);
                                return false;
                            }
                        });

                        //把处理完的组件加入
                        rootView.setTag(row0);
                    } else {
                        rootView = convertView;
                        // A recycled view of type 0 always carries a RowZeroHolder, because
                        // getItemViewType gives only position 0 this type.
                        row0 = (RowZeroHolder)convertView.getTag();
                    }
                    //修改组件
                    //第一栏
                    row0.title.setText("整点报时");
                    // While state is 15 or 16, `mode` picks the display: 1 means the reply came in
                    // and the switch returns, 2 means still waiting, so the loader stays.
                    if(DeviceManager.getInstance().getState() == 15 || DeviceManager.getInstance().getState() == 16){
                        if (mode == 1) {
                            row0.loadingIcon.setVisibility(View.INVISIBLE);

                            // Keeps the switch in line with the stored state; the listener's state
                            // check stops these calls from sending commands.
                            if (settings.getSwitchState() == 1)
                                row0.toggleSwitch.setChecked(true);
                            else if (settings.getSwitchState() == 0)
                                row0.toggleSwitch.setChecked(false);

                            row0.toggleSwitch.setVisibility(View.VISIBLE);
                        } else if (mode == 2) {
                            if (settings.getSwitchState() == 1)
                                row0.toggleSwitch.setChecked(true);
                            else if (settings.getSwitchState() == 0)
                                row0.toggleSwitch.setChecked(false);

                            row0.loadingIcon.setVisibility(View.VISIBLE);
                            row0.toggleSwitch.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Any other device state always shows the switch with the stored value and
                        // hides the loader.
                        if (settings.getSwitchState() == 1)
                            row0.toggleSwitch.setChecked(true);
                        else if (settings.getSwitchState() == 0)
                            row0.toggleSwitch.setChecked(false);

                        row0.loadingIcon.setVisibility(View.INVISIBLE);
                        row0.toggleSwitch.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1: //第一行
                    if (convertView == null) {
                        rootView = inflater.inflate(R.layout.tell_time_home_list_row1, null);
                        row1 = new RowOneHolder();
                        //初始化view
                        row1.title = rootView.findViewById(R.id.zendavik_row_1_title);
                        row1.periodLabel = rootView.findViewById(R.id.zendavik_row_1_mornLabel);
                        row1.detail = rootView.findViewById(R.id.zendavik_row_1_detail);
                        row1.progressBar = rootView.findViewById(R.id.zendavik_row_1_detail_progressBar);
                        row1.arrow = rootView.findViewById(R.id.zendavik_row_1_arrow);

                        //把处理完的组件加入
                        rootView.setTag(row1);
                    } else {
                        rootView = convertView;
                        row1 = (RowOneHolder)convertView.getTag();
                    }
                    //修改组件
                    //arrow
                    row1.arrow.setVisibility(View.INVISIBLE);

                    //loadingIcon
                    row1.progressBar.setVisibility(View.INVISIBLE);

                    //title
                    row1.title.setText("开始于");
                    // The label comes from the 24-hour value, and the text below shows a 12-hour
                    // clock hour.
                    row1.periodLabel.setText(hourToPeriod(settings.getStartHour()));
                    // Hour 0 shows as 12:00, 1–12 show unchanged, and 13–23 drop 12. Example:
                    // start hour 15 shows "3:00".
                    if (settings.getStartHour() < 12) {
                        if (settings.getStartHour() == 0)
                            row1.detail.setText("12:00");
                        else
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getStartHour()));
                    } else {
                        if (settings.getStartHour() == 12)
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getStartHour()));
                        else if (settings.getStartHour() > 12)
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getStartHour() - 12));
                    }

                    //loader
                    if ((DeviceManager.getInstance().getState() == 107) && (mode != 1) ){
                        // Both tests must hold for the loader: the device manager state is 107,
                        // set by onRowClicked, and this fragment is waiting in mode 2.
                        if (mode != 2)
                            break;
                            row1.progressBar.setVisibility(View.VISIBLE);
                            row1.title.setVisibility(View.INVISIBLE);
                            row1.periodLabel.setVisibility(View.INVISIBLE);
                            row1.detail.setVisibility(View.INVISIBLE);

                    } else{
                            row1.progressBar.setVisibility(View.INVISIBLE);
                            row1.title.setVisibility(View.VISIBLE);
                            row1.periodLabel.setVisibility(View.VISIBLE);
                            row1.detail.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2://第二行
                    if (convertView == null) {
                        rootView = inflater.inflate(R.layout.tell_time_home_list_row1, null);
                        row1 = new RowOneHolder();
                        //初始化view
                        row1.title = rootView.findViewById(R.id.zendavik_row_1_title);
                        row1.periodLabel = rootView.findViewById(R.id.zendavik_row_1_mornLabel);
                        row1.detail = rootView.findViewById(R.id.zendavik_row_1_detail);
                        row1.progressBar = rootView.findViewById(R.id.zendavik_row_1_detail_progressBar);
                        row1.arrow = rootView.findViewById(R.id.zendavik_row_1_arrow);

                        //把处理完的组件加入
                        rootView.setTag(row1);
                    } else {
                        rootView = convertView;
                        row1 = (RowOneHolder)convertView.getTag();
                    }
                    //修改组件
                    //arrow
                    row1.arrow.setVisibility(View.INVISIBLE);

                    //loadingIcon
                    row1.progressBar.setVisibility(View.INVISIBLE);

                    //title
                    row1.title.setText("结束于");
                    row1.periodLabel.setText(hourToPeriod(settings.getEndHour()));
                    // Same 12-hour formatting as the start row. Example: end hour 22 shows
                    // "10:00", with the label for 18–23.
                    if (settings.getEndHour() < 12) {
                        if (settings.getEndHour() == 0)
                            row1.detail.setText("12:00");
                        else
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getEndHour()));
                    } else {
                        if (settings.getEndHour() == 12)
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getEndHour()));
                        else if (settings.getEndHour() > 12)
                            row1.detail.setText(String.format(Locale.US,"%d:00", settings.getEndHour() - 12));
                    }

                    //loader
                    if ((DeviceManager.getInstance().getState() == 107) && (mode != 1) ){
                        // The same pair of conditions as the start row, so both hour rows show a
                        // loader during the same request.
                        if (mode != 2)
                            break;

                            row1.progressBar.setVisibility(View.VISIBLE);
                            row1.title.setVisibility(View.INVISIBLE);
                            row1.periodLabel.setVisibility(View.INVISIBLE);
                            row1.detail.setVisibility(View.INVISIBLE);
                    } else{
                        row1.progressBar.setVisibility(View.INVISIBLE);
                        row1.title.setVisibility(View.VISIBLE);
                        row1.periodLabel.setVisibility(View.VISIBLE);
                        row1.detail.setVisibility(View.VISIBLE);
                    }

                    break;
                case 3:
                    if (convertView == null) {
                        rootView = inflater.inflate(R.layout.tell_time_home_list_row2, null);

                        row2 = new RowTwoHolder();

                        //初始化view
                        row2.title = rootView.findViewById(R.id.zendavik_row_2_title);
                        row2.detail = rootView.findViewById(R.id.zendavik_row_2_detail);
                        row2.arrow = rootView.findViewById(R.id.zendavik_row_2_arrow);

                        //把处理完的组件加入
                        rootView.setTag(row2);
                    } else {
                        rootView = convertView;
                        row2 = (RowTwoHolder) convertView.getTag();
                    }
                    //修改组件
                    //arrow
                    row2.arrow.setVisibility(View.INVISIBLE);

                    //title
                    row2.title.setText("报时音量");
                    //detail
                    switch (settings.getVolume()) {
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
                    }

                    break;

                case 4: //clockview

                    if (convertView == null){
                        rootView = inflater.inflate(R.layout.clockview_row, null);

                        // The row height is set only when the view is inflated, at 90% of the
                        // screen width. Example: a 1080-pixel-wide screen gives a 972-pixel row,
                        // about square on that screen.
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay()
                                .getMetrics(displaymetrics);
                        int height = (int) (displaymetrics.widthPixels * 0.9);

                        rootView.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                height));
                    }else
                        rootView = convertView;

                    //CLOCKVIEW
                    ClockView clockView = rootView.findViewById(R.id.customClockView);

                    // The clock face is refreshed with the current hours on every bind, including
                    // recycled views, and invalidate makes it redraw.
                    clockView.setStartHr(settings.getStartHour());
                    clockView.setEndHr(settings.getEndHour());
                    clockView.invalidate();;

                    break;
                default:
                    // Unreachable for positions 0 to 4, since getItemViewType returns only 0 to 4.
                    rootView = convertView;
                    break;

            }
            //关掉时候灰色背景
          if (settings.getSwitchState() == 1)
              rootView.setBackgroundColor(getResources().getColor(R.color.white));
          else
              rootView.setBackgroundColor(getResources().getColor(R.color.listrow_off_grey));

          // Rows are white only when switch state is 1; any other value shows the grey "off"
          // background.
          return rootView;
        }
    }

    /**
     * Callbacks the fragment needs from its host: the connection state, sending a command string
     * to the device, clearing a pending command, connecting, marking the start of a transfer, and
     * syncing the time.
     */
    public interface ZendaVikListener {

        boolean isPeripheralConnected();

        void sendCommand(String cmdStr);

        void clearPending();

        void requestConnect();

        void onConnectRequested();

        void beginTransfer();

        void syncTime();
    }

}

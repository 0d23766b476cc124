/*
 * Shows a fixed settings list for a clock device, with a connect button, and turns row taps into
 * commands sent through the host activity's listener. A calendar or chime change sets
 * DeviceManager's state to 10 or 140, marks its status as 2 and sends a four-character command.
 * onDataReceived then checks the reply's leading hex token against that state; on a match it
 * stores the requested value in DeviceManager and puts the status back to 1. While either status
 * is 2, further change taps are ignored and the tapped row shows a spinner; with no device
 * connected, the chosen value is written straight into DeviceManager. The view must exist before
 * connection callbacks or replies arrive, since they use the button and adapter that onCreateView
 * builds.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import app.device.DeviceManager;

public class OthersFragment extends Fragment {

    /**
     * Pending-change flags read by getView and the click handlers. 1 means idle, so the row
     * matching DeviceManager's stored value gets a tick; 2 means a command was sent and its reply
     * is awaited. Only a matching reply, a disconnect, resetState or a new view sets them back to
     * 1.
     */
    private int calendarStatus;
    private int chimeStatus;

    /**
     * Value asked of the device by the pending command: calendar type 0 or 1, chime length 1 or 2.
     * It is copied into DeviceManager only when the reply confirms it, so a disconnect before the
     * reply leaves the stored value unchanged.
     */
    private int calendarType;
    private int chimeRequest;

    /**
     * Set on a row click while no change is pending. It is read only while a status is 2, to
     * choose which row shows the spinner.
     */
    private int selectedRow;

    /**
     * The view fields and the adapter are set only in onCreateView; every method that touches the
     * button or calls notifyDataSetChanged relies on that having run.
     */
    private View rootView;
    RowAdapter adapter = null;

    private ListView listView;
    private Button connectButton;

    /**
     * Set by attachListener, and only when the host is MainActivity. onCreateView, click handling
     * and replies all call through it, so it must be set before the view is built.
     */
    OthersFragmentListener listener;

    /**
     * Operations the host provides. isDeviceConnected decides whether a tap sends a command or
     * only stores a value locally, and prepareTransmit is called before each DeviceManager state
     * change and sendCommand.
     */
    public static interface OthersFragmentListener {
        void onConnectRequested();

        void unpairDevice();

        void prepareTransmit();

        void sendCommand(String cmd);

        boolean isDeviceConnected();

        void pairDevice();

        void refreshDevice();
    }

    /**
     * Container Activity must implement this interface
     */
    protected void attachListener(Context context) {
        // Any context that is not a MainActivity leaves mCallback null, and the listener is then
        // assigned null.
        OthersFragmentListener mCallback = null;
        if (context instanceof MainActivity) {
            mCallback = (OthersFragmentListener) context;
        }

        try {
            this.listener = mCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException(mCallback.toString()
                    + " must implement OthersFragmentListener");
        }
        Log.i("fun", "mCallback is" + this.listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework's Context overload also calls this one, so the SDK check keeps
        // the listener from being attached twice; below API 23 only this overload runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is made, and the button, list and adapter stay unset.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.others_tab, container, false);

        connectButton = rootView.findViewById(R.id.others_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectClicked();
            }
        });

        listView = rootView.findViewById(R.id.others_listView);

        // The adapter is made and set before refreshConnectState runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new RowAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int pos, long id) {
                onRowClicked(pos);
            }
        });

        // Each new view starts idle, with no change pending, and shows the link as it is.
        calendarStatus = 1;
        chimeStatus = 1;
        refreshConnectState();

        return rootView;
    }

    public void onConnectClicked() {
        listener.onConnectRequested();
    }

    /**
     * Changes only the button; pending statuses and list rows are left as they are.
     */
    public void onConnected() {
        connectButton.setClickable(false);
        showConnected();
    }

    /**
     * A disconnect drops any pending change: both statuses go back to 1 without storing the
     * requested value, so ticks again show what DeviceManager already holds.
     */
    public void onDisconnected() {
        Log.i("fun", "didDisconnected_OthersVC()");

        connectButton.setClickable(true);
        showDisconnected();
        calendarStatus = 1;
        chimeStatus = 1;
        refreshConnectState();
    }

    /**
     * Same status reset as a disconnect, but the button follows whatever isDeviceConnected reports
     * now.
     */
    public void resetState() {
        calendarStatus = 1;
        chimeStatus = 1;
        refreshConnectState();
    }

    /**
     * Handles a device reply. A message shorter than four characters or not starting with hex
     * digits makes the parse throw.
     */
    public void onDataReceived(String message) {
        // The first four characters are read as hex, e.g. "2501..." gives 0x2501, which confirms a
        // calendar change when the state is 10.
        int token = Integer.parseInt(message.substring(0, 4), 16);
        // A token counts only when DeviceManager's state still names the command that was sent;
        // any other reply is ignored, and the status stays at 2.
        switch (DeviceManager.getInstance().getState()) {
            case 10: {
                if (token == 0x2501) {
                    onCalendarConfirmed();
                }
                break;
            }
            case 140: {
                if (token == 0x5F01) {
                    onChimeConfirmed();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Commits the confirmed calendar type, clears the spinner and asks the host to refresh the
     * device.
     */
    private void onCalendarConfirmed() {
        DeviceManager.getInstance().setCalendarType(this.calendarType);
        calendarStatus = 1;
        adapter.notifyDataSetChanged();
        listener.refreshDevice();
    }

    /**
     * Chime counterpart of onCalendarConfirmed: commits chimeRequest as the chime length and ends
     * the pending change.
     */
    private void onChimeConfirmed() {
        DeviceManager.getInstance().setChimeLength(this.chimeRequest);
        chimeStatus = 1;
        adapter.notifyDataSetChanged();
        listener.refreshDevice();
    }

    private boolean hasDeviceAddress() {

        // "0" is the default when no address is stored, so a stored value of exactly "0" also
        // counts as no address.
        SharedPreferences sp = getActivity().getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);

        String address = sp.getString("DEVICE_ADDRESS", "0");
        return !address.equals("0");
    }

    /**
     * Class to manage cells in listView
     */

    public class RowAdapter extends BaseAdapter {
        /**
         * Kept from the context given to the constructor; every row layout is inflated through it.
         */
        private LayoutInflater inflater;

        public RowAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        /**
         * The list has eleven fixed positions: headers at 0, 3, 6, 8 and 10, calendar rows at 1
         * and 2, chime rows at 4 and 5, the pairing row at 7 and the info row at 9. Nothing backs
         * them but the position and fragment state, so getItem returns null.
         */
        public int getCount() {
            return 11;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Headers, the pairing row and the other rows each have their own layout and holder, so
         * a recycled view is handed back only to a position of its own type.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // These positions must match the branches in getView, or a recycled view's tag would
            // be cast to the wrong holder type.
            if (position == 0 || position == 3 || position == 6 || position == 8 || position == 10) {
                return 0;
            }
            return position == 7 ? 1 : 2;
        }

        /**
         * Builds or reuses a row view by position. Each branch stores its holder as the view's tag
         * so the next reuse of that type can skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (position == 0 || position == 3 || position == 6 || position == 8 || position == 10) {
                final HeaderViewHolder holder;
                if (convertView == null) {    // cell not on screen, newly added
                    v = inflater.inflate(R.layout.others_header_0, null);

                    holder = new HeaderViewHolder();
                    holder.titleView = v.findViewById(R.id.others_listView_header0_title);

                } else {// reusing cells
                    holder = (HeaderViewHolder) v.getTag();
                }
                // Header text is set on every call, since a recycled header view may have shown
                // another header's title.
                if (position == 0) {
                    holder.titleView.setText("日历");
                } else if (position == 3) {
                    holder.titleView.setText("闹铃长度");
                } else if (position == 6) {
                    holder.titleView.setText("挂钟");
                } else if (position == 8) {
                    holder.titleView.setText("用户协议和隐私政策");
                } else if (position == 10) {
                    holder.titleView.setText("APP版本 ＝ 1.6.3");
                }
                v.setTag(holder);
            } else if (position == 7) {
                final PairViewHolder holder;
                if (convertView == null) {
                    v = inflater.inflate(R.layout.others_row_pair, null);
                    holder = new PairViewHolder();
                    holder.titleView = v.findViewById(R.id.others_listView_row_pair_title);
                    holder.arrowView = v.findViewById(R.id.others_listView_row_pair_arrow);

                } else {
                    holder = (PairViewHolder) v.getTag();
                }
                v.setTag(holder);

                // The pairing row flips between its pair and unpair titles from the stored
                // address, and the arrow shows only when no device is paired yet.
                if (hasDeviceAddress()) {
                    holder.titleView.setText("移除与挂钟配对");
                    holder.arrowView.setVisibility(View.INVISIBLE);
                } else {
                    holder.titleView.setText("与挂钟配对");
                    holder.arrowView.setVisibility(View.VISIBLE);
                }

            } else if (position == 9) {
                // Position 9 reuses the plain row layout as a text row that never shows a tick or
                // spinner; tapping it opens a dialog in onRowClicked.
                final RowViewHolder holder;
                if (v == null) {    // cell not on screen, newly added
                    v = inflater.inflate(R.layout.others_row, null);

                    holder = new RowViewHolder();
                    holder.titleView = v.findViewById(R.id.others_listView_row_title);
                    holder.tickView = v.findViewById(R.id.others_listView_tick);
                    holder.loadingView = v.findViewById(R.id.others_listView_row_loadingIcon);
                } else {// reusing cells
                    holder = (RowViewHolder) v.getTag();
                }

                v.setTag(holder);
                holder.titleView.setText("用户协议和隐私政策");
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.tickView.setVisibility(View.INVISIBLE);

            } else {
                final RowViewHolder holder;
                if (v == null) {    // cell not on screen, newly added
                    v = inflater.inflate(R.layout.others_row, null);

                    holder = new RowViewHolder();
                    holder.titleView = v.findViewById(R.id.others_listView_row_title);
                    holder.tickView = v.findViewById(R.id.others_listView_tick);
                    holder.loadingView = v.findViewById(R.id.others_listView_row_loadingIcon);
                } else {// reusing cells
                    holder = (RowViewHolder) v.getTag();
                }

                // Both indicators are hidden first, because a recycled view may still show another
                // row's tick or spinner; the cases below only turn one back on.
                holder.loadingView.setVisibility(View.INVISIBLE);
                holder.tickView.setVisibility(View.INVISIBLE);

                v.setTag(holder);

                // Rows 1 and 2 follow calendarStatus and rows 4 and 5 follow chimeStatus, so a
                // pending chime change leaves the calendar ticks in place, and the other way
                // round.
                switch (position) {
                    case 1: {
                        holder.titleView.setText("农历");
                        switch (calendarStatus) {
                            case 1: { // not changing
                                holder.loadingView.setVisibility(View.INVISIBLE);
                                // Row 1 stands for calendar type 1 and row 2 for type 0, the same
                                // values onRowClicked sends or stores.
                                if (DeviceManager.getInstance().getCalendarType() == 1) {
                                    holder.tickView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case 2: { // changing (waiting for device response)
                                // Only the tapped row spins: after a tap on row 1, selectedRow is
                                // 1, so row 1 shows the spinner and row 2 shows nothing until the
                                // reply.
                                if (selectedRow == 1) {
                                    holder.loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.loadingView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        break;
                    }

                    case 2: {
                        holder.titleView.setText("公历");
                        switch (calendarStatus) {
                            case 1: { // not changing
                                holder.loadingView.setVisibility(View.INVISIBLE);
                                if (DeviceManager.getInstance().getCalendarType() == 0) {
                                    holder.tickView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case 2: { // changing (waiting for device response)
                                if (selectedRow == 2) {
                                    holder.loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.loadingView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }

                    case 4: {
                        holder.titleView.setText("一分钟");
                        switch (chimeStatus) {
                            case 1: { // not changing
                                holder.loadingView.setVisibility(View.INVISIBLE);
                                // Row 4 stands for chime length 1 and row 5 for length 2, matching
                                // the minutes passed to showChimeDialog.
                                if (DeviceManager.getInstance().getChimeLength() == 1) {
                                    holder.tickView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case 2: { // changing (waiting for device response)
                                if (selectedRow == 4) {
                                    holder.loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.loadingView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }

                    case 5: {
                        holder.titleView.setText("二分钟");
                        switch (chimeStatus) {
                            case 1: { // not changing
                                holder.loadingView.setVisibility(View.INVISIBLE);
                                if (DeviceManager.getInstance().getChimeLength() == 2) {
                                    holder.tickView.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                            case 2: { // changing (waiting for device response)
                                if (selectedRow == 5) {
                                    holder.loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    holder.loadingView.setVisibility(View.INVISIBLE);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                }
            }
            return v;
        }
    }

    /**
     * One holder per view type, kept in the row view's tag.
     */
    private static class RowViewHolder {
        TextView titleView;
        ImageView tickView;
        ProgressBar loadingView;
    }

    private static class PairViewHolder {
        TextView titleView;
        ImageView arrowView;
    }

    private static class HeaderViewHolder {
        TextView titleView;
    }


    /**
     * Acts on a tap by position and then redraws the list so ticks and spinners follow the new
     * state.
     */
    private void onRowClicked(int row) {
        // While a change awaits its reply, the spinner stays on the row that sent it.
        if (calendarStatus != 2 && chimeStatus != 2) selectedRow = row;
        // Header taps do nothing but still reach the redraw at the end.
        switch (row) {
            case 0:
            case 3:
            case 6:
            case 8:
            case 10: {
                break;
            }
            case 1: {
                // Connected: send the change and wait for the reply. Not connected: store the
                // value at once, with no spinner.
                if (listener.isDeviceConnected()) {
                    // One change at a time: if any reply is pending, the tap is dropped.
                    if (calendarStatus == 2 || chimeStatus == 2) {
                        break;
                    }
                    // The status, state and requested type are set before sendCommand, so a reply
                    // handled by onDataReceived finds the state and value it checks.
                    this.calendarStatus = 2;
                    listener.prepareTransmit();
                    DeviceManager.getInstance().setState(10);    //Code10 for calendar
                    this.calendarType = 1;
                    final String cmd = "0801";
                    listener.sendCommand(cmd);
                    break;
                } else { // no device connected
                    DeviceManager.getInstance().setCalendarType(1);
                    break;
                }
            }
            case 2: {  //公历
                if (listener.isDeviceConnected()) {
                    if (calendarStatus == 2 || chimeStatus == 2) {
                        break;
                    }
                    this.calendarStatus = 2;
                    listener.prepareTransmit();
                    DeviceManager.getInstance().setState(10);    //Code10 for calendar
                    this.calendarType = 0;
                    final String cmd = "0800";
                    listener.sendCommand(cmd);
                    break;
                } else { // no device connected
                    DeviceManager.getInstance().setCalendarType(0);
                    break;
                }
            }
            // Chime rows only open a dialog; the change starts when its button is pressed.
            case 4: {
                showChimeDialog(1);
                break;
            }
            case 5: {
                showChimeDialog(2);
                break;
            }
            case 7: {
                // Pairs when no address is stored and unpairs otherwise, matching the title
                // getView shows for this row.
                if (hasDeviceAddress()) {
                    listener.unpairDevice();
                } else {
                    listener.pairDevice();
                }
                break;
            }
            case 9: {
                // Non-cancelable info dialog that only its single button closes.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                String title = "用户协议和隐私政策";
                String message = "1)本应用不会上传、分析、储存和纪录任何用户信息, 包括定位信息。\n" +
                        "2)用户无法透过本应用连接互联网, 本应用只连接蓝牙挂钟, 没有任何互联网接口。\n" +
                        "开发者名称：CHEN XIAO HUA, app名称：蓝牙挂钟";
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        dia.dismiss();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.setCancelable(false);
                alert.show();
            }
            default:
                break;
        }

        // Redraws after every tap so ticks, spinners and the pairing title match the state changed
        // above.
        adapter.notifyDataSetChanged();    //just to reflect selection
    }

    /**
     * Uses a ProgressDialog as a message box for confirming a chime length; callers pass 1 or 2.
     */
    private void showChimeDialog(final int minutes) {
        ProgressDialog progDia = new ProgressDialog(getActivity());
        progDia.setTitle("闹铃长度");
        if (minutes == 1) {
            progDia.setMessage("闹铃会响闹一分钟");
        } else if (minutes == 2) {
            progDia.setMessage("闹铃会响闹二分钟");
        }
        progDia.setCancelable(false);

        // Confirming sends the chime command when connected and idle, or stores the length
        // directly when not connected.
        progDia.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener.isDeviceConnected()) {
                    // Same one-change-at-a-time rule as the calendar rows: if any reply is
                    // pending, the button does nothing but redraw.
                    if (calendarStatus != 2 && chimeStatus != 2) {
                        chimeStatus = 2;
                        listener.prepareTransmit();
                        if (minutes == 1) {
                            DeviceManager.getInstance().setState(140);    //Code140 for chimeSetting
                            chimeRequest = 1;
                            final String cmd = "1F01";
                            listener.sendCommand(cmd);
                        } else if (minutes == 2) {
                            DeviceManager.getInstance().setState(140);    //Code140 for chimeSetting
                            chimeRequest = 2;
                            final String cmd = "1F02";
                            listener.sendCommand(cmd);
                        }
                    }
                } else { // no device connected
                    DeviceManager.getInstance().setChimeLength(minutes);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The dialog is shown first because its button and progress view are looked up only after
        // it has been built.
        progDia.show();
        progDia.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        progDia.getWindow().setGravity(Gravity.CENTER);

        // Hide the indeterminate progress bar
        ProgressBar progressBar = progDia.findViewById(android.R.id.progress);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Method to refresh the connectButton clickability and image drawable
     */
    private void refreshConnectState() {
        // Syncs the button with the listener's link state; a connected button is made
        // non-clickable so it cannot start a second connect.
        if (listener.isDeviceConnected()) {
            connectButton.setClickable(false);
            showConnected();
        } else {
            connectButton.setClickable(true);
            showDisconnected();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Text and left-hand icon for the connected state; showDisconnected sets the other pair.
     */
    private void showConnected() {
        this.connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
    }

    private void showDisconnected() {
        this.connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
    }
}

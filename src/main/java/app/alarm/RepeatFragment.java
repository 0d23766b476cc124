/*
 * Lets the user choose the weekdays an alarm repeats on, kept as a seven-bit mask, and shows the
 * device connection state on a button. onCreateView loads the mask from the fragment arguments.
 * Each tap on a list row flips one bit through toggleRepeatDay and redraws the list, and the
 * confirm button passes the mask to the listener. The listener comes from the hosting MainActivity
 * at attach time and also answers whether a device is connected and starts a connection.
 * onConnected, onDisconnected and refreshConnectState change the connect button, so onCreateView
 * must have run before any of them.
 */
package app.alarm;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.device.Alarm;
import app.device.DeviceManager;
import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

public class RepeatFragment extends Fragment {

    private Button connectButton;
    private Button confirmButton;
    private View rootView;
    private ListView listView;
    RepeatAdapter adapter = null;
    /**
     * Row 0 (Sunday) uses bit 6, and row n from 1 to 6 uses bit n−1, so 0x41 checks rows 0 and 1.
     */
    private int repeatMask;

    /**
     * Index into the six-entry DeviceManager alarm array that RepeatAdapter.getItem reads, so it
     * has to stay between 0 and 5.
     */
    int selectedSlot;
    RepeatFragmentListener listener;

    private void onConnectClick() {
        listener.connect();
    }

    /**
     * The button is clickable only while disconnected, so a tap cannot call connect() again while
     * a device is connected.
     */
    private void updateConnectButton() {
        if (listener.isConnected()) {
            connectButton.setClickable(false);
            showConnectedState();
        } else {
            connectButton.setClickable(true);
            showDisconnectedState();
        }
    }

    /**
     * Example: with mask 0x41, tapping row 3 gives shift 2 and a new mask of 0x45. With mask 0x40,
     * tapping row 0 would give 0, so the mask stays 0x40, and the list is redrawn anyway.
     */
    private void toggleRepeatDay(int row) {

        int newMask = this.repeatMask;

        // Toggled Sunday
        if (row == 0) {

            newMask = this.repeatMask ^ (1 << 6);

        } else {

            int shift = row - 1;
            newMask = this.repeatMask ^ (1 << shift);
        }

        // Keep the new mask only if at least one day stays selected

        if (newMask != 0) {

            this.repeatMask = newMask;
        }

        // Refresh
        adapter.notifyDataSetChanged();

    }

    /**
     * The mask is stored under "repeatChoice", and readArguments reads it back on every
     * onCreateView.
     */
    public static RepeatFragment newInstance(int repeatChoice) {
        Bundle args = new Bundle();
        args.putInt("repeatChoice", repeatChoice);
        RepeatFragment fragment = new RepeatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a bundle the mask stays as it was. A bundle without the key gives 0, which is
     * Bundle.getInt's default.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            this.repeatMask = args.getInt("repeatChoice");
        }
    }
    private void showConnectedState() {
        connectButton.setText("\u5df2\u8fde\u63a5");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
    }

    private void showDisconnectedState() {
        connectButton.setText("\u8FDE\u63A5");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
    }

    // Connection state callbacks

    public void onDisconnected() {
        // Uses connectButton, which is set only in onCreateView.
        Log.i("fun", "didDisconnected_RepeatFragment()");
        connectButton.setClickable(true);
        showDisconnectedState();
    }

    // React to getting attached to Activity
    protected void attachListener(Context context) {

        // The host must be a MainActivity, because any other context leaves listener null.
        MainActivity activity = null;

        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }

        try {
            this.listener = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RepeatFragmentListener");
        }
        Log.i("fun", "mCallback is" + this.listener);

    }

    public void onConnected() {
        connectButton.setClickable(false);
        showConnectedState();
    }

    // Set Repeat Mask
    public void setRepeatMask(int mask) {
        // Does not redraw the list. When arguments exist, onCreateView later replaces this value
        // with the one from newInstance.
        this.repeatMask = mask;
    }

    // React to connect state changes
    public void refreshConnectState() {
        updateConnectButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach(Context) is only called from SDK 23 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // From M on, the framework also calls onAttach(Context), so this guard stops
            // attachListener from running twice.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        // With no container no view is built, and the list, button and adapter fields stay unset.
        if (parent == null) {
            return null;
        }

        // Load data already gathered
        readArguments(getArguments());

        // Load Repeat Layout
        this.rootView = inflater.inflate(R.layout.repeat, parent, false);

        // Bind the repeat day list
        this.listView = rootView.findViewById(R.id.repeat_listView);
        this.adapter = new RepeatAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
                // The list position uses the same row numbering as the bit layout in
                // toggleRepeatDay.
                toggleRepeatDay(position);
            }

        });

        // Hook up confirmButton
        this.confirmButton = rootView.findViewById(R.id.repeat_confirmButton);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the mask as it stands when tapped.
                listener.onRepeatConfirmed(repeatMask);
            }
        });

        // Hook up connectButton
        this.connectButton = rootView
                .findViewById(R.id.repeat_connectButton);
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConnectClick();
            }
        });

        // Runs last because it needs connectButton to be assigned and listener to be set.
        refreshConnectState();

        return this.rootView;
    }

    /**
     * Always shows seven rows and reads the outer repeatMask on every getView, so
     * notifyDataSetChanged is enough to redraw the check marks after a toggle.
     */
    public class RepeatAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getViewTypeCount() {
            return 2;
        }


        public RepeatAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int i) {
            // Returns the alarm at selectedSlot for every position, not a separate item per row.
            Alarm[] alarmList = DeviceManager.getInstance().getAlarms();
            return alarmList[selectedSlot];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder viewHolder;

            if (convertView == null) {

                convertView = this.inflater.inflate(R.layout.repeat_row, null);

                viewHolder = new ViewHolder();
                viewHolder.title = convertView
                        .findViewById(R.id.repeat_row_title);
                viewHolder.checkIcon = convertView
                        .findViewById(R.id.repeat_row_imageView);

                convertView.setTag(viewHolder);

            } else {

                // A recycled row already carries its ViewHolder tag, so findViewById runs only
                // once per inflated row.
                viewHolder = (ViewHolder) convertView.getTag();

            }

            switch (position) {
                case 0:
                    viewHolder.title.setText("\u6bcf\u5468\u65e5");
                    break;
                case 1:
                    viewHolder.title.setText("\u6bcf\u5468\u4e00");
                    break;
                case 2:
                    viewHolder.title.setText("\u6bcf\u5468\u4e8c");
                    break;
                case 3:
                    viewHolder.title.setText("\u6bcf\u5468\u4e09");
                    break;
                case 4:
                    viewHolder.title.setText("\u6bcf\u5468\u56db");
                    break;
                case 5:
                    viewHolder.title.setText("\u6bcf\u5468\u4e94");
                    break;
                case 6:
                    viewHolder.title.setText("\u6bcf\u5468\u516d");
                    break;
                default:
                    break;

            }

            // Example with mask 0x41: row 0 gives 0x41 >> 6 = 1, which is checked. Row 1 shifts by
            // 0, and 0x41 & 1 = 1, which is checked. Row 2 gives 0x41 >> 1 = 0x20, and & 1 = 0,
            // which is unchecked.
            int rm = repeatMask;
            int bit = repeatMask;

            // Row 0 (Sunday) is stored in bit 6, the other days from bit 0 on

            if (position == 0) {

                rm = rm >> 6;

            } else {

                int deduct = position - 1;

                rm = rm >> deduct;

            }

            // Show the check mark when the day's bit is set

            bit = rm & 0x1;

            if (bit == 1) {

                viewHolder.checkIcon.setVisibility(View.VISIBLE);

            } else {

                // INVISIBLE rather than GONE keeps the icon's space, so row layouts stay aligned.
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches each row's title and check icon, stored as the row view's tag.
     */
    private static class ViewHolder {
        public TextView title;
        public ImageView checkIcon;
    }

    /**
     * MainActivity must implement this, because attachListener assigns the activity to it.
     */
    public interface RepeatFragmentListener {
        void onRepeatConfirmed(int repeatMask);
        boolean isConnected();
        void connect();
    }

}

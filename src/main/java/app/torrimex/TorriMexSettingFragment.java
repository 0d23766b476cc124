/*
 * Shows a settings screen for one entry of DeviceManager's getMemDays array, picked by the 1-based
 * torriMexNumber argument, with month and day wheels, a one-row label list and save, clear and
 * connect buttons. The host activity, reached through TorriMexSettingListener, handles the
 * connection, the loading display, command sending and local persistence. The fragment builds
 * hex-coded command strings and sets DeviceManager's state before each send. Save and clear swap
 * their button for a spinner, and the public callbacks let the host report results, with
 * updateView putting the buttons back. When disconnected, a save writes the picked date into the
 * entry and saves locally instead.
 */
package app.torrimex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.device.DeviceManager;
import app.device.TorriMex;

public class TorriMexSettingFragment extends Fragment {
    private View rootView;
    /**
     * 1-based entry number read from the arguments; dayIndex holds the same value minus one, for
     * the array access and the command bytes.
     */
    public int torriMexNumber;
    private TorriMex torriMex;


    /**
     * The entry's stored month and day, read once in onCreateView only to seed the pickers; they
     * are not written back.
     */
    private int month;
    private int dayOfMonth;
    
    private ProgressBar cancelLoading;
    private ProgressBar saveLoading;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private ListView settingsListView;
    
    private Button cancelButton;
    private Button saveButton;
    private Button connectButton;
    
    /**
     * Set on each saveTorriMex call: a 1-based month and day, and a weekday from 0 to 6 with
     * Sunday as 0. onDateSaved reads them, so before any save they are still 0.
     */
    private int selectedMonth;
    private int selectedDay;
    private int selectedWeekday;

    private int dayIndex;


    TorriMexSettingListener listener;
    TorriMexAdapter adapter = null;


    /**
     * Used as the pickers' displayed values, so picker index i shows entry i and the index equals
     * the month or day minus one.
     */
    private String [] monthNames = new String[]{
        "1月",
        "2月",
        "3月",
        "4月",
        "5月",
        "6月",
        "7月",
        "8月",
        "9月",
        "10月",
        "11月",
        "12月"
    };

    private String[] dayNames = new String[]{
        "1日",
      "2日",
      "3日",
        "4日",
        "5日",
        "6日",
        "7日",
        "8日",
        "9日",
        "10日",
        "11日",
        "12日",
        "13日",
        "14日",
        "15日",
        "16日",
        "17日",
        "18日",
        "19日",
        "20日",
        "21日",
        "22日",
        "23日",
        "24日",
        "25日",
        "26日",
        "27日",
        "28日",
        "29日",
        "30日",
        "31日"
    };

    /**
     * Implemented by the host activity, which attachListener casts to this type; every device call
     * and local save from this fragment goes through it.
     */
    public interface TorriMexSettingListener {
        public boolean isConnected();
        public void connectDevice();
        public void showNotConnectedMessage();

        public void showLoading();

        public void hideLoading();

        public void sendCommand(String command);

        public void saveLocally();
        public void openEditor(String label);
    }

    /**
     * Backs the single list row that shows and opens the entry's label.
     */
    public class TorriMexAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public TorriMexAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            // Only one row, so getView only ever builds position 0 and item view type 0.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return DeviceManager.getInstance().getAlarms()[0];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        


        @Override
        public View getView(int position, View _convertView, ViewGroup parent) {
            View convertView = _convertView;

            if (position == 0) {
                ViewHolder viewHolder;
                // A recycled row already carries its ViewHolder as its tag, so the findViewById
                // lookup runs only when a row is first inflated.
                if (convertView == null) {

                    convertView = inflater.inflate(R.layout.torrimex_list_view_row, null);
                    viewHolder = new ViewHolder();
                   TextView titleTV = convertView.findViewById(R.id.torrimex_settings_row_title);
                   viewHolder.detailEditText = convertView.findViewById(R.id.torrimex_settings_row_detail);

                    
                   convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                
                viewHolder.detailEditText.setText(torriMex.getLabel());
                // TYPE_NULL keeps the soft keyboard from opening, so the field acts like a button:
                // a click passes the current label to the host's editor.
                viewHolder.detailEditText.setInputType(InputType.TYPE_NULL);
                viewHolder.detailEditText.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        Log.i("fun", "clicked detailTV");
                        listener.openEditor(torriMex.getLabel());
                    }
                    
                });
            }
            return convertView;
        }
    }
    
    /**
     * The position is ignored because the list has just one row.
     */
    private void openDetailEditor(int position) {
        listener.openEditor(torriMex.getLabel());
    }
   
    private static class ViewHolder {
        public EditText detailEditText;
        
    }
   
    
    public void onDateSaved() {
        // Copies the last picked month, day and weekday into the entry before the command goes
        // out, using the same month/day/weekday setters as saveTorriMex.
        int day = selectedDay;
        int month = selectedMonth;
        torriMex.setDay(day);
        torriMex.setMonth(month);
        torriMex.setWeekday(selectedWeekday);

        // "1B" followed by the 1-based entry number as two hex digits, e.g. torriMexNumber 3 gives
        // "1B03".
        String command = String.format(Locale.US, "1B%02x", dayIndex + 1);

        listener.sendCommand(command);
    }
    
    private void clearTorriMex() {
        // Disconnected, nothing is sent and the buttons stay unchanged; only the host's message is
        // shown.
        if (listener.isConnected()) {
            //works only when connected
            cancelButton.setVisibility(View.INVISIBLE);
            cancelLoading.setVisibility(View.VISIBLE);
            listener.showLoading();
            // This always equals torriMexNumber + 70.
            DeviceManager.getInstance().setState(dayIndex + 1 + 70);
            // "16" plus the entry number in lowercase hex, e.g. torriMexNumber 12 gives "160c".
            String command = String.format(Locale.US, "16%02x", dayIndex +
                1);

            listener.sendCommand(command);
        } else
            listener.showNotConnectedMessage();
    }
    
    /**
     * The calendar starts at the current time, so the weekday is taken in the current year.
     * Calendar months are 0-based, hence month - 1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so after subtracting one a Wednesday gives 4 - 1 = 3.
     */
    private int getWeekday(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        calendar.setTime(date);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);

        int d = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (d < 0)
            d = 0;
        Log.i("fun", "dayOfWeek is " + d);
        return d;
    }
    
    /**
     * Matches the connect button to listener.isConnected(), restores the save and cancel buttons,
     * and calls notifyDataSetChanged so the label row redraws with a label set through
     * updateDetail.
     */
    private void updateView() {
        if (listener.isConnected()) {
            connectButton.setClickable(false);
            setConnectedState();
        } else {
            connectButton.setClickable(true);
            setDisconnectedState();
        }

        // Hides both spinners and shows both buttons, undoing the swap done by saveTorriMex and
        // clearTorriMex.
        cancelLoading.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        saveLoading.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }
    
    /**
     * The number goes into the arguments Bundle, which survives fragment recreation, and
     * readArguments reads it back in onCreateView.
     */
    public static TorriMexSettingFragment newInstance(int torriMexNumber) {
        Bundle args = new Bundle();
        args.putInt("torriMexNumber", torriMexNumber);
        TorriMexSettingFragment fragment = new TorriMexSettingFragment();
        fragment.setArguments(args);

        return fragment;
    }
    
    
    /**
     * With null arguments torriMexNumber keeps its current value, which is 0 on a new instance.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            torriMexNumber = args.getInt("torriMexNumber");
        }
	}
    
    private void saveTorriMex()
    {
        // Picker indices are 0-based; adding one gives the calendar month and day, e.g. index 2
        // becomes 3.
        selectedMonth = monthPicker.getValue() + 1;

        selectedDay = dayPicker.getValue() + 1;

        selectedWeekday = getWeekday(selectedMonth, selectedDay);

        if (listener.isConnected()) {
			//works only when connected
            listener.showLoading();
            saveButton.setVisibility(View.INVISIBLE);
            saveLoading.setVisibility(View.VISIBLE);

            // Layout: "15", then the type, month and day as two decimal digits, then the weekday
            // and index as two hex digits. Example: type 1, month 3, day 5, weekday 2, index 10
            // gives "15010305020a". A value of 100 or more would widen its field.
            String command = String.format(Locale.US, "15%02d%02d%02d%02x%02x", torriMex.getType(), selectedMonth, selectedDay, selectedWeekday, torriMex.getIndex());
            // The state is the entry type plus 58, e.g. type 1 gives 59, and it is set before the
            // command goes out.
            DeviceManager.getInstance().setState(torriMex.getType() + 58);
            listener.sendCommand(command);

		} else {
			// Offline, the picked date is written straight into the shared entry. When connected,
			// these fields are left unchanged here; only onDateSaved copies the selected
			// values in.
			torriMex.setDay(selectedDay);
			torriMex.setMonth(selectedMonth);
			torriMex.setWeekday(selectedWeekday);
            listener.saveLocally();
        }
    }
    
    private void setConnectedState() {
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
    }

    private void setDisconnectedState() {
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
    }
    
    /**
     * The entry is persisted only after the device confirms, so a failed send (onError) leaves the
     * local copy unsaved.
     */
    public void onSaveSucceeded() {
        listener.hideLoading();
        listener.saveLocally();
    }

    public void onConnected() {
        connectButton.setClickable(false);
        setConnectedState();
    }

    /**
     * This changes only the entry; the list shows the new label after refresh or any other
     * updateView call.
     */
    public void updateDetail(String detail) {
        torriMex.setLabel(detail);
    }

    public void onDisconnected() {
        Log.i("fun", "didDisconnected_TorriMexSettingFragment()");

        connectButton.setClickable(true);
        setDisconnectedState();

        updateView();
    }

    public void onError() {
        listener.hideLoading();
    }

    public void onConnectFailed() {
        listener.hideLoading();
        listener.showNotConnectedMessage();
    }

    public void connectDevice() {
        listener.connectDevice();
    }

    public void refresh() {
        updateView();

    }
    
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        // A context that is not a MainActivity leaves mainActivity null, and casting null
        // succeeds, so listener ends up null. The exception fires only for a MainActivity that
        // lacks the interface, and is rethrown with a clearer message.
        try {
            listener = (TorriMexSettingListener)mainActivity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(mainActivity.toString() + " must implement TorriMexSettingFragmentListener");

        }
        Log.i("fun", "mCallback is" + listener);
    }

    /**
     * onAttach(Context) exists from API 23, and there the framework Fragment also calls
     * onAttach(Activity), so the version check below keeps attachListener from running twice.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
       // With no container the fragment has no view to place, so all setup is skipped and none of
       // the view fields are assigned.
       if (container == null) {
           return null;
       }
        
       rootView = inflater.inflate(R.layout.torrimex_settings_frag, container, false);
       readArguments(getArguments());
       // torriMexNumber is 1-based. If the arguments are missing, it stays 0, and the array access
       // below throws.
       dayIndex = torriMexNumber -1;
       // Out-of-range numbers throw here as well, e.g. a number larger than the getMemDays array.
       torriMex = DeviceManager.getInstance().getMemDays()[torriMexNumber -1];
       // The entry's month and day of month are both 1-based.
       month = torriMex.getMonth();
       dayOfMonth = torriMex.getDay(); 

        cancelLoading = rootView.findViewById(R.id.torrimex_settings_cancelLoading);
        saveLoading = rootView.findViewById(R.id.torrimex_settings_saveLoading);
        monthPicker = rootView.findViewById(R.id.torrimex_settings_picker1);
        dayPicker = rootView.findViewById(R.id.torrimex_settings_picker2);
        settingsListView = rootView.findViewById(R.id.torrimex_settings_listView);


        adapter = new TorriMexAdapter(getActivity());
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    openDetailEditor(position);
                }

            });


        cancelButton = rootView.findViewById(R.id.torrimex_settings_cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view)
                {
                    clearTorriMex();
                }
            });
        saveButton = rootView.findViewById(R.id.torrimex_settings_saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    saveTorriMex();
                }
            });
        connectButton = rootView.findViewById(R.id.torrimex_settings_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    connectDevice();
                }
            });


        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(monthNames.length - 1);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setWrapSelectorWheel(false);
        // Converts the 1-based month to a picker index. setValue does not trigger the change
        // listener below.
        monthPicker.setValue(month - 1);
        NumberPicker.OnValueChangeListener monthLimit = new NumberPicker.OnValueChangeListener()
            {

                // limit the day picker to the number of days of the chosen month
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    // newVal is the 0-based month. Months with 31 days cap the day wheel at index
                    // 30, months with 30 days at 29, and February (index 1) at 28, which is 29
                    // days, so a leap-day date stays selectable. Example: index 3 caps the wheel
                    // at index 29, the thirtieth day.
                    if (newVal == 0 || newVal == 2 || newVal == 4 || newVal == 6 || newVal == 7 || newVal == 9 || newVal == 11) {
                        dayPicker.setMaxValue(30);
                    } else if (newVal == 3 || newVal == 5 || newVal == 8 || newVal == 10) {
                        dayPicker.setMaxValue(29);
                    } else if (newVal == 1) {
                        dayPicker.setMaxValue(28);
                    }
                }
            };
        monthPicker.setOnValueChangedListener(monthLimit);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(dayNames.length - 1);
        dayPicker.setDisplayedValues(dayNames);
        dayPicker.setWrapSelectorWheel(false);
        // Converts the 1-based day to a picker index, then limits the wheel to the stored month.
        dayPicker.setValue(dayOfMonth - 1);
        // Called by hand because the earlier setValue did not fire the listener; this applies the
        // stored month's day limit once the day is set.
        monthLimit.onValueChange(monthPicker, month - 1, month - 1);
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                }
            });

        cancelLoading.setVisibility(View.INVISIBLE);

        saveLoading.setVisibility(View.INVISIBLE);

        // Runs last because it uses the connect button, the spinners and the adapter, all of which
        // are assigned above; calling it earlier would hit null fields.
        updateView(); 
        return rootView;
    }

}

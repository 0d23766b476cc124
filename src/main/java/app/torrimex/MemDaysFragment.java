/*
 * Shows the memorial-day slots held in DeviceManager's shared array as a twelve-row list. It turns
 * a row's switch, date text and row taps into short hex command strings, which the hosting
 * activity sends through MemDaysListener. A toggle or a date query stores the 1-based row in
 * selectedPosition, sets state to 2 and writes a per-row code into DeviceManager's state; getView
 * reads all three to show a spinner on that row. The activity reports the outcome through
 * onDayTurnedOn, onDayTurnedOff, onSyncFinished or onWriteFailed, which set state back to 1 and
 * redraw. onAttach must supply the callback, and onCreateView must build the buttons and adapter,
 * before any other method runs, because they use these fields directly.
 */
package app.torrimex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.device.AlarmSwitchListener;
import app.device.DeviceManager;
import app.device.TorriMex;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Date;
import java.util.Locale;

public class MemDaysFragment extends Fragment
{
    private View rootView;
    private ListView listView;
    private Button setButton;
    private Button connectButton;
    /**
     * True between a tap on the set button and the next tap or refreshState. In edit mode rows
     * show the arrow instead of the switch, and the date text stops taking clicks.
     */
    private boolean editMode;
    /**
     * 1-based row number (the adapter's realPosition) of the row whose command was sent last. It
     * stays 0 until the first toggle or date query.
     */
    private int selectedPosition;
    /**
     * Set to 2 while a command sent from a row awaits its reply. Set to 1 after a reply, a failure
     * or a disconnect, or when a toggle or date tap happens offline. It starts at 0, which getView
     * treats as neither.
     */
    private int state;
    /**
     * 0-based position of the last row tapped in the list, reused by onWriteFailed.
     */
    private int lastPosition;

    /**
     * Shared with DeviceManager and indexed by list position 0 to 11.
     */
    TorriMex[] memDays;
    MemDaysListener callback;
    /**
     * Null until onCreateView, so every redraw call needs the view to have been created.
     */
    TorriMexAdapter adapter = null;
    /**
     * Reassigned for each newly inflated row. Each row keeps its own instance, and the field holds
     * only the last one made.
     */
    AlarmSwitchListener checkListener;

    /**
     * Implemented by the host activity. Its requestDay calls here pass a 1-based row, while
     * selectDay gets the 0-based list position.
     */
    public interface MemDaysListener
    {
        public void sendCommand(String command);

        public boolean isConnected();

        public void connectDevice();

        void prepareWrite();

        public void requestDay(int position);

        public void selectDay(int position);

        public void clearPending();

    }

    /**
     * Binds one row per slot and installs its click and switch listeners once, when the row is
     * inflated.
     */
    public class TorriMexAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public TorriMexAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            // The count is fixed, so memDays must hold at least twelve entries or getItem throws.
            return 12;
        }

        @Override
        public Object getItem(int i)
        {
            return memDays[i];
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            // Rows are numbered from 1 on screen and in selectedPosition, so position 0 is row 1.
            final int realPosition = position + 1;
            final TorriMex torriMex = (TorriMex)getItem(position);

            ViewHolder holder = null;
            if(view == null)
            {
                view = inflater.inflate(R.layout.mem_home_list_row_0_0, null);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.mem_home_list_row_memIcon);
                holder.titleView = view.findViewById(R.id.mem_home_list_row_title);
                holder.dateView = view.findViewById(R.id.mem_home_list_row_date);
                holder.detailView = view.findViewById(R.id.mem_home_list_row_detail);
                holder.timeLoading = view.findViewById(R.id.mem_home_list_row_loadingTimeIcon);
                holder.onOffLoading = view.findViewById(R.id.mem_home_list_row_loadingOnOffIcon);
                holder.toggle = view.findViewById(R.id.mem_home_list_row_toggle);
                holder.arrow = view.findViewById(R.id.mem_home_list_row_arrow);

                // This listener is attached only to newly inflated rows, so it reads the row from
                // the tag that each bind sets, like the switch below.
                holder.dateView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onDateClick((Integer)view.getTag());
                    }
                });

                checkListener = new AlarmSwitchListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        super.onCheckedChanged(buttonView, isChecked);

                        // Read from the tag at click time, so a recycled row acts on the slot it
                        // currently shows.
                        int getPosition = (Integer)buttonView.getTag();

                        Log.i("fun", "getPosition " + getPosition);

                        // Both last-send times are pushed back to the epoch before anything else
                        // is done.
                        Date oldTime = new Date(0);
                        DeviceManager.getInstance().setLastSendTestAlarmDateTime(oldTime);
                        DeviceManager.getInstance().setLastSendReadAlarmDateTime(oldTime);

                        TorriMex torriMex = memDays[getPosition];
                        boolean alarmStatus = torriMex.getStatus() == 1;

                        // getView calls setChecked to mirror the stored status, which also fires
                        // this listener. Comparing with the status makes those calls do nothing,
                        // so only a real user change goes on.
                        if(alarmStatus != isChecked)
                        {
                            Log.i("fun", "clicked getPosition " + getPosition);

                            selectedPosition = getPosition + 1;
                            String command = null;
                            if(callback.isConnected())
                            {
                                // Marks the row as waiting, so getView swaps its switch for the
                                // on/off spinner.
                                state = 2;
                                // Status 0 means the day is off, so the longer command carrying
                                // month, day and slot is sent.
                                if(torriMex.getStatus() == 0)
                                {
                                    // The month fills the hour field too. Month and day are
                                    // written as two-digit decimals; slot and the trailing 0x01 as
                                    // two-digit hex. For example, month 3, day 14 and slot 5 give
                                    // "170303140501".
                                    command = String.format(Locale.US, "17%02d%02d%02d%02x%02x",
                                            torriMex.getMonth(), torriMex.getMonth(), torriMex.getDay(),
                                            torriMex.getIndex(), 0x01);
                                    callback.prepareWrite();
                                    // With selectedPosition 1 to 12 this gives 83 to 94 (0x53 to
                                    // 0x5E). The else branch gives 95 to 106 (0x5F to 0x6A).
                                    // Together they form the range getView checks for a pending
                                    // switch command.
                                    DeviceManager.getInstance().setState(82+selectedPosition);
                                }
                                else
                                {
                                    // For example, month 8 gives "1808".
                                    command = String.format(Locale.US, "18%02d", torriMex.getMonth());
                                    callback.prepareWrite();
                                    DeviceManager.getInstance().setState(94+selectedPosition);
                                }

                                callback.sendCommand(command);
                            }
                            else
                            {
                                // Offline, nothing is sent; only the local status flips, and the
                                // redraw shows the new colours.
                                state = 1;

                                if(torriMex.getStatus() == 1)
                                    torriMex.setStatus(0);
                                else
                                    torriMex.setStatus(1);
                            }
                            // Redraws so the selected row shows its spinner or its flipped state.
                            adapter.notifyDataSetChanged();
                        }
                    }
                };

                holder.toggle.setOnCheckedChangeListener(checkListener);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }

            // Both tags are set here, before setChecked below, so the listener that setChecked
            // fires reads this row's current position.
            holder.toggle.setTag(position);
            holder.dateView.setTag(position);

            // Recycled rows may still show a spinner from an earlier bind, so both are hidden
            // first and re-shown only for the selected row.
            holder.timeLoading.setVisibility(View.INVISIBLE);
            holder.onOffLoading.setVisibility(View.INVISIBLE);

            if(!editMode)
            {
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.dateView.setClickable(true);
            }
            else
            {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.dateView.setClickable(false);
            }

            holder.titleView.setText(String.format(Locale.US, "%d", realPosition));
            holder.detailView.setText(torriMex.getLabel());

            // The month and day numbers are followed by one CJK character each, so the text length
            // depends on the digit counts.
            String dateString = String.format(Locale.US, "%d月%d日", torriMex.getMonth(), torriMex.getDay());
            SpannableString spanDateString = new SpannableString(dateString);

            // Shrink the month and day characters, whose position depends on the digit counts
            if(torriMex.getMonth() < 10)
            {
                // For month 3 and day 14 the text is "3月14日": index 1 is the month character and
                // index 4 the day character. A one-digit day such as 5 moves it to index 3.
                spanDateString.setSpan(new RelativeSizeSpan(0.6f),1,2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if(torriMex.getDay() < 10)
                    spanDateString.setSpan(new RelativeSizeSpan(0.6f),3,4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                else
                    spanDateString.setSpan(new RelativeSizeSpan(0.6f),4,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else
            {
                // For month 12 and day 25 the text is "12月25日": index 2 is the month character and
                // index 5 the day character. A one-digit day moves it to index 4.
                spanDateString.setSpan(new RelativeSizeSpan(0.6f),2,3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                if(torriMex.getDay() >= 10)
                    spanDateString.setSpan(new RelativeSizeSpan(0.6f),5,6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                else
                    spanDateString.setSpan(new RelativeSizeSpan(0.6f),4,5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            holder.dateView.setText(spanDateString);

            // Status 1 draws the row in black on white with the coloured icon; any other status
            // greys it out.
            if(torriMex.getStatus() == 1)
            {
                holder.toggle.setChecked(true);
                holder.dateView.setTextColor(getResources().getColor(R.color.black));
                holder.titleView.setTextColor(getResources().getColor(R.color.black));
                holder.detailView.setTextColor(getResources().getColor(R.color.black));
                holder.icon.setImageResource(R.drawable.torrimex_icon);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            else
            {
                holder.toggle.setChecked(false);
                holder.dateView.setTextColor(getResources().getColor(R.color.grey));
                holder.titleView.setTextColor(getResources().getColor(R.color.grey));
                holder.detailView.setTextColor(getResources().getColor(R.color.grey));
                holder.icon.setImageResource(R.drawable.cake_grey);
                view.setBackgroundColor(getResources().getColor(R.color.listrow_off_grey));
            }

            // Only the row with the last sent command can show spinners; every other row takes the
            // plain branch below.
            if(realPosition == selectedPosition)
            {
                // Pending switch on/off command
                if(DeviceManager.getInstance().getState() >= 0x53 && DeviceManager.getInstance().getState() <= 0x6A)
                {

                    // After a reply the row goes back to normal. Outside edit mode it falls
                    // through to the end, where the arrow is hidden.
                    if(state == 1)
                    {
                        holder.onOffLoading.setVisibility(View.INVISIBLE);
                        holder.timeLoading.setVisibility(View.INVISIBLE);
                        holder.toggle.setVisibility(View.VISIBLE);
                        holder.dateView.setVisibility(View.VISIBLE);

                        if(editMode)
                        {
                            holder.arrow.setVisibility(View.VISIBLE);
                            holder.toggle.setVisibility(View.INVISIBLE);
                            return view;
                        }
                    }
                    else if(state == 2)
                    {
                        // The switch is hidden so it can't be toggled again while the on/off
                        // spinner runs.
                        holder.toggle.setVisibility(View.INVISIBLE);
                        holder.dateView.setVisibility(View.VISIBLE);
                        holder.timeLoading.setVisibility(View.INVISIBLE);
                        holder.onOffLoading.setVisibility(View.VISIBLE);
                        return view;
                    }
                    else
                    {
                        // Covers the initial state 0: the row keeps the visibility set above for
                        // the current mode.
                        return view;
                    }
                }
                // Pending date query
                else if(DeviceManager.getInstance().getState() >= 0x72 && DeviceManager.getInstance().getState() <= 0x7D)
                {

                    if(state == 1)
                    {
                        holder.onOffLoading.setVisibility(View.INVISIBLE);
                        holder.timeLoading.setVisibility(View.INVISIBLE);
                        holder.toggle.setVisibility(View.VISIBLE);
                        holder.dateView.setVisibility(View.VISIBLE);

                        if(editMode)
                        {
                            holder.arrow.setVisibility(View.VISIBLE);
                            holder.toggle.setVisibility(View.INVISIBLE);
                            return view;
                        }
                    }
                    else if(state == 2)
                    {
                        // The date text is replaced by the time spinner while the query is out,
                        // and the switch stays usable.
                        holder.toggle.setVisibility(View.VISIBLE);
                        holder.dateView.setVisibility(View.INVISIBLE);
                        holder.timeLoading.setVisibility(View.VISIBLE);
                        holder.onOffLoading.setVisibility(View.INVISIBLE);
                        return view;
                    }
                    else
                    {
                        return view;
                    }
                }
                else
                {
                    // Any other device state code, including codes set elsewhere in DeviceManager,
                    // lands here.
                    if(state == 1)
                    {
                        holder.onOffLoading.setVisibility(View.INVISIBLE);
                        holder.timeLoading.setVisibility(View.INVISIBLE);
                        holder.toggle.setVisibility(View.VISIBLE);
                        holder.dateView.setVisibility(View.VISIBLE);

                        if(editMode)
                        {
                            holder.arrow.setVisibility(View.VISIBLE);
                            holder.toggle.setVisibility(View.INVISIBLE);
                            return view;
                        }
                    }
                    else if(state == 2)
                    {
                        holder.toggle.setVisibility(View.VISIBLE);
                        holder.dateView.setVisibility(View.INVISIBLE);
                        holder.timeLoading.setVisibility(View.INVISIBLE);
                        holder.onOffLoading.setVisibility(View.VISIBLE);
                        return view;
                    }
                    else
                    {
                        return view;
                    }
                }
            }
            else
            {
                // The selected row may have hidden the switch on an earlier bind, so it is
                // restored for reused views.
                holder.toggle.setVisibility(View.VISIBLE);
                holder.onOffLoading.setVisibility(View.INVISIBLE);
                holder.timeLoading.setVisibility(View.INVISIBLE);

                if(editMode)
                {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.toggle.setVisibility(View.INVISIBLE);
                    return view;
                }
            }

            // Only non-edit paths reach this line, so the arrow is hidden there.
            holder.arrow.setVisibility(View.INVISIBLE);

            return view;
        }
    }


    /**
     * Holds a row's child views as the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder
    {
        ImageView icon;
        TextView titleView;
        TextView dateView;
        TextView detailView;
        ImageView arrow;
        ProgressBar onOffLoading;
        ProgressBar timeLoading;
        Switch toggle;

    }

    /**
     * Leaves edit mode, sets the set button's label and the connect button from the callback's
     * connection check, then redraws. onCreateView, onDisconnected, onWriteFailed and resetState
     * all rely on it.
     */
    private void refreshState()
    {
        editMode = false;
        setButton.setText("设定");

        if(callback.isConnected())
        {
            Log.i("fun", "yes isPeripheralConnected_MemDaysFragment");
            connectButton.setClickable(false);
            showConnectedState();
        }
        else
        {
            Log.i("fun", "no isPeripheralConnected_MemDaysFragment");
            connectButton.setClickable(true);

            showDisconnectedState();

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Outside edit mode a tap just selects the day. In edit mode, offline it asks for the day by
     * 1-based row; online it sends a request for that slot. For example, position 10 gives state
     * 57 and command "140b".
     */
    private void onRowClick(final int position)
    {
        // Stored before any branch, so onWriteFailed can ask again for this row.
        lastPosition = position;

        if(!editMode)
        {
            callback.selectDay(position);
            return;
        }

        if(!callback.isConnected())
        {
            callback.requestDay(position+1);
            return;
        }

        callback.prepareWrite();
        DeviceManager.getInstance().setState(46+position+1);
        String networkCommand = String.format(Locale.US, "14%02x", position+1);
        callback.sendCommand(networkCommand);

    }


    /**
     * Acts only outside edit mode, matching the date text's clickability in getView. Online, a
     * slot whose status is 0 sends nothing but is still redrawn.
     */
    private void onDateClick(final int position)
    {
        if(!editMode)
        {
            if(!callback.isConnected())
            {
                // Offline, the tap only clears any waiting look; no query is sent.
                state = 1;
            }
            else
            {
                selectedPosition = position+1;

                TorriMex item = memDays[position];

                if(item.getStatus() != 0)
                {
                    callback.prepareWrite();
                    state = 2;
                    DeviceManager.getInstance().setState(113+selectedPosition);

                    // For example, position 10 gives selectedPosition 11 and command "1B0b".
                    String command = String.format(Locale.US, "1B%02x", selectedPosition);

                    // Null when no query has been recorded yet, so the plain send path is taken.
                    if(DeviceManager.getInstance().getLastSendMemDayDateTime() != null)
                    {
                        long timeElapsed = new Date().getTime() - DeviceManager.getInstance().getLastSendMemDayDateTime().getTime();
                        // The same query repeated within 10 seconds sends the sequence command instead
                        if(timeElapsed < 10000 && DeviceManager.getInstance().getLastSendMemDayCommand().equals(command))
                        {
                            // Resetting to the epoch makes the next identical tap look old, so it
                            // sends the normal query again. The stored command is left as it was.
                            DeviceManager.getInstance().setLastSendMemDayDateTime(new Date(0));
                            // The calendar type is written as two hex digits; type 1, for example,
                            // gives "0801".
                            String networkCommand = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());
                            callback.sendCommand(networkCommand);
                        }
                        else
                        {
                            DeviceManager.getInstance().setLastSendMemDayDateTime(new Date());
                            DeviceManager.getInstance().setLastSendMemDayCommand(command);
                            callback.sendCommand(command);
                        }
                    }
                    else
                    {
                        DeviceManager.getInstance().setLastSendMemDayDateTime(new Date());
                        DeviceManager.getInstance().setLastSendMemDayCommand(command);
                        callback.sendCommand(command);
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips between the two labels, "设定" outside edit mode and "完成" inside, and redraws so each
     * row swaps its switch and arrow.
     */
    private void toggleEditMode()
    {
        if(editMode)
        {
            setButton.setText("设定");
            editMode = false;
        }
        else
        {
            setButton.setText("完成");
            editMode = true;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the button's label and icon change; its clickability is set by the callers.
     */
    private void showConnectedState()
    {
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
    }

    private void showDisconnectedState()
    {
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
    }

    public void onConnectClicked()
    {
        callback.connectDevice();
    }

    /**
     * Unlike refreshState, this keeps edit mode and doesn't redraw the list.
     */
    public void onConnected()
    {
        connectButton.setClickable(false);

        showConnectedState();
    }

    public void onDisconnected()
    {
        // Drops any waiting row and leaves edit mode, so rows show their switches again.
        Log.i("fun", "didDisconnected_MemDaysFragment()");

        connectButton.setClickable(true);

        showDisconnectedState();

        state = 1;
        refreshState();
    }

    /**
     * Expects selectedPosition to hold a 1-based row from an earlier toggle; with its initial 0
     * the index would be -1.
     */
    public void onDayTurnedOn()
    {
        callback.clearPending();
        state = 1;
        memDays[selectedPosition-1].setStatus(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same precondition as onDayTurnedOn: selectedPosition must already name a row.
     */
    public void onDayTurnedOff()
    {
        callback.clearPending();
        state = 1;
        memDays[selectedPosition-1].setStatus(0);
        adapter.notifyDataSetChanged();
    }

    public void resendQuery()
    {
        // Rebuilds the same query as onDateClick from the current selectedPosition.
        String command = String.format(Locale.US, "1B%02x", selectedPosition);
        // DeviceManager's last-send time and command aren't updated, so the repeat check in
        // onDateClick doesn't see this send.
        callback.sendCommand(command);
    }

    public void onWriteFailed()
    {
        // The pending request is cleared first, so the row is asked for again from scratch.
        callback.clearPending();

        state = 1;
        // Leaves edit mode, with the set button's label and the list redrawn to match.
        refreshState();

        // lastPosition is 0-based, so this passes the 1-based row, and row 1 when no row has been
        // tapped yet.
        callback.requestDay(lastPosition+1);
    }

    /**
     * Used to drop a waiting row without any reply; it also leaves edit mode.
     */
    public void resetState()
    {
        state = 1;
        refreshState();
    }

    /**
     * Unlike resetState, this keeps edit mode and only clears the wait and redraws.
     */
    public void onSyncFinished()
    {
        callback.clearPending();
        state = 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a MainActivity context is cast to the listener; any other context leaves activity null
     * before the cast.
     */
    protected void attachCallback(Context context)
    {
        MainActivity activity = null;
        if(context instanceof MainActivity)
            activity =(MainActivity)context;

        try
        {
            callback = (MemDaysListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement AlarmFragmentListener");
        }
        Log.i("fun", "mCallback is" + callback);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // From API 23 the framework calls onAttach(Context), which also calls this method, so the
        // check attaches the callback only once.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            attachCallback(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        attachCallback(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container no view is built, and the buttons, list and adapter stay null.
        if(container == null)
            return null;

        rootView = inflater.inflate(R.layout.mems_tab, container, false);

        setButton = rootView.findViewById(R.id.mems_main_setButton);
        // Matches the label refreshState sets for the non-edit state.
        setButton.setText("设定");
        setButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleEditMode();
            }
        });

        connectButton = rootView.findViewById(R.id.mems_main_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onConnectClicked();
            }
        });

        // Set before the adapter exists, so the first bind draws rows in normal mode.
        editMode = false;

        listView = rootView.findViewById(R.id.mems_main_listView);

        // The adapter reads this array by reference, so changes to its TorriMex objects appear on
        // the next redraw.
        memDays = DeviceManager.getInstance().getMemDays();

        // Built on the host activity as its Context.
        adapter = new TorriMexAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                onRowClick(i);
            }
        });

        // Sets the connect button from the current connection and draws the first rows; the
        // callback must already be attached.
        refreshState();

        return rootView;
    }

}

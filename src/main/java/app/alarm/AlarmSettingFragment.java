/*
 * Edits one alarm slot: a time picker holds hour and minute, and a three-row list shows the repeat
 * days and two level values. All of these are copied from DeviceManager's alarm array when the
 * view is created. Each device action first calls DeviceManager.setState with a slot-dependent
 * code, then sends a hex command string through the host activity's listener, and shows a spinner
 * in place of the pressed button. The activity reports back through the public setters and
 * refresh, onSaved, onCancelled or onDisconnected, which restore the buttons and write the fields
 * into the shared Alarm. The listener must be attached in onAttach before onCreateView runs, since
 * both click handlers and onCreateView call it without a null check.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Locale;

import app.device.Alarm;
import app.device.DeviceManager;

public class AlarmSettingFragment extends Fragment{


    /**
     * Callbacks the host activity provides. onRowClick calls sendVolumeAndSound and
     * sendSoundAndVolume with the same two fields in opposite orders.
     */
    public interface AlarmSettingListener {
        public void startLoading();
        public void stopLoading();
        public void sendCommand(String str);
        public boolean isConnected();
        public void reportNotConnected();
        public void connect();
        public void sendRepeatDays(int num);
        public void sendVolumeAndSound(int v,int s);
        public void sendSoundAndVolume(int s,int v);
    }

    /**
     * Set by attachListener. It stays null when the host is not a MainActivity, and every use
     * below assumes it is set.
     */
    AlarmSettingListener listener;

    /**
     * One-based slot number taken from the arguments. onCreateView indexes getAlarms() with
     * alarmNum-1, so it must lie between 1 and the array length. It also feeds every state code
     * and the two hex digits that follow each command prefix.
     */
    public int alarmNum;
    /**
     * The element of DeviceManager.getAlarms() for this slot. onSaved and the offline branch of
     * saveAlarm write into this object rather than into a new one.
     */
    private Alarm alarm;
    private int hour;
    private int minute;
    /**
     * volume holds what Alarm calls sound, and sound holds what Alarm calls volume. onCreateView
     * reads them crosswise and both write-backs store them crosswise, so each value returns to the
     * getter it came from.
     */
    private int volume;
    /**
     * Weekday bit mask, drawn by row 0 of the adapter and sent by saveAlarm as two hex digits.
     */
    private int repeatDays;
    private int sound;

    private View rootView;

    private TimePicker timePicker;
    private ListView listView;

    /**
     * Spinners drawn over the cancel and save buttons while a command is pending. updateViews
     * swaps both back, while onCancelled and onSaved swap back only their own button.
     */
    private ProgressBar cancelLoading;
    private ProgressBar saveLoading;

    private Button cancelButton;
    private Button connectButton;
    private Button saveButton;

    AlarmSettingAdapter adapter=null;


    /**
     * Cancel command: alarm 3 gives "1103" with state 31. The button stays hidden behind its
     * spinner until updateViews or onCancelled runs.
     */
    private void cancelAlarm(){
        if(listener.isConnected()){
            listener.startLoading();
            cancelLoading.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            // The state depends on the slot: alarm 3 gives 3 + 0x1c = 31.
            DeviceManager.getInstance().setState(alarmNum+0x1c);
            // %02x writes the slot in lowercase hex, so slot 10 would give "110a" rather than
            // "1110".
            String str=String.format(Locale.US, "11%02x",alarmNum);
            listener.sendCommand(str);
        }else{
            // Offline, nothing is sent and neither the spinner nor the state code changes.
            listener.reportNotConnected();
        }
    }

    private void connect(){
        listener.connect();
    }

    /**
     * Sets the connect button from isConnected(), clickable only while disconnected. It then
     * unconditionally hides both spinners and shows both buttons, so calling refresh while a save
     * is pending also removes that save's spinner.
     */
    private void updateViews(){
        if(listener.isConnected()){
            connectButton.setClickable(false);
            showConnected();
        }else{
            connectButton.setClickable(true);
            showDisconnected();
        }
        cancelLoading.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        saveLoading.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        // Redraws the three rows from repeatDays, volume and sound, which the activity may have
        // replaced through the setters.
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the seven weekday markers of row 0, so a recycled row skips the findViewById calls.
     */
    private static class RepeatRowHolder {
        public TextView sunView;
        public TextView monView;
        public TextView tueView;
        public TextView wedView;
        public TextView thuView;
        public TextView friView;
        public TextView satView;
    }

    private static class VolumeRowHolder {
        public TextView titleView;
        public TextView detailView;
    }


    /**
     * Fixed three-row adapter. Row 0 is the repeat-day row, and rows 1 and 2 share one layout.
     * getItem returns the same Alarm for every position.
     */
    public class AlarmSettingAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public AlarmSettingAdapter(Context context){
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows 1 and 2 report the same type, so ListView may hand row 2 a view first built for
            // row 1. Both store a VolumeRowHolder in the tag, so the cast holds either way.
            return position==0?0:1;
        }

        @Override
        public Object getItem(int position) {
            return AlarmSettingFragment.this.alarm;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position==0){
                RepeatRowHolder holder;
                if(convertView==null){
                    convertView=inflater.inflate(R.layout.alarm_settings_list_row1,null);
                    holder=new RepeatRowHolder();
                    TextView titleView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_title);
                    holder.sunView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_sun);
                    holder.monView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_mon);
                    holder.tueView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_tue);
                    holder.wedView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_wed);
                    holder.thuView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_thu);
                    holder.friView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_fri);
                    holder.satView=convertView.findViewById(R.id.alarm_settings_list_row_repeat_sat);
                    convertView.setTag(holder);
                }else{
                    holder=(RepeatRowHolder) convertView.getTag();
                }

                // bits 0-5: Monday to Saturday, bit 6: Sunday
                int repeatNum=AlarmSettingFragment.this.repeatDays;
                // Walks bits 0 to 7, and bit 7 falls to the default branch and changes nothing.
                // For example, repeatDays 0x41 (binary 1000001) shows Monday and Sunday and hides
                // the other five. Markers are hidden with INVISIBLE, so they keep their place in
                // the layout.
                for(int i=0;i<8;i++){
                    int bit=(repeatNum>>i)&1;
                    int a;
                    switch(i){
                        case 0:
                            a=bit;
                            if(a==1){
                                holder.monView.setVisibility(View.VISIBLE);
                            }else{
                                holder.monView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 1:
                            a=bit;
                            if(a==1){
                                holder.tueView.setVisibility(View.VISIBLE);
                            }else{
                                holder.tueView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            a=bit;
                            if(a==1){
                                holder.wedView.setVisibility(View.VISIBLE);
                            }else{
                                holder.wedView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            a=bit;
                            if(a==1){
                                holder.thuView.setVisibility(View.VISIBLE);
                            }else{
                                holder.thuView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 4:
                            a=bit;
                            if(a==1){
                                holder.friView.setVisibility(View.VISIBLE);
                            }else{
                                holder.friView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 5:
                            a=bit;
                            if(a==1){
                                holder.satView.setVisibility(View.VISIBLE);
                            }else{
                                holder.satView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 6:
                            a=bit;
                            if(a==1){
                                holder.sunView.setVisibility(View.VISIBLE);
                            }else{
                                holder.sunView.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }else if(position==1){
                VolumeRowHolder holder;
                if(convertView==null){
                    convertView=inflater.inflate(R.layout.alarm_settings_list_row2,null);
                    holder=new VolumeRowHolder();
                    holder.titleView=convertView.findViewById(R.id.alarm_settings_list_row_volume_title);
                    holder.detailView=convertView.findViewById(R.id.alarm_settings_list_row_volume_detail);
                    ImageView arrowView=convertView.findViewById(R.id.alarm_settings_list_row_volume_arrow);
                    convertView.setTag(holder);
                }else{
                    holder=(VolumeRowHolder) convertView.getTag();
                }

                // Row 1 shows the volume field after a fixed label. Volume 3 gives the label
                // followed by " 3".
                holder.titleView.setText("铃声");
                String str=String.format(Locale.US, "铃声 %d",AlarmSettingFragment.this.volume);
                holder.detailView.setText(str);
            }else if(position==2){
                VolumeRowHolder holder;
                if(convertView==null){
                    convertView=inflater.inflate(R.layout.alarm_settings_list_row2,null);
                    holder=new VolumeRowHolder();
                    holder.titleView=convertView.findViewById(R.id.alarm_settings_list_row_volume_title);
                    holder.detailView=convertView.findViewById(R.id.alarm_settings_list_row_volume_detail);
                    ImageView arrowView=convertView.findViewById(R.id.alarm_settings_list_row_volume_arrow);
                    convertView.setTag(holder);
                }else{
                    holder=(VolumeRowHolder)convertView.getTag();
                }

                holder.titleView.setText("音量");
                String str;
                // Row 2 shows the sound field. Only 1 and 4 get a word appended, and any other
                // value, including 0, is printed as a bare number.
                if(AlarmSettingFragment.this.sound==1){
                    str="1 最低";
                }else if(AlarmSettingFragment.this.sound==4){
                    str="4 最高";
                }else{
                    str=String.format(Locale.US,"%d",AlarmSettingFragment.this.sound);
                }
                holder.detailView.setText(str);

            }

            return  convertView;
        }

    }

    /**
     * Only hands the current values to the listener and changes no field here. New values reach
     * this screen through the public setters, followed by refresh.
     */
    private void onRowClick(int position){
        if(position==0){
            //周重复
            listener.sendRepeatDays(repeatDays);
        }else if(position==1){
            //铃声
            listener.sendVolumeAndSound(volume,sound);
        }else if(position==2){
            //音量
            listener.sendSoundAndVolume(sound,volume);
        }
    }



    /**
     * The slot is stored in the arguments Bundle, so an instance the system re-creates still finds
     * it through getArguments in onCreateView.
     */
    public static AlarmSettingFragment newInstance(int alarmNum){
        Bundle args=new Bundle();
        args.putInt("alarmNum",alarmNum);

        AlarmSettingFragment fragment=new AlarmSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, alarmNum stays 0 on a fresh instance, so the fragment has to be created
     * through newInstance.
     */
    private void readAlarmNum(Bundle args){
        if(args!=null){
            this.alarmNum=args.getInt("alarmNum");
        }
    }

    /**
     * Reads the picker and builds the set command. Hour and minute use %02d decimal, and the rest
     * use %02x hex. For example, slot 1 at 14:05 with repeatDays 0x1f, volume 2, sound 3 and
     * enabled 1 gives "100114051f020301" with state 1+0x16=23.
     */
    private void saveAlarm(){
        if(listener.isConnected()){
            listener.startLoading();
            saveLoading.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);

            // While connected, the picked time stays only in the fields until the activity calls
            // onSaved, which copies it into alarm.
            this.hour = this.timePicker.getCurrentHour();
            this.minute = this.timePicker.getCurrentMinute();
            String str=String.format(Locale.US, "10%02x%02d%02d%02x%02x%02x%02x",alarmNum,hour,minute,
                    repeatDays,volume,sound,alarm.getEnabled());
            DeviceManager.getInstance().setState(alarmNum+0x16);
            listener.sendCommand(str);
        }else{
            // Offline, the edits go straight into the shared Alarm with the crosswise volume/sound
            // mapping, and nothing is sent.
            this.hour = this.timePicker.getCurrentHour();
            this.minute = this.timePicker.getCurrentMinute();
            this.alarm.setHour(this.hour);
            this.alarm.setMinute(this.minute);
            this.alarm.setSound(this.volume);
            this.alarm.setRepeatDays(this.repeatDays);
            this.alarm.setVolume(this.sound);

            listener.reportNotConnected();
        }
    }

    private void showConnected(){
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1,0,0,0);
    }

    private void showDisconnected(){
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1,0,0,0);
    }


    /**
     * Before API 23 the framework calls only this overload. From API 23, super.onAttach(Context)
     * also reaches it, so the SDK check keeps attachListener from running twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            attachListener(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    /**
     * Any host other than MainActivity leaves listener null.
     */
    protected void attachListener(Context context){
        MainActivity activity=null;
        if(context instanceof MainActivity){
            activity=(MainActivity)context;
        }
        try{
            listener=activity;
        }catch(ClassCastException ex){
            throw new ClassCastException(activity.toString()+" must implement AlarmSettingFragmentListener");
        }
        Log.i("fun", "mCallback is"+listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container, no view is built and every widget field stays null.
        if(container==null)
            return null;

        this.rootView=inflater.inflate(R.layout.alarm_settings_frag,container,false);

        // Arguments are read here rather than in onCreate, so alarmNum holds the slot only from
        // this point on.
        readAlarmNum(this.getArguments());

        this.cancelLoading=this.rootView.findViewById(R.id.alarm_settings_cancelLoading);
        this.saveLoading=this.rootView.findViewById(R.id.alarm_settings_saveLoading);
        this.timePicker=this.rootView.findViewById(R.id.alarm_settings_timePicker);
        this.listView=this.rootView.findViewById(R.id.alarm_settings_listView);
        this.adapter=new AlarmSettingAdapter(this.getActivity());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        this.cancelButton=this.rootView.findViewById(R.id.alarm_settings_cancelButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlarm();
            }
        });
        this.connectButton=this.rootView.findViewById(R.id.alarm_settings_connectButton);
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        this.saveButton=this.rootView.findViewById(R.id.alarm_settings_saveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });

        this.cancelLoading.setVisibility(View.INVISIBLE);
        this.saveLoading.setVisibility(View.INVISIBLE);


        DeviceManager dm = DeviceManager.getInstance();
        // Converts the one-based slot to an array index: slot 3 reads element 2.
        Alarm alarm=dm.getAlarms()[alarmNum-1];
        this.alarm=alarm;
        this.alarm.getEnabled();
        this.hour=alarm.getHour();
        this.minute=alarm.getMinute();
        this.repeatDays=alarm.getRepeatDays();
        // Crosswise copy: the Alarm's sound goes into volume and its volume into sound, matching
        // the write-backs in saveAlarm and onSaved.
        this.volume=alarm.getSound();
        this.sound=alarm.getVolume();
        this.timePicker.setCurrentHour(this.hour);
        this.timePicker.setCurrentMinute(this.minute);
        // When connected, a "1E" query is sent with state 600. When offline, the stored values
        // are shown as they are.
        if(listener.isConnected()){
            listener.startLoading();
            DeviceManager.getInstance().setState(600);
            listener.sendCommand("1E");
        }
        // Runs right after the query is sent, so the screen first shows the stored values. The
        // activity may then replace them through the setters and call refresh.
        updateViews();

        return this.rootView;
    }

    /**
     * Updates only the connect button. Unlike refresh, it leaves the spinners and rows alone.
     */
    public void markConnected(){
        this.connectButton.setClickable(false);
        showConnected();
    }

    /**
     * The setters change only the fields. The list keeps its old text until refresh or another
     * updateViews call.
     */
    public void setVolume(int volume){
        this.volume=volume;
    }

    public void setRepeatDays(int days){
        this.repeatDays=days;
    }

    public void setSound(int sound){
        this.sound=sound;
    }

    /**
     * Stops only the activity-wide indicator, and this fragment's own spinners stay as they are.
     */
    public void hideLoading(){
        listener.stopLoading();
    }

    /**
     * Delete command: alarm 2 gives "0F02" with state 18.
     */
    public void deleteAlarm(){
        // Unlike cancelAlarm and saveAlarm, this sends without asking isConnected() and shows no
        // spinner of its own.
        listener.startLoading();
        DeviceManager.getInstance().setState(alarmNum+0x10);
        String str=String.format(Locale.US, "0F%02x",alarmNum);
        listener.sendCommand(str);
    }

    public void refresh(){
        updateViews();
    }

    /**
     * Restores only the cancel button. A save spinner shown at the same time stays until onSaved
     * or updateViews.
     */
    public void onCancelled(){
        this.cancelButton.setVisibility(View.VISIBLE);
        this.cancelLoading.setVisibility(View.INVISIBLE);
        listener.stopLoading();
        listener.reportNotConnected();
    }

    /**
     * Sets the connect button directly, then calls updateViews, which sets it again from
     * isConnected() and restores every button.
     */
    public void onDisconnected(){
        Log.i("fun","didDisconnected_AlarmSettingFragment()");
        this.connectButton.setClickable(true);
        showDisconnected();
        updateViews();
    }

    /**
     * Commits the hour and minute captured by saveAlarm, plus the current days and levels, into
     * the shared Alarm. It uses the same crosswise volume/sound mapping as the offline branch.
     */
    public void onSaved(){
        this.saveButton.setVisibility(View.VISIBLE);
        this.saveLoading.setVisibility(View.INVISIBLE);
        listener.stopLoading();
        this.alarm.setHour(this.hour);
        this.alarm.setMinute(this.minute);
        this.alarm.setSound(this.volume);
        this.alarm.setRepeatDays(this.repeatDays);
        this.alarm.setVolume(this.sound);
        listener.reportNotConnected();
    }
}

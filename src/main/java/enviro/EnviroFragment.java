/*
 * Shows temperature and humidity from a Bluetooth peripheral, with three rows of advice text
 * chosen from the readings. All Bluetooth, permission and command work goes through the host
 * activity as EnviroFragmentListener. Data comes back through onScannedData (raw bytes) or
 * onConnectedData (a hex string); both decode with parseTemperature and parseHumidity, then feed
 * updateComments and showDetails. onCreateView triggers viewWillAppear, which clears the screen
 * and asks for state; 500 ms later it checks Bluetooth, permissions and the stored device address,
 * then either shows an explanatory message or sends a read command. The one Handler serves both
 * that delayed check and the mStatusChecker polling loop.
 */
package enviro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import app.device.DeviceManager;

public class EnviroFragment extends Fragment {
    /**
     * Host activity, set in attachListener only when the host is a MainActivity; every method that
     * checks state or sends commands dereferences it, so each needs it set.
     */
    EnviroFragmentListener mCallback;
    /**
     * Created in onCreateView on the calling thread's looper, before viewWillAppear runs; both the
     * delayed state check and mStatusChecker post to it.
     */
    private Handler mHandler;
    /**
     * Polling period in milliseconds for mStatusChecker.
     */
    private int mInterval = 5000;
    private LinearLayout detailLayout;
    private ImageView clockImage;
    private ProgressBar loadingIcon;
    private TextView temperatureTV;
    private TextView humidityTV;
    private TextView updateTimeTV;
    private TextView row1TV;
    private TextView row2TV;
    private TextView row3TV;

    /**
     * Contract the host implements; the fragment queries permissions, radio and connection state
     * and sends commands only through these methods.
     */
    public interface EnviroFragmentListener {
        boolean hasLocationPermission();
        boolean hasScanConnectPermission();

        boolean isBluetoothOn();
        boolean isLocationEnabled();

        boolean isPeripheralConnected();

        void sendCommand(String cmd);
        void requestState(int what);
        void notifyDataReceived();
    }


    /**
     * Renders one reading. Temperatures beyond ±400 are the ±500 sentinels from parseTemperature
     * and show "HH.H" or "LL.L" with no advice. Otherwise three advice rows are chosen and the
     * values are formatted with smaller unit signs. The update time is stamped in every case.
     */
    private void updateComments(float temperature,int humidity) {
        Log.i("fun","updateComments");
        String temperatureString;
        String humidityString;
        if (temperature > 400) {
            temperatureString = "HH.H";
            temperatureTV.setText(temperatureString);
            humidityString = "--.-";
            humidityTV.setText(humidityString);
            row1TV.setText(" ");
            row2TV.setText(" ");
            row3TV.setText(" ");
        }else if(temperature < -400) {
            temperatureString = "LL.L";
            temperatureTV.setText(temperatureString);
            humidityString = "--.-";
            humidityTV.setText(humidityString);
            row1TV.setText(" ");
            row2TV.setText(" ");
            row3TV.setText(" ");
        }else {
            float humidity_float = (float)humidity;
            // Example: temperature 25 and humidity 60 give 0.8·25 + 0.01·60·(0.99·25 − 14.3) +
            // 46.3 = 20 + 6.27 + 46.3 = 72.57, which falls in the ≥72 band below.
            float totalValue = (float)(0.8 * temperature + (0.01 * humidity_float *(0.99 * temperature - 14.3) + 46.3));
            // Bands are checked from the highest down, so each value picks exactly one message:
            // ≥77, ≥72, ≥65, ≥60, else.
            if (totalValue >= 77) {
                row1TV.setText("气温炎热,注意防暑,开启空调降温");
            }
            else if (totalValue >= 72) {
                row1TV.setText("气温偏热,宜穿通爽衣物");
            }
            else if (totalValue >= 65) {
                row1TV.setText("气温舒适,适合运动");
            }
            else if (totalValue >= 60) {
                row1TV.setText("气温微冷,适合运动或注意保暖,小心着凉");
            }
            else {
                row1TV.setText("气温寒冷,宜穿隆冬服装或打开暖炉保温");
            }
            // Humidity bands use the integer percent: ≥90, ≥65, ≥35, ≥21, else.
            if (humidity >= 90) {
                row2TV.setText("空气非常潮湿,注意防潮除湿");
            }
            else if (humidity >= 65) {
                row2TV.setText("空气潮湿,注意防潮防霉");
            }
            else if (humidity >= 35) {
                row2TV.setText("空气湿度干爽,适中,晾衣时机");
            }
            else if (humidity >= 21) {
                row2TV.setText("空气干燥,注意保湿防燥");
            }
            else {
                row2TV.setText("空气非常干燥,注意补充水份及滋润保湿");
            }
            // Order matters: the hot-and-humid case wins over the mould case, which overlaps it
            // for 25–30 degrees at 80% or more.
            if (temperature >= 25 && humidity >= 80) {
                row3TV.setText("潮湿炎热,食物易变质");
            }
            else if (temperature >= 20 && temperature <= 30 && humidity >=75) {
                row3TV.setText("易生霉菌,小心衣物发霉");
            }
            else if (temperature<25 && humidity<55 ? -3.2*temperature + 102 >= humidity_float : temperature<5) {
                row3TV.setText("注意预防伤风感冒");
            }
            else
            {
                row3TV.setText(" ");
            }

            //humidity and temperature readings
            {
                // Values above 900 (parseHumidity returns 999 for its error codes) show "--.-".
                if (humidity > 900) {
                    humidityString = "--.-";
                    humidityTV.setText(humidityString);
                }else if (humidity < 11) {
                    humidityString = "▼20%";
                    SpannableString ss = new SpannableString(humidityString);
                    ss.setSpan(new RelativeSizeSpan(0.4f), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new RelativeSizeSpan(0.6f), 3, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    humidityTV.setText(ss);
                }else {
                    humidityString = String.format(Locale.US, "%d%%", humidity);
                    SpannableString ss = new SpannableString(humidityString);
                    // Shrinks only the trailing '%' sign, so "45%" keeps "45" at full size.
                    ss.setSpan(new RelativeSizeSpan(0.6f), humidityString.length() - 1 , humidityString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    humidityTV.setText(ss);
                }
                // Example: 23.5 formats as "23.5°C", and the span below shrinks the last two
                // characters, "°C". Locale.US keeps '.' as the decimal separator.
                temperatureString = String.format(Locale.US,"%.1f°C",temperature);
                SpannableString ss = new SpannableString(temperatureString);
                ss.setSpan(new RelativeSizeSpan(0.6f), temperatureString.length() - 2 , temperatureString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                temperatureTV.setText(ss);
            }

        }


        // Medium-length local time at the moment of rendering, inserted into the
        // update_time_message resource.
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        String dateTime = df.format(new Date());
        updateTimeTV.setText( getString(R.string.update_time_message, dateTime));

    }

    /**
     * True when the "DEVICE_ADDRESS" entry in the private "PREF_DEMO" preferences holds anything
     * other than its default "0"; an absent entry reads as "0" and counts as no device.
     */
    private boolean hasStoredDevice() {
        String value;
        SharedPreferences name_preference = getActivity().getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
        value = name_preference.getString("DEVICE_ADDRESS", "0");
        if (!value.equals("0")) { //if device address is saved, then there is a device.
            return true;
        } else{
            return false;
        }
    }

    /**
     * Picks the connected or disconnected image from the host's live connection state.
     */
    private void updateConnectionIcon() {
        Log.i("fun","initUI");
        if (mCallback.isPeripheralConnected()) {
            clockImage.setImageResource(R.drawable.connected_lcd);
        }
        else {
            clockImage.setImageResource(R.drawable.disconnected_lcd);
        }
    }

    /**
     * One polling tick. When connected, it sets DeviceManager state 11 and sends command "09";
     * when not connected it does nothing, so the loop keeps running idle.
     */
    private void pollSensor() {
        Log.i("fun", "onTick");

        if (mCallback.isPeripheralConnected()) {
        DeviceManager.getInstance().setState(11);
        mCallback.sendCommand("09");
        }

    }

    /**
     * Decides what to show after the view appears. With Bluetooth off it shows that message. On
     * API 31+ only the scan/connect permission is required; on API 23–30 location permission and
     * then location services are required; below 23 nothing is checked. Past those checks, no
     * stored device shows the pairing message. A connected device gets the same state 11 and "09"
     * command as pollSensor, and a stored but unconnected device triggers requestState(4).
     */
    private void showCurrentStateOfView() {

        if (mCallback.isBluetoothOn()) {
            Log.i("fun", "mCallback bluetooth is on");

            boolean isGranted = mCallback.hasLocationPermission();
            boolean isGPSOn = mCallback.isLocationEnabled();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean hasBluetoothPermission = mCallback.hasScanConnectPermission();
                if (!hasBluetoothPermission) {
                    Log.i("permission", "BLUETOOTH_SCAN + CONNECT permission not granted 3");
                    showNoBluetoothPermission();
                } else {
                    Log.i("permission", "BLUETOOTH_SCAN + CONNECT permission granted 3");

                    if (hasStoredDevice()) {
                        Log.i("fun", "has device stored");
                        if (mCallback.isPeripheralConnected()) {
                            Log.i("fun", "mCallback PeripheralConnected");
                            DeviceManager.getInstance().setState(11);
                            mCallback.sendCommand("09");
                        } else {
                            Log.i("fun", "mCallback Peripheral not Connected");
                            mCallback.requestState(4);
                        }
                    } else {
                        Log.i("fun", "no device stored");
                        showNoSavedDevice();
                    }
                }
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isGranted) {
                    Log.i("fun", "mCallback location not granted");
                    showNoLocationPermission();
                } else {
                    Log.i("fun", "mCallback location permission granted");
                    if (!isGPSOn) {
                        Log.i("fun", "mCallback location not enabled");
                        showNoLocationService();
                    } else {
                        if (hasStoredDevice()) {
                            Log.i("fun", "has device stored");
                            if (mCallback.isPeripheralConnected()) {
                                Log.i("fun", "mCallback PeripheralConnected");
                                DeviceManager.getInstance().setState(11);
                                mCallback.sendCommand("09");
                            } else {
                                Log.i("fun", "mCallback Peripheral not Connected");
                                mCallback.requestState(4);
                            }
                        } else {
                            Log.i("fun", "no device stored");
                            showNoSavedDevice();
                        }
                    }
                }
            }
            else {
                if (hasStoredDevice()) {
                    Log.i("fun", "has device stored");
                    if (mCallback.isPeripheralConnected()) {
                        Log.i("fun", "mCallback PeripheralConnected");
                        DeviceManager.getInstance().setState(11);
                        mCallback.sendCommand("09");
                    } else {
                        Log.i("fun", "mCallback Peripheral not Connected");
                        mCallback.requestState(4);
                    }
                } else {
                    Log.i("fun", "no device stored");
                    showNoSavedDevice();
                }
            }


        } else {
            Log.i("fun", "mCallback bluetooth is off");
            showBluetoothOff();
        }
    }

    /**
     * Order matters: cleanUpUI ends with the loading icon hidden, so showSearching must run after
     * it to leave the icon visible and the details transparent.
     */
    private void resetView() {
        updateConnectionIcon();
        cleanUpUI();
        showSearching();
    }

    /**
     * Polling loop: the finally block reposts it every mInterval ms even when pollSensor throws,
     * so it stops only through stopRepeatingTask.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try{
                pollSensor(); //periodic runner
            } finally {
                Log.i("fun","mHandler.postDelayed(mStatusChecker, mInterval);");
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }

    };


    /**
     * Posts a single state check 500 ms later on mHandler; it does not post mStatusChecker.
     */
    private void startRepeatingTask() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("fun","run showCurrentStateOfView");
                showCurrentStateOfView();
            }
        },500);


    }

    /**
     * Removes only pending mStatusChecker posts; the one-shot check from startRepeatingTask is
     * left in place.
     */
    public void stopRepeatingTask() {
        Log.i("fun","stopRepeatingTask");
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Reads two hex characters per byte. An odd trailing character is dropped, and a non-hex pair
     * throws NumberFormatException. Example: "823545" becomes {0x82, 0x35, 0x45}.
     */
    public byte[] hexStringToBytes(String hexString) {
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (Integer.parseInt(hexString.substring(pos, pos + 2), 16) & 0xFF);
        }
        return d;
    }

    /**
     * Humidity is two BCD digits in data[2], so data must hold at least three bytes. Example: 0x45
     * gives 4·10 + 5 = 45. A null array returns 0.
     */
    public int parseHumidity(byte[] data) {

        if (data != null) {
            int humidityValue1 = (data[0] & 0xf0) ;
            int humidityValue2 = (data[2] & 0xf0) >> 4;
            int humidityValue3 = (data[2] & 0x0f);

            int humidityInt = humidityValue2*10+humidityValue3;

            // A high nibble of 0xd0 or 0xe0 in data[0] is the same code that parseTemperature maps
            // to ±500; here it returns 999.
            if (humidityValue1 == 0xd0) {
                humidityInt = 999;
            }else if (humidityValue1 == 0xe0){
                humidityInt = 999;
            } else if (humidityValue2 == 13) {
                humidityInt = 10; //<11% to display 20%
            } else if (humidityValue2 == 14) {
                humidityInt = 99;
            }

            return humidityInt;
        }
        else{
            return 0;
        }
    }

    /**
     * The low nibble of data[0] is the tens digit, and data[1] holds units and tenths as BCD.
     * Example: data[0]=0x82 and data[1]=0x35 give 2·10 + 3 + 0.5 = 23.5, and high nibble 0x80
     * negates it to −23.5. A null array returns 0.0.
     */
    public float parseTemperature(byte[] data) {

        if (data != null) {

            int temperature1 = (data[0] & 0xf0);
            int temperature2 = (data[0] & 0x0f);

            int temperature3 = (data[1] & 0xf0) >> 4;
            int temperature4 = (data[1] & 0x0f);


            float temperatureFloat = temperature2 * 10 + temperature3 + temperature4 / 10.0f;


            if (temperature1 == 0x80) {
                temperatureFloat = temperatureFloat*-1.0f;
            } else  if (temperature1 == 0xd0) {
                temperatureFloat = -500.0f;
            } else if (temperature1 == 0xe0) {
                temperatureFloat = 500.0f;
            }


            return temperatureFloat;
        } else return 0.0f;
    }


    /**
     * Runs each time the tab is shown. It clears the screen to the searching state, schedules the
     * 500 ms state check and asks the host for state 4 at once.
     */
    public void viewWillAppear() {
        Log.i("fun", "viewWillAppear");
        resetView();
        startRepeatingTask();
        mCallback.requestState(4);
    }

    /**
     * Reruns the whole appear sequence so the Bluetooth-off message is replaced.
     */
    public void onBluetoothPoweredOn() {
        Log.i("fun", "blePoweredOn_Enviro");
        viewWillAppear();
    }


    /**
     * showSearching is followed by hiding the loading icon, so the net result is blank
     * placeholders, no spinner and a transparent details layout.
     */
    public void cleanUpUI() {
        Log.i("fun","cleanUpUI");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText(" ");
        row2TV.setText(" ");
        row3TV.setText(" ");
        showSearching();
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(0);
    }

    /**
     * Only stops polling; the displayed values stay until something else redraws them.
     */
    public void onDeviceDisconnected() {
        Log.i("fun","did_disconnected_EnvrioVC");
        stopRepeatingTask();
    }

    /**
     * mCallback is set only when context is a MainActivity; any other host leaves it null.
     */
    protected  void attachListener(Context context) {
        EnviroFragmentListener listener = null;
        if (context instanceof MainActivity) {
            listener = (MainActivity) context;
        }

        try {
            mCallback = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement EnviroFragmentListener");
        }
        Log.i("fun", "mCallback is" + mCallback);
    }

    /**
     * scanData goes straight to the parsers. Null yields 0.0 degrees and humidity 0, which render
     * as "0.0°C" and "▼20%".
     */
    public void onScannedData(String deviceCode, byte[] scanData) {
        Log.i("fun", "scanned tempHumData " + scanData);
        updateComments(parseTemperature(scanData), parseHumidity(scanData));
        showDetails();
    }

    public void showBluetoothOff() {
        Log.i("fun","showBTisOffInDetailLayout");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText("蓝牙已关闭");
        row2TV.setText("请打开蓝牙");
        row3TV.setText(" ");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(1);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // From API 23 the framework also calls onAttach(Context) below, so attaching here only
        // below 23 keeps the listener from being set twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) //lower than 23
        {
            attachListener(activity);
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);

    }


    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container, nothing is inflated and mHandler is not created, so viewWillAppear
        // must not run.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.enviro_tab, container, false);

        loadingIcon = rootView.findViewById(R.id.enviro_tab_loadingicon);
        detailLayout = rootView.findViewById(R.id.enviro_detail_layout);

        clockImage = rootView.findViewById(R.id.enviro_imageClock);

        row1TV = rootView.findViewById(R.id.enviro_textrow1_label);
        row2TV = rootView.findViewById(R.id.enviro_textrow2_label);
        row3TV = rootView.findViewById(R.id.enviro_textrow3_label);

        temperatureTV = rootView.findViewById(R.id.enviro_temperature_label);
        humidityTV = rootView.findViewById(R.id.enviro_humidity_label);
        updateTimeTV = rootView.findViewById(R.id.enviro_tab_lastupdateTV);

        // Must exist before viewWillAppear, which posts the delayed state check to it.
        mHandler = new Handler();
        Log.i("fun","oncreate_enviroFragment;");

        viewWillAppear();
        return rootView;
    }

    /**
     * Fades the details layout to fully opaque over 500 ms from whatever alpha it has. Clearing
     * the listener drops any listener left by an earlier animation.
     */
    public void showDetails() {
        Log.i("fun","showDetails");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.animate()
                .alpha(1)
                .setDuration(500)
                .setListener(null);
    }

    /**
     * Same placeholder pattern as the other message views here: values blanked, spinner hidden,
     * details shown at once at full alpha, and the message in rows 1 and 2.
     */
    public void showNoBluetoothPermission() {
        Log.i("fun", "showNoBluetoothScanAndConnectInDetailLayout");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText("没有附近的设备权限");
        row2TV.setText("请在手机设置打开此应用程式附近的设备权限");
        row3TV.setText(" ");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(1);
    }

    public void showNoLocationService() {
        Log.i("fun","showNoLocationEnabledInDetailLayout");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText("没有位置信息");
        row2TV.setText("请在手机设置打开位置功能");
        row3TV.setText(" ");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(1);
    }

    public void showNoLocationPermission() {
        Log.i("fun","showNoLocationPermissionInDetailLayout");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText("没有位置权限");
        row2TV.setText("请在手机设置打开此应用程式位置权限");
        row3TV.setText(" ");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(1);
    }

    public void showNoSavedDevice() {
        Log.i("fun","showNoSavedDeviceInDetailLayout");
        temperatureTV.setText("--.-");
        humidityTV.setText("--");
        updateTimeTV.setText("更新时间：--");
        row1TV.setText("没有配对上挂钟");
        row2TV.setText("点击画面右下角 \"其他设置\" 进行与挂钟配对");
        row3TV.setText(" ");
        loadingIcon.setVisibility(View.INVISIBLE);
        detailLayout.setAlpha(1);
    }

    public void showSearching() {
        Log.i("fun","showSearchingForData");
        loadingIcon.setVisibility(View.VISIBLE);
        detailLayout.setAlpha(0);
    }

    /**
     * Notifies the host first, then drops the first two characters of the response before hex
     * decoding. After that prefix the response needs at least six hex characters for the three
     * bytes the parsers read. Example: a prefix followed by "823545" shows −23.5 °C and 45%.
     */
    public void onConnectedData(String response) {
            mCallback.notifyDataReceived();

            Log.i("fun", "connected tempHumData " + response);
            String response2 = response.substring(2);

            byte[] infoBuffer = hexStringToBytes(response2);
            updateComments(parseTemperature(infoBuffer), parseHumidity(infoBuffer));
            showDetails();

    }
}

/*
 * Runs as a bound foreground Android service that finds a BLE clock by scanning, connects to it
 * over GATT, sends hex commands to it and turns temperature and humidity bytes from its
 * advertisements into a status notification. Scan results are posted to the main-thread handler
 * created in onBind and dispatched on scanStage, so the stage must be set before a scan is started
 * with startScan, setScanning or startBackgroundScan. A stage-2 or stage-3 match, or
 * connectSavedDevice, calls connect, whose GATT callbacks discover the clock's service, enable
 * notifications and report progress and incoming values as broadcast intents. writeData then
 * repeats one write on a timer and disconnects, and the disconnect callback closes the GATT
 * client. The scanning flag, the cached adapter, the GATT client and the saved address are shared
 * by all these paths, and several of them are dropped when Bluetooth turns off.
 */
package com.fenlebex.iwallclock.BluetoohClass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.device.BleUuids;
import app.device.DeviceManager;

/*
 * This class handles the connections and data transmission via Bluetooth LE.
 */
public class BluetoothLeService extends Service {

		// Profiles and descriptors
		static {
				UUID.fromString(BleUuids.sppUuid);
		}
		public long lastTimestamp;
		/**
		 * Start times of recently allowed scans, oldest first; isScanRateLimited keeps at most
		 * five, and only Android 7+ start paths consult it.
		 */
		private List<ScanTimestamp> recentScans = new ArrayList<>(5);
		private List<ScanFilter> scanFilters;
		public ScanSettings scanSettings;

		// Bluetooth related
		private BluetoothManager bluetoothManager;
  		private BluetoothAdapter bluetoothAdapter;
  		public BluetoothGatt bluetoothGatt;
  		private BluetoothGattService targetService;
  		private BluetoothGattCharacteristic notifyCharacteristic, writeCharacteristic;
  		private BluetoothDevice device;
  		private BluetoothLeScanner bluetoothLeScanner;
  		/**
  		 * scanning is this service's own record that a scan it started is running: start paths
  		 * refuse a second start while it is set, and it is cleared by the stop methods, the
  		 * 20-minute timer in setScanning and Bluetooth turning off. directConnecting is raised
  		 * just before a stage-3 connect and is cleared by a disconnect or by Bluetooth off.
  		 */
  		public boolean scanning = false, directConnecting;

  		/**
  		 * connectionState mirrors the last GATT connect or disconnect; writeCount counts writes in
  		 * the current writeTask burst; writeIntervalMs is the pause between them; scanStage picks
  		 * how scan results are handled; matchCount counts stage-2 pairing sightings.
  		 */
  		private int connectionState, writeCount, writeIntervalMs = 400, scanStage, matchCount;

		// Handlers for main-thread work and for the periodic background scan
  		private Handler handler, periodicHandler;

		private boolean writeCharFound, notifyCharFound;
		/**
		 * Address of the paired clock from the PREF_DEMO preferences; setScanStage leaves it null
		 * when none is stored, while the lazy loads in the scan stages and connectSavedDevice fall
		 * back to the literal "0", which no device address matches.
		 */
		private String savedAddress;
		/**
		 * Address of the latest connect target; onCreate seeds it with "00" before any scan or
		 * connect path reuses it.
		 */
		private StringBuilder addressBuffer;

	    private static final String ALERT_CHANNEL_NAME = "Channel One";
	    /**
	     * Both the foreground notification and the reading notification are posted on this channel
	     * id.
	     */
	    private static final String ALERT_CHANNEL_ID = "com.fenlebex.iwallclock";
	    private static final String TITLE = "蓝牙挂钟";

		/* Broadcast Action */
		public final static String ACTION_GATT_CONNECTED =
				"com.example.bluetooth.le.ACTION_GATT_CONNECTED";
		/**
		 * The connection actions carry no extras; receivers learn only that the event happened.
		 */
		public final static String ACTION_GATT_DISCONNECTED =
				"com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
		public final static String ACTION_DATA_AVAILABLE =
				"com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
		/**
		 * Extra key under which broadcastCharacteristic stores a characteristic value as a
		 * lowercase hex string.
		 */
		public final static String EXTRA_DATA =
				"com.example.bluetooth.le.EXTRA_DATA";

		public final static String ACTION_SHOWCONNECTING_NORMAL =
				"com.example.bluetooth.le.ACTION_SHOWCONNECTING_NORMAL";

		public final static String ACTION_SCAN_STOPPED =
				"com.example.bluetooth.le.ACTION_SCAN_STOPPED";

		public final static String ACTION_SHOWCONNECTING_SETUP3FRAG =
				"com.example.bluetooth.le.ACTION_SHOWCONNECTING_SETUP3FRAG";
		/**
		 * Also reused by broadcastData as the extra key for the raw manufacturer bytes of a
		 * stage-4 advertisement.
		 */
		public final static String ACTION_SHOWSCANNED_ENVRIODATA_BYTE =
				"com.example.bluetooth.le.ACTION_SHOWSCANNED_ENVRIODATA_BYTE";

		/**
		 * Sent from onDescriptorWrite once the notification descriptor write succeeds; by then
		 * onServicesDiscovered has finished and stored any write characteristic it found.
		 */
		public final static String ACTION_GATT_SERVICES_DISCOVERED =
				"com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

		public class LocalBinder extends Binder {
			/**
			 * Hands in-process clients the service instance itself, so they call its public
			 * methods directly.
			 */
			public BluetoothLeService getService() {
				return BluetoothLeService.this;
			}
		}

		private final IBinder binder = new LocalBinder();

		/**
		 * Result of a scan start request from the UI
		 */
		public enum ScanStartResult {
			/**
			 * SCANNING covers both a fresh start and a scan already running; CANNOT_SCAN means no
			 * adapter, Bluetooth off, no scanner or a pre-Lollipop device; TOO_FREQUENT means the
			 * rate limiter refused.
			 */
			SCANNING, CANNOT_SCAN, TOO_FREQUENT
		}

		/**
		 * Implements callback methods for GATT events that the app cares about.  For example,
		 * connection change and services discovered.
		 */
		private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
				// A connect records the state, broadcasts it and starts service discovery, whose
				// outcome arrives in onServicesDiscovered. A disconnect clears directConnecting so
				// a later stage-3 sighting can reconnect, broadcasts, and closes the client, which
				// also cancels any pending writeTask repeat. The failure log is reached only for
				// other newState values.
				@Override
				public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
						if (newState == BluetoothProfile.STATE_CONNECTED) {
								connectionState = BluetoothProfile.STATE_CONNECTED;
								broadcastAction(ACTION_GATT_CONNECTED);
								Log.i("fun", "Connected to GATT server.");
								Log.i("fun", "Attempting to start service discovery:" +
											  bluetoothGatt.discoverServices());

						} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
								connectionState = BluetoothProfile.STATE_DISCONNECTED;
								Log.i("fun", "Disconnected from GATT server.");
							 	directConnecting = false;
								broadcastAction(ACTION_GATT_DISCONNECTED);
								closeGatt();
						} else if (status == BluetoothGatt.GATT_FAILURE) {
								Log.i("fun", "failed from GATT server.");
						}
				}

				@Override
				// New services discovered
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					 // Non-success statuses only log, so no readiness broadcast follows and
					 // writeCharacteristic keeps whatever value it had.
					 if (status == BluetoothGatt.GATT_SUCCESS) {
					 		for (int i = 0; i < gatt.getServices().size(); i++) {
								Log.i("fun", "service discovered" + gatt.getServices().get(i).getUuid().toString());
								// Services and characteristics are matched by UUID string,
								// ignoring case, against the BleUuids constants.
								if (gatt.getServices().get(i).getUuid().toString().
									equalsIgnoreCase(BleUuids.serviceUuid)) {
									Log.i("fun", "fff0 service discovered");
									targetService = gatt.getServices().get(i);
									for (int j = 0; j < targetService.getCharacteristics().size(); j++) {
										if (targetService.getCharacteristics().get(j).
												getUuid().toString().equalsIgnoreCase(BleUuids.notifyCharacteristicUuid)) {
											notifyCharacteristic = targetService.getCharacteristics().get(j);
											// This issues the notification descriptor write; its
											// success comes back through onDescriptorWrite, which
											// sends ACTION_GATT_SERVICES_DISCOVERED.
											setCharacteristicNotify(notifyCharacteristic, true);
											notifyCharFound = true;
											Log.i("fun", "notified chara + found");
										}
										if (targetService.getCharacteristics().get(j).
												getUuid().toString().equalsIgnoreCase(BleUuids.writeCharacteristicUuid)) {
											// Kept for writeData and writeTask, which send every
											// command through this characteristic.
											writeCharacteristic = targetService.getCharacteristics().get(j);
											writeCharFound = false;
											Log.i("fun", "writeChara chara found");
										}
									}
								}
							}
							if (notifyCharFound && writeCharFound) {
								writeCharFound = false;
								notifyCharFound = false;
								broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
							}
					 } else {
							Log.i("fun", "onServicesDiscovered received: " + status);
					 }
				}

				@Override
				// Result of a characteristic read operation
				public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
						// Failed reads are dropped silently; successful ones go out as
						// ACTION_DATA_AVAILABLE with the hex value.
						if (status == BluetoothGatt.GATT_SUCCESS) {
								Log.i("fun", "read successful");
								broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);
						}
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
						super.onCharacteristicWrite(gatt, characteristic, status);
						// Only logs; writeTask does not wait for this callback and keeps writing
						// on its fixed timer.
						if (status == BluetoothGatt.GATT_SUCCESS) {
								Log.i("fun", "write successful");
						}
				}

				// Result of writeDescriptor() call
				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
						super.onDescriptorWrite(gatt, descriptor, status);
						 if (status == BluetoothGatt.GATT_SUCCESS) {
								 Log.i("fun", "all discovery service chara completed");
								 // setCharacteristicNotify is the only descriptor writer in this
								 // service, so this success means the notify characteristic is
								 // armed.
								 broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
						 }
				}

				// Notification from a characteristic
				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
						// Notified values take the same route as read values, so receivers of
						// ACTION_DATA_AVAILABLE cannot tell the two apart.
						Log.i("fun", "notified successful");
						broadcastCharacteristic(ACTION_DATA_AVAILABLE, characteristic);}

		};

		/* For BluetoothLeScanner */
		private ScanCallback scanCallback = new ScanCallback() {

				@Override
				public void onBatchScanResults(List<ScanResult> results) {
						// Batched results are not handled; only onScanResult feeds the stage
						// logic.
						super.onBatchScanResults(results);

				}

				@Override
				public void onScanFailed(int errorCode) {
						super.onScanFailed(errorCode);
						// Only logs the error code and leaves the scanning flag as it was.
						Log.d("fun", "Scanning Failed " + errorCode);

				}

				@Override
				public void onScanResult(int callbackType, final ScanResult result) {
						super.onScanResult(callbackType, result);

					// Result handling is moved onto handler, the main-looper handler created in
					// onBind, so the stage logic below runs on that thread; a result arriving
					// before any bind would find handler null.
					postToHandler(new Runnable() {
						@Override
						public void run() {
							/* Stage 2 pairs a new clock, 3 reconnects to the saved one,
							 * 4 and 5 read the data the saved clock advertises.
							 */
							if (scanStage == 0) {
								// Stages 0 and 1 only log what was seen.
								Log.i("scan", "0 device name: " + result.getDevice().getName());
							} else if (scanStage == 1) {
								Log.i("scan", "1 device name: " + result.getDevice().getName());
								Log.i("scan", "1 device address: " + result.getDevice().getAddress());
							} else if (scanStage == 2) {
								Log.i("scan", "2 device name: " + result.getDevice().getName());
								Log.i("scan", "2 parse name: "+parseLocalName(result.getScanRecord().getBytes()));
								Log.i("scan", "2 device address: " + result.getDevice().getAddress());
								List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
								// Stage 2 needs the advertised service UUID list; records without
								// one are dropped, and only its first entry is compared.
								if (serviceUuids == null || serviceUuids.isEmpty()) {
									return;
								}
								if (serviceUuids.get(0).toString().equalsIgnoreCase(BleUuids.serviceUuid)) {
									Log.i("scan","FOUND SERVICE_UUID");
									// The local name is parsed from the raw record bytes and must
									// equal IWALLCLOCK-PAIR ignoring case; a record without a name
									// field yields null and is dropped too.
									if (parseLocalName(result.getScanRecord().getBytes()) == null ||
											!parseLocalName(result.getScanRecord().getBytes()).
											equalsIgnoreCase("IWALLCLOCK-PAIR")) {
										return;
									}
									Log.i("scan","FOUND IWALLCLOCK-PAIR");
									// connect only after the pairing advertisement has been seen 10 more times
									if (matchCount != 10) {
										// Trace: the first ten matching sightings raise matchCount
										// from 0 to 10, and the eleventh finds it at 10 and takes
										// the connect branch, resetting it to 0.
										++matchCount;
										Log.i("scan","numm = " + matchCount);
										// From Android 7 the running scan keeps delivering
										// results; on older versions the scan is stopped and
										// started again after each sighting, and each restart
										// posts another 20-minute stop timer.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
											return;
										}
										setScanning(false);
										setScanning(true);
									} else {
										// Resetting here means a later pairing must again collect
										// eleven sightings; the setup screen is told a connection
										// is starting before connect runs.
										matchCount = 0;
										device = result.getDevice();
										addressBuffer.setLength(0);
										addressBuffer.append(device.getAddress());
										broadcastAction(ACTION_SHOWCONNECTING_SETUP3FRAG);
										DeviceManager.getInstance().startOperation();
										// The connect is posted rather than called, so it runs
										// after this result has been handled; new Handler() binds
										// to the current thread's looper, which here is handler's
										// own.
										handler = new Handler();
										Runnable r = new Runnable() {
											@Override
											public void run() {
												connect(addressBuffer.toString());
												Log.i("scan","connecting to device");
											}
										};
										handler.post(r);
									}
								} else {
									Log.i("scan","unwanted SERVICE_UUID");
								}
							} else if (scanStage == 3) {
								Log.i("scan","3 device address = " + result.getDevice().getAddress());
								Log.i("scan","3 saved address = " + savedAddress);
								// Once directConnecting is set, further stage-3 results are
								// ignored until a disconnect or Bluetooth off clears it.
								if (directConnecting) {
									return;
								}
								// Loaded lazily if setScanStage found nothing; with no stored
								// address the fallback "0" matches no device, so stage 3 then
								// ignores every result.
								if (savedAddress == null) {
									SharedPreferences sp = getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
									savedAddress = sp.getString("DEVICE_ADDRESS", "0");
								}
								if (!result.getDevice().getAddress().equals(savedAddress))
									return;
								Log.i("scan", "device address = " + result.getDevice().getAddress());
								Log.i("scan","saved address = " + savedAddress);

								// Same hand-off as stage 2, but the normal connecting screen is
								// told and the saved address is the connect target.
								device = result.getDevice();
								addressBuffer.setLength(0);
								addressBuffer.append(device.getAddress());
								broadcastAction(ACTION_SHOWCONNECTING_NORMAL);
								DeviceManager.getInstance().startOperation();
								handler = new Handler();
								Runnable r = new Runnable() {
									@Override
									public void run() {
										// Set inside the posted runnable, right before connect, so
										// stage-3 results handled after it runs are skipped.
										directConnecting = true;
										connect(savedAddress);
										Log.i("scan","connecting to device");
									}
								};
								handler.post(r);
							} else if (scanStage == 4) {
								Log.i("scan","4 device address = " + result.getDevice().getAddress());
								Log.i("scan","4 saved address = " + savedAddress);
								// Stage 4 keeps scanning and, for each advertisement from the
								// saved clock, refreshes the notification text and broadcasts the
								// manufacturer bytes.
								if (savedAddress == null) {
									SharedPreferences sp = getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
									savedAddress = sp.getString("DEVICE_ADDRESS", "0");
								}
								if (result.getDevice().getAddress().equals(savedAddress)) {
									device = result.getDevice();
									Log.i("scan", "device address = " + device.getAddress());
									Log.i("scan","saved address = " + savedAddress);
									if (result.getScanRecord() != null) {
										// The manufacturer data is extracted once for the
										// notification and again for the broadcast; each call
										// returns a freshly copied array.
										notifyReading(extractManufacturerData(result.getScanRecord().getBytes()));
										broadcastData(ACTION_SHOWSCANNED_ENVRIODATA_BYTE, null, extractManufacturerData(result.getScanRecord().getBytes()));
									}
								}
							}  else if (scanStage == 5) {
								Log.i("scan","5 device address: " + result.getDevice().getAddress());
   						  	if (savedAddress == null) {
									SharedPreferences sp = getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
									savedAddress = sp.getString("DEVICE_ADDRESS", "0");
							  	}
								// Stage 5 takes one reading from the saved clock, updates the
								// notification and then drops to stage 0, so later results only
								// log; the scan itself is not stopped here.
								if (result.getDevice().getAddress().equals(savedAddress)) {
									device = result.getDevice();
									Log.i("scan", "back_ device address = " + device.getAddress());
									Log.i("scan", "back_ saved address = " + savedAddress);
									if (result.getScanRecord() != null) {
										notifyReading(extractManufacturerData(result.getScanRecord().getBytes()));
									}
								setScanStage(0);
								}
							}
							else {
								// Any stage outside 0 to 5 logs name and address only.
								Log.i("scan", "others device name: " + result.getDevice().getName());
								Log.i("scan", "XX device name: " + result.getDevice().getName());
								Log.i("scan","XX parse name: "+parseLocalName(result.getScanRecord().getBytes()));
								Log.i("scan", "XX device address: " + result.getDevice().getAddress());
							}


						}
					});
				}

        };

		/* For BluetoothAdapter */
		private final  BroadcastReceiver stateReceiver = new BroadcastReceiver() {
            // Only STATE_OFF changes state: the cached manager and adapter are dropped so the next
            // call looks them up again, and the device and directConnecting are forgotten. The
            // other states are logged. The receiver is registered in onBind and removed in
            // onUnbind.
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // The registered filter holds only ACTION_STATE_CHANGED, so this check passes for
                // every intent delivered here.
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
								Log.i("fun", "service BluetoothAdapter.STATE_OFF");
								bluetoothManager = null;
								bluetoothAdapter = null;
								device = null;
								directConnecting = false;
								// The scan ends with Bluetooth, so the next start really starts one.
								scanning = false;
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            // Turning Bluetooth off...
							Log.i("fun", "service BluetoothAdapter.STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Bluetooth is on
							Log.i("fun", "service BluetoothAdapter.STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            // Turning Bluetooth on...
							Log.i("fun", "service BluetoothAdapter.STATE_TURNING_ON");
                            break;
                    }
                }
            }
        };

		/* Auto-scanning service in background */
		public void startBackgroundScan() {
				Log.i("fun", "startBackgroundScanning");
				// Scans now and starts the hourly cycle; a cycle already running is replaced, not
				// doubled.
				periodicHandler.removeCallbacks(periodicScanTask);
				// run() executes now on the caller's thread: it sets stage 5, tries to start a
				// scan, and re-posts itself on periodicHandler for an hour later.
				periodicScanTask.run();
		}

		public void stopBackgroundScan() {
				Log.i("fun","stopBackgroundScanning");
				// Only the pending repeat is removed; a scan already started keeps running until a
				// stop call or its 20-minute timer.
				periodicHandler.removeCallbacks(periodicScanTask);
		}

		private void wakeUpAndScan() {
				Log.i("fun", "wakUpAndScanUntilReceived");
				// The stage is set first so the saved address is loaded before any result arrives;
				// setScanning may still start nothing when Bluetooth is off, a scan is running or
				// the rate limiter refuses, yet the stage change stays.
				setScanStage(5);
				setScanning(true);
		}
		Runnable periodicScanTask = new Runnable(){
				 @Override
				 public void run() {
					 try { wakeUpAndScan(); }
					 finally {
					 	 Log.i("fun", "mainHandler.postDelayed(wakeupScan, mInterval);");
						 // The finally block keeps the hourly cycle alive even if wakeUpAndScan
						 // throws; 3,600,000 ms is one hour.
						 periodicHandler.postDelayed(periodicScanTask, 3600000);
					 }
			 	 }
        };

		// Allows at most 5 scan starts within 30 seconds, the platform's own limit
		private boolean isScanRateLimited(List<ScanTimestamp> scanTimestamps, ScanTimestamp curScanTime) {
				// Sliding window over the last five allowed starts. Trace: with five entries, the
				// oldest at 0 ms and a new start at 20,000 ms, 20,000 < 30,000 so it is refused
				// and not recorded; at 31,000 ms the oldest is dropped, the new one appended and
				// the start allowed. Refused attempts never enter the list, so its entries stay in
				// ascending time order.
				if (scanTimestamps.size() >= 5) {
						ScanTimestamp firstScan = scanTimestamps.get(0);
						if ((curScanTime.timestamp - firstScan.timestamp < 30000)) {
								Log.i("fun", "BLE gonna scan too much");
								return true;
						} else {
								scanTimestamps.remove(0);
								scanTimestamps.add(curScanTime);
								Log.i("fun", "BLE scan OK 2");
						}
				} else {
						{
								Log.i("fun", "BLE scan OK");
								scanTimestamps.add(curScanTime);
						}
				}
				return false;
		}

		/* Get the saved address of the paired BLE device, null if none was saved */
		private String getSavedAddress() {
				SharedPreferences sp = getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
				String address = sp.getString("DEVICE_ADDRESS", "0");
				// The preference default "0" is the marker for nothing saved and is turned into
				// null here.
				if (address.equals("0")) return null;
				return address;
		}

		private void setSavedAddress(String savedAddress) {
				// Accepts null, which the lazy loads in the scan stages and connectSavedDevice
				// later replace with "0".
				this.savedAddress = savedAddress;
		}

		private void postToHandler(Runnable r) {
				// handler is null until onBind runs, and the connect paths replace it with a
				// handler for the calling thread's looper.
				handler.post(r);
		}

		private static IntentFilter createStateFilter() {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				return intentFilter;
		}

		private void broadcastAction(final String action) {
				final Intent intent = new Intent(action);
				sendBroadcast(intent);
		}

		private void broadcastData(final String action, String extra, final byte[] data) {
				final Intent intent = new Intent(action);
				// The bytes go under the key ACTION_SHOWSCANNED_ENVRIODATA_BYTE, the same string
				// as the action, so receivers read them with that constant.
				intent.putExtra(ACTION_SHOWSCANNED_ENVRIODATA_BYTE, data);
				sendBroadcast(intent);
		}

		// Sends the characteristic value as a hex string
		private void broadcastCharacteristic(final String action,final BluetoothGattCharacteristic characteristic) {
				final Intent intent = new Intent(action);
				// Converted by bytesToHex, so a value of bytes 0x0A 0xFF arrives as "0aff".
				intent.putExtra(EXTRA_DATA, bytesToHex(characteristic.getValue()));
				sendBroadcast(intent);
		}

		private static byte[] copyRange(final byte[] in, final int offset, final int len) {
				final byte[] out = new byte[len];
				// offset + len must lie within in, or System.arraycopy throws
				// IndexOutOfBoundsException; extractManufacturerData checks this before calling.
				System.arraycopy(in, offset, out, 0, len);
				return out;
		}


		@Override
		public IBinder onBind(Intent intent) {
				// Each bind registers the state receiver and recreates handler on the main looper;
				// scan-result delivery and writeTask timing depend on this handler, so a client
				// must bind before scanning or writing.
				Log.i("fun", "on bind");
			// for updating bluetooth state
				registerReceiver(stateReceiver, createStateFilter());
				handler = new Handler(Looper.getMainLooper());
				return binder;
		}

		private static final int ONGOING_NOTIFICATION_ID = 1;

		@Override
		public void onCreate() {
				// Builds the ongoing notification, on Android 8+ first creating its channel, and
				// promotes the service to the foreground; it also creates periodicHandler, seeds
				// addressBuffer and prepares the scan filter and settings used by startScan.
				super.onCreate();
				Log.i("fun", "service on create");

				BitmapFactory.decodeResource(getResources(), R.drawable.alarm);
				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent;

				// From Android 6 the pending intent is marked immutable; both branches use request
				// code 0 with FLAG_UPDATE_CURRENT, as notifyReading does.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent
						, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);

				} else {
					pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent
							, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel notificationChannel =
							new NotificationChannel(ALERT_CHANNEL_ID, ALERT_CHANNEL_NAME,
									NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.RED);
					notificationChannel.setShowBadge(true);
					notificationChannel.setVibrationPattern(new long[] { 0 });
					notificationChannel.enableVibration(true);
					notificationChannel.setSound(null,null);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					NotificationManager manager = (NotificationManager)
							this.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.createNotificationChannel(notificationChannel);
				}

				Notification ongoingNotification = new Notification.Builder(this,ALERT_CHANNEL_ID)
						.setAutoCancel(true)
						.setContentTitle(TITLE)
						.setContentText(" ")
						// This icon is the small icon showing on status bar
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentIntent(pendingIntent)
						.setStyle(new Notification.BigTextStyle()
								.bigText(" "))
						.setOngoing(true)
						.setWhen(System.currentTimeMillis())
						.setTicker(" ")
						.build();


				// Id 1 is reused by notifyReading, which replaces this placeholder text with the
				// latest reading.
				startForeground(ONGOING_NOTIFICATION_ID, ongoingNotification);

				// onCreate runs on the main thread, so this handler posts periodicScanTask to the
				// main looper.
				periodicHandler = new Handler();
				if (addressBuffer == null) addressBuffer = new StringBuilder("00");
				Log.d("fun", "onCreate() executed");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// 这个是调整扫描参数的地方，可以调整成低功耗模式
					scanSettings = new ScanSettings.Builder()
							.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
							.build();
					new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED)
							.build();
					// 这里借用ScanFilter设置扫描级别的UUID..
					scanFilters = new ArrayList<>();
					// startScan passes this filter and scanSettings to the scanner, so results are
					// limited to advertisements carrying the clock's service UUID; setScanning
					// builds an equal filter locally on each start.
					ScanFilter.Builder builder = new ScanFilter.Builder();
					builder.setServiceUuid(ParcelUuid.fromString(BleUuids.serviceUuid));
					ScanFilter filter = builder.build();
					scanFilters.add(filter);
				}
		}


		@Override
		public boolean onUnbind(Intent intent) {
				// Unregisters the state receiver, closes the GATT client and forgets the device;
				// any scan and the hourly cycle are not stopped here.
				unregisterReceiver(stateReceiver);
				closeGatt();
				device = null;
				return super.onUnbind(intent);
		}


    // Write command to the write characteristic of the BLE module
    public void writeData(String hexCommand) {
	    // startOperation is called before any check, so it also runs when the write is skipped;
	    // finishOperation comes only at the end of a writeTask burst.
	    DeviceManager.getInstance().startOperation();
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.i("fun","BluetoothAdapter not initialized_writedata");
			return;
        }

		if (writeCharacteristic == null) {
        	Log.i("fun", "writeChara is null");
			return;
		}

		Log.i("fun", "write data: " + hexCommand);
        // hexCommand needs an even number of hex digits: a trailing odd digit is dropped and a
        // non-hex pair throws NumberFormatException in hexToBytes.
        writeCharacteristic.setValue(hexToBytes(hexCommand));

        writeCount = 0;
        // The first write happens now on the caller's thread; the next nine follow on handler
        // every writeIntervalMs. With 400 ms the writes land at 0, 400, ..., 3600 ms and the
        // disconnect at 4000 ms.
        writeTask.run();
    }

        public void cancelWriteTask() {
            // Removes only the pending repeat; writeCount is left as is and reset by the next
            // writeData.
            handler.removeCallbacks(writeTask);
        }


		// Writes the characteristic every writeIntervalMs, ten times, then disconnects
		Runnable writeTask = new Runnable() {
				@Override
				public void run() {
					// The eleventh run, reached after ten writes, ends the burst: it disconnects,
					// and the disconnect callback later closes the client.
					if (writeCount == 10) {
						handler.removeCallbacks(writeTask);
						writeCount = 0;
						disconnectGatt();
						DeviceManager.getInstance().finishOperation();
					} else {
						writeCount++;
						// Each repeat resends the same stored value; writes are not chained to
						// onCharacteristicWrite.
						bluetoothGatt.writeCharacteristic(writeCharacteristic);
						Log.i("fun", String.format(Locale.US,
								"write data: %s", writeCharacteristic.getStringValue(0)));
						handler.postDelayed(writeTask, writeIntervalMs);
					}

				}
		};


		//////////////////////////////////////////////////////////////////////////// Utilities ////////////////////////////////
		// Adding 0x100 keeps the leading zero; only the last two hex digits are kept
		public String bytesToHex(byte[] bytes) {
				String result = "";
				for (int i = 0; i < bytes.length; i++) {
						// Trace: 0x0A gives 10 + 256 = 266 = "10a", kept as "0a"; byte -1 gives
						// 255 + 256 = 511 = "1ff", kept as "ff". Output is lowercase.
						result += Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1);
				}
				return result;
		}

		public byte[] hexToBytes(String hex) {
				// Pairs of hex digits become bytes: "0aff" gives {0x0A, (byte) 0xFF = -1}; with an
				// odd length the last digit is ignored.
				final byte[] bytes = new byte[hex.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
						bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				return bytes;
		}

		public int parseHumidity(byte[] tempHum) {
				// Byte 2 holds humidity as two decimal digits, tens in the high nibble; null or
				// shorter input yields 0.
				if (tempHum == null || tempHum.length < 3) return 0;
				int manufacturerStartByte = 0;
				byte flag = tempHum[manufacturerStartByte];
				byte hum1 = tempHum[manufacturerStartByte + 2];
				int h1 = hum1 & 0x0f;
				int h2 = (hum1 & 0xf0) >> 4;
				// Trace: byte 2 = 0x47 gives h2 = 4, h1 = 7, humidity 47.
				int humidity = (int) (h2 * 10.0f + h1);
				// A flag high nibble of 0xD or 0xE gives 999; otherwise a tens nibble of 0xD maps
				// to 10, which formatReadingHeader shows as under 20, and 0xE maps to 99.
				if ((flag & 0xf0) == 0xd0) {
						// humidity invalid
						humidity = 999;
				} else if ((flag & 0xf0) == 0xe0) {
						// humidity invalid
						humidity = 999;
				} else if (h2 == 0x0d) {
						humidity = 10;
				} else if (h2 == 0x0e) {
						humidity = 99;
				}
				return humidity;
		}

		public float parseTemperature(byte[] tempHum) {
				// Temperature is packed as decimal digits: tens in the low nibble of byte 0, units
				// and tenths in the two nibbles of byte 1; null or single-byte input yields 0.
				if (tempHum == null || tempHum.length < 2) return 0;
				int manufacturerStartByte = 0;
				byte flag = tempHum[manufacturerStartByte];
				byte temp1 = tempHum[manufacturerStartByte + 1];
				int t1 = flag & 0x0f;
				int t2 = (temp1 & 0xf0) >> 4;
				int t3 = (temp1 & 0x0f);
				// Trace: {0x22, 0x53} gives 2 * 10 + 5 + 0.3 = 25.3; {0x81, 0x25} gives 12.5,
				// negated below because the flag nibble is 0x8.
				float temperature = t1 * 10.0f + t2 + t3 / 10.0f;
				if ((flag & 0xf0) == 0x80) {
						temperature = temperature * -1.0f;
				} else if ((flag & 0xf0) == 0xd0){
						temperature = -500.0f;
				} else if ((flag & 0xf0) == 0xe0){
						temperature = 500.0f;
				}
				return temperature;
		}

		/**
		 * Walks the advertising record's length-type-data structures and returns a copy of the
		 * data of the first manufacturer-specific one, or null when the record is null, holds
		 * none, or ends in padding or a truncated structure.
		 */
		public byte[] extractManufacturerData(byte[] scanRecord) {
			    if (scanRecord == null) {
			    	return null;
				}
				byte[] manufacturerDataBytes = null;
				int i = 0;
				while (i < scanRecord.length) {
						// 1 byte length 长度是包括Data Type这段的
						int len = scanRecord[i++] & 0xFF;
						// A zero length marks the padding after the last structure; a length
						// running past the array ends the walk.
						if (len == 0) break;
						if (i + len > scanRecord.length) break;
						// 1 byte data type
						int type = scanRecord[i] & 0xFF;
						// data type, start with 0xFF = 255
						if (type == ScanRecord.DATA_TYPE_MANUFACTURER_SPECIFIC_DATA) {
								// i points at the type byte and len counts it, so the data is the
								// len - 1 bytes after it. Trace: {0x02,0x01,0x06,
								// 0x05,0xFF,0x22,0x53,0x47,0x00} skips the first structure to i =
								// 4, finds 0xFF and returns {0x22,0x53,0x47,0x00}.
								manufacturerDataBytes = copyRange(scanRecord, i + 1, len - 1);
							Log.i("fun","manufacturerDataBytes = " + manufacturerDataBytes);
							return manufacturerDataBytes;
						}
						// Since i still points at the type byte, adding len lands on the next
						// length byte.
						i += len;
				}
			return null;
		}

		public String parseLocalName(byte[] scanRecord) {
				// Same walk as extractManufacturerData, but i is advanced past the type byte, so
				// the skip below is len - 1; a null record would throw, and a record under three
				// bytes returns null.
				int i = 0;
				int j = 0;
				while (i < scanRecord.length - 2) {
						int len = scanRecord[i++] & 0xFF;
						if (len == 0) break;
						if (i + len > scanRecord.length) break;
						int type = scanRecord[i++] & 0xFF;
						// 0x08 Short local name, 0x09 Complete local name

						if (type == ScanRecord.DATA_TYPE_LOCAL_NAME_SHORT || type == ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE) {
								// Trace: {0x05,0x09,'I','W','C','K'} reads len 5 and type 0x09,
								// then copies the 4 name bytes and returns "IWCK", decoded with
								// the platform default charset.
								byte[] localNameBytes = new byte[len - 1];
								for (; len > 1; i++, j++, len--) {
										localNameBytes[j] = scanRecord[i];
								}
								return new String (localNameBytes);
						}
						i += len - 1;
				}
			return null;
		}


		public void connectSavedDevice() {
			// Loads the saved address lazily with the "0" fallback; connect hands it to
			// getRemoteDevice, which throws IllegalArgumentException for an address that is not a
			// valid MAC, such as "0".
			if (savedAddress == null) {
				SharedPreferences sp = this.getSharedPreferences("PREF_DEMO", Context.MODE_PRIVATE);
				savedAddress = sp.getString("DEVICE_ADDRESS", "0");
			}
			Log.i("connect directly", "saved address = " + savedAddress);
			addressBuffer.setLength(0);
			addressBuffer.append(savedAddress);
			// new Handler() needs a Looper on the calling thread; the connect is posted, and
			// unlike stage 3 this path does not set directConnecting.
			handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					connect(savedAddress);
					Log.i("scan","connecting to device");
				}
			};
			handler.post(r);
			DeviceManager.getInstance().startOperation();
		}

		/**
		 * Connects to the GATT server hosted on the Bluetooth LE device.
		 *
		 * @param address The device address of the destination device.
		 * @return Always true. The connection result
		 * is reported asynchronously through the
		 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
		 * callback.
		 */
		public boolean connect(String address) {
				// For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						// With BLE present the manager and adapter are fetched afresh on every
						// connect, so a Bluetooth-off reset does not leave them null here.
						bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						bluetoothAdapter = bluetoothManager.getAdapter();
				}

				// directly connect to BLE device specified by address, releasing an earlier client
				closeGatt();
				// autoConnect false makes this a direct attempt, and its outcome arrives in
				// onConnectionStateChange on gattCallback; the closeGatt call just before keeps
				// one client at a time and stops any pending write burst.
				bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
				Log.i("fun","Trying to create a new connection with address " + address);
				addressBuffer.setLength(0);
				addressBuffer.append(address);
				return true;
		}


    /* 蓝牙设备状态 */

		// 0xFF without BLE support, 5 when the adapter is enabled, 0 otherwise
		public int getBluetoothState() {
				// For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						return 0xFF;
				}

				// Fills the cached manager and adapter as a side effect when they are missing.
				if (bluetoothAdapter == null) {
						if (bluetoothManager == null)
								bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						bluetoothAdapter = bluetoothManager.getAdapter();
				}
				if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
						return 0;
				} else {
						return 5;
				}
		}

		public BluetoothDevice getDevice() {
				return device;
		}

		public void closeGatt() {
				// Calling it again does nothing once bluetoothGatt is null, which also makes
				// writeData and disconnectGatt return early.
				if (bluetoothGatt == null) {
						return;
				}
				Log.i("fun", "mBluetoothGatt.close() called");
				// No repeat of writeTask may reach the closed client.
				cancelWriteTask();
				bluetoothGatt.close();
				bluetoothGatt = null;
		}

		/**
		 * Only asks the link to drop; close follows when onConnectionStateChange reports the
		 * disconnect. device is cleared at once, so isConnected returns false before that
		 * callback.
		 */
		public void disconnectGatt() {
				if (bluetoothAdapter == null || bluetoothGatt == null) {
						Log.i("fun","BluetoothAdapter not initialized_disconnect");
						return;
				}
				Log.i("fun", "mBluetoothGatt.disconnect() called");
				bluetoothGatt.disconnect();
				device = null;
		}

		/**
		 * Returns true only when the device has BLE and an adapter can be obtained; whether
		 * Bluetooth is enabled is not checked.
		 */
		public boolean initBluetooth() {
				// For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						return false;
				}

				if (bluetoothManager == null) {
						bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
						if (bluetoothManager == null) {
								Log.i("fun", "Unable to initialize BluetoothManager.");
								return false;
						}
				}

				if (bluetoothAdapter == null) {
					Log.i("fun","mBluetoothAdaptermBluetoothAdapter = null");
					bluetoothAdapter = bluetoothManager.getAdapter();
				} else {
					Log.i("fun","a BluetoothAdapter presents.");
				}
				if (bluetoothAdapter == null) {
				Log.i("fun", "Unable to obtain a BluetoothAdapter 2.");
				return false;
				}
				return true;
		}

		/**
		 * Asks BluetoothManager for the live GATT state of the remembered device instead of
		 * reading connectionState; with no device it reports false.
		 */
		public boolean isConnected() {

			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
			}

			if (bluetoothManager == null)
				return false;

			if (device == null)
				return false;

				return (BluetoothProfile.STATE_CONNECTED == bluetoothManager.getConnectionState(device, BluetoothProfile.GATT));
		}


	    public int getScanStage() {
		    return scanStage;
	    }

	    /**
	     * Start time of one allowed scan in milliseconds, taken from the first constructor
	     * argument.
	     */
	    class ScanTimestamp {
			public long timestamp;

			ScanTimestamp(long currentTimeMillis, long currentTimeMs) {
				timestamp = currentTimeMillis;
			}
		}

		// stages 3, 4 and 5 need the saved device address
		public void setScanStage(int stage) {
			scanStage = stage;
			// Trace: setScanStage(4) with nothing stored sets savedAddress to null, and the first
			// stage-4 result then loads "0"; stages 0 to 2 keep whatever address is cached.
			if (scanStage == 3 || scanStage == 4 || scanStage == 5) {
				setSavedAddress(getSavedAddress());
			}
		}

		public void clearDevice() {
			device = null;
		}


	/**
	 * Starting checks the scanning flag, then on Android 7+ the rate limiter, starts a low-latency
	 * scan filtered on the service UUID and posts a 20-minute stop on handler that broadcasts
	 * ACTION_SCAN_STOPPED if the flag is still set. Stopping acts only when the flag is set. Both
	 * return early when there is no adapter or Bluetooth is off.
	 */
	public void setScanning(boolean scanning) {
		// if bluetooth state changed to off on service, prevent null exception
		if (bluetoothAdapter == null) {
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			}
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (bluetoothAdapter == null) {
			return;
		}


		if (bluetoothAdapter.isEnabled()) {
			Log.i("fun", "mBluetoothAdapter.isEnabled()");
		} else {
			Log.i("fun", "mBluetoothAdapter.not Enabled()");
			return;
		}

		if (bluetoothLeScanner != null) {
			Log.i("fun", "bluetoothLeScanner is not null");
		} else {
			bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
		}
		if (scanning) {
			if (!this.scanning) {
				List<ScanFilter> scanfilters = new ArrayList<>();
				ScanSettings scanSettings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.build();
				ScanFilter.Builder builder = new ScanFilter.Builder();
				builder.setServiceUuid(ParcelUuid.fromString(BleUuids.serviceUuid));
				ScanFilter filter = builder.build();
				scanfilters.add(filter);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					this.scanning = true;
					bluetoothLeScanner.startScan(scanfilters, scanSettings, scanCallback);
					Log.i("fun","BLE scan started");
                    // stop the scan after 20 minutes
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 1,200,000 ms is 20 minutes; the flag check keeps a scan already
							// stopped from being stopped and announced twice.
							if (BluetoothLeService.this.scanning) {
								BluetoothLeService.this.scanning = false;
								bluetoothLeScanner.stopScan(scanCallback);
								Log.i("fun", "BLE scan stopped");
								broadcastAction(ACTION_SCAN_STOPPED);
							}
						}
					}, 1200000L);
				} else {

					if (!isScanRateLimited(recentScans, new ScanTimestamp(System.currentTimeMillis(), 0))) {
						this.scanning = true;
						bluetoothLeScanner.startScan(scanfilters, scanSettings, scanCallback);
						Log.i("fun","BLE scan started");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (BluetoothLeService.this.scanning) {
									BluetoothLeService.this.scanning = false;
									bluetoothLeScanner.stopScan(scanCallback);
									Log.i("fun", "BLE scan stopped");
									broadcastAction(ACTION_SCAN_STOPPED);
								}
							}
						}, 1200000L);
					} else {
						Log.i("fun", "BLE gonna scan too frequently, wait");
						return;
					}
				}
			} else {
				Log.i("fun", "BLE already scanning");
				return;
			}
		} else {
			if (this.scanning) {
				bluetoothLeScanner.stopScan(scanCallback);
				this.scanning = false;
				Log.i("fun", "BLE scan stopped");
			} else {
				Log.i("fun","BLE scan already stopped before");
			}
			return;
		}
	}

	public boolean isScanning() {return scanning;}

	/**
	 * Unlike setScanning, this uses the filter and settings built in onCreate, checks for a null
	 * scanner and posts no stop timer, so the scan runs until a stop call or Bluetooth off.
	 */
	public ScanStartResult startScan() {

        // if bluetooth state changed to off on service, prevent null exception
		if (bluetoothAdapter == null) {
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			}
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (bluetoothAdapter == null) {
			return ScanStartResult.CANNOT_SCAN;
		}

        if (bluetoothAdapter.isEnabled()) {
            Log.i("fun", "mBluetoothAdapter.isEnabled()");
        } else {
			Log.i("fun", "mBluetoothAdapter.not Enabled()");
            return ScanStartResult.CANNOT_SCAN;
        }

		if (bluetoothLeScanner != null) {
			Log.i("fun", "bluetoothLeScanner is not null");
		} else {
			bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
		}

		if (bluetoothLeScanner == null) {
			return ScanStartResult.CANNOT_SCAN;
		}

        if (scanning) {
			Log.i("fun", "BLE already scanning");
			return ScanStartResult.SCANNING;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (!isScanRateLimited(recentScans, new ScanTimestamp(System.currentTimeMillis(), 0))) {
					scanning = true;
					bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
					Log.i("scan", ">=7.0, BLE scan started");
					return ScanStartResult.SCANNING;
				} else {
					Log.i("scan", ">=7.0, BLE gonna scan too frequently, wait");
					return ScanStartResult.TOO_FREQUENT;
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				// Android 5 and 6 skip the rate limiter.
				scanning = true;
				bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
				Log.i("scan", ">=5.0, BLE scan started");
				return ScanStartResult.SCANNING;
			} else {
				return ScanStartResult.CANNOT_SCAN;
			}
		}
	}


	/**
	 * Same guards as setScanning(false): without an adapter or with Bluetooth off nothing is
	 * stopped and the flag stays.
	 */
	public void stopScan() {
        // if bluetooth state changed to off on service, prevent null exception
		if (bluetoothAdapter == null) {
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			}
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		if (bluetoothAdapter == null) {
			return;
		}


		if (bluetoothAdapter.isEnabled()) {
			Log.i("fun", "mBluetoothAdapter.isEnabled()");
		} else {
			Log.i("fun", "mBluetoothAdapter.not Enabled()");
			return;
		}

		if (bluetoothLeScanner != null) {
			Log.i("fun", "bluetoothLeScanner is not null");
		} else {
			bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
		}

		// true -> stopScan,  false -> already stopped
		if (scanning) {
			bluetoothLeScanner.stopScan(scanCallback);
			scanning = false;
			Log.i("fun", "BLE scan stopped");
		} else {
			Log.i("fun","BLE scan already stopped before");
		}
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *  @param characteristic Characteristic to act on.
	 * @param enabled If true, enable notification.  False otherwise.
	 */
	public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enabled) {
			if (bluetoothAdapter == null || bluetoothGatt == null) {
					Log.i("fun", "BluetoothAdapter not initialized_setChar");
					return;
			}

			// Both steps are needed: the local call routes notifications to
			// onCharacteristicChanged and the descriptor write asks the clock to send them; the
			// write completes in onDescriptorWrite.
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.clientConfigUuid));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
	}


	/**
	 * Formats the reading and reposts it under the foreground notification's id, replacing that
	 * notification's text rather than adding a new one.
	 */
	private void notifyReading(byte[] extractedManufacturerData) {
		Log.i("fun","notifyData scanned tempHumData " + bytesToHex(extractedManufacturerData));
			String notificationString = buildDescription(parseTemperature(extractedManufacturerData),
					parseHumidity(extractedManufacturerData));
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Notification notification = new Notification.Builder(this, ALERT_CHANNEL_ID)
					.setAutoCancel(true)
					.setContentTitle(TITLE)
					.setContentText(notificationString)
					.setSmallIcon(R.mipmap.ic_launcher)
					.setPriority(Notification.PRIORITY_MAX)
					.setContentIntent(pendingIntent)
					.setStyle(new Notification.BigTextStyle()
							.bigText(notificationString))
					.setOngoing(true)
					.setWhen(System.currentTimeMillis()).build();

			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(ONGOING_NOTIFICATION_ID,notification);
	}

	/**
	 * Readings outside ±400 degrees, the 500 and -500 markers from parseTemperature, get blank
	 * advice lines; otherwise advice is picked from an apparent-temperature index, the humidity
	 * band and a combined rule.
	 */
	private String buildDescription(float temperature, int humidity) {
		Log.i("fun","updateComments");
		String commentString = " ";
		String reminderString = " ";
		String liveSuggestion = "注意预防伤风感冒";
		if (temperature > 400 || temperature < -400) {
			commentString = " ";
			reminderString = " ";
			liveSuggestion = " ";
		} else {
			// 实时体感温度计算
			float apparentTemp = (float)(0.8 * temperature + (0.01 * humidity * (0.99 * temperature - 14.3) + 46.3));
			// Trace: 25 °C and 60% give 0.8 * 25 + 0.01 * 60 * (24.75 - 14.3) + 46.3 = 20 + 6.27 +
			// 46.3 = 72.57, which falls in the 72 to 77 band.
			if (apparentTemp >= 77) {
				commentString = "气温炎热,注意防暑,开启空调降温";
			} else if (apparentTemp >= 72) {
				commentString = "气温偏热,宜穿通爽衣物";
			} else if (apparentTemp >= 65) {
				commentString = "气温舒适,适合运动";
			} else if (apparentTemp >= 60) {
				commentString = "气温微冷,适合运动或注意保暖,小心着凉";
			} else {
				commentString = "气温寒冷,宜穿隆冬服装或打开暖炉保温";
			}

			if (humidity >= 90) {
				reminderString = "空气非常潮湿,注意防潮除湿";
			} else if (humidity >= 65) {
				reminderString = "空气潮湿,注意防潮防霉";
			} else if (humidity >= 35) {
				reminderString = "空气湿度干爽,适中,晾衣时机";
			} else if (humidity >= 21) {
				reminderString = "空气干燥,注意保湿防燥";
			} else {
				reminderString = "空气非常干燥,注意补充水份及滋润保湿";
			}

		// 生活小建议
			if (temperature >= 25 && humidity >= 80) {
				liveSuggestion = "潮湿炎热,食物易变质";
			} else if (temperature >= 20 && temperature <= 30 && humidity >= 75) {
				liveSuggestion = "易生霉菌,小心衣物发霉";
			} else if (temperature < 25 && humidity < 55) {
				// Trace: at 10 °C the comfortable humidity is 10 * -3.2 + 102 = 70, so 40% is
				// below it and the cold warning is kept.
				double comfortableHum = (temperature * -3.2 + 102.0);
				if (comfortableHum < humidity) {
					liveSuggestion = " ";
				} else {
					liveSuggestion = "注意预防伤风感冒";
				}
			} else if (temperature >= 5){
				liveSuggestion = " ";
			} else {
				liveSuggestion = "注意预防伤风感冒";
			}
		}
		// The %% puts a percent sign right after the header's humidity, e.g. "温度 25.3°C, 湿度 47%",
		// followed by the three advice lines.
		return String.format(Locale.US,
				"%s%%\n%s\n%s\n%s",
				formatReadingHeader(temperature, humidity),
				commentString,
				reminderString,
				liveSuggestion);
	}

	/**
	 * Above 400 and below -400 show placeholder text for the marker values; humidity under 11,
	 * such as the 10 that parseHumidity gives for a 0xD tens nibble or the 0 from short input, is
	 * shown as under 20.
	 */
	public String formatReadingHeader(float temperature, int humidity) {
		if (temperature > 400) {
			return String.format(Locale.US, "温度 HH.H°C, 湿度 --.-");
		} else if (temperature < -400) {
			return String.format(Locale.US, "温度 LL.L°C, 湿度 --.-");
		} else if (humidity < 11) {
			return String.format(Locale.US, "温度 %.1f°C, 湿度 <20", temperature);
		}
		return String.format(Locale.US, "温度 %.1f°C, 湿度 %d", temperature, humidity);
	}
}

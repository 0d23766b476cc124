/*
 * Shows six device alarms in a list and turns taps on a row into command strings sent through the
 * host activity's AlarmFragmentListener. A tap on a row's switch, time or icon records the 1-based
 * selectedPosition, sets commandState to 2, stores a numeric state in the DeviceManager singleton
 * and sends a command. The host then calls public methods such as sendReadAlarm, sendTestAlarm,
 * turnOnAlarm or onCommandFailed to continue or end the exchange. getView reads selectedPosition,
 * commandState and the DeviceManager state to pick which progress bar a row shows, so each change
 * to them here is followed by a redraw. Last-sent commands and timestamps kept in DeviceManager
 * decide whether a test or read repeats or first re-queries the device.
 */
package app.alarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Date;
import java.util.Locale;

import app.device.Alarm;
import app.device.AlarmSwitchListener;
import app.device.DeviceManager;

public class AlarmFragment extends Fragment {
	
	/**
	 * Caches one row's child views so a recycled row is rebound without repeating findViewById;
	 * getView stores it as the row view's tag.
	 */
	private static class ViewHolder {
		public ImageView arrowView;
		public ImageView iconView;
		public Switch toggleSwitch;
		public TextView sunText;
		public TextView monText;
		public TextView tueText;
		public TextView wedText;
		public TextView thuText;
		public TextView friText;
		public TextView satText;
		
		public TextView timeText;
		public TextView periodText;
		public ProgressBar progress1;
		public ProgressBar progress2;
		public ProgressBar progress3;
	}

	/**
	 * Binds the fragment's alarms array to the list, one row per alarm, and reads the fragment's
	 * selectedPosition, commandState and editMode on every bind.
	 */
	public class AlarmAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public AlarmAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			// The row count is fixed at six, so alarms must hold at least six entries or getItem
			// throws for the missing positions.
			return 6;
		}

		public Object getItem(int position) {
			return alarms[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds the same row views for any position, so every visibility, colour and tag is set
		 * again here on each call rather than only when a row is inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Alarm data = (Alarm) getItem(position);
			ViewHolder holder;
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.alarm_home_list_row_0_0, null);
				
				holder = new ViewHolder();
				holder.periodText = vi.findViewById(R.id.alarm_home_list_row_daynite);
				holder.iconView = vi.findViewById(R.id.alarm_home_list_row_title);
				holder.timeText = vi.findViewById(R.id.alarm_home_list_row_time);
				holder.toggleSwitch = vi.findViewById(R.id.alarm_home_list_row_toggle);
				holder.arrowView = vi.findViewById(R.id.alarm_home_list_row_arrow);
				
				holder.sunText = vi.findViewById(R.id.alarm_home_list_row_sun);
				holder.monText = vi.findViewById(R.id.alarm_home_list_row_mon);
				holder.tueText = vi.findViewById(R.id.alarm_home_list_row_tue);
				holder.wedText = vi.findViewById(R.id.alarm_home_list_row_wed);
				holder.thuText = vi.findViewById(R.id.alarm_home_list_row_thu);
				holder.friText = vi.findViewById(R.id.alarm_home_list_row_fri);
				holder.satText = vi.findViewById(R.id.alarm_home_list_row_sat);
				
				holder.progress1 = vi.findViewById(R.id.progressBar1);    
				holder.progress2 = vi.findViewById(R.id.progressBar2);    
				holder.progress3 = vi.findViewById(R.id.progressBar3);    
				// The click listeners are attached once per inflated row and learn which row they
				// serve from the view's tag, which is rewritten on each bind.
				holder.timeText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						readAlarm((Integer) v.getTag());
					}
				});
				
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						testAlarm((Integer) v.getTag());
					}
				});
				
				// A new listener is built for each inflated row; the switchListener field keeps
				// only the one built most recently.
				switchListener = new AlarmSwitchListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						super.onCheckedChanged(buttonView, isChecked);
						int position = (Integer)(buttonView.getTag());
						Log.i("fun","getPosition " + position);
						Alarm data = alarms[position];

						// Only a real change from the stored state acts. setChecked in getView
						// fires this listener with the stored value, so the binding pass is a
						// no-op here and leaves the selected alarm and timestamps alone.
						if ((data.getEnabled() == 1) != isChecked) {
							// selectedPosition is 1-based, so row index 2 becomes alarm 3.
							selectedPosition = position + 1;

							// Resetting both timestamps to the epoch makes the next test pass its
							// one-minute check and the next read pass its ten-second check.
							Date dateNull = new Date(0);
							DeviceManager.getInstance().setLastSendTestAlarmDateTime(dateNull);
							DeviceManager.getInstance().setLastSendReadAlarmDateTime(dateNull);						
							
							if (callback.isPeripheralConnected()) {
								commandState = 2;
								callback.startCommand();
								if (data.getEnabled() == 0) {
									// The state code runs from 35 to 40 when an off alarm is being
									// turned on and from 41 to 46 when an on alarm is being turned
									// off, for alarms 1 to 6; getView shows the busy bar for the
									// whole range 35 to 46.
									DeviceManager.getInstance().setState(4 + selectedPosition + 30);
								} else {
									DeviceManager.getInstance().setState(10 + selectedPosition + 30);
								}
								callback.sendCommand("1E");
							} else {
								// Without a connection the enabled flag is flipped locally and the
								// row returns to idle.
								commandState = 1;
								if (data.getEnabled() == 0) {
									data.setEnabled(1);
								} else {
									data.setEnabled(0);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				};
				
				holder.toggleSwitch.setOnCheckedChangeListener(switchListener);
				
				vi.setTag(holder);
			} else {
				holder = (ViewHolder)vi.getTag();
			}
			// The tag must be set before setChecked below, because the switch listener reads it
			// while setChecked runs. The time and icon take the row they now show the same way.
			holder.toggleSwitch.setTag(position);
			holder.timeText.setTag(position);
			holder.iconView.setTag(position);
			// Hours are shown on a twelve-hour clock: hour 0 minute 5 gives 12:05 with the first
			// label, hour 12 gives 12:xx and hour 13 minute 30 gives 1:30, both with the second
			// label.
			if (data.getHour() < 12) {
				holder.periodText.setText("上午");
				holder.timeText.setText(String.format(Locale.US, "%d:%02d", data.getHour(), data.getMinute()));
				if (data.getHour() == 0) {
					holder.timeText.setText(String.format(Locale.US, "12:%02d", data.getMinute()));
				}
			} else if (data.getHour() == 12) {
				holder.periodText.setText("下午");
				holder.timeText.setText(String.format(Locale.US, "%d:%02d", data.getHour(), data.getMinute()));
			} else {
				holder.periodText.setText("下午");
				holder.timeText.setText(String.format(Locale.US, "%d:%02d", data.getHour()-12, data.getMinute()));
			}
			
			// Only the selected row can show progress. The state range picks the bar: 35 to 46 for
			// the switch, 108 to 113 for a read and 301 to 506 for a test. When commandState is
			// neither 1 nor 2, a matching row keeps the visibility its recycled views already had.
			if ((position == selectedPosition - 1) && (DeviceManager.getInstance().getState() >= 30+5) && (DeviceManager.getInstance().getState() <= 40+6)){
				if (commandState != 1) {
					if (commandState == 2 ) {
						// busy
						holder.progress1.setVisibility(View.INVISIBLE);    
						holder.progress2.setVisibility(View.INVISIBLE);    
						holder.progress3.setVisibility(View.VISIBLE);
	 
						holder.toggleSwitch.setVisibility(View.INVISIBLE);
						holder.timeText.setVisibility(View.VISIBLE);
						holder.iconView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.progress1.setVisibility(View.INVISIBLE);    
					holder.progress2.setVisibility(View.INVISIBLE);    
					holder.progress3.setVisibility(View.INVISIBLE);
						
					holder.toggleSwitch.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.VISIBLE);
					holder.iconView.setVisibility(View.VISIBLE);
				}
			} else if ((position == selectedPosition - 1) && DeviceManager.getInstance().getState() >= 100+8 && DeviceManager.getInstance().getState() <= 105+8){			
				if (commandState != 1) {
					if (commandState == 2 ) {
						// reading
						holder.progress1.setVisibility(View.INVISIBLE);    
						holder.progress2.setVisibility(View.VISIBLE);    
						holder.progress3.setVisibility(View.INVISIBLE);
						
					    holder.toggleSwitch.setVisibility(View.VISIBLE);
						holder.timeText.setVisibility(View.INVISIBLE);
						holder.iconView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.progress1.setVisibility(View.INVISIBLE);    
					holder.progress2.setVisibility(View.INVISIBLE);    
					holder.progress3.setVisibility(View.INVISIBLE);
						
					holder.toggleSwitch.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.VISIBLE);
					holder.iconView.setVisibility(View.VISIBLE);
				}
			} else if ((position == selectedPosition - 1) && DeviceManager.getInstance().getState() >= 301 && DeviceManager.getInstance().getState() <= 506){			
				if (commandState != 1) {
					if (commandState == 2 ) {
						// testing
						holder.progress1.setVisibility(View.VISIBLE);    
						holder.progress2.setVisibility(View.INVISIBLE);    
						holder.progress3.setVisibility(View.INVISIBLE);    
						
						holder.toggleSwitch.setVisibility(View.VISIBLE);
						holder.timeText.setVisibility(View.VISIBLE);
						holder.iconView.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.progress1.setVisibility(View.INVISIBLE);    
					holder.progress2.setVisibility(View.INVISIBLE);    
					holder.progress3.setVisibility(View.INVISIBLE);
						
					holder.toggleSwitch.setVisibility(View.VISIBLE);
					holder.timeText.setVisibility(View.VISIBLE);
					holder.iconView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.progress1.setVisibility(View.INVISIBLE);    
				holder.progress2.setVisibility(View.INVISIBLE);    
				holder.progress3.setVisibility(View.INVISIBLE);
				
				holder.toggleSwitch.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
			}
			
			// This runs after the progress branches so that edit mode hides the switch whatever
			// they chose, and it makes the time and icon ignore taps.
			if(editMode) {
				holder.arrowView.setVisibility(View.VISIBLE);    
				holder.toggleSwitch.setVisibility(View.INVISIBLE);
				holder.timeText.setClickable(false);
				holder.iconView.setClickable(false);
			} else {
				holder.arrowView.setVisibility(View.INVISIBLE);    
				holder.timeText.setClickable(true);
				holder.iconView.setClickable(true);
			}

			
			int color = 0;
			if (data.getEnabled() == 1) {
				// setChecked fires the switch listener with the stored value; the listener's own
				// check turns that into a no-op.
				holder.toggleSwitch.setChecked(true);
				color = getResources().getColor(R.color.white);
			} else {
				holder.toggleSwitch.setChecked(false);
				color = getResources().getColor(R.color.listrow_off_grey);
			}
			vi.setBackgroundColor(color);
			
			// Repeat days are a bit mask; 0x41 sets bits 0 and 6, so only the Monday and Sunday
			// labels show.
			int week = data.getRepeatDays();
			if(data.getEnabled() == 1) {
				holder.periodText.setTextColor(getResources().getColor(R.color.black));
				holder.timeText.setTextColor(getResources().getColor(R.color.black));
				switch (position) {
				case 0:
					holder.iconView.setImageResource(R.drawable.alarm1);
					break;
				case 1:
					holder.iconView.setImageResource(R.drawable.alarm2);
					break;
				case 2:
					holder.iconView.setImageResource(R.drawable.alarm3);
					break;
				case 3:
					holder.iconView.setImageResource(R.drawable.alarm4);
					break;
				case 4:
					holder.iconView.setImageResource(R.drawable.alarm5);
					break;
				case 5:
					holder.iconView.setImageResource(R.drawable.alarm6);
					break;
				default:
					break;
				}
				vi.setBackgroundColor(getResources().getColor(R.color.white));
				// bit 0 is Monday ... bit 6 is Sunday
				for (int index = 0; index < 8; index++) {
					int day = (week >> index) & 0x1;
					switch (index) {
					case 0:
						if (day == 1) {
							holder.monText.setVisibility(View.VISIBLE);
						} else {
							holder.monText.setVisibility(View.INVISIBLE);
						}
						break;
					case 1:
						if (day == 1) {
							holder.tueText.setVisibility(View.VISIBLE);
						} else {
							holder.tueText.setVisibility(View.INVISIBLE);
						}
						break;
					case 2:
						if (day == 1) {
							holder.wedText.setVisibility(View.VISIBLE);
						} else {
							holder.wedText.setVisibility(View.INVISIBLE);
						}
						break;
					case 3:
						if (day == 1) {
							holder.thuText.setVisibility(View.VISIBLE);
						} else {
							holder.thuText.setVisibility(View.INVISIBLE);
						}
						break;
					case 4:
						if (day == 1) {
							holder.friText.setVisibility(View.VISIBLE);
						} else {
							holder.friText.setVisibility(View.INVISIBLE);
						}
						break;
					case 5:
						if (day == 1) {
							holder.satText.setVisibility(View.VISIBLE);
						} else {
							holder.satText.setVisibility(View.INVISIBLE);
						}
						break;
					case 6:
						if (day == 1) {
							holder.sunText.setVisibility(View.VISIBLE);
						} else {
							holder.sunText.setVisibility(View.INVISIBLE);
						}
						break;
					case 7:
					default:
						break;
					}
				}
			} else {
				// A disabled alarm shows grey text, a grey icon and no day labels, whatever its
				// repeat mask holds.
				holder.periodText.setTextColor(getResources().getColor(R.color.grey));
				holder.timeText.setTextColor(getResources().getColor(R.color.grey));
				switch (position) {
				case 0:
					holder.iconView.setImageResource(R.drawable.alarm1_grey);
					break;
				case 1:
					holder.iconView.setImageResource(R.drawable.alarm2_grey);
					break;
				case 2:
					holder.iconView.setImageResource(R.drawable.alarm3_grey);
					break;
				case 3:
					holder.iconView.setImageResource(R.drawable.alarm4_grey);
					break;
				case 4:
					holder.iconView.setImageResource(R.drawable.alarm5_grey);
					break;
				case 5:
					holder.iconView.setImageResource(R.drawable.alarm6_grey);
					break;
				default:
					break;
				}
				vi.setBackgroundColor(getResources().getColor(R.color.listrow_off_grey));

				holder.sunText.setVisibility(View.INVISIBLE);
				holder.monText.setVisibility(View.INVISIBLE);
				holder.tueText.setVisibility(View.INVISIBLE);
				holder.wedText.setVisibility(View.INVISIBLE);
				holder.thuText.setVisibility(View.INVISIBLE);
				holder.friText.setVisibility(View.INVISIBLE);
				holder.satText.setVisibility(View.INVISIBLE);
			}
			return vi;
		}

	}
	
	private View rootView;
	private ListView listView;
	/**
	 * When true, row taps go to selectAlarm instead of reading or testing, and rows show an arrow
	 * in place of the switch.
	 */
	private boolean editMode;
	private Button setButton;
	private Button connectButton;
	private Handler handler;
	
	AlarmSwitchListener switchListener;
	
	AlarmAdapter adapter = null;
	private int commandState;
	/**
	 * The 1-based number of the alarm the last command concerns; onCreateView sets it to -1 for
	 * none. Methods that index alarms with selectedPosition - 1 need it between 1 and 6.
	 */
	private int selectedPosition;
	
	
	private boolean menuRefreshPending = false;
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement.
	 */
	public interface AlarmFragmentListener {
		public void sendCommand(String command);
		public boolean isPeripheralConnected();
		public void selectAlarm(int alarmIdx);
		public void startCommand();
		public void connect();
		public void cancelPendingCommand();
	}
	
	/**
	 * commandState 1 means idle and 2 means a command is in progress. Setting 1 and notifying
	 * clears any row progress.
	 */
	public void onCommandFailed() {
		callback.cancelPendingCommand();
		commandState = 1;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends 08 followed by the calendar type as two hex digits, so type 1 gives 0801.
	 */
	public void sendQueryCommand() {
		String string;
		
		string = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());
		callback.sendCommand(string);
	}
	
	/**
	 * Ends the pending command and marks the selected alarm off locally; selectedPosition must
	 * already name an alarm.
	 */
	public void turnOffAlarm() {
		callback.cancelPendingCommand();		
		commandState = 1;
		alarms[selectedPosition - 1].setEnabled(0);
		adapter.notifyDataSetChanged();
	}
	
	public void turnOnAlarm() {
		callback.cancelPendingCommand();	
		commandState = 1;
		alarms[selectedPosition - 1].setEnabled(1);
		adapter.notifyDataSetChanged();
	}
	
	public void resetUi() {
		commandState = 1;
		refreshUi();
	}
	
	/**
	 * Re-enables the connect button so the user can reconnect, then drops any row progress and
	 * leaves edit mode.
	 */
	public void onDisconnected() {
		Log.i("fun","didDisconnected_AlarmFragment()");
		connectButton.setClickable(true);
		showNotConnected();
		commandState = 1;
		refreshUi();
	}
	
	/**
	 * The fragment's current callback object.
	 */
	AlarmFragmentListener callback;
	
	/**
	 * Holds the same array DeviceManager returns, so enabled changes made here are what the device
	 * manager sees.
	 */
	Alarm [] alarms;
	/**
	 * Starts a test of the alarm at the given position; re-queries the device
	 * first when the last test command is a minute old or older.
	 */
	private void testAlarm(int position) {
		// Each branch below ends with selectedPosition set to the tapped alarm and a state of 300,
		// 400 or 500 plus that alarm number; row index 2 gives 303, 403 or 503.
		if (editMode == false) {
			if (callback.isPeripheralConnected()) {
				commandState = 2;
				callback.startCommand();

				int previousPosition = selectedPosition;
				// previousPosition is above zero only after an earlier command chose an alarm;
				// with none, the test goes straight to state 500 plus the alarm number.
				if (previousPosition > 0) {
					int newPosition = position + 1;
					if (previousPosition == newPosition) {
						selectedPosition = newPosition;
						// The onCreateView reset and sendReadAlarm both set this timestamp to the
						// epoch, so the elapsed time is then far above a minute and this branch
						// sends the calendar query.
						if ((new Date().getTime() - DeviceManager.getInstance().getLastSendTestAlarmDateTime().getTime()) >= 60*1000) {
							DeviceManager.getInstance().setState(newPosition + 300);
							selectedPosition = newPosition;
							String string = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());
							callback.sendCommand(string);
						} else {
							Alarm data = alarms[selectedPosition - 1];
							String string = String.format(Locale.US, "1C%02x%02x", data.getSound(), data.getVolume());
							Log.i("fun","getLastSendTestAlarmCommand = " + DeviceManager.getInstance().getLastSendTestAlarmCommand());
							Log.i("fun","string = " + string);
							// The 1C string is rebuilt from the alarm's current sound and volume;
							// a match with the last test sent within the minute gives state 400
							// plus n and clears the timestamp, while a change in sound or volume
							// gives 500 plus n.
							if(DeviceManager.getInstance().getLastSendTestAlarmCommand().equals(string) == true) {
								DeviceManager.getInstance().setState(newPosition + 400);
								DeviceManager.getInstance().setLastSendTestAlarmDateTime(new Date(0));
							} else {
								DeviceManager.getInstance().setState(newPosition + 500);
							}
							selectedPosition = newPosition;
							callback.sendCommand("1E");
						}
					} else if ((new Date().getTime() - DeviceManager.getInstance().getLastSendTestAlarmDateTime().getTime()) >= 60*1000) {
						DeviceManager.getInstance().setState(newPosition + 300);
						selectedPosition = newPosition;
						String string = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());
						callback.sendCommand(string);
					} else {
						DeviceManager.getInstance().setState(newPosition + 500);
						selectedPosition = newPosition;
						callback.sendCommand("1E");
					}
				} else {
					int newPosition = position + 1;
					DeviceManager.getInstance().setState(newPosition + 500);
					selectedPosition = newPosition;
					callback.sendCommand("1E");
				}
			} else {
				commandState = 1; 
			}			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reading sets state selectedPosition + 107, so alarms 1 to 6 give 108 to 113, the range
	 * getView shows the read bar for.
	 */
	private void readAlarm(int position) {
		if (editMode == false) {
			if (callback.isPeripheralConnected()) {
				commandState = 2;
				callback.startCommand();
				selectedPosition = position + 1;
				DeviceManager.getInstance().setState(selectedPosition + 107);
				callback.sendCommand("1E");
			} else {
				commandState = 1;
			}			
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onReadCancelled() {
		callback.cancelPendingCommand();
		commandState = 1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reconnect the peripheral
	 */
	private void onConnectClicked() {
		callback.connect();
	}
	
	/**
	 * Outside edit mode row taps are handled by the time and icon listeners, so list item clicks
	 * only select an alarm for editing, passed 1-based.
	 */
	private void onItemSelected(int position) {
		if (editMode) {
			callback.selectAlarm(position + 1);
		}
	}
	
	private void showNotConnected() {
		connectButton.setText("连接");
		connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
	}
	
	private void showConnected() {
		connectButton.setText("已连接");
		connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
	}
	
	public void requestAlarmInfo() {
		// The alarm number goes out as two hex digits: alarm 3 gives 1303.
		String string = String.format(Locale.US, "13%02x", selectedPosition);
		callback.sendCommand(string);
	} 
	
	public void onConnected() {
		connectButton.setClickable(false);
		showConnected();
	}
	
	/**
	 * Sends the selected alarm's settings to the device, marked as enabled.
	 */
	public void sendAlarmSettings() {
		// Hour and minute are written as decimal digits while the other fields are hex, and the
		// last byte is always 01. Index 2, hour 7, minute 5, repeat 0x1F, sound 3 and volume 10
		// give 120207051f030a01.
		Alarm data = alarms[selectedPosition-1];
		String string = String.format(Locale.US, "12%02x%02d%02d%02x%02x%02x%02x",
				data.getIndex(),
				data.getHour(),
				data.getMinute(),
				data.getRepeatDays(),
				data.getSound(),
				data.getVolume(),
				1);
		callback.startCommand();
		callback.sendCommand(string);
	}

	public void sendReadAlarm() {
		
		// Alarm 3 gives 1A03.
		String string = String.format(Locale.US, "1A%02x", selectedPosition);
		
		Date dateNull = new Date(0);		
		Date lastSendTimeDate;
		// Clearing the test timestamp makes the next testAlarm call fall into its one-minute
		// branch.
		DeviceManager.getInstance().setLastSendTestAlarmDateTime(dateNull);
		// The do-while(false) is a block that break can leave early; a null read timestamp skips
		// the repeat check and sends the read.
		do {
			if (DeviceManager.getInstance().getLastSendReadAlarmDateTime() == null) break;

			Date now = new Date();
			long nowTime = now.getTime();
			Log.i("fun","now.getTime = " + nowTime);
			
			lastSendTimeDate = DeviceManager.getInstance().getLastSendReadAlarmDateTime();
			long lastSendTime = lastSendTimeDate.getTime();
			Log.i("fun","getLastSendReadAlarmDateTime.getTime() = " + lastSendTime);
			Log.i("fun","now.getTimeGlobal.getInstance().getLastSendReadAlarmCommand() = " + DeviceManager.getInstance().getLastSendReadAlarmCommand());	
			Log.i("fun","string = " + string);

			
			// If the same read command went out less than ten seconds ago, the calendar query is
			// sent instead and the timestamp is cleared, so the call after that sends the read.
			// Sending 1A03 at time t and again at t plus 4 seconds takes this path.
			if (nowTime - lastSendTime < 10*1000) {
				if(DeviceManager.getInstance().getLastSendReadAlarmCommand().equals(string) == true) {
					DeviceManager.getInstance().setLastSendReadAlarmDateTime(new Date(0));
					String calendarCommand = String.format(Locale.US, "08%02x", DeviceManager.getInstance().getCalendarType());
					callback.sendCommand(calendarCommand);
					return;
			    }		
		    }
		} while(false);
		// Only a sent read is recorded, which is what the ten-second check compares against next
		// time.
		DeviceManager.getInstance().setLastSendReadAlarmDateTime(new Date());
		DeviceManager.getInstance().setLastSendReadAlarmCommand(string);

		callback.sendCommand(string);
	}

	/**
	 * Leaves edit mode, syncs the connect button with the live connection and redraws; adapter and
	 * both buttons must already exist, so this runs only after onCreateView has built them.
	 */
	private void refreshUi() {
		editMode = false;
		setButton.setText("设定");
		
		if (callback.isPeripheralConnected()) {
			Log.i("fun","yes isPeripheralConnected_AlarmFragment");
			// While connected the connect button ignores taps.
			connectButton.setClickable(false);
			showConnected();
		} else {
			Log.i("fun","no isPeripheralConnected_AlarmFragment");
			connectButton.setClickable(true);
			showNotConnected();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void toggleEditMode() {
		if(editMode) {
			setButton.setText("设定");
			editMode = false;
		} else {
			setButton.setText("完成");
			editMode = true;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sound 2 and volume 15 give 1C020f. The recorded time and command are what testAlarm compares
	 * within its one-minute window, and clearing the read timestamp lets the next read skip its
	 * ten-second check.
	 */
	public void sendTestAlarm() {
		Alarm data = alarms[selectedPosition - 1];
		String string = String.format(Locale.US, "1C%02x%02x", data.getSound(), data.getVolume());
		DeviceManager.getInstance().setLastSendReadAlarmDateTime(new Date(0));
		DeviceManager.getInstance().setLastSendTestAlarmDateTime(new Date());
		DeviceManager.getInstance().setLastSendTestAlarmCommand(string);
		callback.sendCommand(string);
	}
	
	public AlarmFragment() {
		new Runnable() {
			@Override
			public void run() {
				menuRefreshPending = false;
				getActivity().invalidateOptionsMenu();
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From M on, the platform calls the Context overload, whose super call reaches this one;
		// the version check keeps attachListener from running twice there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view, adapter or buttons are
		// created.
		if (container == null) {
			return null;
		}

		rootView = inflater.inflate(R.layout.alarms_tab, container, false);
		selectedPosition = -1;
		setButton = rootView.findViewById(R.id.alarms_main_setButton);
		connectButton = rootView.findViewById(R.id.alarms_main_connectButton);
		setButton.setText("设定");
		setButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});
		
		editMode = false;
		listView = rootView.findViewById(R.id.alarms_main_listView);
		adapter = new AlarmAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				onItemSelected(position);
			}
		});
		
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onConnectClicked();
			}
		});
		
		if (handler == null) {
			handler = new Handler();
		}
		
		alarms = new Alarm[6];
		// The alarms come from DeviceManager, so edits made here and by the device manager are on
		// the same objects.
		alarms = DeviceManager.getInstance().getAlarms();
		// refreshUi must follow setAdapter because it notifies the adapter and sets the connect
		// button.
		refreshUi();
		
		Date dateNull = new Date(0);
		
		// Epoch timestamps and the 0 commands make the first test and the first read after the
		// view is built take their not-recent paths.
		DeviceManager.getInstance().setLastSendTestAlarmDateTime(dateNull);
		DeviceManager.getInstance().setLastSendReadAlarmDateTime(dateNull);
		DeviceManager.getInstance().setLastSendTestAlarmCommand("0");
		DeviceManager.getInstance().setLastSendReadAlarmCommand("0");

		return rootView;
	}
	
	/**
	 * Only a MainActivity host supplies the callback; any other host leaves callback null.
	 */
	protected void attachListener(Context context){
		MainActivity mainActivity;
		if (context instanceof MainActivity) {
			mainActivity = (MainActivity) context;
		} else {
			mainActivity = null;
		}
		
		try {
			callback = (AlarmFragmentListener)mainActivity;
		} catch (ClassCastException e) {
			throw new ClassCastException(mainActivity.toString() + " must implement AlarmFragmentListener");
		}
		
		Log.i("fun","mCallback is"+callback);
	}

}

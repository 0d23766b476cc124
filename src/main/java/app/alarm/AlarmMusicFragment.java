/*
 * Fragment that lists ten numbered alarm ringtones with a volume seek bar and passes the user's
 * picks to the host activity through AlarmMusicCallback. When the host reports a connection,
 * tapping a row or releasing the seek bar sets state to 2, sets a DeviceManager state and sends a
 * hex command built from choice and volume, showing a spinner until resetView or onDisconnected
 * runs. When not connected, the confirm button hands choice and volume to sendVolume instead.
 * Initial choice and volume come from the arguments built by newInstance. The callback has to be
 * attached in onAttach before onCreateView, because refreshUi queries isConnected.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;
import app.device.DeviceManager;

public class AlarmMusicFragment extends Fragment {
	private View rootView;
	/**
	 * Row count returned by getCount; rows are numbered 1 to TOTAL_COUNT, the same numbering
	 * choice uses.
	 */
	private static final int TOTAL_COUNT = 10;
	private int choice; // available values: 1~10
	/**
	 * Kept one above the seek bar progress: progress 0 means volume 1, and onCreateView sets the
	 * progress to volume-1.
	 */
	private int volume;
	private MusicAdapter adapter = null;
	private SeekBar volumeBar;
	private Button confirmButton;
	private Button connectButton;
	private ListView listView;
	private ProgressBar loadingIcon;
	private ProgressBar confirmLoading;
	
	private int state; // 1 -> idle; 2 -> command sent, showing loading

	public interface AlarmMusicCallback {
		void sendCommand(String hex);
		boolean isConnected();
		void connect();
		void sendVolume(int choice, int volume);
		void beginRequest();
		void cancelRequest();
	}

	/**
	 * Set in attachCallback only when the context is a MainActivity; otherwise it stays null.
	 */
	AlarmMusicCallback mCallback;

	private void onConnectClicked() {
		mCallback.connect();
	}


	/**
	 * Syncs the connect button with isConnected, shows the seek bar and confirm button, hides both
	 * spinners and redraws the rows. It leaves state unchanged, so a row spinner stays up while
	 * state is 2.
	 */
	private void refreshUi() {

		if (mCallback.isConnected()) {
			connectButton.setClickable(false);
			showConnected();
		} else {
			connectButton.setClickable(true);
			showDisconnected();
		}
		volumeBar.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.INVISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		confirmLoading.setVisibility(View.INVISIBLE);
		adapter.notifyDataSetChanged();
	}


	private void onItemClicked(int i) {
		// Turns the zero-based list position into the 1-based choice, e.g. position 0 gives choice
		// 1. Without a connection only the checkmark moves.
		choice = i+1;
		if (mCallback.isConnected()) {
			state = 2;
			mCallback.beginRequest();
			// Device state is offset by the choice, e.g. choice 3 sets 128.
			DeviceManager.getInstance().setState(choice + 125);
			// Each %02x pads to two lowercase hex digits, e.g. choice 3 and volume 10 give
			// "1C030a".
			String command = String.format("1C%02x%02x", choice, volume);
			mCallback.sendCommand(command);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Caches a row's subviews in the view tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView title;
		ImageView icon;
		ProgressBar loading;
	}


	public class MusicAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MusicAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return TOTAL_COUNT;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Row p shows the number p+1. Only the row whose number equals choice shows anything: its
		 * icon when state is not 2, or its spinner while state is 2. Every other row hides both.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.alarm_music_row, null);

				holder = new ViewHolder();
				holder.title = view.findViewById(R.id.alarm_music_row_title);
				holder.icon = view.findViewById(R.id.alarm_music_row_imageView);
				holder.loading = view.findViewById(R.id.alarm_music_row_loadingIcon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Reset first, because a recycled row keeps the visibility it had for its earlier
			// position.
			holder.loading.setVisibility(View.INVISIBLE);
			holder.title.setText(String.format("铃声 %d", position+1));
			if (choice == position+1) {
				if (state != 2) {
					holder.loading.setVisibility(View.INVISIBLE);
					holder.icon.setVisibility(View.VISIBLE);
					return view;
				} else {
					holder.loading.setVisibility(View.VISIBLE);
				}
			} else {
				holder.loading.setVisibility(View.INVISIBLE);
			}
			holder.icon.setVisibility(View.INVISIBLE);
			return view;
		}
	}


	/**
	 * The keys used here must match the ones readArguments reads back in onCreateView.
	 */
	public static AlarmMusicFragment newInstance(int choice, int volume) {
		AlarmMusicFragment fragment = new AlarmMusicFragment();
		Bundle args = new Bundle();
		args.putInt("alarmMusicChoice", choice);
		args.putInt("alarmMusicVol", volume);
		fragment.setArguments(args);
		return fragment;
	}


	private void readArguments(Bundle arguments) {
		// With no bundle, choice and volume keep their current values, as set by setChoice and
		// setVolume or the default 0.
		if (arguments != null) {
			choice = arguments.getInt("alarmMusicChoice");
			volume = arguments.getInt("alarmMusicVol");
		}
	}

	private void showConnected() {
		connectButton.setText("已连接");
		connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0, 0, 0);
	}

	private void showDisconnected() {
		connectButton.setText("连接");
		connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0, 0, 0);
	}


	/**
	 * Connected: hides the confirm button behind its spinner and sends "1E". Not connected: takes
	 * the seek bar progress plus one, e.g. progress 4 gives volume 5, and hands it to sendVolume.
	 */
	public void applyVolume() {
		if (mCallback.isConnected()) {
			mCallback.beginRequest();
			confirmLoading.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.INVISIBLE);
			DeviceManager.getInstance().setState(139);
			mCallback.sendCommand("1E");
		} else {
			volume = volumeBar.getProgress()+1;
			mCallback.sendVolume(choice, volume);
		}
	}

	public void onDisconnected() {
		Log.i("fun", "didDisconnected_AlarmMusicFragment()");
		connectButton.setClickable(true);
		showDisconnected();
		// Back to idle, so the redraw in refreshUi drops the row spinner.
		state = 1;
		refreshUi();
	}


	protected void attachCallback(Context context) {
		MainActivity activity = null;
		// Any other context leaves activity null, and that null is what gets stored in mCallback.
		if (context instanceof MainActivity) {
			activity = (MainActivity) context;
		}

		try {
			mCallback = activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AlarmMusicFragment");
		}
		Log.i("fun", "mCallback is" + mCallback);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// From API M onward the framework also calls onAttach(Context), which attaches the
		// callback, so this guard keeps it to a single attach.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			attachCallback(activity);
		}
	}


	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		attachCallback(context);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no layout is built and the view fields stay unset.
		if (null == container) {
			return null;
		}
		readArguments(getArguments());
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.alarm_music, container, false);

		// volume seek bar and loading icon
		loadingIcon = rootView.findViewById(R.id.alarm_music_seekBar_loadingIcon);
		loadingIcon.setVisibility(View.INVISIBLE);

		volumeBar = rootView.findViewById(R.id.alarm_music_seekBar);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int volLevel, boolean b) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int value = seekBar.getProgress();
				Log.i("fun", "volSeeBar stop value = " + value);
				volume = value+1;
				if (mCallback.isConnected()) {
					// The bar stays hidden behind its spinner until resetView or refreshUi shows
					// it again.
					seekBar.setVisibility(View.INVISIBLE);
					state = 2;
					mCallback.beginRequest();
					loadingIcon.setVisibility(View.VISIBLE);
					DeviceManager.getInstance().setState(choice + 125);
					String command = String.format("1C%02x%02x", choice, volume);
					mCallback.sendCommand(command);
				}
			}
		});


		// confirm and music choices
		confirmLoading = rootView.findViewById(R.id.alarm_music_confirmButtonLoading);
		listView = rootView.findViewById(R.id.alarm_music_listView);
		adapter = new MusicAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				onItemClicked(i);
			}
		});
		confirmButton = rootView.findViewById(R.id.alarm_music_confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyVolume();
			}
		});


		connectButton = rootView.findViewById(R.id.alarm_music_connectButton);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onConnectClicked();
			}
		});

		confirmLoading.setVisibility(View.INVISIBLE);
		// Maps the stored volume back to a position, e.g. volume 5 gives progress 4. refresh must
		// come after every view is found, since refreshUi touches each one.
		volumeBar.setProgress(volume-1);
		refresh();

		return rootView;
	}


	/**
	 * Uses the connected label and icon, and blocks further clicks once connected.
	 */
	public void onConnected() {
		connectButton.setClickable(false);
		showConnected();
	}


	/**
	 * Ends a pending request: back to idle, seek bar shown, its spinner hidden, rows redrawn, and
	 * the host told to cancel.
	 */
	public void resetView() {
		state = 1;
		volumeBar.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		loadingIcon.setVisibility(View.INVISIBLE);
		mCallback.cancelRequest();
	}


	/**
	 * Cancels the pending request, then sends the current seek bar position (progress plus one)
	 * with the choice through sendVolume.
	 */
	public void cancelAndSendVolume() {
		mCallback.cancelRequest();
		volume = volumeBar.getProgress()+1;
		mCallback.sendVolume(choice, volume);
	}


	/**
	 * Updates the field only; the rows show it on the next redraw.
	 */
	public void setChoice(int choice) {
		this.choice = choice;
	}


	/**
	 * Does not move the seek bar, which reads volume only in onCreateView.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}


	public void refresh() {
		refreshUi();
	}

}

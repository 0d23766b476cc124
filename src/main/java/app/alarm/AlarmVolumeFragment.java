/*
 * Lets the user pick one of four levels for an alarm and, when connected, sends the choice at
 * once. The list maps rows 0 to 3 onto levels 4 down to 1 and marks the current level with an
 * image, or with a spinner while state is 2. A selection sends the set command and sets state 2,
 * and the activity calls onSent to return to state 1. confirm sends a query when connected and
 * otherwise hands the level to the listener. volume and sound arrive through newInstance arguments
 * and can later be replaced by the public setters.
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

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

import java.util.Locale;

import app.device.DeviceManager;

public class AlarmVolumeFragment extends Fragment{


  private static class VolumeViewHolder{
      ProgressBar progressView;
      TextView titleView;
      ImageView imageView;
  }

  private View rootView;

  private Button connectButton;
  private Button confirmButton;

  private ListView listView;
  private ProgressBar loadingIcon;

  /**
   * Level marked in the list. Any value other than 1 to 4 marks no row.
   */
  int volume;
  /**
   * Never drawn, only sent as the first hex byte of the set command.
   */
  private int sound;
  /**
   * Starts at 0, which getView treats like idle because neither branch matches and the image stays
   * shown.
   */
  private int state; //1:IDLE; 2:SENDING

  VolumeAdapter adapter=null;

  AlarmVolumeListener listener;

  public interface AlarmVolumeListener{
      public void connect();
      public void stopLoading();
      public void startLoading();
      public void sendCommand(String str);
      public void sendVolume(int volume);
      public boolean isConnected();
  }

  /**
   * BaseAdapter's default getItemViewType returns 0 for every row, so all four rows recycle the
   * same volume_row layout.
   */
  public class VolumeAdapter extends BaseAdapter{

      private LayoutInflater inflater;

      public VolumeAdapter(Context context){
          inflater=LayoutInflater.from(context);
      }

      @Override
      public int getCount() {
          return 4;
      }

      @Override
      public Object getItem(int position) {
          return null;
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

      @Override
      public int getViewTypeCount() {
          return 2;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          VolumeViewHolder holder;
          if(convertView==null){
              convertView=inflater.inflate(R.layout.volume_row,null);
              holder=new VolumeViewHolder();
              holder.titleView=convertView.findViewById(R.id.volume_row_title);
              holder.imageView=convertView.findViewById(R.id.volume_row_imageView);
              holder.progressView=convertView.findViewById(R.id.volume_row_loadingIcon);
              convertView.setTag(holder);
          }else{
              holder=(VolumeViewHolder)convertView.getTag();
          }

          // Reset on every bind because views are recycled, and only the selected row may turn it
          // back on.
          holder.progressView.setVisibility(View.INVISIBLE);

          // Row p stands for level 4-p, so row 0 is 4 and row 3 is 1. Only the row equal to volume
          // shows anything: state 2 swaps its image for the spinner, while state 1 or 0 keeps the
          // image.
          if(position == 0) {
              holder.titleView.setText("4 最高");
              if(AlarmVolumeFragment.this.volume!= 4) {
                  holder.imageView.setVisibility(View.INVISIBLE);
              } else {
                  holder.imageView.setVisibility(View.VISIBLE);
                  if(AlarmVolumeFragment.this.state== 1) {
                      holder.progressView.setVisibility(View.INVISIBLE);
                      holder.imageView.setVisibility(View.VISIBLE);
                  } else if(AlarmVolumeFragment.this.state== 2){
                      holder.progressView.setVisibility(View.VISIBLE);
                      holder.imageView.setVisibility(View.INVISIBLE);
                  }
              }
          } else if(position == 1) {
              holder.titleView.setText("3");
              if(AlarmVolumeFragment.this.volume != 3) {
                  holder.imageView.setVisibility(View.INVISIBLE);
              } else {
                  holder.imageView.setVisibility(View.VISIBLE);
                  if(AlarmVolumeFragment.this.state == 1) {
                      holder.progressView.setVisibility(View.INVISIBLE);
                      holder.imageView.setVisibility(View.VISIBLE);
                  } else if(AlarmVolumeFragment.this.state == 2){
                      holder.progressView.setVisibility(View.VISIBLE);
                      holder.imageView.setVisibility(View.INVISIBLE);
                  }
              }
          } else if(position == 2) {
              holder.titleView.setText("2");
              if(AlarmVolumeFragment.this.volume != 2) {
                  holder.imageView.setVisibility(View.INVISIBLE);
              } else {
                  holder.imageView.setVisibility(View.VISIBLE);
                  if(AlarmVolumeFragment.this.state == 1) {
                      holder.progressView.setVisibility(View.INVISIBLE);
                      holder.imageView.setVisibility(View.VISIBLE);
                  } else if(AlarmVolumeFragment.this.state == 2){
                      holder.progressView.setVisibility(View.VISIBLE);
                      holder.imageView.setVisibility(View.INVISIBLE);
                  }
              }
          } else if(position == 3) {
              holder.titleView.setText("1 最低");
              if(AlarmVolumeFragment.this.volume != 1) {
                  holder.imageView.setVisibility(View.INVISIBLE);
              } else {
                  holder.imageView.setVisibility(View.VISIBLE);
                  if(AlarmVolumeFragment.this.state == 1) {
                      holder.progressView.setVisibility(View.INVISIBLE);
                      holder.imageView.setVisibility(View.VISIBLE);
                  } else if(AlarmVolumeFragment.this.state == 2){
                      holder.progressView.setVisibility(View.VISIBLE);
                      holder.imageView.setVisibility(View.INVISIBLE);
                  }
              }
          }

          return convertView;
      }
  }

  /**
   * The volume is changed locally even when offline. Only a connected device gets the command.
   * Sound 2 with row 0 gives "1C0204" and state 126.
   */
  private void onVolumeSelected(int position) {
      if(position == 0) {
          volume = 4;
      } else if(position == 1) {
          volume = 3;
      } else if(position == 2) {
          volume = 2;
      } else if(position == 3) {
          volume = 1;
      }

      // Offline, state is left unchanged, so the picked row shows its image without a spinner.
      if(listener.isConnected()) {
          state = 2;
          listener.startLoading();
          DeviceManager.getInstance().setState(126);
          // Sound comes first, then volume. Sound 3 with volume 1 gives "1C0301".
          String str = String.format(Locale.US, "1C%02x%02x", sound, volume);
          listener.sendCommand(str);
      }
      // Redraws in both branches, so the mark moves to the picked row immediately.
      adapter.notifyDataSetChanged();
  }


  /**
   * value becomes the volume field. Both values are read back in onCreateView.
   */
  public static AlarmVolumeFragment newInstance(int value,int sound){

      Bundle args=new Bundle();
      args.putInt("AlarmVolumeFragment_value",value);
      args.putInt("AlarmVolumeFragment_sound",sound);

      AlarmVolumeFragment fragment=new AlarmVolumeFragment();
      fragment.setArguments(args);
      return fragment;
  }

  /**
   * Missing arguments leave both at 0, which marks no row.
   */
  private void readArguments(Bundle args){
      if(args!=null){
          this.volume=args.getInt("AlarmVolumeFragment_value");
          this.sound=args.getInt("AlarmVolumeFragment_sound");
      }
  }

  /**
   * When connected, this sends a "1E" query with state 139. When offline, the local volume
   * is handed to the listener.
   */
  private void confirm(){
      if(listener.isConnected()){
          // Calls stopLoading here, then swaps the confirm button for this screen's own spinner
          // until updateViews runs.
          listener.stopLoading();
          confirmButton.setVisibility(View.INVISIBLE);
          loadingIcon.setVisibility(View.VISIBLE);
          DeviceManager.getInstance().setState(0x8b);
          listener.sendCommand("1E");
      }else{
          listener.sendVolume(this.volume);
      }
  }

  private void connect(){
      listener.connect();
  }

  /**
   * Ends the sending state, so the selected row swaps its spinner back to the image.
   */
  public void onSent() {
      this.state = 1;
      this.adapter.notifyDataSetChanged();
      listener.stopLoading();
  }

  /**
   * Hands volume to the listener without asking isConnected(), the same call as the offline branch
   * of confirm.
   */
  public void resend() {
      listener.stopLoading();
      listener.sendVolume(this.volume);
  }

  /**
   * Before API 23 only this overload is called, and from API 23 the Context overload also reaches
   * it, so the check prevents a second attach.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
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
          throw new ClassCastException(activity.toString()+" must implement AlarmVolumeFragmentListener");
      }
      Log.i("fun", "mCallback is"+listener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Without a container, no view is built and the widget fields stay null.
      if(container==null)
          return null;

      // Arguments are read before the list is built, so the first draw already marks the right
      // row.
      readArguments(this.getArguments());

      this.rootView=inflater.inflate(R.layout.volume,container,false);

      this.loadingIcon=this.rootView.findViewById(R.id.volume_loadingIcon);

      this.listView=this.rootView.findViewById(R.id.volume_listView);
      this.adapter=new VolumeAdapter(this.getActivity());
      this.listView.setAdapter(this.adapter);
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView parent, View view, int position, long id) {
              onVolumeSelected(position);
          }
      });
      this.confirmButton=this.rootView.findViewById(R.id.volume_confirmButton);
      this.confirmButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              confirm();
          }
      });
      this.connectButton=this.rootView.findViewById(R.id.volume_connectButton);
      this.connectButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              connect();
          }
      });

      this.loadingIcon.setVisibility(View.INVISIBLE);

      // Sets the connect button from isConnected() and draws the list while state is still 0.
      refresh();

      return this.rootView;
  }

  /**
   * Public variant that also locks the connect button. The label-only helper is shared with
   * updateViews.
   */
  public void showConnected(){
      this.connectButton.setClickable(false);
      showConnectedLabel();
  }

  private void showConnectedLabel(){
      this.connectButton.setText("已连接");
      this.connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected_1, 0,0,0);
  }

  private void showDisconnected(){
      this.connectButton.setText("连接");
      this.connectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_connected_1, 0,0,0);
  }

  public void refresh(){
      updateViews();
  }

  /**
   * Always shows the confirm button and hides its spinner, which ends any confirm still waiting.
   */
  private void updateViews(){
      if(listener.isConnected()){
          this.connectButton.setClickable(false);
          showConnectedLabel();
      }else{
          this.connectButton.setClickable(true);
          showDisconnected();
      }
      this.confirmButton.setVisibility(View.VISIBLE);
      this.loadingIcon.setVisibility(View.INVISIBLE);
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Resets state to 1, so a row still showing the sending spinner gets its image back.
   */
  public void onDisconnected(){
      Log.i("fun","didDisconnected_AlarmVolumeFragment()");
      this.connectButton.setClickable(true);
      showDisconnected();
      this.state = 1;
      updateViews();
  }



  /**
   * Changes only the field. Call refresh to redraw the list.
   */
  public void setVolume(int volume){
      this.volume=volume;
  }

  public void setSound(int sound){
      this.sound=sound;
  }
}

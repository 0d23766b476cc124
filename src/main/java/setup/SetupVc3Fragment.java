/*
 * Pairing wait screen: it shows a status text and a looping two-frame animation while a 20-second
 * timer runs. If the timer fires, onTimeout goes to the host MainActivity. If the host calls
 * finishSetup first, the timer is removed and onPaired is sent instead. handler and timeoutTask
 * are created in onCreateView, and cancelTimeout, finishSetup and onDestroy all act on that pair.
 */
package setup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

public class SetupVc3Fragment extends Fragment {

    private View rootView;
    private TextView statusText;
    private ImageView animateView;
    /**
     * Created in onCreateView on the thread running it, so timeoutTask runs on that thread's
     * looper.
     */
    Handler handler;
    /**
     * cancelTimeout removes this exact Runnable instance, so it must be the same object that was
     * posted.
     */
    Runnable timeoutTask;

    // --------------- Callbacks ] --------------
    public static interface SetupVc3Listener {
        public void onTimeout();
        public void onPaired();
    }
    SetupVc3Listener listener;

    public void cancelTimeout(){
        // handler and timeoutTask are created in onCreateView; before it has run nothing is posted.
        if (handler != null) handler.removeCallbacks(timeoutTask);
    }

    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            listener = (SetupVc3Listener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement SetupVC3FragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later this overload is also reached through onAttach(Context), so the
        // check avoids a second attachListener call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachListener(activity);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    // -------------------- onCreateView and onDestroy --------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (container == null)
            return null;
        rootView = inflater.inflate(R.layout.setup_vc3, container, false);
        statusText = rootView.findViewById(R.id.setup_vc3_TV);
        // Set time out, replacing one that an earlier view of this fragment posted
        cancelTimeout();
        timeoutTask = new Runnable(){
            @Override
            public void run() {
                Log.d("tag","我要打掃了");
                listener.onTimeout();
            }
        };
        handler = new Handler();
        // 20000 ms means onTimeout arrives 20 seconds after the view is created unless
        // cancelTimeout runs first.
        handler.postDelayed(timeoutTask, 20000);

        //create animation view
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.front_clock_noconnect), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.front_clock_connect), 500);
        frameAnimation.setOneShot(false);
        animateView = rootView.findViewById(R.id.setup_vc3_animateIV);
        animateView.setImageDrawable(frameAnimation);
        frameAnimation.start();


        return rootView;
    }

    /**
     * Both show methods set the same status text; each needs statusText from onCreateView.
     */
    public void showConnecting(){
        statusText.setText("正在连接");
    }

    public void showConnectingText(){
        statusText.setText("正在连接");
    }

    public void finishSetup(){
        // The timeout is cancelled first, so onTimeout cannot arrive after onPaired.
        cancelTimeout();
        listener.onPaired();
    }

    @Override
    public void onDestroy(){
        cancelTimeout();
        super.onDestroy();
    }
}

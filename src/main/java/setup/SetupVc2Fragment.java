/*
 * Second setup screen: back and next buttons that pass their taps to the host MainActivity through
 * SetupVc2Listener, plus an image that loops a two-frame animation. The listener is stored when
 * the fragment attaches. onCreateView inflates the layout, wires both buttons and starts the
 * animation.
 */
package setup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

/**
 * A simple {@link Fragment} subclass.
 */

public class SetupVc2Fragment extends Fragment {
    private View rootView;
    private Button backButton,nextButton;
    private ImageView animateView;

    // --------------- Callbacks ] --------------
    public static interface SetupVc2Listener {
        public void onBack();
        public void onNext();
    }
    /**
     * Set in attachListener and called only from the two button handlers.
     */
    SetupVc2Listener listener;

    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            listener = (SetupVc2Listener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement SetupVC2FragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onAttach(Context) runs and its super call reaches here as well, so this
        // check limits attachListener to one call.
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

    // -------------------- onCreateView --------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Without a container no view is inflated and the buttons and animation are never set up.
        if (container == null)
            return null;
        rootView = inflater.inflate(R.layout.setup_vc2, container, false);
        backButton = rootView.findViewById(R.id.setupvc2_backButton);
        nextButton = rootView.findViewById(R.id.setupvc2_nextButton);
        //set on click functon
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBack();
            }
        });
        //set on click functon
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNext();
            }
        });

        //create animation view
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.clock_lcd1), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.clock_lcd2), 500);
        frameAnimation.setOneShot(false);
        animateView = rootView.findViewById(R.id.setup_vc2_animateView);
        animateView.setImageDrawable(frameAnimation);
        // start comes after setImageDrawable, so the drawable already has the view to redraw on
        // each frame change.
        frameAnimation.start();

        return rootView;
    }

}

/*
 * Setup step with a single retry button whose tap goes to the host MainActivity as onRetry through
 * SetupVc42Listener. The listener is stored on attach, and onCreateView inflates the layout and
 * wires the button.
 */
package setup;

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
import android.widget.Button;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SetupVc42Fragment extends Fragment {

    private View rootView;
    private Button retryButton;

    // --------------- Callbacks ] --------------
    public static interface SetupVc42Listener {
        public void onRetry();
    }
    /**
     * Set on each attach from the host and read by the retry button handler.
     */
    SetupVc42Listener listener;

    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            // The cast succeeds for null and for a MainActivity implementing SetupVc42Listener; a
            // MainActivity without it reaches the catch.
            listener = (SetupVc42Listener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement SetupVC4_2FragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Context overload reaches this one through super from API 23, so the check keeps
        // attachListener to a single run.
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
        // A null container means no view, so the retry button is never wired.
        if (container == null)
            return null;
        rootView = inflater.inflate(R.layout.setup_vc4_2, container, false);
        retryButton = rootView.findViewById(R.id.setupvc42_retryButton);
        //set on click functon
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRetry();
            }
        });
        return rootView;
    }
}

/*
 * First setup screen: a quit-or-back button and a next button whose taps go to the host
 * MainActivity through SetupVc1Listener. Callers build it with newInstance, which stores an int
 * type in the arguments. onCreateView reads the type back and uses it to choose the quit button's
 * text. That text, not the type, later decides whether a quit tap calls onQuit or onBack2.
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

public class SetupVc1Fragment extends Fragment {
    private View rootView;
    private Button quitButton,nextButton;
    /**
     * Stays 0 unless the arguments carry the type key; only 1 and 2 change the quit button.
     */
    private int type;

    // --------------- Callbacks ] --------------
    public static interface SetupVc1Listener {
        public void onQuit();
        public void onNext2();
        public void onBack2();
    }
    SetupVc1Listener listener;

    //newInstance
    public static SetupVc1Fragment newInstance(int type){

        Bundle args = new Bundle();
        args.putInt("SetupVC1Fragment_type",type);
        SetupVc1Fragment f = new SetupVc1Fragment();
        f.setArguments(args);
        return f;
    }

    //get type from bundle
    private void readType(Bundle bundle){
        // getInt returns 0 when the key is absent; a null bundle leaves type unchanged, which is 0
        // on a new instance.
        if (bundle != null)
            type = bundle.getInt("SetupVC1Fragment_type");
    }
    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            listener = (SetupVc1Listener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement SetupVC1FragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later, onAttach(Context) also reaches this overload through its super
        // call, so the check keeps the listener from being set twice.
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
        if (container == null)
            return null;

        // Arguments are read on every onCreateView, so the button text follows the stored type
        // each time the view is rebuilt.
        readType(getArguments());
        rootView = inflater.inflate(R.layout.setup_vc1, container, false);
        quitButton = rootView.findViewById(R.id.setupvc1_quitButton);
        nextButton = rootView.findViewById(R.id.setupvc1_nextButton);
        //change text of button
        if (type == 1)
            quitButton.setText("退出");
        else if (type == 2)
            quitButton.setText("返回");
        //set function of button
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBack2 is chosen only when the button shows the type-2 text; the type-1 text or
                // any other text leads to onQuit.
                if(quitButton.getText().equals("退出") || !quitButton.getText().equals("返回"))
                    listener.onQuit();
                else
                    listener.onBack2();
            }
        });
        //set on click functon
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNext2();
            }
        });

        return rootView;
    }

}

/*
 * Intro screen with two buttons: one asks the host MainActivity to start pairing through
 * WalkthroughListener, and the other opens a dialog with the user agreement and privacy text. The
 * listener is stored on attach, and onCreateView inflates the layout and wires both buttons. A new
 * dialog is built on each privacy tap.
 */
package setup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

public class WalkthroughFragment extends Fragment {

    private View rootView;
    private Button startButton;
    private Button privacyButton;

    // --------------- Callbacks ] --------------
    public static interface WalkthroughListener {
        public void onStartPairing();
    }
    /**
     * Set in attachListener and called only by the start button.
     */
    WalkthroughListener listener;

    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            // The cast succeeds for null and for a MainActivity implementing WalkthroughListener;
            // a MainActivity without it reaches the catch.
            listener = (WalkthroughListener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement WalkthroughFragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 onAttach(Context) also reaches this overload, so the check sets the listener
        // only once.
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
        rootView = inflater.inflate(R.layout.walkthrough, container, false);
        // Add listener to the start button
        startButton = rootView.findViewById(R.id.start_pair_walkthrough);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStartPairing();
            }
        });

        // Add listener to the privacy button
        privacyButton = rootView.findViewById(R.id.button2);
        privacyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity is read at click time, while the fragment is attached, to give the
                // dialog its context.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("用户协议和隐私政策");
                dialog.setMessage("1)本应用不会上传、分析、储存和纪录任何用户信息, 包括定位信息。\n2)用户无法透过本应用连接互联网, 本应用只连接蓝牙挂钟, 没有任何互联网接口。\n开发者名称：ALEX SAMPLE, app名称：蓝牙挂钟");
                // The positive button is the only way to close the dialog, because
                // setCancelable(false) below blocks the back key and touches outside it.
                dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });

        return rootView;
    }

}

/*
 * Shows one editable text value beside a connection control and passes user actions to the hosting
 * MainActivity through TorriMexDetailFragmentListener. newInstance stores the starting value in
 * the arguments, onAttach takes the host as listener, and onCreateView reads the value back, fills
 * the text field and wires the buttons. Both confirm buttons send the field's current text to
 * saveDetail and the connect button calls connect. The connect button's label, icon and
 * clickability follow isConnected whenever refreshConnectState runs.
 */
package app.torrimex;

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
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fenlebex.iwallclock.MainActivityClass.MainActivity;
import com.fenlebex.iwallclock.R;

public class TorriMexDetailFragment extends Fragment {

    /**
     * Null when the host is not a MainActivity; then the first listener call, refreshConnectState
     * in onCreateView, throws NullPointerException.
     */
    TorriMexDetailFragmentListener listener;

    private View rootView;
    private Button confirmButton;
    private Button leftTopConfirmButton;
    private Button connectButton;
    private ProgressBar loadingIcon;

    private EditText detailEditText;
    private String detailValue;

    public interface TorriMexDetailFragmentListener {
        void saveDetail(String detailValue);
        void connect();
        boolean isConnected();
    }

    /**
     * While connected the button takes no clicks, so connect cannot be requested twice. Needs
     * onCreateView to have assigned connectButton.
     */
    private void refreshConnectState() {
        if (listener.isConnected()) {
            connectButton.setClickable(false);
            showConnected();
        } else {
            connectButton.setClickable(true);
            showDisconnected();
        }
    }

    public static TorriMexDetailFragment newInstance(final String value) {
        Bundle args = new Bundle();

        // restoreValue reads this same key; if the two differ, detailValue ends up null.
        args.putString("TorriMexDetailFragment_value", value);

        TorriMexDetailFragment fragment = new TorriMexDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A null bundle keeps the current detailValue, so a value from setDetailValue survives only
     * for a fragment without arguments.
     */
    private void restoreValue(Bundle bundle) {
        if (bundle != null) {
            this.detailValue = bundle.getString("TorriMexDetailFragment_value");
        }
    }

    private void showConnected() {
        connectButton.setText("已连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.connected_1, 0, 0, 0);
    }

    private void showDisconnected() {
        connectButton.setText("连接");
        connectButton.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.not_connected_1, 0, 0, 0);
    }

    public void requestConnect() {
        listener.connect();
    }

    public void onDisconnected() {
        Log.i("fun", "didDisconnected_TorriMexDetailFragment()");
        connectButton.setClickable(true);
        showDisconnected();
    }

    protected void attachListener(Context context) {

        MainActivity activity;
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        } else {
            activity = null;
        }

        try {
            // Compiles without a cast because MainActivity implements
            // TorriMexDetailFragmentListener.
            listener = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TorriMexDetailFragmentListener");
        }

        Log.i("fun", "mCallback is" + listener);
    }

    /**
     * Forces the connected look without asking isConnected; a later refresh replaces it with
     * whatever the listener reports.
     */
    public void disableConnectButton() {
        connectButton.setClickable(false);
        showConnected();
    }

    public void setDetailValue(String detailValue) {
        this.detailValue = detailValue;
    }

    public void refresh() {
        refreshConnectState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // From API 23 the platform calls onAttach(Context), whose super call also invokes this
        // overload, so the check stops attachListener running twice; earlier versions call only
        // this one.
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
        // Without a parent no view is built and connectButton stays null, so refresh,
        // onDisconnected and disableConnectButton must not be called.
        if (container == null) {
            return null;
        }

        restoreValue(this.getArguments());

        rootView = inflater.inflate(R.layout.torrimex_detail, container, false);

        detailEditText = rootView.findViewById(R.id.torrimex_detail_detailET);
        detailEditText.setText(this.detailValue);

        confirmButton = rootView.findViewById(R.id.torrimex_detail_confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as typed; edits never update detailValue.
                TorriMexDetailFragment.this.listener.saveDetail(detailEditText.getText().toString());
            }
        });

        leftTopConfirmButton = rootView.findViewById(R.id.torrimex_detail_leftTopConfirmButton);
        leftTopConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TorriMexDetailFragment.this.listener.saveDetail(detailEditText.getText().toString());
            }
        });

        connectButton = rootView.findViewById(R.id.torrimex_detail_connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TorriMexDetailFragment.this.requestConnect();
            }
        });

        loadingIcon = rootView.findViewById(R.id.torrimex_detail_loadingIcon);
        loadingIcon.setVisibility(View.INVISIBLE);

        // Runs last: it needs connectButton, assigned above, and the listener from onAttach, which
        // precedes onCreateView.
        refreshConnectState();
        return rootView;
    }

}

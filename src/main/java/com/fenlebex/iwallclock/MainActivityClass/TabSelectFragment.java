/*
 * Shows a row of five tappable tab areas, each with an icon and a label, and draws at most one of
 * them as selected. When the fragment attaches, the host MainActivity is stored as the
 * TabSelectListener. onCreateView inflates the layout, looks up all fifteen views and marks index
 * 0 as selected. A tap goes through onClick, which turns the tapped area's id into an index from 0
 * to 4, redraws the row with selectTab and then reports the index to the listener. selectTab uses
 * the views found in onCreateView, so it needs the view to exist first.
 */
package com.fenlebex.iwallclock.MainActivityClass;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlebex.iwallclock.R;

public class TabSelectFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * The tab areas receive the clicks; the matching icon and label fields below are what
     * selectTab recolours.
     */
    private LinearLayout alarmTab,torrimexTab,zendavikTab,enviroTab,otherSettingTab;
    private ImageView alarmIcon,torrimexIcon,zendavikIcon,enviroIcon,otherSettingIcon;
    private TextView alarmLabel,torrimexLabel,zendavikLabel,enviroLabel,otherSettingLabel;
    /**
     * Set by attachListener when the fragment attaches, and called from onClick after each tab
     * change.
     */
    TabSelectListener listener;

    // --------------- Callbacks ] --------------
    public static interface TabSelectListener {
        /**
         * Receives the same index selectTab takes: 0 enviro area, 1 alarm, 2 torrimex, 3 zendavik,
         * 4 other setting.
         */
        public void onTabSelected(int type);
    }

    //---------------- Interface methods for Fragment -------------------
    protected void attachListener(Context context) {
        // The host becomes the listener. A host that is not a MainActivity leaves mainActivity
        // null, and casting null never throws, so listener ends up null. A MainActivity without
        // the interface throws instead.
        MainActivity mainActivity = null;
        if(context instanceof MainActivity) {
            mainActivity = (MainActivity)context;
        }
        try {
            listener = (TabSelectFragment.TabSelectListener)mainActivity;
        } catch(ClassCastException e) {
            throw new ClassCastException(mainActivity.toString()
                    + " must implement SelectTabFragmentListener");
        }
        Log.i("fun", "mCallback is" + listener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework calls onAttach(Context), whose super call also reaches this
        // overload, so this guard keeps attachListener from running twice; older releases call
        // only this overload.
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
        // Without a container there is nothing to show the view in, so null is returned and every
        // view field stays unset.
        if (container == null)
            return null;
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.select_tab, container, false);
        alarmTab = rootView.findViewById(R.id.alarm_tab_area);
        torrimexTab = rootView.findViewById(R.id.torrimex_tab_area);
        zendavikTab = rootView.findViewById(R.id.zendavik_tab_area);
        enviroTab = rootView.findViewById(R.id.enviro_tab_area);
        otherSettingTab = rootView.findViewById(R.id.other_setting_tab_area);
        alarmTab.setOnClickListener(this);
        torrimexTab.setOnClickListener(this);
        zendavikTab.setOnClickListener(this);
        enviroTab.setOnClickListener(this);
        otherSettingTab.setOnClickListener(this);
        alarmIcon = rootView.findViewById(R.id.alarm_tab_icon);
        torrimexIcon = rootView.findViewById(R.id.torrimex_tab_icon);
        zendavikIcon = rootView.findViewById(R.id.zendavik_tab_icon);
        enviroIcon = rootView.findViewById(R.id.enviro_tab_icon);
        otherSettingIcon = rootView.findViewById(R.id.other_setting_tab_icon);
        alarmLabel = rootView.findViewById(R.id.alarm_tab_tv);
        torrimexLabel = rootView.findViewById(R.id.torrimex_tab_tv);
        zendavikLabel = rootView.findViewById(R.id.zendavik_tab_tv);
        enviroLabel = rootView.findViewById(R.id.enviro_tab_tv);
        otherSettingLabel = rootView.findViewById(R.id.other_setting_tab_tv);
        // The initial highlight goes to index 0, the enviro tab, without calling the listener, so
        // the host hears only of taps.
        selectTab(0);
        return rootView;
    }

    // tab index: 0 environment, 1 alarm, 2 memorial day, 3 tell time, 4 other settings
    public void selectTab(int type){
        // Every tab is first reset to its plain look (orange background, normal icon, grey label)
        // so the earlier highlight is cleared; the chosen tab keeps the orange background and only
        // its icon and label change.
        alarmTab.setBackgroundColor(getResources().getColor(R.color.orange));
        torrimexTab.setBackgroundColor(getResources().getColor(R.color.orange));
        zendavikTab.setBackgroundColor(getResources().getColor(R.color.orange));
        enviroTab.setBackgroundColor(getResources().getColor(R.color.orange));
        otherSettingTab.setBackgroundColor(getResources().getColor(R.color.orange));
        enviroIcon.setImageDrawable(getResources().getDrawable(R.drawable.degree));
        alarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
        torrimexIcon.setImageDrawable(getResources().getDrawable(R.drawable.torrimex_cake));
        zendavikIcon.setImageDrawable(getResources().getDrawable(R.drawable.tell_time));
        otherSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.other_setting));
        enviroLabel.setTextColor(getResources().getColor(R.color.text_grey));
        alarmLabel.setTextColor(getResources().getColor(R.color.text_grey));
        torrimexLabel.setTextColor(getResources().getColor(R.color.text_grey));
        zendavikLabel.setTextColor(getResources().getColor(R.color.text_grey));
        otherSettingLabel.setTextColor(getResources().getColor(R.color.text_grey));

        // The chosen tab then gets its white icon and white label. A type outside 0 to 4 matches
        // no case and leaves all five tabs plain.
        switch (type){
            case 0:
                enviroIcon.setImageDrawable(getResources().getDrawable(R.drawable.degree_white));
                enviroLabel.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                alarmIcon.setImageDrawable(getResources().getDrawable(R.drawable.alarm_white));
                alarmLabel.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                torrimexIcon.setImageDrawable(getResources().getDrawable(R.drawable.torrimex_cake_white));
                torrimexLabel.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                zendavikIcon.setImageDrawable(getResources().getDrawable(R.drawable.tell_time_white));
                zendavikLabel.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                otherSettingIcon.setImageDrawable(getResources().getDrawable(R.drawable.other_setting_white));
                otherSettingLabel.setTextColor(getResources().getColor(R.color.white));
        }

    }

    //listener
    @Override
    public void onClick(View v) {
        int type;
        // Maps the clicked area's id to its index. For example, a tap on alarm_tab_area gives 1,
        // and selectTab(1) shows the white alarm icon and label.
        switch (v.getId()){
            case R.id.enviro_tab_area:
                type = 0;
                break;
            case R.id.alarm_tab_area:
                type = 1;
                break;
            case R.id.torrimex_tab_area:
                type = 2;
                break;
            case R.id.zendavik_tab_area:
                type = 3;
                break;
            case R.id.other_setting_tab_area:
                type = 4;
                break;
            // Clicks from any view other than the five areas are ignored: there is no redraw and
            // no callback.
            default:
                return;
        }
        // The redraw comes before the callback, so the new highlight is already shown when
        // onTabSelected runs.
        selectTab(type);
        listener.onTabSelected(type);
    }



}

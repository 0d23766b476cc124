/*
 * Receives checked-change events from a CompoundButton and does nothing with them.
 */
package app.device;

import android.widget.CompoundButton;

public class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
}

/*
 * Sets an accessibility record's maximum horizontal or vertical scroll only on
 * ICE_CREAM_SANDWICH_MR1 or later; on older releases each call does nothing.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityScroll {

	public static void setMaxScrollX(AccessibilityRecord record, int maxX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			record.setMaxScrollX(maxX);
		}
	}

	public static void setMaxScrollY(AccessibilityRecord record, int maxY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			record.setMaxScrollY(maxY);
		}
	}
}

/*
 * Holds two fixed integer identifiers as public compile-time constants.
 */
package app.ids;

public final class ResourceIds {
    public static final int firstResId = 2131558404;
    public static final int secondResId = 2131558665;
}

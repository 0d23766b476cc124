package j;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the notification builder library that BluetoothLeService calls under the
 * obfuscated names j.c_2.c_3 and j.c_2.b_2, which no registry here serves. It holds only the
 * members the service calls and hands each one on to android.app.Notification.Builder and
 * Notification.BigTextStyle.
 */
public class c_2 {

    /** The builder: c_3(context, channelId). */
    public static class c_3 {
        private final Notification.Builder builder;

        public c_3(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Auto-cancel. */
        public c_3 d(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Title. */
        public c_3 g(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public c_3 f(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Small icon. */
        public c_3 k(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content intent. */
        public c_3 e(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Style. */
        public c_3 l(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Ongoing. */
        public c_3 j(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** When. */
        public c_3 n(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Ticker. */
        public c_3 m(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Priority. */
        @SuppressWarnings("deprecation")
        public c_3 i(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }

    /** The big text style: g(text) sets the big text. */
    public static class b_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public b_2 g(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}

/*
 * Supplies the one notification channel the session uses and builders bound to it, both through
 * the API 26 constructors that take a channel id. CHANNEL_ID is the shared key: a notification
 * from newBuilder only shows once a channel with that id exists.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The session's notification channel and builder; API 26+. */
public abstract class ChannelCompat {

    /** The id that PlatformHelpers.findSessionChannel looks up. */
    public static final String CHANNEL_ID = "garroren_session";

    /** Runs before createChannel; the channel needs nothing set up first. */
    public static void prepareChannel() {
    }

    /** A quiet channel for the ongoing session notification; the caller adds its description. */
    public static NotificationChannel createChannel() {
        // IMPORTANCE_LOW shows the notification without sound; the name is the label users see in
        // the system's channel settings.
        return new NotificationChannel(CHANNEL_ID, "Garroren Session", NotificationManager.IMPORTANCE_LOW);
    }

    /** A notification builder on the session channel. */
    public static Notification.Builder newBuilder(Context context) {
        // On API 26+ a notification posted to a channel id that was never created is not shown.
        return new Notification.Builder(context, CHANNEL_ID);
    }
}

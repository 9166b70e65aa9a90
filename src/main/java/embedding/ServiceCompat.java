package embedding;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Foreground start for API 29+, where the service type is passed along. */
public abstract class ServiceCompat {

    /** The same id as the service's own pre-Q startForeground call. */
    private static final int NOTIFICATION_ID = 45701;

    /** Puts the service in the foreground with the type that the manifest declares for it. */
    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}

/*
 * Wraps the three-argument startForeground, added in API 29, so the session service goes
 * foreground under NOTIFICATION_ID with the media-playback type.
 */
package embedding;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.garroren.garroren.EsxSessionService;

/** Foreground start for API 29+, where the service type is passed along. */
public abstract class ServiceCompat {

    /** Puts the service in the foreground with the type that the manifest declares for it. */
    public static void startForegroundCompat(Service service, Notification notification) {
        // On API 29+ Android throws if this type is not declared for the service in the manifest.
        service.startForeground(
                EsxSessionService.NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}

// Stand-in for the Dart side and the Android host, for the start command in README.md: it launches
// MainActivity under Robolectric and reads calls from Dart as lines of standard input
// ("CHANNEL METHOD [name=value ...]") and host events ("android resume|remove-task|stop-session").
// It runs the services that the app starts and prints what the app does, as it happens.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.garroren.garroren.EsxSessionService;
import com.garroren.garroren.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

public final class DartConsole {

    public static void main(String[] args) {
        final Result result = new JUnitCore().run(Session.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        private ActivityController<MainActivity> activity;
        private ServiceController<EsxSessionService> service;
        private PowerManager.WakeLock wakeLock;
        private WifiManager.WifiLock wifiLock;
        private AudioTrack track;
        private ShadowActivity.PermissionsRequest permission;
        private int startId;

        @Test
        public void run() throws Exception {
            ShadowAudioTrack.addAudioDataListener((t, pcm, format) -> System.out.println("audio: wrote "
                    + pcm.length + " bytes at " + format.getSampleRate() + " Hz, " + format.getChannelCount() + " ch"));
            activity = Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("android: launched " + activity.get().getPackageName());
            report();
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                final String[] words = line.trim().split("\\s+");
                if (words.length < 2) {
                    continue;
                }
                String reply = null;
                if (words[0].equals("android")) {
                    host(words[1]);
                } else {
                    final Map<String, Object> arguments = new HashMap<>();
                    for (final String word : Arrays.copyOfRange(words, 2, words.length)) {
                        final String value = word.substring(word.indexOf('=') + 1);
                        // Only digit strings become Integer, so a negative number stays a String,
                        // while Dart's codec sends a negative int as Integer and a large one as
                        // Long.
                        arguments.put(word.split("=")[0], value.matches("\\d+") ? Integer.valueOf(value)
                                : value.startsWith("@") ? Files.readAllBytes(Paths.get(value.substring(1))) : value);
                    }
                    try {
                        reply = activity.get().messenger.call(words[0], words[1], arguments).reply;
                    } catch (RuntimeException e) {
                        reply = "error " + e;
                    }
                }
                report();
                if (reply != null) {
                    System.out.println("dart: reply " + reply);
                }
            }
            activity.pause().stop().destroy();
            System.out.println("android: activity destroyed");
            report();
        }

        private void host(String event) {
            final Application app = RuntimeEnvironment.getApplication();
            switch (event) {
                case "resume":
                    activity.pause().resume();
                    break;
                case "remove-task":
                    if (service != null) {
                        // Android passes the removed task's root Intent here; this harness passes
                        // null.
                        service.get().onTaskRemoved(null);
                    }
                    break;
                case "stop-session":
                    app.startService(new Intent(app, EsxSessionService.class)
                            .setAction(EsxSessionService.ACTION_STOP_SESSION));
                    break;
                default:
                    System.out.println("android: unknown event " + event);
            }
        }

        /** Runs the services the app started or stopped, and prints what changed. */
        private void report() {
            final Application app = RuntimeEnvironment.getApplication();
            final ShadowActivity.PermissionsRequest request = shadowOf(activity.get()).getLastRequestedPermission();
            if (request != null && request != permission) {
                System.out.println("android: permission requested " + Arrays.toString(request.requestedPermissions));
                permission = request;
            }
            if (track != null && track != activity.get().audioTrack
                    && track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                System.out.println("audio: track released");
            }
            track = activity.get().audioTrack;
            for (final String call : activity.get().messenger.sentToDart) {
                System.out.println("dart: received " + call);
            }
            activity.get().messenger.sentToDart.clear();
            // Services run synchronously inside report, all starts before all stops, whereas
            // Android runs onStartCommand later on the main thread.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                start(intent);
            }
            while (shadowOf(app).getNextStoppedService() != null) {
                end();
            }
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                end();
            }
        }

        private void start(Intent intent) {
            if (service == null) {
                service = Robolectric.buildService(EsxSessionService.class, intent).create();
                System.out.println("service: created");
            }
            service.withIntent(intent).startCommand(0, ++startId);
            final EsxSessionService svc = service.get();
            final Notification notification = shadowOf(svc).getLastForegroundNotification();
            if (notification != null && !shadowOf(svc).isForegroundStopped()) {
                System.out.println("service: foreground #" + shadowOf(svc).getLastForegroundNotificationId() + " \""
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" / \""
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                final NotificationChannel channel = svc.getSystemService(NotificationManager.class)
                        .getNotificationChannel(notification.getChannelId());
                System.out.println("service: channel " + channel.getId() + " \"" + channel.getName() + "\" \""
                        + channel.getDescription() + "\"");
            }
            wakeLock = svc.wakeLock != null ? svc.wakeLock : wakeLock;
            wifiLock = svc.wifiLock != null ? svc.wifiLock : wifiLock;
            printLocks();
        }

        private void end() {
            if (service != null) {
                service.destroy();
                service = null;
                System.out.println("service: ended");
                printLocks();
            }
        }

        private void printLocks() {
            System.out.println("service: wake lock held " + (wakeLock != null && wakeLock.isHeld())
                    + ", Wi-Fi lock held " + (wifiLock != null && wifiLock.isHeld()));
        }
    }
}

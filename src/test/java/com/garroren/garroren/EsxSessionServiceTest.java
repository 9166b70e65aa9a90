/*
 * Drives EsxSessionService under Robolectric with START_SESSION intents that carry a peer_name
 * extra. It checks the foreground notification's id, title, text and ongoing flag, the fallback
 * name used for a blank peer, and that the wake and Wi-Fi locks are held. The channel must be
 * created once, with its description and without a badge. Each of three ways to end the session
 * (the stop action, task removal, destroy) must release both locks and leave no notification; only
 * the first two count as the service stopping itself.
 */
package com.garroren.garroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EsxSessionServiceTest {
    private final NotificationManager manager =
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    /**
     * Null until the first start; kept so that later starts reach the same service object, as
     * repeated startService calls reach one running instance on a device.
     */
    private ServiceController<EsxSessionService> controller;

    /** Starts the service with the intent that the session channel's handler sends. */
    private EsxSessionService start(String action, String peerName) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EsxSessionService.class)
                .setAction(action)
                .putExtra("peer_name", peerName);
        if (controller == null) {
            // create() runs only for the first start; later starts only run onStartCommand.
            controller = Robolectric.buildService(EsxSessionService.class, intent).create();
        }
        // No flags, and start id 1 every time.
        return controller.withIntent(intent).startCommand(0, 1).get();
    }

    private String text(EsxSessionService service) {
        // Reads the most recent startForeground notification, so after a second start it shows the
        // updated text.
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void startGoesForegroundWithThePeerNameAndBothLocks() {
        final EsxSessionService service = start("com.garroren.garroren.START_SESSION", "Office-PC");
        assertEquals(45701, shadowOf(service).getLastForegroundNotificationId());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Garroren Session Active", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Connected to Office-PC — tap to return", text(service));
        // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The locks are package-visible fields, read directly.
        assertTrue(service.wakeLock.isHeld());
        assertTrue(service.wifiLock.isHeld());

        // A peer name of only spaces counts as blank and falls back to "Remote Desk".
        start("com.garroren.garroren.START_SESSION", "  ");
        assertEquals("Connected to Remote Desk — tap to return", text(service));
    }

    @Test
    public void theChannelIsCreatedOnceWithItsDescriptionAndNoBadge() {
        start("com.garroren.garroren.START_SESSION", "Office-PC");
        final NotificationChannel channel = manager.getNotificationChannel("garroren_session");
        assertEquals("Keeps your active Garroren remote desktop session connected while switching apps",
                channel.getDescription());
        // The channel must be built with badges turned off.
        assertFalse(channel.canShowBadge());
        // The notification must be posted on the channel found above.
        assertEquals(channel.getId(), shadowOf(controller.get()).getLastForegroundNotification().getChannelId());

        // A second start leaves the channel as it stands instead of creating it again.
        channel.setName("Renamed");
        start("com.garroren.garroren.START_SESSION", "Office-PC");
        assertEquals("Renamed", manager.getNotificationChannel("garroren_session").getName());
    }

    @Test
    public void stopActionTaskRemovalAndDestroyReleaseBothLocks() {
        // way 0 sends the stop action, way 1 removes the task, way 2 destroys the service from
        // outside.
        for (int way = 0; way < 3; way++) {
            // Cleared so that each way starts a freshly created service.
            controller = null;
            final EsxSessionService service = start("com.garroren.garroren.START_SESSION", "Office-PC");
            // The locks are captured before the end step, so the checks do not depend on what the
            // fields hold afterwards.
            final PowerManager.WakeLock wakeLock = service.wakeLock;
            final WifiManager.WifiLock wifiLock = service.wifiLock;
            if (way == 0) {
                start(EsxSessionService.ACTION_STOP_SESSION, null);
            } else if (way == 1) {
                service.onTaskRemoved(null);
            } else {
                controller.destroy();
            }
            assertFalse(wakeLock.isHeld());
            assertFalse(wifiLock.isHeld());
            // Only the stop action and task removal stop the service itself; a plain destroy comes
            // from outside.
            assertEquals(way < 2, shadowOf(service).isStoppedBySelf());
            // In every way the notification is gone from the manager.
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }
}

/*
 * Runs the remote-session keep-alive as a foreground service. Each start command makes sure the
 * notification channel exists, posts an ongoing notification naming the peer, promotes the service
 * to the foreground, and takes a partial wake lock plus a Wi-Fi lock. The same teardown of locks,
 * notification and service follows the stop action, removal of the task, or a failure during
 * start-up. acquireLocks and releaseLocks share the two lock fields, which are null after every
 * release.
 */
package com.garroren.garroren;

import compat.ChannelCompat;

import embedding.ServiceCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import app.platform.PlatformHelpers;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Foreground service that keeps a remote session alive, holding a wake lock
 * and a Wi-Fi lock while it runs.
 */
public final class EsxSessionService extends Service {

    public static final String ACTION_STOP_SESSION = "com.garroren.garroren.STOP_SESSION";

    public static final int NOTIFICATION_ID = 45701;

    /**
     * Created lazily by acquireLocks and set back to null by releaseLocks, so the first acquire
     * after a release builds a new lock object.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(
                action,
                ACTION_STOP_SESSION)) {
            releaseLocks();
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (final Throwable ignored) {}
            stopSelf();
            return START_NOT_STICKY;
        }
        String peerName = intent != null ? intent.getStringExtra("peer_name") : null;
        // A blank or missing peer_name falls back to "Remote Desk", so the notification never
        // shows an empty peer name.
        if (peerName != null && StringsKt.isBlank(peerName)) {
            peerName = null;
        }
        if (peerName == null) {
            peerName = "Remote Desk";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Object service = getSystemService(Context.NOTIFICATION_SERVICE);
                final NotificationManager nm = service instanceof NotificationManager ? (NotificationManager) service : null;
                // The channel is created only when the lookup returns null, so repeated start
                // commands leave an existing channel untouched.
                if (nm != null && PlatformHelpers.findSessionChannel(nm) == null) {
                    ChannelCompat.prepareChannel();
                    final NotificationChannel channel = ChannelCompat.createChannel();
                    PlatformHelpers.setChannelDescription(channel);
                    PlatformHelpers.disableBadge(channel);
                    nm.createNotificationChannel(channel);
                }
            }
            final Notification notification = buildNotification(peerName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForegroundCompat(this, notification);
            } else {
                startForeground(
                        NOTIFICATION_ID,
                        notification);
            }
            // Locks are taken only after the service is in the foreground. If any earlier step
            // throws, the catch below undoes whatever part already succeeded.
            acquireLocks();
        } catch (final Throwable ignored) {
            releaseLocks();
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (final Throwable ignoredStop) {}
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so a
        // new session start has to come from the app.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // Removing the app's task from recents ends the session instead of leaving the locks held.
        releaseLocks();
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (final Throwable ignored) {}
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        releaseLocks();
        super.onDestroy();
    }

    public final void acquireLocks() {
        try {
            if (wakeLock == null) {
                final Object svc = getApplicationContext().getSystemService(Context.POWER_SERVICE);
                final PowerManager pm = svc instanceof PowerManager ? (PowerManager) svc : null;
                final PowerManager.WakeLock lock = pm != null
                        ? pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Garroren::SessionWakeLock")
                        : null;
                if (lock != null) {
                    lock.setReferenceCounted(false);
                }
                wakeLock = lock;
            }
            if (wakeLock != null && !wakeLock.isHeld()) {
                // The wake lock times out after 4 * 60 * 60 * 1000 = 14,400,000 ms, or four hours.
                // Because it is not reference counted, one release drops it however many times
                // acquire ran.
                wakeLock.acquire(4L * 60L * 60L * 1000L);
            }
        } catch (final Throwable ignored) {}
        try {
            if (wifiLock == null) {
                final Object svcWifi = getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final WifiManager wm = svcWifi instanceof WifiManager ? (WifiManager) svcWifi : null;
                // API 29 and later get the low-latency Wi-Fi mode, and older versions use the
                // high-performance mode.
                final int wifiMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
                        : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
                final WifiManager.WifiLock lock = wm != null
                        ? wm.createWifiLock(wifiMode, "Garroren::SessionWifiLock")
                        : null;
                if (lock != null) {
                    lock.setReferenceCounted(false);
                }
                wifiLock = lock;
            }
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (final Throwable ignored) {}
    }

    public final void releaseLocks() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (final Throwable ignored) {}
        // The field is cleared even if release threw, so the next acquireLocks creates a new lock.
        wakeLock = null;
        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (final Throwable ignored) {}
        wifiLock = null;
    }

    public final Notification buildNotification(final String peerName) {
        final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        final Intent launchIntent = launch != null ? launch : new Intent(
                this,
                MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP with
        // CLEAR_TOP brings back an existing instance instead of stacking a new one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An explicit mutability flag is required from API 31. UPDATE_CURRENT refreshes the extras
        // of any matching PendingIntent with request code 0.
        final int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                /* requestCode= */0,
                launchIntent,
                pendingFlags);

        // An icon id of 0 means the app declares no icon, and a notification needs a small icon,
        // so a framework drawable is used instead.
        final int smallIcon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_sys_data_bluetooth;

        final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? ChannelCompat.newBuilder(this)
                : new Notification.Builder(this);

        // Ongoing stops the user from swiping the notification away, and only-alert-once keeps
        // repeated start commands from alerting again.
        final Notification notification = builder.setSmallIcon(smallIcon)
                .setContentTitle("Garroren Session Active")
                .setContentText("Connected to " + peerName + " — tap to return")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent)
                .build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        return notification;
    }
}

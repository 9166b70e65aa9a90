package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioTrack;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garroren.garroren.MainActivity;

import compat.ChannelCompat;

/**
 * Thin wrappers around framework calls that need API 26+. Callers check the
 * SDK level before calling them where needed.
 */
public abstract class PlatformHelpers {

    /** Sets the view's tooltip text. */
    public static void setTooltip(CharSequence tooltip, View view) {
        // The framework setters and lookups wrapped here exist only on API 26+, so callers must be
        // at that level before reaching them.
        view.setTooltipText(tooltip);
    }

    /** Hides the launcher badge for the channel. */
    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** Looks up the session notification channel; null if it does not exist yet. */
    public static NotificationChannel findSessionChannel(NotificationManager manager) {
        // The service creates its channel only when this returns null, so this id must equal the
        // id of the channel it creates.
        return manager.getNotificationChannel(ChannelCompat.CHANNEL_ID);
    }

    /** Sets the session channel's description. */
    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription(
                "Keeps your active Garroren remote desktop session connected while switching apps");
    }

    /** Low-latency AudioTrack performance mode. */
    public static void setLowLatencyPerformance(AudioTrack.Builder builder) {
        builder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
    }

    /** Uniform auto-size with sizes in pixels. */
    public static void setAutoSizeUniform(TextView view, int min, int max, int step) {
        // Sizes are pixels, not sp; for example min 12, max 48 and step 4 give the sizes 12, 16, …
        // 48 px.
        view.setAutoSizeTextTypeUniformWithConfiguration(
                min,
                max,
                step,
                TypedValue.COMPLEX_UNIT_PX);
    }

    /** Font variation settings for variable fonts. */
    public static void setFontVariation(TextView view, String settings) {
        view.setFontVariationSettings(settings);
    }

    /** Preset sizes in pixels for uniform auto-size. */
    public static void setAutoSizePresets(TextView view, int[] presets) {
        // Each preset is a pixel size.
        view.setAutoSizeTextTypeUniformWithPresetSizes(presets, TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * Starts a service through {@link android.content.Context#startForegroundService(Intent)}.
     */
    public static void startServiceForeground(MainActivity activity, Intent intent) {
        // On API 26+ the started service must call startForeground soon after, or the system stops
        // it.
        activity.startForegroundService(intent);
    }
}

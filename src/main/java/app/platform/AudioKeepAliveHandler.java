/*
 * Routes Dart method calls to native work on a shared MainActivity. With id 0 it streams raw
 * 16-bit PCM chunks into an AudioTrack held by the activity, rebuilding the track when the sample
 * rate or channel count changes. With any other id it starts or stops the EsxSessionService
 * keep-alive service. Track state and the notification-permission flag live on the activity, so
 * they persist across calls and are cleared by MainActivity.stopAudioTrack. Every recognised
 * method answers the caller, even when the native work fails.
 */
package app.platform;

import plugin.MethodCall;
import plugin.MethodCallHandler;
import plugin.MethodResult;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Build;

import com.garroren.garroren.EsxSessionService;
import com.garroren.garroren.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Method-channel handler for PCM audio playback and for the session keep-alive service; handlerId selects which. */
public final class AudioKeepAliveHandler implements MethodCallHandler {
    /** 0 = feedAudioPcm / stopAudioPlayback, otherwise startSessionKeepAlive / stopSessionKeepAlive. */
    public final int handlerId;
    /**
     * The activity owns the audio track, its cached format and the permission flag, and this
     * handler reads and updates them directly.
     */
    public final MainActivity activity;

    public AudioKeepAliveHandler(MainActivity activity, int handlerId) {
        this.handlerId = handlerId;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (handlerId) {
            case 0: {
                if (Intrinsics.areEqual(call.method, "feedAudioPcm")) {
                                final byte[] pcm = (byte[]) call.argument("pcm");
                                final Integer rateArg = (Integer) call.argument("sampleRate");
                                // Missing arguments default to 48000 Hz stereo. A null or empty
                                // pcm buffer skips playback but still answers success.
                                final int rate = rateArg != null ? rateArg : 48000;
                                final Integer chArg = (Integer) call.argument("channels");
                                final int ch = chArg != null ? chArg : 2;
                                if (pcm != null && pcm.length != 0) {
                                try {
                                    // Rebuild the track when none exists or the stream format changed.
                                    if (activity.audioTrack == null || activity.sampleRate != rate || activity.channels != ch) {
                                        activity.stopAudioTrack();
                                        // Only a value of exactly 1 selects mono. Any other
                                        // channel count uses the stereo mask, while ch itself
                                        // still goes into the buffer-size arithmetic and the
                                        // cached format.
                                        final int channelMask = ch == 1
                                                ? android.media.AudioFormat.CHANNEL_OUT_MONO
                                                : android.media.AudioFormat.CHANNEL_OUT_STEREO;
                                        final int encoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
                                        final int minBuf = AudioTrack.getMinBufferSize(rate, channelMask, encoding);
                                        // At least 100 ms of 16-bit audio.
                                        final int bufSize = minBuf < rate * ch * 2 / 10 ? rate * ch * 2 / 10 : minBuf;
                                        final AudioTrack.Builder builder = new AudioTrack.Builder()
                                                .setAudioAttributes(new android.media.AudioAttributes.Builder()
                                                        .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                                                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                                                        .build())
                                                .setAudioFormat(new android.media.AudioFormat.Builder()
                                                        .setSampleRate(rate)
                                                        .setChannelMask(channelMask)
                                                        .setEncoding(encoding)
                                                        .build())
                                                .setBufferSizeInBytes(bufSize)
                                                .setTransferMode(AudioTrack.MODE_STREAM);
                                        Intrinsics.checkNotNullExpressionValue(builder, "setTransferMode(...)");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            PlatformHelpers.setLowLatencyPerformance(builder);
                                        }
                                        final AudioTrack track = builder.build();
                                        Intrinsics.checkNotNullExpressionValue(track, "build(...)");
                                        // The track plays before any data is written, so each
                                        // chunk is heard as soon as it is queued. The format is
                                        // cached only after build and play have succeeded.
                                        track.play();
                                        activity.audioTrack = track;
                                        activity.sampleRate = rate;
                                        activity.channels = ch;
                                    }
                                    if (activity.audioTrack != null) {
                                        // A non-blocking write returns at once instead of waiting
                                        // for buffer space, so this call does not stall the
                                        // channel.
                                        activity.audioTrack.write(pcm, 0, pcm.length, AudioTrack.WRITE_NON_BLOCKING);
                                    }
                                } catch (final Throwable e) {
                                    // Any failure tears the track down and zeroes the cached rate
                                    // and channels, so the next chunk builds a fresh track.
                                    activity.stopAudioTrack();
                                }
                                }
                    result.success(null);
                } else if (Intrinsics.areEqual(call.method, "stopAudioPlayback")) {
                    activity.stopAudioTrack();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                if (Intrinsics.areEqual(call.method, "startSessionKeepAlive")) {
                                final String peerName = (String) call.argument("peerName");
                                final String display = peerName != null ? peerName : "Remote Desk";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // The flag lives on the activity, so the permission prompt is
                                    // shown at most once per activity instance, whether or not it
                                    // is granted.
                                    if (!activity.notificationPermissionRequested) {
                                        activity.notificationPermissionRequested = true;
                                        try {
                                            if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                                                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                                activity.requestPermissions(
                                                        new String[] {android.Manifest.permission.POST_NOTIFICATIONS},
                                                        4571);
                                            }
                                        } catch (final Throwable ignored) {}
                                    }
                                }
                                try {
                                    final Intent startIntent = new Intent(
                                            activity,
                                            EsxSessionService.class);
                                    // onStartCommand reads this action and the peer_name extra.
                                    // Any action other than the stop action posts or refreshes the
                                    // foreground notification.
                                    startIntent.setAction("com.garroren.garroren.START_SESSION");
                                    startIntent.putExtra("peer_name", display);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // From API 26 a service started this way must call
                                        // startForeground promptly, which EsxSessionService does
                                        // in onStartCommand.
                                        PlatformHelpers.startServiceForeground(activity, startIntent);
                                    } else {
                                        activity.startService(startIntent);
                                    }
                                } catch (final Throwable ignored) {}
                    // Answers true even if starting the service threw, because that failure is
                    // swallowed above.
                    result.success(true);
                } else if (Intrinsics.areEqual(call.method, "stopSessionKeepAlive")) {
                                try {
                                    // Once stopped, the service's onDestroy releases the wake and
                                    // Wi-Fi locks.
                                    activity.stopService(new Intent(
                                            activity,
                                            EsxSessionService.class));
                                } catch (final Throwable ignored) {}
                    result.success(true);
                } else {
                    result.notImplemented();
                }
                return;
            }
        }
    }
}

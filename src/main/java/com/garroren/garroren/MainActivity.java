/*
 * Hosts the Dart UI and wires it to the native audio and session handlers, holding the audio track
 * and its cached format as fields those handlers share. stopAudioTrack resets that state.
 * onDestroy stops the session service and releases audio.
 */
package com.garroren.garroren;

import app.platform.AudioKeepAliveHandler;

import embedding.BaseActivity;

import engine.DartMessenger;

import plugin.MethodChannel;

import android.content.Intent;
import android.media.AudioTrack;

public final class MainActivity extends BaseActivity {
    public int channels;
    public MethodChannel methodChannel;

    /** Registers the audio channel and the session channel, which also carries onNativeResume. */
    @Override
    protected final void configureChannels(DartMessenger messenger) {
        new MethodChannel(messenger, "com.garroren.garroren/audio")
                .setMethodCallHandler(new AudioKeepAliveHandler(this, 0));
        // Only the session channel is kept, because onResume sends its event through it.
        methodChannel = new MethodChannel(messenger, "com.garroren.garroren/session");
        methodChannel.setMethodCallHandler(new AudioKeepAliveHandler(this, 1));
    }

    /**
     * Tells the Dart side that the activity has resumed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (methodChannel != null) {
                // No result callback is passed, and a throw here is swallowed so it cannot
                // interrupt resuming.
                methodChannel.invokeMethod("onNativeResume", null, null);
            }
        } catch (final Throwable ignored) {
        }
    }

    public boolean notificationPermissionRequested;

    public AudioTrack audioTrack;

    public int sampleRate;

    public final void stopAudioTrack() {
        // A throw from pause or flush (an uninitialized or errored track) does not skip the release.
        try {
            if (audioTrack != null) {
                audioTrack.pause();
                audioTrack.flush();
            }
        } catch (final Throwable ignored) {
        }
        try {
            if (audioTrack != null) {
                audioTrack.release();
            }
        } catch (final Throwable ignored) {
        }
        audioTrack = null;
        // A zeroed format never matches a real stream, so the next feedAudioPcm call always builds
        // a new track.
        sampleRate = 0;
        channels = 0;
    }

    @Override
    public final void onDestroy() {
        methodChannel = null;
        try {
            // Stopping the service here keeps the session keep-alive and its locks from outliving
            // the activity.
            stopService(new Intent(this, EsxSessionService.class));
        } catch (final Throwable ignored) {
        }
        stopAudioTrack();
        super.onDestroy();
    }
}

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
            final MethodChannel channel = methodChannel;
            if (channel != null) {
                // The channel is null before it is wired up and after onDestroy. Errors are
                // ignored so resume always completes.
                channel.invokeMethod("onNativeResume", null, null);
            }
        } catch (final Throwable ignored) {
        }
    }

    public boolean notificationPermissionRequested;

    public AudioTrack audioTrack;

    public int sampleRate;

    public final void stopAudioTrack() {
        // Each step rereads the field. A throw from pause or flush (an uninitialized or errored
        // track) does not skip the release.
        try {
            final AudioTrack track = audioTrack;
            if (track != null) {
                track.pause();
            }
            final AudioTrack track1 = audioTrack;
            if (track1 != null) {
                track1.flush();
            }
        } catch (final Throwable ignored) {
        }
        try {
            final AudioTrack track2 = audioTrack;
            if (track2 != null) {
                track2.release();
            }
        } catch (final Throwable ignored) {
        }
        audioTrack = null;
        // Zeroed fields make the format check in feedAudioPcm rebuild the track on the next chunk.
        sampleRate = 0;
        channels = 0;
    }

    @Override
    public final void onDestroy() {
        // Cleared first, so no further calls reach Dart from this instance.
        methodChannel = null;
        try {
            final Intent stopSvc = new Intent(this, EsxSessionService.class);
            // Destroying the activity also ends the keep-alive service and its locks.
            stopService(stopSvc);
        } catch (final Throwable ignored) {
        }
        stopAudioTrack();
        super.onDestroy();
    }
}

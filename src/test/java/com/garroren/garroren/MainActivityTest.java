/*
 * Launches MainActivity under Robolectric and sends it calls as the Dart side would, through the
 * messenger, on an audio channel and a session channel. Every AudioTrack write is recorded as
 * "bytes rate channels", so the tests can follow how feedAudioPcm builds, reuses and replaces its
 * track. The remaining tests cover the resume notice to Dart, skipped and stopped playback,
 * methods sent on the wrong channel, starting and stopping the keep-alive service with its
 * one-time notification permission request, and cleanup on destroy.
 */
package com.garroren.garroren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String AUDIO = "com.garroren.garroren/audio";
    private static final String SESSION = "com.garroren.garroren/session";

    /**
     * One entry per write, as "byte count, sample rate, channel count".
     */
    private final List<String> writes = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The listener is registered before the activity exists, so no write can be missed.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) ->
                writes.add(pcm.length + " " + format.getSampleRate() + " " + format.getChannelCount()));
        // setup() runs create, start and resume, so the activity arrives resumed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** A call from Dart with name-value pairs as its arguments; returns the reply. */
    private String call(String channel, String method, Object... namesAndValues) {
        final Map<String, Object> arguments = new HashMap<>();
        // Names and values alternate, so the count must be even.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // The reply is whatever the handler answered, or null if it never answered.
        return activity.messenger.call(channel, method, arguments).reply;
    }

    @Test
    public void launchAndResumeTellDart() {
        assertEquals("com.garroren.garroren", activity.getPackageName());
        // The launch's own resume already sent one onNativeResume.
        assertEquals(List.of(SESSION + " onNativeResume"), activity.messenger.sentToDart);
        // Each further resume sends one more.
        controller.pause().resume();
        assertEquals(List.of(SESSION + " onNativeResume", SESSION + " onNativeResume"), activity.messenger.sentToDart);
    }

    @Test
    public void feedAudioPcmPlaysAndRebuildsOnlyOnAFormatChange() {
        // With no sampleRate or channels, the track is built at 48000 Hz stereo and starts
        // playing.
        assertEquals("success null", call(AUDIO, "feedAudioPcm", "pcm", new byte[960]));
        final AudioTrack first = activity.audioTrack;
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());
        // This matches the defaults, so the same track is kept.
        call(AUDIO, "feedAudioPcm", "pcm", new byte[960], "sampleRate", 48000, "channels", 2);
        assertSame(first, activity.audioTrack);
        // One channel at the default 48000 Hz is a new format, so a new track replaces the first
        // and the first is released.
        call(AUDIO, "feedAudioPcm", "pcm", new byte[320], "channels", 1);
        assertNotSame(first, activity.audioTrack);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        // A new rate is a format change again.
        call(AUDIO, "feedAudioPcm", "pcm", new byte[320], "sampleRate", 16000, "channels", 1);
        // 960 bytes at 48000 Hz stereo twice, then 320 bytes mono at 48000, then 320 bytes mono at
        // 16000: one write per call.
        assertEquals(List.of("960 48000 2", "960 48000 2", "320 48000 1", "320 16000 1"), writes);
    }

    @Test
    public void feedAudioPcmSkipsEmptyOrMissingPcm() {
        // Empty pcm and absent pcm both still reply success with null, but build no track and
        // write nothing.
        assertEquals("success null", call(AUDIO, "feedAudioPcm", "pcm", new byte[0]));
        assertEquals("success null", call(AUDIO, "feedAudioPcm", "sampleRate", 16000));
        assertNull(activity.audioTrack);
        assertEquals(List.of(), writes);
    }

    @Test
    public void stopAudioPlaybackReleasesTheTrack() {
        call(AUDIO, "feedAudioPcm", "pcm", new byte[960]);
        final AudioTrack track = activity.audioTrack;
        // Stop replies success and clears the field.
        assertEquals("success null", call(AUDIO, "stopAudioPlayback"));
        assertNull(activity.audioTrack);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());

        // A static track with no data yet makes pause throw; the release must still run.
        final AudioTrack noData = new AudioTrack.Builder().setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(960).build();
        // Set directly to reach the path where pause fails.
        activity.audioTrack = noData;
        assertEquals("success null", call(AUDIO, "stopAudioPlayback"));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, noData.getState());
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // Each channel answers only its own methods; the other channel's methods reply
        // notImplemented and change nothing.
        assertEquals("notImplemented", call(AUDIO, "startSessionKeepAlive"));
        assertEquals("notImplemented", call(SESSION, "feedAudioPcm", "pcm", new byte[960]));
        assertNull(activity.audioTrack);
    }

    @Test
    public void startSessionKeepAliveAsksOnceAndStartsTheService() {
        // Replies true once the service start has been requested.
        assertEquals("success true", call(SESSION, "startSessionKeepAlive", "peerName", "Office-PC"));
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first start asks for POST_NOTIFICATIONS.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        final Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(EsxSessionService.class.getName(), started.getComponent().getClassName());
        assertEquals("Office-PC", started.getStringExtra("peer_name"));

        // Without a peerName argument, the service is started with "Remote Desk" as the peer name.
        assertEquals("success true", call(SESSION, "startSessionKeepAlive"));
        // The same request object means no second permission request was made.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("Remote Desk", shadowOf(activity).getNextStartedService().getStringExtra("peer_name"));
    }

    @Test
    public void stopSessionKeepAliveStopsTheService() {
        // Stop replies true even when no service was started.
        assertEquals("success true", call(SESSION, "stopSessionKeepAlive"));
        assertEquals(EsxSessionService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void destroyStopsTheServiceAndTheAudio() {
        call(AUDIO, "feedAudioPcm", "pcm", new byte[960]);
        final AudioTrack track = activity.audioTrack;
        // Android's lifecycle order: pause and stop come before destroy.
        controller.pause().stop().destroy();
        assertEquals(EsxSessionService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // The track is released on destroy.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // The channel field is cleared on destroy.
        assertNull(activity.methodChannel);
    }
}

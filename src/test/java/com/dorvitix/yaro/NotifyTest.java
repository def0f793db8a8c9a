/*
 * Each test calls the notify channel, then uses deliver to hand the service start the app asked
 * for to VoiceService, and reads the notification posted under id 7301. The tests cover the room
 * and call states, the Leave action, the one-time notification permission ask, ringing and
 * one-shot vibration.
 */
package com.dorvitix.yaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.MethodCall;
import unnamed.Reply;

// The notify channel: notifications, ringing, vibration and the notification permission.
public class NotifyTest extends DartSide
{
    @Test
    public void keepShowsTheRoomsNotificationAndStopTakesItDown() throws Exception
    {
        // keep answers true before the service runs; the notification appears once the start is
        // delivered.
        assertEquals(true, call(NOTIFY, "keep", Map.of("room", "Lobby", "id", 42, "mic", true)).value);
        VoiceService service = deliver();
        Notification shown = shown();
        assertEquals("Lobby", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On mic · Tap to return to the room", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(130, service.getForegroundServiceType());
        assertEquals("Leave", shown.actions[0].title.toString());
        // The room id travels as the long extra that the activity reads on a notification tap.
        assertEquals(42L, shadowOf(shown.contentIntent).getSavedIntent().getLongExtra("dorvitix.room", 0));

        // An empty room name falls back to the word given for voice, a missing mic flag gives the
        // listening text, and with no id no Leave action is shown.
        call(NOTIFY, "keep", Map.of("room", "", "words", Map.of("voice", "Stimme")));
        deliver();
        assertEquals("Stimme", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listening · Tap to return to the room", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, shown().actions == null ? 0 : shown().actions.length);

        // stop takes the notification down, and VoiceService stops itself.
        call(NOTIFY, "stop", null);
        deliver();
        assertNull(shown());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void leaveActionSendsTheRoomToDart() throws Exception
    {
        call(NOTIFY, "keep", Map.of("room", "Lobby", "id", 42));
        deliver();
        // Delivering the Leave action's own intent sends "leave" to Dart with the room id as a
        // long.
        deliver(shadowOf(shown().actions[0].actionIntent).getSavedIntent());
        List<MethodCall> requests = activity.channels.get(NOTIFY).requests;
        assertEquals(1, requests.size());
        assertEquals("leave", requests.get(0).method);
        assertEquals(42L, requests.get(0).arguments);

        // A hand-made LEAVE intent sends no second leave, and the room notification stays up.
        deliver(new Intent(activity, VoiceService.class).setAction("com.dorvitix.yaro.voice.LEAVE"));
        assertEquals(1, requests.size());
        assertEquals("Lobby", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void callShowsAChronometerAndCallEndGoesBack() throws Exception
    {
        // since is five seconds ago; the call notification shows a chronometer with it as when.
        long since = System.currentTimeMillis() - 5000;
        call(NOTIFY, "keep", Map.of("room", "Lobby", "id", 42));
        deliver();
        call(NOTIFY, "call", Map.of("name", "Ana", "since", since));
        deliver();
        assertEquals("Ana", shown().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown().extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals(since, shown().when);
        // callEnd returns to the room state that keep set.
        call(NOTIFY, "callEnd", null);
        deliver();
        assertEquals("Lobby", shown().extras.getString(Notification.EXTRA_TITLE));

        call(NOTIFY, "stop", null);
        deliver();
        // With no room kept, a call starts the service on its own, and callEnd then takes the
        // notification down and clears activeInstance.
        call(NOTIFY, "call", Map.of("name", "Ana"));
        assertEquals("Ana", deliver().currentState.title);
        call(NOTIFY, "callEnd", null);
        deliver();
        assertNull(shown());
        assertNull(VoiceService.activeInstance);
    }

    @Test
    public void askNotifyAsksOnce() throws Exception
    {
        call(NOTIFY, "askNotify", null);
        // askNotify uses request code 7302; a relaunched activity asks nothing, so the ask is
        // remembered beyond one activity.
        assertEquals(7302, shadowOf(activity).getLastRequestedPermission().requestCode);
        start(new Intent(Intent.ACTION_MAIN));
        call(NOTIFY, "askNotify", null);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void ringRepeatsUntilStoppedOrFinished() throws Exception
    {
        ShadowVibrator vibrator = shadowOf(activity.getVibrator());
        call(NOTIFY, "ring", null);
        assertTrue(vibrator.isVibrating());
        // ring vibrates the 0, 800, 1200 waveform, repeating from index 0.
        assertArrayEquals(new long[] {0, 800, 1200}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        // After the vibrator is cancelled directly, ring does not restart it, so the app still
        // counts itself as ringing until ringStop.
        activity.getVibrator().cancel();
        call(NOTIFY, "ring", null);
        assertFalse(vibrator.isVibrating());

        call(NOTIFY, "ringStop", null);
        // With the ringer silent, ring does not vibrate.
        activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call(NOTIFY, "ring", null);
        assertFalse(vibrator.isVibrating());

        activity.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        call(NOTIFY, "ring", null);
        assertTrue(vibrator.isVibrating());
        // Finishing and destroying the activity stops the ring.
        activity.finish();
        controller.destroy();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void vibrateTakesItsLength() throws Exception
    {
        ShadowVibrator vibrator = shadowOf(activity.getVibrator());
        // A length of 0 and missing arguments both vibrate nothing; every call still answers
        // success with null.
        Reply zero = call(NOTIFY, "vibrate", Map.of("ms", 0));
        Reply none = call(NOTIFY, "vibrate", null);
        assertFalse(vibrator.isVibrating());
        Reply sixty = call(NOTIFY, "vibrate", Map.of("ms", 60));
        assertEquals(60, vibrator.getMilliseconds());
        for (Reply reply : new Reply[] {zero, none, sixty})
        {
            assertTrue(reply.answered && reply.implemented && reply.value == null);
        }
    }
}

/*
 * Each test drives MainActivity through DartSide's channels and checks the Dart side's requests,
 * the window or the display mode. The link tests answer the link channel's recorded replies by
 * hand to see which links ResultWrapper holds for a later "first" call.
 */
package com.dorvitix.yaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplayManager;

import unnamed.RoomChannel;
import unnamed.MethodCall;

// Room links and taps, the secure flag, device info and the display mode.
public class ActivityTest extends DartSide
{
    static Intent view(String url)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void roomLinkReachesDartOnceAndUntakenLinksAreHeld() throws Exception
    {
        // A launch from a room link hands the URL to the first "first" call; the second call gets
        // null, so the held link is given out once.
        start(view("https://yarochat.com/room/12345"));
        assertEquals("https://yarochat.com/room/12345", call(LINK, "first", null).value);
        assertNull(call(LINK, "first", null).value);

        RoomChannel link = activity.channels.get(LINK);
        // The seven-digit id raises no "room" request, while the four-digit ids below do.
        controller.newIntent(view("https://yarochat.com/room/1234567"));
        assertTrue(link.requests.isEmpty());

        controller.newIntent(view("https://yarochat.com/room/2222"));
        controller.newIntent(view("https://yarochat.com/room/3333"));
        // Requests and replies share indexes: reply 0 answers the request for 2222, and reply 1
        // answers the one for 3333.
        assertEquals("room", link.requests.get(0).method);
        assertEquals("https://yarochat.com/room/2222", link.requests.get(0).arguments);
        // True means the Dart side took the link, so ResultWrapper holds nothing; notImplemented
        // makes it hold 3333 for the next "first".
        link.replies.get(0).success(true);
        assertNull(activity.pendingRoomUrl);
        link.replies.get(1).notImplemented();
        assertEquals("https://yarochat.com/room/3333", call(LINK, "first", null).value);

        // An id with a letter is not taken as a room link, even at launch.
        start(view("https://yarochat.com/room/123a"));
        assertNull(call(LINK, "first", null).value);
    }

    @Test
    public void notificationTapOpensTheRoomOnce()
    {
        // The room id rides as a long extra; the same tap delivered twice still yields one "open"
        // request.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("dorvitix.room", 42L);
        controller.newIntent(tap);
        controller.newIntent(tap);
        List<MethodCall> requests = activity.channels.get(NOTIFY).requests;
        assertEquals(1, requests.size());
        assertEquals("open", requests.get(0).method);
        assertEquals(Map.of("room", 42L), requests.get(0).arguments);
    }

    @Test
    public void secureSetsAndClearsFlagSecure() throws Exception
    {
        call("dorvitix/secure", "secure", Map.of("on", true));
        // Only the FLAG_SECURE bit is checked, by masking the window flags.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
            activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        call("dorvitix/secure", "secure", Map.of("on", false));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void deviceCountryAndId() throws Exception
    {
        // With no network country set, the answer is US; the network country de comes back
        // upper-cased.
        assertEquals("US", call("dorvitix/device", "country", null).value);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        assertEquals("DE", call("dorvitix/device", "country", null).value);

        Settings.Secure.putString(activity.getContentResolver(), "android_id", "abc");
        // The expected value is the one the device channel derives from abc; an id of a single
        // space gives null rather than a value.
        assertEquals("7f7cc7da02cc5b749639f32ed8c5f2242401c39c4f62f4a98b6e6983370aa3e8",
            call("dorvitix/device", "id", null).value);
        Settings.Secure.putString(activity.getContentResolver(), "android_id", " ");
        assertNull(call("dorvitix/device", "id", null).value);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deviceMissingListsTextsWithoutGlyphs() throws Exception
    {
        // Native graphics mode lets the glyph check use real fonts; only the unassigned code point
        // U+0378 is listed, while A and é pass.
        assertEquals(List.of("\u0378"),
            call("dorvitix/device", "missing", Map.of("texts", List.of("A", "\u0378", "é"))).value);
    }

    @Test
    public void prefersTheFastestModeAtTheCurrentSize()
    {
        Display.Mode now = activity.getDisplay().getMode();
        int width = now.getPhysicalWidth();
        int height = now.getPhysicalHeight();
        // Two modes share the current size at 60 and 120 Hz, and a third is half that size at 144
        // Hz; the choice of 99 shows that size is matched before the refresh rate counts.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            ShadowDisplayManager.ModeBuilder.modeBuilder(now.getModeId())
                .setWidth(width).setHeight(height).setRefreshRate(60).build(),
            ShadowDisplayManager.ModeBuilder.modeBuilder(99)
                .setWidth(width).setHeight(height).setRefreshRate(120).build(),
            ShadowDisplayManager.ModeBuilder.modeBuilder(98)
                .setWidth(width / 2).setHeight(height / 2).setRefreshRate(144).build());
        // The modes are set before this activity is built, so its setup sees them.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(99, fresh.getWindow().getAttributes().preferredDisplayModeId);
    }
}

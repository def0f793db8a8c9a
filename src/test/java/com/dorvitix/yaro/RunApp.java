package com.dorvitix.yaro;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.junit.Test;

// The README's example (mvn -B test -Dtest=RunApp): the app opened from a room link, the Dart
// side's part played by hand.
public class RunApp extends DartSide
{
    @Test
    public void run() throws Exception
    {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://yarochat.com/room/12345")));
        System.out.println("link first -> " + call(LINK, "first", null).value);
        System.out.println("notify keep -> "
            + call(NOTIFY, "keep", Map.of("room", "Lobby", "id", 12345, "mic", true)).value);
        deliver();
        Notification shown = shown();
        System.out.println("notification: " + shown.extras.getString(Notification.EXTRA_TITLE)
            + " | " + shown.extras.getString(Notification.EXTRA_TEXT)
            + " | action " + shown.actions[0].title);
    }
}

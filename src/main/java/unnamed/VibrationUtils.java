/*
 * Builds the two notification channels, "calls" at high importance and "voice" at low importance,
 * each with a name the caller gives, plus builders bound to a channel id; applyDefaults strips
 * sound and vibration from a channel.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class VibrationUtils {

  public static NotificationChannel createCallsChannel(final String name) {
    return new NotificationChannel("calls", name, NotificationManager.IMPORTANCE_HIGH);
  }

  public static NotificationChannel createRoomsChannel(final String name) {
    return new NotificationChannel("voice", name, NotificationManager.IMPORTANCE_LOW);
  }

  // Silent: the app rings by itself.
  public static void applyDefaults(final NotificationChannel channel) {
    // A channel's sound and vibration settings only take effect if they are set before the channel
    // is registered.
    channel.setSound(null, null);
    channel.enableVibration(false);
  }

  public static Notification.Builder newBuilder(final Context context, final String channelId) {
    return new Notification.Builder(context, channelId);
  }
}

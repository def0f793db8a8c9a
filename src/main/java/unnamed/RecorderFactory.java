/*
 * Sets a notification builder's foreground-service behavior so that the system posts the
 * notification without its usual short delay.
 */
package unnamed;

import android.app.Notification;

public final class RecorderFactory {

  // The notification shows at once.
  public static void applyForegroundBehavior(final Notification.Builder builder) {
    builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
  }
}

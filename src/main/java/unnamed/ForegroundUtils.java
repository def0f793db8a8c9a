package unnamed;

import android.app.Notification;
import android.app.Service;

public final class ForegroundUtils {

  // 7301 is the id that VoiceService's in-place notify uses.
  public static void startForeground(final Service service, final Notification notification, final int type) {
    service.startForeground(7301, notification, type);
  }
}

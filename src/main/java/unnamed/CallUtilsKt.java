package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorvitix.yaro.VoiceService;

import java.util.Map;

public final class CallUtilsKt {

  // Keeps the Dart side's words; null brings back the defaults.
  public static void setWords(final Map words) {
    CallUtils.words = words;
  }

  public static String defaultName(final String key) {
    return CallUtils.text(key);
  }

  // Starts VoiceService so that it shows pendingState or defaultState, with the given
  // context or the running service; false when nothing could start it.
  public static boolean refreshState(final Context context) {
    final Context c = context != null ? context : VoiceService.activeInstance;
    if (c == null) {
      return false;
    }
    final Intent intent = new Intent(c, VoiceService.class);
    try {
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? c.startForegroundService(intent) : c.startService(intent)) != null;
    } catch (final Exception e) {
      return false;
    }
  }
}

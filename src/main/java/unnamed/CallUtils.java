package unnamed;

import com.dorvitix.yaro.VoiceService;

import java.util.Map;

public final class CallUtils {

  // The words the Dart side gave last; null for the defaults.
  static Map words;

  // The word for the key, else VoiceService's default text.
  public static String text(final String key) {
    final Map given = words;
    final Object word = given != null ? given.get(key) : null;
    return word != null ? (String) word : (String) VoiceService.texts.get(key);
  }

  // The sink that receives "leave" from VoiceService.
  public static void setHandler(final ServiceState handler) {
    VoiceService.eventSink = handler;
  }
}

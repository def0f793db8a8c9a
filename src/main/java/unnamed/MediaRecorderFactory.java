/*
 * Makes a MediaRecorder tied to a context instead of the deprecated no-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

public final class MediaRecorderFactory {

  // API 31+
  public static MediaRecorder create(final Context context) {
    return new MediaRecorder(context);
  }
}

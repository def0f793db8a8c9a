/*
 * Wraps VibrationAttributes.createForUsage with the touch usage, so that a vibration is classed as
 * touch feedback.
 */
package unnamed;

import android.os.VibrationAttributes;

public final class PlatformCompat {

  // Attributes for short touch feedback.
  public static VibrationAttributes vibrationAttributes() {
    return VibrationAttributes.createForUsage(VibrationAttributes.USAGE_TOUCH);
  }
}

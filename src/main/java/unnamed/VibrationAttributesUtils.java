/*
 * Builds vibration attributes classed as ringtone usage, for ring vibrations.
 */
package unnamed;

import android.os.VibrationAttributes;

public final class VibrationAttributesUtils {

  public static VibrationAttributes ringtoneAttributes() {
    return VibrationAttributes.createForUsage(VibrationAttributes.USAGE_RINGTONE);
  }
}

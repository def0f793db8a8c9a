package unnamed;

import android.os.VibrationEffect;

public final class VibrationEffectCompat {

  // One shot at the default amplitude.
  public static VibrationEffect create(final long ms) {
    return VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
  }
}

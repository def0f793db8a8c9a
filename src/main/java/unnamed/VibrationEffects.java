package unnamed;

import android.os.VibrationEffect;

public final class VibrationEffects {

  // Repeats from index 0 until cancelled.
  public static VibrationEffect waveform(final long[] pattern) {
    return VibrationEffect.createWaveform(pattern, 0);
  }
}

package unnamed;

import com.dorvitix.yaro.MainActivity;

/**
 * Makes the activity's AudioRecorderHolder for StateHolder.
 */
public final class StateListener {

  public final MainActivity activity;

  // The int is the generated lambda's index; nothing reads it.
  public StateListener(final int unused, final MainActivity activity) {
    this.activity = activity;
  }

  public Object invoke() {
    return new AudioRecorderHolder(this.activity);
  }
}

/*
 * StateHolder calls this on first use; each invoke builds a new AudioRecorderHolder for the stored
 * activity.
 */
package unnamed;

import com.dorvitix.yaro.MainActivity;

/**
 * Makes the activity's AudioRecorderHolder for StateHolder.
 */
public final class StateListener {

  public final MainActivity activity;

  public StateListener(final MainActivity activity) {
    this.activity = activity;
  }

  public Object invoke() {
    return new AudioRecorderHolder(this.activity);
  }
}

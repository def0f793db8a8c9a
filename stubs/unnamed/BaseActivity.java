// Stand-in for the Flutter engine's activity, which can't be had here: it keeps the
// method channels by name and lets the app configure them when it is created.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

  public final Map<String, RoomChannel> channels = new HashMap<>();

  @Override
  protected void onCreate(final Bundle savedState) {
    super.onCreate(savedState);
    this.configureChannels();
  }

  // The engine's configure step.
  public void configureChannels() {
  }
}

package unnamed;

import com.dorvitix.yaro.MainActivity;

/**
 * The Dart side's answer to "room": a link it didn't take is held for "first".
 */
public final class ResultWrapper implements MethodResult {

  public final MainActivity activity;

  public final String url;

  public ResultWrapper(final MainActivity activity, final String url) {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public void success(final Object value) {
    if (!Boolean.TRUE.equals(value)) {
      this.activity.pendingRoomUrl = this.url;
    }
  }

  @Override
  public void notImplemented() {
    this.activity.pendingRoomUrl = this.url;
  }
}

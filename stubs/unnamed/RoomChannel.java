// Stand-in for the Flutter engine's method channel, which can't be had here. The Dart
// side's place (a test, the README's example) calls the app with call(), and reads and
// answers what the app requested with request().
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RoomChannel {

  public MethodCallHandler handler;

  // What the app asked of the Dart side, and the reply object of each (may be null).
  public final List<MethodCall> requests = new ArrayList<>();

  public final List<MethodResult> replies = new ArrayList<>();

  public RoomChannel(final BaseActivity activity, final String name) {
    activity.channels.put(name, this);
  }

  public void setMethodCallHandler(final MethodCallHandler handler) {
    this.handler = handler;
  }

  // The Dart side calling the app.
  public Reply call(final String method, final Object arguments) throws Exception {
    final Reply reply = new Reply();
    this.handler.onMethodCall(new MethodCall(method, arguments), reply);
    return reply;
  }

  // The app calling the Dart side.
  public void request(final String method, final Object arguments, final MethodResult reply) {
    this.requests.add(new MethodCall(method, arguments));
    this.replies.add(reply);
  }
}

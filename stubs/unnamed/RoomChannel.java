// Stand-in for the Flutter engine's method channel, which can't be had here. The Dart
// side's place (a test, the README's example) calls the app with call(), and reads and
// answers what the app requested with request().
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class RoomChannel {

  public final String name;

  public lo handler;

  // What the app asked of the Dart side, and the reply object of each (may be null).
  public final List<ao> requests = new ArrayList<>();

  public final List<mo> replies = new ArrayList<>();

  public RoomChannel(final BaseActivity activity, final String name) {
    this.name = name;
    activity.channels.put(name, this);
  }

  public void setMethodCallHandler(final lo handler) {
    this.handler = handler;
  }

  // The Dart side calling the app.
  public sf call(final String method, final Object arguments) throws Exception {
    final sf reply = new sf();
    this.handler.onMethodCall(new ao(method, arguments), reply);
    return reply;
  }

  // The app calling the Dart side.
  public void request(final String method, final Object arguments, final mo reply) {
    this.requests.add(new ao(method, arguments));
    this.replies.add(reply);
  }
}

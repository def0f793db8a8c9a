// Stand-in for the Flutter engine's method call, which can't be had here.
package unnamed;

import java.util.Map;

public final class ao {

  // The method's name.
  public final String a;

  public final Object arguments;

  public ao(final String method, final Object arguments) {
    this.a = method;
    this.arguments = arguments;
  }

  // One argument of a map, or null.
  public Object a(final String key) {
    return this.arguments instanceof Map ? ((Map<?, ?>) this.arguments).get(key) : null;
  }
}

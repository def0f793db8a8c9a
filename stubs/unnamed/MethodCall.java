// Stand-in for the Flutter engine's method call, which can't be had here.
package unnamed;

import java.util.Map;

public final class MethodCall {

  public final String method;

  public final Object arguments;

  public MethodCall(final String method, final Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  // One argument of a map, or null.
  public Object argument(final String key) {
    return this.arguments instanceof Map ? ((Map<?, ?>) this.arguments).get(key) : null;
  }
}

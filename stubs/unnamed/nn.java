// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class nn {
  // A map of the pairs, in their order.
  public static Map<Object, Object> X(final bq[] pairs) {
    final Map<Object, Object> map = new LinkedHashMap<>(MapBuilder.capacity(pairs.length));
    MapBuilder.putAll(map, pairs);
    return map;
  }
}

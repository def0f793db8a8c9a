// Stand-in for a Kotlin runtime helper under the name that the app gives it; hands on to the JDK.
package unnamed;

import java.util.Map;

public final class MapBuilder {
  // The capacity that holds this many entries without growing.
  public static int capacity(final int count) {
    return (int) (count / 0.75f) + 1;
  }

  public static void putAll(final Map map, final KeyValue[] pairs) {
    for (final KeyValue pair : pairs) {
      map.put(pair.key, pair.value);
    }
  }
}

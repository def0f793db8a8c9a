// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.util.Map;

public final class MapBuilder {
  // The capacity that holds this many entries without growing.
  public static int capacity(final int count) {
    return (int) (count / 0.75f) + 1;
  }

  public static void putAll(final Map map, final bq[] pairs) {
    for (final bq pair : pairs) {
      map.put(pair.first, pair.second);
    }
  }
}

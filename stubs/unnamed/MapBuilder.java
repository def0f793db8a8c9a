// Stand-in for a Kotlin runtime helper under the name that the app gives it; the capacity
// comes from kotlin-stdlib.
package unnamed;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class MapBuilder {
  // The capacity that holds this many entries without growing.
  public static int capacity(final int count) {
    return MapsKt.mapCapacity(count);
  }

  public static void putAll(final Map map, final KeyValue[] pairs) {
    for (final KeyValue pair : pairs) {
      map.put(pair.key, pair.value);
    }
  }
}

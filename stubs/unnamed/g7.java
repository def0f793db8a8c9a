// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class g7 {
  // A list of the array.
  public static <T> List<T> g0(final T[] items) {
    return Arrays.asList(items);
  }
}

// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.util.Objects;

public final class wj {
  // equals
  public static boolean a(final Object first, final Object second) {
    return Objects.equals(first, second);
  }
}

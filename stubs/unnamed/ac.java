// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ac {
  // The empty list.
  public static final List<Object> g = Collections.emptyList();
}

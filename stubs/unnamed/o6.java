// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class o6 {
  // UTF-8
  public static final Charset a = StandardCharsets.UTF_8;
}

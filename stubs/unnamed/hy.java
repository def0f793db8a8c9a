// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

public final class hy {
  // Whether the text is blank.
  public static boolean J(final CharSequence text) {
    return text.toString().isBlank();
  }
}

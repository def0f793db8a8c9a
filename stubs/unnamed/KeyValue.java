// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

// A pair of texts.
public final class KeyValue extends bq {
  public KeyValue(final String key, final String value) {
    super(key, value);
  }
}

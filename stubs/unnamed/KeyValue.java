// Stand-in for a Kotlin runtime helper under the name that the app gives it; hands on to the JDK.
package unnamed;

// A pair of texts.
public final class KeyValue {

  public final String key;

  public final String value;

  public KeyValue(final String key, final String value) {
    this.key = key;
    this.value = value;
  }
}

// Stand-in for a minified Kotlin runtime helper, handing on to the JDK.
package unnamed;

// A pair.
public class bq {

  public final Object first;

  public final Object second;

  public bq(final Object first, final Object second) {
    this.first = first;
    this.second = second;
  }
}

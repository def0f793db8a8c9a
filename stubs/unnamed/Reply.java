// Stand-in for the reply that the Flutter engine hands in, which can't be had here: it
// keeps what was answered, for the Dart side to read.
package unnamed;

public class Reply implements MethodResult {

  public boolean answered;

  public boolean implemented = true;

  public Object value;

  @Override
  public void success(final Object value) {
    this.answered = true;
    this.value = value;
  }

  @Override
  public void notImplemented() {
    this.answered = true;
    this.implemented = false;
  }
}

package unnamed;

/**
 * A call that waits for its answer, such as the microphone permission.
 */
public final class PendingResult {

  public final MethodResult result;

  public PendingResult(final MethodResult result) {
    this.result = result;
  }

  public void reply(final Object value) {
    this.result.success(value);
  }
}

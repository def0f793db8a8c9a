package unnamed;

/**
 * A call that waits for its answer, such as the microphone permission.
 */
public final class PendingResult {

  public final MethodResult result;

  // The int is the generated lambda's index; nothing reads it.
  public PendingResult(final MethodResult result, final int unused) {
    this.result = result;
  }

  public void reply(final Object value) {
    this.result.success(value);
  }
}

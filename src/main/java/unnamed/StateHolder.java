package unnamed;

/**
 * Makes its value on first use and gives the same one after.
 */
public final class StateHolder {

  public final StateListener listener;

  private Object value;

  public StateHolder(final StateListener listener) {
    this.listener = listener;
  }

  public Object getValue() {
    if (this.value == null) {
      this.value = this.listener.invoke();
    }
    return this.value;
  }
}

package unnamed;

/**
 * What VoiceService's notification shows: a room's voice or a call.
 */
public final class CallInfo {

  public final boolean isCall;

  public final String title;

  public final String text;

  public final boolean usesMicrophone;

  // Start time for the chronometer; 0 when unknown.
  public final long startedAt;

  // The room the notification returns to; 0 for none.
  public final long roomId;

  public CallInfo(final boolean isCall, final String title, final String text, final boolean usesMicrophone, final long startedAt, final long roomId) {
    this.isCall = isCall;
    this.title = title;
    this.text = text;
    this.usesMicrophone = usesMicrophone;
    this.startedAt = startedAt;
    this.roomId = roomId;
  }
}

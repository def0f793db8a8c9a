package unnamed;

/**
 * Sends VoiceService's events to the Dart side on one channel.
 */
public final class ServiceState {

  public final RoomChannel channel;

  public ServiceState(final RoomChannel channel) {
    this.channel = channel;
  }

  // No reply is awaited.
  public void send(final String method, final Object argument) {
    this.channel.request(method, argument, null);
  }
}

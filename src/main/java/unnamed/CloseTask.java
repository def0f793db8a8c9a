package unnamed;

import android.app.Service;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the chat server that this session closed, then stops the service.
 */
public final class CloseTask implements Runnable {

  public final String token;

  // The server's address with its scheme.
  public final String host;

  public final Service service;

  public CloseTask(final String token, final String host, final Service service) {
    this.token = token;
    this.host = host;
    this.service = service;
  }

  @Override
  public void run() {
    try {
      final HttpURLConnection connection = (HttpURLConnection) new URL(this.host + "/session/close").openConnection();
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Authorization", "Bearer " + this.token);
      connection.setConnectTimeout(3000);
      connection.setReadTimeout(3000);
      connection.getResponseCode();
      connection.disconnect();
    } catch (final Exception e) {
      // The app is going away; a failure changes nothing.
    }
    this.service.stopSelf();
  }
}

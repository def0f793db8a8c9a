// Stand-in for the Flutter engine's method call handler, which can't be had here.
package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public interface MethodCallHandler {
  void onMethodCall(MethodCall call, MethodResult result) throws IOException, NoSuchAlgorithmException;
}

// Stand-in for the Flutter engine's method call reply, which can't be had here.
package unnamed;

public interface MethodResult {
  void success(Object value);

  void notImplemented();
}

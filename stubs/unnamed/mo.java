// Stand-in for the Flutter engine's method call reply, which can't be had here.
package unnamed;

public interface mo {
  void success(Object value);

  void notImplemented();
}

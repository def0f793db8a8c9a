package unnamed;

/**
 * MainActivity keeps a field of this type; nothing in the app plays sound through it yet.
 */
public final class SoundPlayer {
}

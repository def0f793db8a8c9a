package unnamed;

import android.app.Activity;
import android.media.MediaRecorder;

import java.io.File;

/**
 * The activity's voice recording and its waiting microphone permission ask.
 */
public final class AudioRecorderHolder {

  public final Activity activity;

  // The askMic call waiting for onRequestPermissionsResult.
  public PendingResult permissionRequest;

  public MediaRecorder recorder;

  public File outputFile;

  // SystemClock.elapsedRealtime() at the start.
  public long startTime;

  public AudioRecorderHolder(final Activity activity) {
    this.activity = activity;
  }

  // Drops a running recording and its file.
  public void release() {
    final MediaRecorder mr = this.recorder;
    if (mr == null) {
      return;
    }
    final File f = this.outputFile;
    this.recorder = null;
    this.outputFile = null;
    try {
      mr.stop();
    } catch (final Exception e) {
    }
    try {
      mr.release();
    } catch (final Exception e) {
    }
    if (f != null) {
      f.delete();
    }
  }
}

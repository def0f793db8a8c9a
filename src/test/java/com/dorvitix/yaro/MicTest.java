/*
 * Checks the mic channel with Robolectric's permission and recorder shadows. Only one askMic waits
 * at a time, and the next ask or a dialog result answers it; start, stop and cancel manage the
 * recorder held by the activity's AudioRecorderHolder.
 */
package com.dorvitix.yaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;

import unnamed.Reply;

// The mic channel: the permission ask and recording.
public class MicTest extends DartSide
{
    static final String MIC = "dorvitix/mic";

    void grant()
    {
        // Grants at the application level, so later checks pass with no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    // Android's part: the permission dialog of the oldest ask closes with these results
    // (none: cancelled).
    void answer(int... results)
    {
        // The permission dialog shows up as an activity started for result, so replying to that
        // intent reaches the activity's permission callback.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, results.length == 0 ? null
            : new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[] {Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void askMicWaitsForThePermissionResult() throws Exception
    {
        assertEquals(false, call(MIC, "hasMic", null).value);
        Reply first = call(MIC, "askMic", null);
        // askMic uses request code 7401 and leaves its reply open until a result arrives.
        assertEquals(7401, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(first.answered);
        // A second ask while one waits answers the first with false.
        call(MIC, "askMic", null);
        assertEquals(false, first.value);
        answer();

        // Each later result goes to the ask that is waiting: granted gives true, and a cancel
        // gives false.
        Reply granted = call(MIC, "askMic", null);
        assertFalse(granted.answered);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(true, granted.value);
        Reply cancelled = call(MIC, "askMic", null);
        answer();
        assertEquals(false, cancelled.value);

        grant();
        assertEquals(true, call(MIC, "hasMic", null).value);
        // With the permission already held, askMic answers true without waiting.
        assertEquals(true, call(MIC, "askMic", null).value);
    }

    @Test
    public void recordsStopsAndCancels() throws Exception
    {
        File file = new File(activity.getCacheDir(), "voice/a.m4a");
        Map<String, Object> path = Map.of("path", file.getPath());
        // Without the permission, start answers false.
        assertEquals(false, call(MIC, "start", path).value);

        grant();
        assertEquals(true, call(MIC, "start", path).value);
        // start fills the holder's recorder and puts it into the recording state.
        MediaRecorder recorder = activity.getSessionState().recorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertTrue(call(MIC, "level", null).value instanceof Integer);
        // Bytes are written by hand so that the file has content; stop then answers the absolute
        // path and the length in ms as a Long.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Map<?, ?> recording = (Map<?, ?>) call(MIC, "stop", null).value;
        assertEquals(file.getAbsolutePath(), recording.get("path"));
        assertTrue(recording.get("ms") instanceof Long);

        file.delete();
        call(MIC, "start", path);
        // With the file deleted, stop answers null instead of a recording.
        assertNull(call(MIC, "stop", null).value);

        call(MIC, "start", path);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // cancel removes the file and clears the recorder, as AudioRecorderHolder.release does.
        call(MIC, "cancel", null);
        assertFalse(file.exists());
        assertNull(activity.getSessionState().recorder);
    }
}

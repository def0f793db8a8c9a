/*
 * Hosts the main screen and links the platform side to the Dart side. On creation it asks for the
 * display's fastest refresh rate at the current resolution and keeps a room link from a fresh
 * launch. configureChannels then wires five named channels, keeping the first for "open" requests
 * and the fifth for "room" requests. Later links and room ids from VoiceService's notification
 * arrive in onNewIntent and go over those channels. Permission result 7401 answers the request
 * parked on the session state. When finishing, the activity clears VoiceService's static states
 * and the CallUtils handler.
 */
package com.dorvitix.yaro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.regex.Pattern;

import unnamed.AudioRecorderHolder;
import unnamed.BaseActivity;
import unnamed.CallUtils;
import unnamed.PendingResult;
import unnamed.RoomChannel;
import unnamed.ResultWrapper;
import unnamed.ServiceState;
import unnamed.SoundPlayer;
import unnamed.StateHolder;
import unnamed.StateListener;
import unnamed.VibrationAttributesUtils;
import unnamed.VibrationEffects;
import unnamed.VoiceChannelHandler;

public final class MainActivity extends BaseActivity
{
    public static final int NONE = 0;

    // The holder created lazily by stateHolder.
    public final AudioRecorderHolder getSessionState()
    {
        // Each call reads through stateHolder, so the cast relies on its value always being an
        // AudioRecorderHolder.
        return (AudioRecorderHolder) stateHolder.getValue();
    }

    // Returns the intent's data when it is a VIEW intent for a
    // dorvitix room link, otherwise null.
    public static String extractRoomUrl(Intent intent)
    {
        // A null intent gives a null action, and the constant-first equals is then false, so null
        // is returned instead of throwing.
        if (!"android.intent.action.VIEW".equals(
            intent != null ? intent.getAction() : null))
        {
            return null;
        }

        String data = intent.getDataString();

        if (data == null)
        {
            return null;
        }

        // Room ids have four to six digits.
        Pattern roomLink = Pattern.compile(
            "^https://yarochat\\.com/room/\\d{4,6}([/?#].*)?$");

        // matches() needs the whole string to fit. For example, .../room/12345?x=1 returns the
        // input, while .../room/123 (three digits) and .../room/1234567 (a seventh digit is not /,
        // ? or #) both return null.
        return roomLink.matcher(data).matches() ? data : null;
    }

    // A room link held until roomChannel is available.
    public String pendingRoomUrl;

    // Set while this activity's vibration pattern is running.
    public boolean isVibrating;

    // Receives "open" requests for a room id from a notification tap.
    public RoomChannel openChannel;

    // Receives "room" requests for a tapped room link.
    public RoomChannel roomChannel;

    public SoundPlayer soundPlayer;

    public final StateHolder stateHolder;

    public MainActivity()
    {
        // Built in the constructor, so stateHolder exists before any lifecycle callback, including
        // onRequestPermissionsResult's use through getSessionState.
        this.stateHolder = new StateHolder(new StateListener(this));
    }

    @Override
    public final void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // Prefer the highest refresh rate the display offers at
        // its current resolution.
        try
        {
            // getDisplay() on an activity needs API 30. Older versions, or a null result, fall
            // back to the WindowManager default display.
            Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? getDisplay()
                : null;
            display = display != null
                ? display
                : getWindowManager().getDefaultDisplay();

            if (display != null)
            {
                // attr is the current mode. Only modes with the same physical width and height are
                // compared, so the resolution is left as it is.
                Display.Mode attr = display.getMode();
                Display.Mode[] modes = display.getSupportedModes();
                Display.Mode best = null;

                for (Display.Mode mode : modes)
                {
                    if (mode.getPhysicalWidth()
                        == attr.getPhysicalWidth()
                        && mode.getPhysicalHeight()
                        == attr.getPhysicalHeight())
                    {
                        // For example, if the current mode is 1080x2400 at 60 Hz and the supported
                        // modes are 60 and 120 Hz at that size plus 90 Hz at 720x1600, best ends
                        // as the 120 Hz mode. The comparison is strict, so a tie keeps the earlier
                        // mode.
                        best = best == null ||
                            mode.getRefreshRate()
                            > best.getRefreshRate()
                            ? mode
                            : best;
                    }
                }

                // The request is made only for a strictly faster mode, so a display already at its
                // top rate keeps its window attributes untouched.
                if (best != null
                    && best.getRefreshRate()
                    > attr.getRefreshRate())
                {
                    Window window = getWindow();
                    WindowManager.LayoutParams params =
                        window.getAttributes();
                    // This is only a preference; the system may still pick another mode.
                    params.preferredDisplayModeId =
                        best.getModeId();
                    window.setAttributes(params);
                }
            }
        }
        catch (Exception ignore)
        {
        }

        // Only a fresh start takes the link from the launch intent.
        if (savedState == null)
        {
            pendingRoomUrl =
                extractRoomUrl(getIntent());
        }
    }

    // Registers the channels that the Dart side calls.
    @Override
    public final void configureChannels()
    {
        // The index i picks the handler's case. Reordering this array changes what each channel
        // does and which channels openChannel and roomChannel point to.
        String[] names = {"dorvitix/notify", "dorvitix/secure",
            "dorvitix/mic", "dorvitix/device", "dorvitix/link"};
        RoomChannel[] channels = new RoomChannel[names.length];
        for (int i = 0; i < names.length; i++)
        {
            channels[i] = new RoomChannel(this, names[i]);
            channels[i].setMethodCallHandler(
                new VoiceChannelHandler(this, i));
        }
        openChannel = channels[0];
        roomChannel = channels[4];
        // onDestroy resets this handler to null when the activity is finishing.
        CallUtils.setHandler(new ServiceState(channels[0]));
    }

    @Override
    public final void onDestroy()
    {
        // Only when the activity is finishing, not on recreation.
        if (isFinishing())
        {
            // This cancels any running pattern and resets isVibrating.
            this.updateVibration(false);
            // With both states cleared, a later VoiceService start posts only the placeholder and
            // then stops.
            VoiceService.defaultState = null;
            VoiceService.pendingState = null;
            CallUtils.setHandler(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        String roomUrl = extractRoomUrl(intent);
        if (roomUrl != null)
        {
            if (roomChannel == null)
            {
                // Kept until a channel exists.
                pendingRoomUrl = roomUrl;
            }
            else
            {
                roomChannel.request("room", roomUrl,
                    new ResultWrapper(this, roomUrl));
            }
        }
        // A room id put on the launch intent by VoiceService's
        // notification.
        long inCallRoomId = intent.getLongExtra(
            "dorvitix.room", 0);
        // A missing extra reads as 0, so only positive ids are forwarded.
        if (inCallRoomId > 0)
        {
            // Removed so the id is not handled twice. Unlike a link, an id that arrives before
            // openChannel exists is dropped, not held.
            intent.removeExtra("dorvitix.room");
            if (openChannel != null)
            {
                openChannel.request("open",
                    Collections.singletonMap(
                        "room", inCallRoomId), null);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(
        int requestId,
        String[] perms,
        int[] results)
    {
        super.onRequestPermissionsResult(
            requestId, perms, results);
        // Other request codes go only to the super call.
        if (requestId == 7401)
        {
            AudioRecorderHolder holder = getSessionState();
            // An empty results array counts as denied. Only the first permission's result is read.
            boolean granted = results.length != 0
                && results[0]
                == PackageManager
                .PERMISSION_GRANTED;
            PendingResult pending = holder.permissionRequest;
            if (pending != null)
            {
                // Cleared before the reply, so a later result finds nothing left to answer.
                holder.permissionRequest = null;
                pending.reply(granted);
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        String token = CloseWatch.sessionToken;
        try
        {
            // startService can throw, for example when the app may not start services at that
            // moment; the failure is ignored.
            startService(
                new Intent(this, CloseWatch.class));
        }
        catch (Exception ignore)
        {
        }
    }

    // Starts the vibration pattern (unless already running or the
    // ringer is silent) or cancels it.
    public final void updateVibration(final boolean isOn)
    {
        // Any failure is swallowed, and isVibrating then keeps its earlier value.
        try
        {
            Vibrator myVibrator = this.getVibrator();

            // The off path always cancels, even when nothing is vibrating.
            if (!isOn)
            {
                myVibrator.cancel();
                this.isVibrating = false;
            }
            else if (!this.isVibrating &&
                myVibrator.hasVibrator()
                && ((AudioManager) this
                    .getSystemService(Context
                    .AUDIO_SERVICE))
                .getRingerMode() != AudioManager
                .RINGER_MODE_SILENT)
            {
                // The pattern is no delay, 800 ms on, then 1200 ms off: a two-second cycle.
                long[] pattern
                    = {0, 800, 1200};

                // API 33 and up pass ringtone VibrationAttributes. API 26 to 32 pass
                // AudioAttributes with ringtone usage instead.
                if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.TIRAMISU)
                {
                    myVibrator.vibrate(
                        VibrationEffects
                        .waveform(pattern),
                        VibrationAttributesUtils
                        .ringtoneAttributes());
                }
                else if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O)
                {
                    myVibrator.vibrate(
                        VibrationEffects
                        .waveform(pattern),
                        new AudioAttributes.Builder()
                        .setUsage(AudioAttributes
                        .USAGE_NOTIFICATION_RINGTONE)
                        .build());
                }
                else
                {
                    // Repeats from index 0 until cancelled.
                    myVibrator.vibrate(pattern, 0);
                }

                // Set only after a vibrate call returns, so a second "on" request while it is
                // running does nothing.
                this.isVibrating = true;
            }
        }
        catch (Exception ignore)
        {
        }
    }

    @SuppressWarnings("deprecation")
    public final Vibrator getVibrator()
    {
        // On API 31 and up the default vibrator comes from VibratorManager. The older service path
        // is deprecated there, hence the suppressed warning.
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.S)
        {
            return ((VibratorManager) getSystemService(
                Context.VIBRATOR_MANAGER_SERVICE))
                .getDefaultVibrator();
        }
        else
        {
            return (Vibrator) getSystemService(
                Context.VIBRATOR_SERVICE);
        }
    }
}

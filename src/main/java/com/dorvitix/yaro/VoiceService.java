/*
 * Keeps the ongoing foreground notification for room voice or a call, with its state passed
 * through static fields. onStartCommand takes pendingState, else defaultState, and hands it to
 * postVoiceNotification. That method builds the channel, tap intent, chronometer and optional
 * Leave action, then either updates the shown notification or enters the foreground. If the system
 * refuses the microphone type, it retries without it. The Leave action comes back into
 * onStartCommand, which passes the room id to eventSink as "leave". A start with no state, or a
 * failed post, clears activeInstance and stops the service.
 */
package com.dorvitix.yaro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import java.util.LinkedHashMap;

import unnamed.CallInfo;
import unnamed.CallUtils;
import unnamed.ForegroundUtils;
import unnamed.KeyValue;
import unnamed.MapBuilder;
import unnamed.RecorderFactory;
import unnamed.ServiceState;
import unnamed.VibrationUtils;

// Foreground service that shows the ongoing notification for room
// voice and calls.
public final class VoiceService extends Service
{
    // Receives "leave" for the room id from the notification action.
    public static ServiceState eventSink;

    /**
     * Set on each non-Leave start. onDestroy clears it only while it still points at that
     * instance, so an older instance cannot clear a newer one.
     */
    public static VoiceService activeInstance;

    /**
     * Reset to false on each non-Leave start; nothing in this class sets it to true.
     */
    public static boolean isLeaving;

    /**
     * MainActivity clears this and pendingState when it finishes.
     */
    public static CallInfo defaultState;

    // Preferred over defaultState when set.
    public static CallInfo pendingState;

    // Default texts by key.
    public static final LinkedHashMap texts;

    // The state last shown in the notification.
    public CallInfo currentState;

    /**
     * Records whether the foreground was entered with the microphone type. It is compared with
     * each new state's need to choose between an in-place update and a fresh foreground start.
     */
    private boolean foregroundWithMicrophone;

    static
    {
        // The eight pairs keep this order in the LinkedHashMap.
        KeyValue[] entries = {new KeyValue("leave", "Leave"), new KeyValue("voice", "Voice"),
            new KeyValue("call", "Call"), new KeyValue("listening", "Listening"),
            new KeyValue("rooms", "Voice in rooms"),
            new KeyValue("roomsAbout", "Shows while a room's voice is on"),
            new KeyValue("calls", "Calls"),
            new KeyValue("callsAbout", "Shows while a call rings or goes on")};
        LinkedHashMap map = new LinkedHashMap<>(MapBuilder.capacity(8));
        MapBuilder.putAll(map, entries);
        texts = map;
    }

    // Posts or updates the notification for the given state, entering
    // the foreground if needed; false when that was not possible.
    public final boolean postVoiceNotification(final CallInfo el)
    {
        NotificationManager notifications =
            (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);
        boolean is_call_channel = el.isCall;
        boolean needs_foreground = el.usesMicrophone;
        long holders_id = el.roomId;
        // Call states use the "calls" channel id and all others use "voice". The builder below is
        // tied to the chosen id.
        String channel = is_call_channel
            ? "calls"
            : "voice";

        // Notification channels exist only on API 26 and up. Creating one again with an existing
        // id updates its name and description, so every post refreshes them.
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel;

            if (is_call_channel)
            {
                notificationChannel = VibrationUtils.createCallsChannel(
                    CallUtils.text("calls"));
                notificationChannel.setDescription(
                    CallUtils.text("callsAbout"));
            }
            else
            {
                notificationChannel = VibrationUtils.createRoomsChannel(
                    CallUtils.text("rooms"));
                notificationChannel.setDescription(
                    CallUtils.text("roomsAbout"));
            }

            VibrationUtils.applyDefaults(notificationChannel);
            notifications
                .createNotificationChannel(
                    notificationChannel);
        }

        // Tapping the notification brings the app back.
        Intent launch = this.getPackageManager()
            .getLaunchIntentForPackage(
                this.getPackageName());

        // getLaunchIntentForPackage can return null. In that case no tap intent is attached.
        if (launch != null)
        {
            // SINGLE_TOP lets a MainActivity already on top receive this in onNewIntent, which
            // reads dorvitix.room.
            launch.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only non-call states with a positive room id carry the id, so tapping a call
            // notification opens the app without it.
            if (!is_call_channel
                && holders_id > 0)
            {
                launch.putExtra(
                    "dorvitix.room",
                    holders_id);
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, each post replaces the extras of the same
        // PendingIntent, so a tap carries the latest room id.
        PendingIntent launchPending =
            launch != null
            ? PendingIntent.getActivity(this, 0,
                launch,
                PendingIntent
                    .FLAG_IMMUTABLE
                    | PendingIntent
                    .FLAG_UPDATE_CURRENT)
            : null;

        // Before API 26 the plain builder is used and no channel is involved.
        Notification.Builder builder =
            Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O
                ? VibrationUtils.newBuilder(this,
                    channel)
                : new Notification.Builder(this);
        builder
            .setSmallIcon(R.drawable.ic_voice)
            .setContentTitle(el.title)
            .setContentText(el.text)
            .setOngoing(true)
            .setCategory(is_call_channel
                ? Notification.CATEGORY_CALL
                : Notification
                    .CATEGORY_SERVICE);

        // Chronometer when a start time is known.
        long startedAt = el.startedAt;
        // setWhen reads the value as epoch milliseconds, and the chronometer counts up from it. A
        // value of 0 or less hides the time.
        if (startedAt > 0)
        {
            builder.setWhen(startedAt)
                .setUsesChronometer(true)
                .setShowWhen(true);
        }
        else
        {
            builder.setShowWhen(false);
        }

        if (launchPending != null)
        {
            builder.setContentIntent(
                launchPending);
        }

        if (!is_call_channel
            && holders_id > 0)
        {
            // The Leave action comes back through onStartCommand.
            Intent leave = new Intent(this, VoiceService.class)
                .setAction("com.dorvitix.yaro.voice.LEAVE")
                .putExtra(
                    "dorvitix.room",
                    holders_id);
            // FLAG_UPDATE_CURRENT makes the latest post's room id replace the previous one in the
            // Leave intent.
            PendingIntent leavePending =
                PendingIntent.getService(this, 1,
                    leave,
                    PendingIntent
                        .FLAG_IMMUTABLE
                        | PendingIntent
                        .FLAG_UPDATE_CURRENT);
            builder.addAction(
                new Notification.Action
                    .Builder(
                    Icon.createWithResource(this,
                        R.drawable.ic_voice),
                    CallUtils.text(
                        "leave"),
                    leavePending)
                    .build());
        }
        if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES
                .S)
        {
            RecorderFactory.applyForegroundBehavior(
                builder);
        }

        Notification notification = builder.build();

        // The in-place path needs currentState set, meaning this object already entered the
        // foreground, and an unchanged microphone need. 7301 is the id the pre-API-29
        // startForeground call uses.
        if (this.currentState != null &&
            needs_foreground ==
            this.foregroundWithMicrophone)
        {
            // Already in the foreground with the same type: update in place.
            ((NotificationManager) this
                .getSystemService(
                    Context
                        .NOTIFICATION_SERVICE))
                .notify(
                    7301,
                    notification);
            this.currentState = el;
        }
        else
        {
            // Example: the microphone is needed, the start is refused, and the plain retry
            // succeeds. foregroundWithMicrophone is then false, so the next microphone post
            // tries startForeground again.
            if (this.startForegroundCompat(
                notification,
                needs_foreground))
            {
                this.foregroundWithMicrophone =
                    needs_foreground;
            }
            else
            {
                // Retry without the microphone type.
                if (!needs_foreground
                    || !this.startForegroundCompat(
                        notification, false))
                {
                    // On failure, currentState and foregroundWithMicrophone keep their old values.
                    // If no microphone was needed, the first attempt was already the plain one, so
                    // there is no second try.
                    return false;
                }
                this.foregroundWithMicrophone = false;
            }
            this.currentState = el;
        }

        return true;
    }

    // Starts the foreground with the microphone type when asked for
    // on API 30+; false if the system refused.
    public final boolean startForegroundCompat(
        Notification notification, boolean microphone)
    {
        try
        {
            int sdk = Build.VERSION.SDK_INT;
            // API 29 and up start with an explicit service type through ForegroundUtils. Older
            // versions call startForeground without a type.
            if (sdk >= Build.VERSION_CODES.Q)
            {
                // The microphone type is added only when asked for on API 30 or higher;
                // otherwise media playback alone.
                ForegroundUtils.startForeground(this, notification,
                    microphone && sdk >= Build.VERSION_CODES.R
                    ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                        | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    : ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            }
            else
            {
                startForeground(7301, notification);
            }
            return true;
        }
        catch (Exception e)
        {
            // Any exception, such as the system refusing the start, is turned into false.
            return false;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        if (activeInstance == this)
        {
            activeInstance = null;
        }

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent,
        int flags, int startId)
    {
        // A null intent gives a null action and takes the normal start branch.
        String action = intent != null
            ? intent.getAction()
            : null;

        if ("com.dorvitix.yaro.voice.LEAVE".equals(action))
        {
            final long roomId = intent != null
                ? intent.getLongExtra(
                    "dorvitix.room",
                    0)
                : 0;

            // A missing or non-positive id sends nothing, and with no eventSink the leave is
            // dropped.
            if (roomId > 0)
            {
                ServiceState sink = eventSink;
                if (sink != null)
                {
                    sink.send(
                        "leave",
                        roomId);
                }
            }

            // A Leave that reaches an instance other than the active one stops only that start id.
            // The active instance just returns and keeps running.
            if (activeInstance != this)
            {
                this.stopSelf(startId);
                return START_NOT_STICKY;
            }
        }

        else
        {
            // This start claims activeInstance before posting, so onDestroy and later Leave
            // intents treat it as current.
            VoiceService.isLeaving = false;

            activeInstance = this;

            CallInfo el = VoiceService
                .pendingState;
            if (el == null)
            {
                el = VoiceService
                    .defaultState;
            }

            // Without a state a placeholder is posted, then the
            // service stops.
            if (!this
                .postVoiceNotification(
                    el == null
                    ? new CallInfo(
                        false,
                        CallUtils.text(
                            "voice"),
                        CallUtils.text(
                            "listening"),
                        false,
                        0L,
                        0L)
                    : el)
                || el == null)
            {
                // For example, with both states null the placeholder from the "voice" and
                // "listening" texts is still posted first, then removed here and the service
                // stops.
                if (activeInstance ==
                    this)
                {
                    activeInstance =
                        null;
                }

                // Cleared so a later post on this object enters the foreground again instead of
                // updating in place.
                this
                    .currentState =
                    null;

                try
                {
                    // If the service never entered the foreground, any error here is ignored.
                    this.stopForeground(
                        STOP_FOREGROUND_REMOVE);
                }
                catch (Exception ignore)
                {
                }
                // stopSelf() without an id stops the service even if newer starts are pending.
                this.stopSelf();
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }
}

package com.dorvitix.yaro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.CallUtilsKt;
import unnamed.Reply;

// Starts MainActivity under Robolectric and plays the Dart side's part through the
// channel stand-in; plays Android's part for the services that the app starts.
@RunWith(RobolectricTestRunner.class)
public abstract class DartSide
{
    static final String NOTIFY = "dorvitix/notify";
    static final String LINK = "dorvitix/link";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ServiceController<VoiceService> voice;
    int startId;

    @Before
    public void launch()
    {
        start(new Intent(Intent.ACTION_MAIN));
    }

    // The app's statics outlive a test in Robolectric's sandbox.
    @After
    public void clearStatics()
    {
        VoiceService.activeInstance = null;
        VoiceService.defaultState = null;
        VoiceService.pendingState = null;
        CallUtilsKt.setWords(null);
        CloseWatch.sessionToken = "";
        CloseWatch.sessionHost = "";
    }

    void start(Intent intent)
    {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    Reply call(String channel, String method, Object arguments) throws Exception
    {
        return activity.channels.get(channel).call(method, arguments);
    }

    // Android's part: the next service start that the app asked for reaches VoiceService;
    // one that stopped itself is destroyed first.
    VoiceService deliver()
    {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        return deliver(intent);
    }

    VoiceService deliver(Intent intent)
    {
        if (voice != null && shadowOf(voice.get()).isStoppedBySelf())
        {
            voice.destroy();
            voice = null;
        }
        if (voice == null)
        {
            voice = Robolectric.buildService(VoiceService.class, intent).create();
        }
        return voice.withIntent(intent).startCommand(0, ++startId).get();
    }

    Notification shown()
    {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7301);
    }
}

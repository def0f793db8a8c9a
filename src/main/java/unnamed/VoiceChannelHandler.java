/*
 * Routes method calls arriving from a host channel to Android platform actions, and handlerId,
 * fixed at construction, picks one of five groups: call and room notifications with vibration,
 * window capture protection, microphone permission and recording, device facts, and a one-shot
 * pending value. Each branch reads named arguments from the call, substitutes defaults for missing
 * ones, and answers through result. askMic is the exception, because it may answer later through a
 * PendingResult. State lives outside this class: VoiceService.defaultState and pendingState,
 * CloseWatch's session fields, the activity's recorder holder and pendingRoomUrl. The recording
 * calls depend on order: start fills the holder, then level, stop and cancel act on it, and with
 * no active recorder they return 0 or null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.dorvitix.yaro.CloseWatch;
import com.dorvitix.yaro.MainActivity;
import com.dorvitix.yaro.VoiceService;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Method call handler shared by several channels; {@code handlerId} selects
 * which group of calls an instance serves.
 */
public final class VoiceChannelHandler implements MethodCallHandler {

  /**
   * Values 0 to 3 select the matching group below, and any other value, negatives included, falls
   * to the default group.
   */
  public final int handlerId;

  /**
   * Provides the window, vibrator, permissions, preferences, recorder holder and pending room
   * value that the groups use.
   */
  public final MainActivity activity;

  public VoiceChannelHandler(final MainActivity activity, final int handlerId) {
    this.handlerId = handlerId;
    this.activity = activity;
  }

  @Override
  public final void onMethodCall(final MethodCall call, final MethodResult result) throws IOException, NoSuchAlgorithmException {
    // Every path returns right after replying, and an unknown or null method name in any group
    // answers notImplemented.
    switch (this.handlerId) {
      case 0:
        {
          // room and call notifications, ringing, vibration, notification permission, chat session
          final String effect = call.method;
          if (effect != null) {
            switch (effect) {
              case "vibrate" -> {
                final Integer ms = (Integer)call.argument("ms");
                // A missing ms becomes 0, and a value of 0 or below skips vibration but still
                // replies success.
                final long dur = ms != null ? ms.intValue() : 0;
                if (dur > 0L) {
                  // Vibrator failures are swallowed, so this branch always replies success.
                  try {
                    final Vibrator vibrator = this.activity.getVibrator();
                    if (vibrator.hasVibrator()) {
                      // API 33 and up passes audio attributes as well, API 26 to 32 uses an
                      // effect, and older versions take the raw duration.
                      final int sdk = Build.VERSION.SDK_INT;
                      if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                        vibrator.vibrate(VibrationEffectCompat.create(dur), PlatformCompat.vibrationAttributes());
                      } else if (sdk >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffectCompat.create(dur));
                      } else {
                        vibrator.vibrate(dur);
                      }
                    }
                  } catch (final Exception e) {
                  }
                }
                result.success(null);
                return;
              }
              case "keep" -> {
                CallUtilsKt.setWords((Map)call.argument("words"));
                final Context c = this.activity.getApplicationContext();
                final String name = (String)call.argument("room");
                final String room = name != null ? name : "";
                final String text = (String)call.argument("text");
                final String settings = text != null ? text : "";
                final boolean mic = Intrinsics.areEqual(call.argument("mic"), Boolean.TRUE);
                final Number id = (Number)call.argument("id");
                final long idMs = id != null ? id.longValue() : 0;
                // Example: room "" with mic true gives the default "voice" name and the text "On
                // mic · Tap to return to the room", and a non-empty text argument overrides both
                // defaults. The first argument is false here but true for the call state, and id
                // fills the last slot while the fifth stays 0.
                VoiceService.defaultState = new CallInfo(
                  false,
                  room.length() == 0 ? CallUtilsKt.defaultName("voice") : room,
                  settings.length() == 0 ? mic ? "On mic · Tap to return to the room" : "Listening · Tap to return to the room" : settings,
                  mic,
                  0,
                  idMs
                );
                // Replies with whatever refreshState returns for the application context.
                result.success(CallUtilsKt.refreshState(c));
                return;
              }
              case "stop" -> {
                // Only the room state is cleared, and a call held in pendingState stays.
                VoiceService.defaultState = null;
                CallUtilsKt.refreshState(null);
                result.success(null);
                return;
              }
              case "askNotify" -> {
                // Below API 33 no runtime permission exists for notifications, so nothing is
                // requested and success is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && this.activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                  final SharedPreferences sp = this.activity.getSharedPreferences("dorvitix", Context.MODE_PRIVATE);
                  // The flag is written before the request, so the prompt appears at most once
                  // while the preference survives, and later calls do nothing even after a denial.
                  if (!sp.getBoolean("notifyAsked", false)) {
                    sp.edit().putBoolean("notifyAsked", true).apply();
                    this.activity.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 7302);
                  }
                }
                // Replies at once, and the grant outcome is not reported back.
                result.success(null);
                return;
              }
              case "ring" -> {
                // Ringing is delegated to the activity's updateVibration, and ringStop passes
                // false.
                this.activity.updateVibration(true);
                result.success(null);
                return;
              }
              case "ringStop" -> {
                this.activity.updateVibration(false);
                result.success(null);
                return;
              }
              case "call" -> {
                CallUtilsKt.setWords((Map)call.argument("words"));
                final Context c = this.activity.getApplicationContext();
                final String name = (String)call.argument("name");
                final String peer = name != null ? name : "";
                final String text = (String)call.argument("text");
                final String settings = text != null ? text : "";
                // Here the mic argument feeds the ringing flag, and a missing or non-true value
                // means false.
                final boolean ringing = Intrinsics.areEqual(call.argument("mic"), Boolean.TRUE);
                final Number since = (Number)call.argument("since");
                final long sinceMs = since != null ? since.longValue() : 0;
                // Stored in pendingState, apart from the room state, so a call and a room can be
                // held together. Unlike in keep, an empty text stays empty.
                VoiceService.pendingState = new CallInfo(
                  true,
                  peer.length() == 0 ? CallUtilsKt.defaultName("call") : peer,
                  settings,
                  ringing,
                  sinceMs,
                  0
                );
                result.success(CallUtilsKt.refreshState(c));
                return;
              }
              case "session" -> {
                // Handed to CloseWatch, which closes the session when the task is removed.
                final String token = (String)call.argument("token");
                final String host = (String)call.argument("host");
                // Missing values are stored as empty strings, never null.
                CloseWatch.sessionToken = token != null ? token : "";
                CloseWatch.sessionHost = host != null ? host : "";
                result.success(null);
                return;
              }
              case "callEnd" -> {
                // Only the call state is cleared, and the room in defaultState is untouched.
                VoiceService.pendingState = null;
                CallUtilsKt.refreshState(null);
                result.success(null);
                return;
              }
            }
          }
          result.notImplemented();
          return;
        }
      case 1:
        {
          // screen capture protection (FLAG_SECURE window flag)
          if (Intrinsics.areEqual(call.method, "secure")) {
            if (Intrinsics.areEqual(call.argument("on"), Boolean.TRUE)) {
              // Any "on" value other than Boolean.TRUE clears the flag.
              this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
              this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            result.success(null);
          } else {
            result.notImplemented();
          }
          return;
        }
      case 2:
        {
          // microphone permission and voice recording
          final String effect = call.method;
          if (effect != null) {
            switch (effect) {
              case "hasMic" -> {
                // The check uses the recorder holder's activity rather than this.activity.
                result.success(this.activity.getSessionState().activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);
                return;
              }
              case "askMic" -> {
                final AudioRecorderHolder h = this.activity.getSessionState();
                // The reply is wrapped so it can be sent later, when the permission result
                // arrives, rather than inside this call.
                final PendingResult pr = new PendingResult(result);
                final Activity a = h.activity;
                if (a.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                  pr.reply(Boolean.TRUE);
                } else {
                  // Only one request can wait at a time, so an earlier caller still waiting is
                  // answered false before it is replaced.
                  final PendingResult old = h.permissionRequest;
                  if (old != null) {
                    old.reply(Boolean.FALSE);
                  }
                  h.permissionRequest = pr;
                  // The grant arrives asynchronously, so this branch returns without replying
                  // itself.
                  a.requestPermissions(new String[] { "android.permission.RECORD_AUDIO" }, 7401);
                }
                return;
              }
              case "start" -> {
                final AudioRecorderHolder h = this.activity.getSessionState();
                final String path = (String)call.argument("path");
                final String filePath = path != null ? path : "";
                final Activity a = h.activity;
                // Any earlier recording is released first, even when the permission check below
                // then fails, so two recorders are never held.
                h.release();
                if (a.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                  // Replies false without prompting, since askMic is the branch that requests the
                  // permission.
                  result.success(false);
                  return;
                }
                final File target = new File(filePath);
                final File parent = target.getParentFile();
                if (parent != null) {
                  // The result of mkdirs is not checked, so a directory that could not be made
                  // shows up later as a failure in prepare or start.
                  parent.mkdirs();
                }
                // On API 31 and up the recorder is built through MediaRecorderFactory with the
                // activity.
                final MediaRecorder mr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? MediaRecorderFactory.create(a) : new MediaRecorder();
                try {
                  // MediaRecorder requires this order of source, format, encoder, then encoder
                  // settings and output file, then prepare and start, and it throws
                  // IllegalStateException otherwise. The output is mono AAC in an MPEG-4 container
                  // at 44.1 kHz and 64 kbit/s.
                  mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                  mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                  mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                  mr.setAudioChannels(1);
                  mr.setAudioSamplingRate(44100);
                  mr.setAudioEncodingBitRate(64000);
                  mr.setOutputFile(target.getAbsolutePath());
                  mr.prepare();
                  mr.start();
                } catch (final Exception e) {
                  try {
                    mr.release();
                  } catch (final Exception ignored) {
                  }
                  // On failure the partly written file is deleted and the holder stays empty, so a
                  // later stop returns null.
                  target.delete();
                  result.success(false);
                  return;
                }
                // Holder fields are set only after start succeeds, and startTime uses
                // elapsedRealtime, which ignores wall-clock changes.
                h.recorder = mr;
                h.outputFile = target;
                h.startTime = SystemClock.elapsedRealtime();
                result.success(true);
                return;
              }
              case "stop" -> {
                final AudioRecorderHolder h = this.activity.getSessionState();
                final var mr = h.recorder;
                Object recording = null;
                if (mr != null) {
                  final File f = h.outputFile;
                  // Duration is measured before stopping, so a start at 10000 and a stop at 13500
                  // report 3500 ms.
                  final long ms = SystemClock.elapsedRealtime() - h.startTime;
                  // The holder is cleared before stop, so a stop that throws still leaves no stale
                  // recorder behind.
                  h.recorder = null;
                  h.outputFile = null;
                  try {
                    mr.stop();
                    mr.release();
                    // A missing or zero-length file yields null rather than a map.
                    if (f != null && f.exists() && f.length() != 0) {
                      recording = MapsKt.mapOf(new Pair[] {
                        new Pair<>("path", f.getAbsolutePath()),
                        new Pair<>("ms", ms)
                      });
                    }
                  } catch (final Exception e) {
                    // When stop throws, as MediaRecorder does when no audio was captured, the file
                    // is deleted and null is returned.
                    try {
                      mr.release();
                    } catch (final Exception ignored) {
                    }
                    if (f != null) {
                      f.delete();
                    }
                  }
                }
                // Replies a map with path and ms, or null when no recorder was active or the
                // recording failed.
                result.success(recording);
                return;
              }
              case "cancel" -> {
                // Delegates to the holder's release, the same step start uses to drop an older
                // recording.
                this.activity.getSessionState().release();
                result.success(null);
                return;
              }
              case "level" -> {
                final AudioRecorderHolder h = this.activity.getSessionState();
                int level = 0;
                try {
                  final MediaRecorder mr = h.recorder;
                  if (mr != null) {
                    // getMaxAmplitude returns the peak since its previous call, so each poll
                    // reports the level over the interval since the last one. The level is 0 when
                    // nothing is recording or the call throws.
                    level = mr.getMaxAmplitude();
                  }
                } catch (final Exception e) {
                }
                result.success(level);
                return;
              }
            }
          }
          result.notImplemented();
          return;
        }
      case 3:
        {
          // device info: id, country, glyph coverage
          final String effect = call.method;
          if (effect != null) {
            switch (effect) {
              case "country" -> {
                TelephonyManager manager;
                try {
                  // Each telephony lookup has its own guard, so a failure in one still lets the
                  // next source be tried.
                  final Object service = this.activity.getSystemService("phone");
                  manager = service instanceof TelephonyManager ? (TelephonyManager)service : null;
                } catch (final Exception e) {
                  manager = null;
                }
                String networkCountry = null;
                if (manager != null) {
                  try {
                    networkCountry = manager.getNetworkCountryIso();
                  } catch (final Exception e) {
                    networkCountry = null;
                  }
                }
                String simCountry = null;
                if (manager != null) {
                  try {
                    simCountry = manager.getSimCountryIso();
                  } catch (final Exception e) {
                    simCountry = null;
                  }
                }
                // first two-letter code among network, SIM and locale
                final Iterator<?> iterator = CollectionsKt.listOf(new String[] {
                  networkCountry, simCountry, Locale.getDefault().getCountry()
                }).iterator();
                String country = null;
                while (iterator.hasNext()) {
                  final String candidate = (String)iterator.next();
                  // Example: a blank network value and SIM "de" give "DE", and if none of the
                  // three passes this test the reply is null.
                  if (candidate != null && !StringsKt.isBlank(candidate) && candidate.length() == 2) {
                    country = candidate;
                    break;
                  }
                }
                result.success(country != null ? country.toUpperCase(Locale.ROOT) : null);
                return;
              }
              case "missing" -> {
                // A default Paint checks each string against the default typeface, and strings it
                // cannot draw are returned in input order.
                final Paint paint = new Paint();
                final List<?> texts = (List<?>)call.argument("texts");
                // A missing texts argument yields an empty reply list.
                final Iterable<?> iterable = texts != null ? texts : CollectionsKt.emptyList();
                final List<Object> missing = new ArrayList<>();

                for (final Object element : iterable) {
                  final String it = (String)element;
                  if (!paint.hasGlyph(it)) {
                    missing.add(element);
                  }
                }

                result.success(missing);
                return;
              }
              case "id" -> {
                String androidId = null;
                try {
                  // A failed read leaves the id null, and a null or blank id replies null instead
                  // of a hash.
                  androidId = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
                } catch (final Exception e) {
                }
                String hashed = null;
                if (androidId != null && !StringsKt.isBlank(androidId)) {
                  // SHA-256 of the prefixed Android id, as lowercase hex
                  final MessageDigest digest = MessageDigest.getInstance("SHA-256");
                  final byte[] hash = digest.digest("dorvitix-offer:".concat(androidId).getBytes(Charsets.UTF_8));
                  final StringBuilder builder = new StringBuilder();
                  // Each byte becomes two lowercase hex digits, negative bytes included, so the
                  // reply is always 64 characters.
                  for (final byte b : hash) {
                    builder.append(String.format("%02x", b));
                  }
                  hashed = builder.toString();
                }
                result.success(hashed);
                return;
              }
            }
          }
          result.notImplemented();
          return;
        }
      default:
        {
          // value held by the activity, handed out once and then cleared
          if (Intrinsics.areEqual(call.method, "first")) {
            // The value is read, sent, then cleared, so a second call returns null until the
            // activity sets it again.
            final String value = this.activity.pendingRoomUrl;
            result.success(value);
            this.activity.pendingRoomUrl = null;
          } else {
            result.notImplemented();
          }
          return;
        }
    }
  }

}

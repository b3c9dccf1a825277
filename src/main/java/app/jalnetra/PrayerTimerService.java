/*
 * Runs the prayer timer as a foreground service that keeps counting across app closures and
 * periodically plays a call. Commands arrive as intent actions (from the app, the notification
 * buttons or an alarm); each one updates the PrayerClock, saves it to SharedPreferences, refreshes
 * the ongoing notification, and either keeps the service alive with a one-second handler tick plus
 * a wake-up alarm or stops it. Saved state is read back on creation and trusted as running only
 * within the same boot, because its anchor is measured on the elapsedRealtime clock. Sound
 * playback owns the MediaPlayer and audio focus and is always torn down through releaseSound().
 */
package app.jalnetra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

public final class PrayerTimerService extends Service {
  public static final String START = "start", PAUSE = "pause", RESET = "reset",
      PULSE = "pulse", TEST = "test", RESTORE = "restore", SOUND = "sound";
  static final String PREFS = "jalnetra-prayer-clock", CHANNEL = "jalnetra-prayer-progress";
  static final int NOTICE = 820000;

  /**
   * Set while an instance exists and cleared in onDestroy, so other code can tell whether the
   * service is up.
   */
  public static boolean active = false;
  PrayerClock clock; AudioManager audio; MediaPlayer player;
  AudioFocusRequest focus;
  final Handler handler = new Handler();
  long lastSave = 0; boolean exactFallback = false;
  /**
   * Pulses once a second and reposts itself only while the clock runs, so pausing ends the loop.
   */
  final Runnable tick = new Runnable() {
    @Override public void run() {
      pulse(); if (clock.running) handler.postDelayed(this, 1000);
    }
  };
  /**
   * Posted 6 seconds after a call starts to cut playback off even if it has not completed.
   */
  final Runnable stopSound = this::releaseSound;

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, MODE_PRIVATE);
  }
  static int boot(Context context) {
    return Settings.Global.getInt(context.getContentResolver(),
        Settings.Global.BOOT_COUNT, -1);
  }
  /**
   * The session is clamped to a valid index of Content.SESSIONS; the running flag survives only if
   * the stored boot count matches the current one and the anchor is not in the future, since
   * elapsedRealtime restarts at boot.
   */
  public static PrayerClock read(Context context) {
    SharedPreferences preferences = prefs(context); PrayerClock clock = new PrayerClock();
    long realtime = SystemClock.elapsedRealtime();
    clock.accumulated = Math.max(0, preferences.getLong("elapsed", 0));
    clock.anchor = preferences.getLong("anchor", realtime);
    clock.announced = Math.max(0, preferences.getLong("announced", 0));
    clock.session = Core.clamp(preferences.getInt("session", 0), 0, Content.SESSIONS.length - 1);
    // A missing stored boot count reads as -2 and so never matches.
    clock.running = preferences.getBoolean("running", false)
        && preferences.getInt("boot", -2) == boot(context) && clock.anchor <= realtime;
    // When a stale running flag is rejected it is cleared in storage too, so later reads agree.
    if (!clock.running && preferences.getBoolean("running", false)) {
      preferences.edit().putBoolean("running", false).apply();
    }
    return clock;
  }
  public static boolean sound(Context context) { return prefs(context).getBoolean("sound", true); }
  public static float volume(Context context) {
    return Core.clamp(prefs(context).getInt("volume", 100), 0, 100) / 100f;
  }
  public static void sound(Context context, boolean enabled, int volume) {
    prefs(context).edit().putBoolean("sound", enabled)
        .putInt("volume", Core.clamp(volume, 0, 100)).commit();
  }
  public static void command(Context context, String action, int session) {
    context.startForegroundService(new Intent(context, PrayerTimerService.class)
        .setAction(action).putExtra("session", session));
  }
  /**
   * Each PendingIntent uses its own request code (NOTICE+1 pulse, +2 pause, +3 others) so
   * FLAG_UPDATE_CURRENT does not make them replace one another.
   */
  static PendingIntent pulseIntent(Context context) {
    return PendingIntent.getForegroundService(context, NOTICE + 1,
        new Intent(context, PrayerTimerService.class).setAction(PULSE),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
  static PendingIntent action(Context context, String action) {
    return PendingIntent.getForegroundService(context,
        action.equals(PAUSE) ? NOTICE + 2 : NOTICE + 3,
        new Intent(context, PrayerTimerService.class).setAction(action),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
  public static void cancelAlarm(Context context) {
    ((AlarmManager) context.getSystemService(ALARM_SERVICE)).cancel(pulseIntent(context));
  }

  @Override public void onCreate() {
    // The foreground notification must be posted right away, since commands arrive through
    // startForegroundService.
    super.onCreate(); active = true; clock = read(this);
    audio = (AudioManager) getSystemService(AUDIO_SERVICE);
    NotificationChannel channel = new NotificationChannel(CHANNEL,
        "Compteur de prière", NotificationManager.IMPORTANCE_LOW);
    channel.setSound(null, null); channel.enableVibration(false);
    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    if (Build.VERSION.SDK_INT >= 34) {
      startForeground(NOTICE, notification(),
          ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    } else startForeground(NOTICE, notification());
  }

  @Override public int onStartCommand(Intent intent, int flags, int id) {
    // A null intent means the system restarted a sticky service, which is handled as RESTORE: no
    // clock change, just save, notify and reschedule.
    String action = intent == null ? RESTORE : intent.getAction();
    long realtime = SystemClock.elapsedRealtime();
    if (START.equals(action)) {
      // The session is taken from the intent only when the clock is at zero, so resuming a paused
      // prayer keeps its session.
      if (clock.elapsed(realtime) == 0) clock.session =
          Core.clamp(intent.getIntExtra("session", 0), 0, Content.SESSIONS.length - 1);
      clock.start(realtime);
    } else if (PAUSE.equals(action)) {
      clock.pause(realtime); releaseSound();
    } else if (RESET.equals(action)) {
      clock.reset(realtime); releaseSound();
    } else if (SOUND.equals(action)) {
      if (!sound(this)) releaseSound();
      else if (player != null) player.setVolume(volume(this), volume(this));
    } else if (TEST.equals(action)) playCry();
    // Every action, including PULSE from the alarm, falls through to here; the tick is removed
    // before pulse() so only one one-second loop runs.
    saveClock(); handler.removeCallbacks(tick); pulse();
    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTICE, notification());
    // While running the service stays sticky and relies on both the handler tick and the alarm,
    // which can wake the device when the process is idle.
    if (clock.running) { schedule(); handler.postDelayed(tick, 1000); return START_STICKY; }
    cancelAlarm(this);
    if (TEST.equals(action)) {
      // After a test call with the clock stopped, the service lingers 6 seconds, matching the
      // playback cap, before removing itself.
      handler.postDelayed(() -> { if (!clock.running) { stopForeground(STOP_FOREGROUND_REMOVE); stopSelf(); } }, 6000);
      return START_NOT_STICKY;
    }
    stopForeground(STOP_FOREGROUND_REMOVE); stopSelf(); return START_NOT_STICKY;
  }

  @Override public IBinder onBind(Intent intent) { return null; }

  void pulse() {
    long realtime = SystemClock.elapsedRealtime();
    // A reached milestone saves first, then plays the call and reschedules the alarm for the next
    // one.
    if (clock.consumeMilestone(realtime) > 0) { saveClock(); playCry(); schedule(); }
    // Saving and notifying are throttled to every 10 seconds; lastSave starts at 0, so the first
    // pulse always saves.
    if (realtime - lastSave >= 10000) {
      saveClock(); ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTICE, notification());
    }
  }

  void saveClock() {
    // commit() writes synchronously, so the state is on disk before the service may stop.
    long realtime = SystemClock.elapsedRealtime(); clock.checkpoint(realtime); lastSave = realtime;
    prefs(this).edit().putLong("elapsed", clock.accumulated).putLong("anchor", clock.anchor)
        .putLong("announced", clock.announced).putBoolean("running", clock.running)
        .putInt("session", clock.session).putInt("boot", boot(this)).commit();
  }

  /**
   * exactFallback records whether the last alarm was set inexactly, either by choice or because
   * the exact request threw SecurityException.
   */
  void schedule() {
    if (!clock.running) return;
    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
    long realtime = SystemClock.elapsedRealtime(), at = realtime + clock.nextDelay(realtime);
    try {
      if (NightPrayerReceiver.exact(this)) {
        manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pulseIntent(this));
        exactFallback = false;
      } else {
        manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pulseIntent(this));
        exactFallback = true;
      }
    } catch (SecurityException refused) {
      manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pulseIntent(this));
      exactFallback = true;
    }
  }

  Notification notification() {
    long elapsed = clock.elapsed(SystemClock.elapsedRealtime());
    PendingIntent open = PendingIntent.getActivity(this, NOTICE,
        new Intent(this, MainActivity.class).putExtra("openPrayer", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // setWhen is wall time minus elapsed, so the system chronometer shows the same count as the
    // clock.
    return new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_jalnetra)
        .setContentTitle(clock.running ? "JALNETRA · Prière en cours" : "JALNETRA · Compteur de prière")
        .setContentText(PrayerClock.display(elapsed) + (elapsed >= PrayerClock.HOUR
            ? " · Feu intensifié" : " · Cri toutes les 30 min"))
        .setWhen(System.currentTimeMillis() - elapsed).setUsesChronometer(clock.running)
        .setOngoing(true).setOnlyAlertOnce(true).setContentIntent(open)
        .setVisibility(Notification.VISIBILITY_PRIVATE).setCategory(Notification.CATEGORY_SERVICE)
        .addAction(new Notification.Action.Builder(null, "Pause", action(this, PAUSE)).build())
        .addAction(new Notification.Action.Builder(null, "Arrêter", action(this, RESET)).build())
        .build();
  }

  void playCry() {
    releaseSound();
    // No call is played when sound is off, volume is zero, or the ringer is not in normal mode.
    if (!sound(this) || volume(this) == 0 || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return;
    AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
    focus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(attributes)
        .setOnAudioFocusChangeListener(change -> { if (change < 0) releaseSound(); }).build();
    if (audio.requestAudioFocus(focus) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      releaseSound(); return;
    }
    try {
      player = new MediaPlayer(); player.setAudioAttributes(attributes);
      try (AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.eagle_call)) {
        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
      }
      player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
      player.setVolume(volume(this), volume(this));
      player.setOnCompletionListener(completed -> releaseSound());
      player.setOnErrorListener((failed, what, extra) -> { releaseSound(); return true; });
      // Any failure while setting up or starting the player releases whatever was acquired.
      player.prepare(); player.start(); handler.postDelayed(stopSound, 6000);
    } catch (Exception ignored) { releaseSound(); }
  }

  void releaseSound() {
    handler.removeCallbacks(stopSound);
    if (player != null) { try { player.release(); } catch (Exception ignored) {} player = null; }
    // focus is cleared before it is abandoned, so repeated calls abandon it only once.
    if (focus != null && audio != null) { AudioFocusRequest old = focus; focus = null; audio.abandonAudioFocusRequest(old); }
  }
  @Override public void onDestroy() {
    // All pending ticks, stops and delayed shutdowns are dropped, and the clock is saved one last
    // time if it was loaded.
    active = false; handler.removeCallbacksAndMessages(null); releaseSound();
    if (clock != null) saveClock(); super.onDestroy();
  }
}

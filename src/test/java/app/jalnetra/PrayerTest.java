/*
 * Robolectric tests of the prayer timer, run end to end. The prayer screen sends start-service
 * commands, and `deliver` hands each one by hand to a single `PrayerTimerService` controller. The
 * tests then check the notification, the half-hour alarm, how many sound players were created, the
 * paused and reset display, and how saved state is restored or dropped across boots. The last test
 * checks `PrayerClock` arithmetic directly.
 */
package app.jalnetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PrayerTest {
  /**
   * The controller is built on the first delivery and reused, so later commands reach the same
   * service instance; `commands` gives each `startCommand` a new start id.
   */
  ServiceController<PrayerTimerService> service; int commands;
  /** Hands the command that the app sent to the service, as the system would. */
  String deliver(Context app) {
    // Takes the oldest start-service intent queued on the shadow application, so each click that
    // sends a command must be followed by exactly one `deliver`.
    Intent intent = shadowOf((Application) app.getApplicationContext()).getNextStartedService();
    if (service == null) service = Robolectric.buildService(PrayerTimerService.class, intent).create();
    // Returning the action lets each test assert which command the screen sent.
    service.withIntent(intent).startCommand(0, ++commands); return intent.getAction();
  }
  static Notification notice(Context app) {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PrayerTimerService.NOTICE);
  }

  @Test public void aPrayerCountsCallsEveryHalfHourPausesAndStops() {
    // Counts `MediaPlayer` creations as the number of calls played; a one-element array is used
    // because the lambda cannot change a local int.
    int[] calls = {0}; ShadowMediaPlayer.setCreateListener((player, shadow) -> calls[0]++);
    MainActivity app = Ui.home(); Ui.click(app, "Prière");
    Ui.click(app, "Commencer"); long started = SystemClock.elapsedRealtime();
    assertEquals(PrayerTimerService.START, deliver(app));
    Notification notice = notice(app);
    assertEquals("JALNETRA · Prière en cours", notice.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(PrayerTimerService.PAUSE, shadowOf(notice.actions[0].actionIntent).getSavedIntent().getAction());
    assertTrue(shadowOf(notice.contentIntent).getSavedIntent().getBooleanExtra("openPrayer", false));
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // The first alarm is due one half hour after the time read just after clicking start.
    assertEquals(started + PrayerClock.HALF_HOUR, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

    // Advancing the main looper by half an hour must play exactly one call.
    Ui.idle(PrayerClock.HALF_HOUR);
    assertEquals(1, calls[0]);
    Ui.idle(1000); assertTrue(Ui.has(app, "00:30:0") && Ui.has(app, "Reprendre"));
    Ui.click(app, "Cri de l’aigle");
    assertEquals(PrayerTimerService.SOUND, deliver(app));
    // Across the second milestone no new player is created, but the notification text switches to
    // the intensified wording.
    Ui.idle(PrayerClock.HALF_HOUR + 10_000);
    assertEquals(1, calls[0]);
    assertTrue(notice(app).extras.getString(Notification.EXTRA_TEXT).contains("Feu intensifié"));

    Ui.click(app, "Pause"); assertEquals(PrayerTimerService.PAUSE, deliver(app));
    // The display is read from saved state before a further minute of idling; the screen must
    // still show it afterwards, so pausing freezes the count at about one hour.
    String paused = PrayerClock.display(PrayerTimerService.read(app).accumulated);
    Ui.idle(60_000);
    assertTrue(paused.startsWith("01:00:") && Ui.has(app, paused));
    // Pausing also stops the service.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    Ui.click(app, "Arrêter"); assertEquals(PrayerTimerService.RESET, deliver(app));
    Ui.idle(1000);
    assertTrue(Ui.has(app, "00:00:00") && Ui.has(app, "Commencer"));
  }

  /**
   * Saved running state is handed back with RESTORE after the service dies. It is dropped once the
   * stored boot number no longer matches.
   */
  @Test public void aCountingClockIsHandedBackButOneFromAnotherBootIsNot() {
    MainActivity app = Ui.home(); Ui.click(app, "Prière"); Ui.click(app, "Commencer"); deliver(app);
    service.destroy();
    app.onBackPressed(); Ui.click(app, "Prière");
    assertEquals(PrayerTimerService.RESTORE, deliver(app));
    assertTrue(PrayerTimerService.read(app).running);
    service.destroy();
    // Writing another boot number makes the saved state look as if it came from a different boot.
    PrayerTimerService.prefs(app).edit().putInt("boot", 7).commit();
    assertFalse(PrayerTimerService.read(app).running);
    // The default `true` proves that `read` itself rewrote the stored flag to false, rather than
    // just reporting it.
    assertFalse(PrayerTimerService.prefs(app).getBoolean("running", true));
    app.onBackPressed(); Ui.click(app, "Prière");
    // With the stale state dropped, reopening the screen starts no service.
    assertNull(shadowOf(app.getApplication()).getNextStartedService());
  }

  @Test public void theNotificationOpensThePrayerScreenAfterTheCode() {
    Ui.home();
    // A start intent carrying `openPrayer`, as the notification sends, must pass the code screen
    // and then land on the prayer screen.
    MainActivity app = Ui.start(new Intent().putExtra("openPrayer", true));
    Ui.type(app, "Code", Ui.CODE); Ui.click(app, "Déverrouiller");
    assertTrue(Ui.has(app, "Tester le cri"));
  }

  @Test public void prayerClockRules() {
    PrayerClock clock = new PrayerClock();
    // The second `start` is ignored while running, so the elapsed time at 10 000 is 10 000 − 1000
    // = 9000.
    clock.start(1000); clock.start(5000);
    assertEquals(9000, clock.elapsed(10_000));
    clock.pause(10_000); assertEquals(9000, clock.elapsed(99_000));
    assertEquals(0, clock.consumeMilestone(99_000));
    clock.start(100_000);
    // `mark` is when elapsed reaches exactly one half hour: 9000 plus (`mark` − 100 000) equals
    // `HALF_HOUR`.
    long mark = 100_000 + PrayerClock.HALF_HOUR - 9000;
    assertEquals(PrayerClock.HALF_HOUR, clock.nextDelay(mark));
    // Each milestone is reported once, in minutes; a second call just after returns 0.
    assertEquals(30, clock.consumeMilestone(mark)); assertEquals(0, clock.consumeMilestone(mark + 1));
    assertFalse(clock.intense(mark));
    // 35 minutes later the elapsed time is 65 minutes, so the 60 milestone is reported and the
    // clock counts as intense.
    assertEquals(60, clock.consumeMilestone(mark + 35 * 60_000L));
    assertTrue(clock.intense(mark + 35 * 60_000L));
    clock.reset(200_000);
    assertEquals(0, clock.elapsed(300_000)); assertEquals(0, clock.announced); assertFalse(clock.running);
    // 3 661 999 ms is cut to whole seconds, negative values show as zero, and hours go past 24
    // without wrapping.
    assertEquals("01:01:01", PrayerClock.display(3_661_999)); assertEquals("00:00:00", PrayerClock.display(-1));
    assertEquals("25:00:00", PrayerClock.display(25 * PrayerClock.HOUR));
  }
}

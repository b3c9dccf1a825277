/*
 * Tests for the reminders screen, which turns a chosen date, time and session into an exact alarm.
 * The receivers are fired by hand with each alarm's saved intent, then the test follows the
 * notification's content intent through the code screen to the session. The night watch switch
 * schedules nightly alarms that notify at most once per night. `DevotionRules` checks of verse
 * keys, colours and night times close the file.
 */
package app.jalnetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
  static ShadowAlarmManager alarms(Context app) { return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)); }
  static NotificationManager notices(Context app) { return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE); }

  @Test public void aReminderBecomesAnAlarmWhoseNotificationOpensItsSession() {
    MainActivity app = Ui.home(); Ui.click(app, "Rappels");
    // An impossible date is refused with a toast and schedules nothing.
    Ui.type(app, "Date", "2030-02-30"); Ui.click(app, "Ajouter");
    assertEquals("Date ou heure invalide.", ShadowToast.getTextOfLatestToast());
    assertTrue(alarms(app).getScheduledAlarms().isEmpty());
    // Spinner position 3 selects the session whose title appears in the list line checked below.
    Ui.choose(app, 3);
    Ui.type(app, "Date", "2030-01-02"); Ui.type(app, "Heure", "07:30"); Ui.click(app, "Ajouter");
    assertTrue(Ui.has(app, "02/01/2030 07:30 · Le courage de parler"));
    // `clear()` zeroes seconds and milliseconds, so the expected trigger is exactly 07:30:00.000
    // in the default zone.
    Calendar at = Calendar.getInstance(); at.clear(); at.set(2030, Calendar.JANUARY, 2, 7, 30);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
    assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

    // Fires the receiver directly with the alarm's saved intent instead of advancing the clock to
    // 2030.
    new ReminderReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    Notification notice = shadowOf(notices(app)).getNotification(3);
    assertEquals("JALNETRA · Un temps pour prier", notice.extras.getString(Notification.EXTRA_TITLE));
    Intent open = shadowOf(notice.contentIntent).getSavedIntent();
    MainActivity opened = Ui.start(open);
    Ui.type(opened, "Code", Ui.CODE); Ui.click(opened, "Déverrouiller");
    assertTrue(Ui.has(opened, "Jérémie 1:4–10"));

    // The same intent, given through `onNewIntent` to an activity already unlocked, must also open
    // the reading.
    ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
    Ui.idle(MainActivity.SPLASH); Ui.type(running.get(), "Code", Ui.CODE); Ui.click(running.get(), "Déverrouiller");
    running.newIntent(open); Ui.idle(100);
    assertTrue(Ui.has(running.get(), "Jérémie 1:4–10"));

    // Deleting on the first activity cancels the alarm and removes the entry.
    Ui.click(app, "Supprimer");
    assertTrue(alarms(app).getScheduledAlarms().isEmpty());
    assertFalse(Ui.has(app, "Le courage de parler"));
  }

  @Test public void aNightWatchNotifiesOnceANightAndSetsTheNext() {
    MainActivity app = Ui.home(); Ui.click(app, "Rappels");
    Ui.click(app, "Veille de minuit");
    ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
    // The expected trigger uses hour 0 in the default time zone, matching the midnight switch.
    long midnight = DevotionRules.nextNight(System.currentTimeMillis(), 0, TimeZone.getDefault());
    assertEquals(midnight, alarm.getTriggerAtMs());
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    new NightPrayerReceiver().onReceive(app, fired);
    assertEquals("JALNETRA · Veille de minuit",
        shadowOf(notices(app)).getNotification(810_000).extras.getString(Notification.EXTRA_TITLE));
    assertEquals(8, shadowOf(shadowOf(notices(app)).getNotification(810_000).contentIntent).getSavedIntent().getIntExtra("openSession", -1));
    notices(app).cancelAll();
    // A second firing on the same night posts nothing after `cancelAll`, yet one alarm stays
    // scheduled for a following night.
    new NightPrayerReceiver().onReceive(app, fired);
    assertEquals(0, shadowOf(notices(app)).size());
    assertEquals(1, alarms(app).getScheduledAlarms().size());
    app.onBackPressed(); Ui.click(app, "Rappels");
    // On reopening, the switches show the stored choice.
    assertTrue(((Switch) Ui.find(app, "Veille de minuit")).isChecked());
    assertFalse(((Switch) Ui.find(app, "Veille de 3 h")).isChecked());
  }

  @Test public void devotionRules() {
    assertTrue(DevotionRules.validVerseKey("ISA:6:5")); assertTrue(DevotionRules.validVerseKey("1CO:14:29"));
    // A key is an upper-case three-character book code, then chapter and verse with no leading
    // zeros; a chapter of 1000, a missing verse and null are refused.
    for (String bad : new String[]{"isa:6:5", "IS:6:5", "ISA:06:5", "ISA:1000:1", "ISA:6", null}) assertFalse(bad, DevotionRules.validVerseKey(bad));
    assertFalse(DevotionRules.validColor(-1)); assertTrue(DevotionRules.validColor(0));
    assertTrue(DevotionRules.validColor(3)); assertFalse(DevotionRules.validColor(4));
    TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
    Calendar day = Calendar.getInstance(paris); day.clear(); day.set(2026, Calendar.MARCH, 10, 2, 0);
    long two = day.getTimeInMillis(), hour = 3_600_000L;
    // From 02:00 on 10 March the next 03:00 is one hour later. At exactly 03:00 the next one is
    // the following day, 25 h after `two`, so the result is strictly later than the given time.
    assertEquals(two + hour, DevotionRules.nextNight(two, 3, paris));
    assertEquals(two + 25 * hour, DevotionRules.nextNight(two + hour, 3, paris));
    // One millisecond after 03:00, the next midnight is 22 h after `two`.
    assertEquals(two + 22 * hour, DevotionRules.nextNight(two + hour + 1, 0, paris));
    try { DevotionRules.nextNight(two, 2, paris); fail(); } catch (IllegalArgumentException expected) {}
    // The night key is the year and day of the year: 31 + 28 + 10 gives 69 for 10 March, and 23:00
    // on 9 March gives 68.
    assertEquals("2026-69", DevotionRules.nightDay(two, paris));
    assertEquals("2026-68", DevotionRules.nightDay(two - 3 * hour, paris));
  }
}

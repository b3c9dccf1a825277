/*
 * Schedules and delivers prayer reminder notifications. schedule() sets a wake-up alarm from a
 * JSON entry holding an id, a time and a session; when it fires, onReceive posts a notification
 * that opens the main screen on that session. The alarm's request code is the entry id, which is
 * also how cancel() finds it again.
 */
package app.jalnetra;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class ReminderReceiver extends BroadcastReceiver {
  static final String CHANNEL = "jalnetra-prieres";
  public static void channel(Context c) {
    NotificationChannel ch = new NotificationChannel(CHANNEL, "Rendez-vous de prière", NotificationManager.IMPORTANCE_DEFAULT);
    ((NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(ch);
  }
  /**
   * The session extra does not take part in PendingIntent matching, so cancel() can pass 0 and
   * still find the alarm set for any session.
   */
  static PendingIntent pending(Context c, int id, int session) {
    Intent i = new Intent(c, ReminderReceiver.class); i.putExtra("session", session);
    return PendingIntent.getBroadcast(c, id, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
  public static void schedule(Context c, JSONObject r) {
    // The alarm may fire anywhere in a ten-minute window starting at "at" (wall-clock ms); a
    // missing or malformed key throws and nothing is scheduled.
    try { ((AlarmManager)c.getSystemService(Context.ALARM_SERVICE))
      .setWindow(AlarmManager.RTC_WAKEUP, r.getLong("at"), 10*60*1000L, pending(c, r.getInt("id"), r.getInt("session"))); } catch (Exception e) {}
  }
  public static void cancel(Context c, int id) {
    ((AlarmManager)c.getSystemService(Context.ALARM_SERVICE)).cancel(pending(c, id, 0));
  }
  @Override public void onReceive(Context c, Intent i) {
    // The channel is created on every delivery so the notification has a channel even if the app
    // never ran first; the session is clamped to a valid index of Content.SESSIONS.
    channel(c); int s = Core.clamp(i.getIntExtra("session", 0), 0, Content.SESSIONS.length - 1);
    Intent open = new Intent(c, MainActivity.class); open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); open.putExtra("openSession", s);
    // The session is used as both the request code and the notification id, so a newer reminder
    // for the same session replaces the older one.
    PendingIntent p = PendingIntent.getActivity(c, s, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification n = new Notification.Builder(c, CHANNEL).setSmallIcon(R.drawable.ic_jalnetra)
      .setContentTitle("JALNETRA · Un temps pour prier")
      .setContentText(Content.SESSIONS[s][0]).setContentIntent(p).setAutoCancel(true).build();
    // If posting notifications is refused, the reminder is dropped without failing the receiver.
    try { ((NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(s, n); } catch (SecurityException denied) {}
  }
}

/*
 * Schedules and delivers optional night-prayer reminders at midnight and 3 a.m. configure stores
 * the two switches and calls schedule, which cancels and re-arms one alarm per enabled hour at the
 * time given by DevotionRules.nextNight. When an alarm fires, onReceive checks the switch and a
 * per-day delivered marker in the same preferences, posts a notification that opens MainActivity,
 * and calls schedule again, so each delivery arms the next one.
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
import android.content.SharedPreferences;
import android.os.Build;

import java.util.TimeZone;

public final class NightPrayerReceiver extends BroadcastReceiver {
    static final String CHANNEL = "jalnetra-veilles";
    static final String PREFS = "jalnetra-night";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Any hour other than 0 maps to "three"; callers pass only 0 or 3.
     */
    static String key(int hour) {
        return hour == 0 ? "midnight" : "three";
    }

    static boolean enabled(Context context, int hour) {
        return prefs(context).getBoolean(key(hour), false);
    }

    static PendingIntent pending(Context context, int hour) {
        // Request code 810000+hour and a per-hour action keep the two alarms distinct, so the
        // cancel in schedule matches the alarm set earlier for the same hour.
        return PendingIntent.getBroadcast(context, 810_000 + hour,
                new Intent(context, NightPrayerReceiver.class).setAction("app.jalnetra.NIGHT_" + hour)
                        .putExtra("hour", hour),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean exact(Context context) {
        // Before Android 12 (S), exact alarms need no permission check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    public static void configure(Context context, boolean midnight, boolean three) {
        // commit writes the values to storage before returning, ahead of rescheduling.
        prefs(context).edit().putBoolean("midnight", midnight).putBoolean("three", three).commit();
        schedule(context);
    }

    public static void schedule(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int hour : new int[]{0, 3}) {
            PendingIntent intent = pending(context, hour);
            // Cancelling first removes the alarm of an hour that was switched off and avoids
            // keeping an old alarm next to the new one.
            manager.cancel(intent);
            if (!enabled(context, hour)) continue;
            long trigger = DevotionRules.nextNight(System.currentTimeMillis(), hour, TimeZone.getDefault());
            try {
                if (exact(context)) manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, intent);
                else manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, intent);
            } catch (SecurityException ignored) {
                // If exact scheduling is refused, the alarm is set inexactly instead.
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, intent);
            }
        }
    }

    static void channel(Context context) {
        // Called before every notification. Creating a channel with an existing id does not reset
        // its importance.
        NotificationChannel channel = new NotificationChannel(CHANNEL, "Veilles de prière nocturne", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Rappels personnels à minuit et à 3 h, selon les options choisies.");
        channel.enableVibration(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @Override public void onReceive(Context context, Intent intent) {
        int hour = intent.getIntExtra("hour", -1);
        // Ignores intents without a valid hour, and alarms for an hour that was turned off after
        // scheduling.
        if ((hour != 0 && hour != 3) || !enabled(context, hour)) return;
        String day = DevotionRules.nightDay(System.currentTimeMillis(), TimeZone.getDefault());
        // A marker equal to today's key means this hour was already shown today, so the alarm is
        // only re-armed.
        if (day.equals(prefs(context).getString("delivered" + hour, ""))) {
            schedule(context);
            return;
        }
        // The marker is stored before notifying, so a notification that fails is not retried on
        // the same day.
        prefs(context).edit().putString("delivered" + hour, day).commit();
        channel(context);
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("openSession", 8);
        // This is an activity PendingIntent, so sharing the request code with the broadcast one
        // does not make them match.
        PendingIntent pending = PendingIntent.getActivity(context, 810_000 + hour, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = hour == 0 ? "JALNETRA · Veille de minuit" : "JALNETRA · Veille de 3 h";
        String text = hour == 0 ? "Un temps pour prier et rendre grâce · Psaume 119:62"
                : "Un temps pour méditer dans la nuit · Psaume 63:7";
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_jalnetra).setContentTitle(title).setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text)).setContentIntent(pending)
                .setAutoCancel(true).setCategory(Notification.CATEGORY_REMINDER)
                .setVisibility(Notification.VISIBILITY_PRIVATE).build();
        // A SecurityException from notify is ignored so that the next alarm is still scheduled
        // below.
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(810_000 + hour, notification);
        } catch (SecurityException ignored) {
        }
        schedule(context);
    }
}

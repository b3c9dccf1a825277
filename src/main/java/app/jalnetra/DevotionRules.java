/*
 * Rules shared by the notes and the night reminders: verse-key and color-index checks, the next
 * trigger time for midnight or 3 a.m., and a per-day key that NightPrayerReceiver uses to detect a
 * reminder already sent that day.
 */
package app.jalnetra;

import java.util.Calendar;
import java.util.TimeZone;

public final class DevotionRules {
    public static final int[] COLORS = {0xFFF4BB59, 0xFF7FC9B7, 0xFF99BFFA, 0xFFD2A4DF};

    public static boolean validVerseKey(String key) {
        // Three uppercase letters or digits, then two numbers of one to three digits with no
        // leading zero: "ABC:3:16" passes, "ABC:0:1" fails.
        return key != null && key.matches("[A-Z0-9]{3}:[1-9][0-9]{0,2}:[1-9][0-9]{0,2}");
    }

    /**
     * Checks an index into COLORS (0 to 3), not an ARGB value.
     */
    public static boolean validColor(int color) { return color >= 0 && color < COLORS.length; }

    public static long nextNight(long now, int hour, TimeZone zone) {
        if (hour != 0 && hour != 3) throw new IllegalArgumentException("Heure de veille invalide");
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A target time that is not strictly later moves to the next day. With now at exactly
        // 03:00:00.000 and hour 3, the result is tomorrow at 03:00.
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        }
        return calendar.getTimeInMillis();
    }

    public static String nightDay(long now, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(now);
        // Day of year is not zero-padded, for example "2024-5", so the string is only fit for
        // equality checks.
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
    }
}

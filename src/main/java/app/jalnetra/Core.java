/*
 * Static helpers for a day-based plan: strict yyyy-MM-dd parsing, converting a date into a day
 * offset from a start date, countdown and today formatting, and a seven-row table of French texts
 * chosen by index. dayIndex builds on date, and none of the methods keeps state between calls.
 */
package app.jalnetra;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Core {
    public static final int[] DAYS = {1, 2, 3, 7, 14, 21, 40};

    /**
     * If min is greater than max the result is always min, because Math.max is applied last.
     */
    public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    public static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            Date parsed = format.parse(text);
            // The round-trip check rejects text that parses but is not in canonical form:
            // "2024-1-5" or "2024-01-05x" both parse, but they reformat differently and give null.
            // Null text throws inside parse and also ends as null.
            return format.format(parsed).equals(text) ? parsed : null;
        } catch (Exception ignored) { return null; }
    }

    /**
     * Counts how many calendar days the start lies after the parsed date, from 0 up to maxDays, by
     * stepping a copy of the date forward one day at a time and comparing year and day of year, so
     * the time of day in start is ignored. For example, "2024-03-01" against a start of 2024-03-03
     * at 15:00 with maxDays 7 returns 2. A gap of maxDays or more returns maxDays, and invalid
     * text or a date after the start returns 0.
     */
    public static int dayIndex(String text, Date start, int maxDays) {
        Date date = date(text);
        int i = 0;
        if (date == null) return 0;
        Calendar candidate = Calendar.getInstance();
        Calendar origin = Calendar.getInstance();
        candidate.setTime(date);
        origin.setTime(start);
        // The candidate sits at midnight, so a start later on the same day is not before it and
        // falls through to the loop, which returns 0.
        if (candidate.after(origin)) return 0;
        // The first day is always compared, even when maxDays is zero or negative.
        do {
            if (candidate.get(Calendar.YEAR) == origin.get(Calendar.YEAR)
                    && candidate.get(Calendar.DAY_OF_YEAR) == origin.get(Calendar.DAY_OF_YEAR)) return i;
            candidate.add(Calendar.DAY_OF_YEAR, 1);
        } while (++i < maxDays);
        return maxDays;
    }

    public static String clock(long milliseconds) {
        // Rounds up to whole seconds, so 1 ms shows "00:01" and negative input shows "00:00".
        // Minutes do not wrap: 3 600 000 ms shows "60:00".
        long seconds = Math.max(0L, (milliseconds + 999L) / 1000L);
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Uses the default time zone, because SimpleDateFormat is not given one.
     */
    public static String today() { return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()); }

    public static String[] stages(int index) {
        String[][] values = {
            {"Se rendre disponible", "Lire lentement le passage. Que dit-il dans son contexte ?", "Quel espace puis-je faire à Dieu aujourd’hui ?"},
            {"Écouter avec patience", "Relire le passage et garder un temps de silence, sans chercher à provoquer une expérience.", "Qu’est-ce qui demande encore du temps ou du discernement ?"},
            {"Examiner son cœur", "Relever une attitude à travailler et la confier à Dieu dans la prière.", "Quelle motivation ai-je besoin de réexaminer ?"},
            {"Intercéder avec amour", "Présenter une personne ou une communauté à Dieu et chercher une manière concrète de la servir.", "Pour qui puis-je poser un geste de compassion ?"},
            {"Mettre en pratique", "Choisir une action simple inspirée du passage et prier avant de l’accomplir.", "Quel geste juste puis-je accomplir aujourd’hui ?"},
            {"Approfondir", "Comparer ce que l’on retient avec le texte biblique et, si nécessaire, en parler à une personne de confiance.", "Qu’est-ce que je souhaite approfondir ou faire examiner ?"},
            {"Rendre grâce et relire", "Relire ses notes, remercier Dieu et accueillir le repos.", "Qu’ai-je appris et que veux-je poursuivre ?"}
        };
        // floorMod wraps any index into 0..6, including negative ones: 9 gives row 2 and -1 gives
        // row 6.
        return values[Math.floorMod(index, values.length)];
    }
}

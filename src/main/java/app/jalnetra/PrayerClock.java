/*
 * Pausable stopwatch kept in public fields: the total is accumulated plus, while running, the time
 * since anchor. Every method takes the current time from the caller. It also remembers the last
 * half-hour mark it reported.
 */
package app.jalnetra;

import java.util.Locale;

public final class PrayerClock {
    public static final long HALF_HOUR = 30L * 60L * 1000L;
    public static final long HOUR = 60L * 60L * 1000L;

    public long anchor;
    public long accumulated;
    public boolean running;
    public long announced;
    public int session;

    public long elapsed(long now) {
        // A negative accumulated value, or a now before anchor, counts as zero.
        return Math.max(0L, accumulated) + (running ? Math.max(0L, now - anchor) : 0L);
    }

    public void start(long now) {
        if (!running) {
            anchor = now;
            running = true;
        }
    }

    public void pause(long now) {
        // Adds the running span to accumulated; calling it while already paused leaves the total
        // unchanged.
        accumulated = elapsed(now);
        anchor = now;
        running = false;
    }

    public void reset(long now) {
        accumulated = 0L;
        anchor = now;
        announced = 0L;
        running = false;
    }

    public void checkpoint(long now) {
        // Folds the time in the same way but leaves running as it is.
        accumulated = elapsed(now);
        anchor = now;
    }

    /**
     * Returns the elapsed minutes at a newly reached half-hour mark, once per mark. At 65 minutes
     * it returns 60, then 0 until 90 minutes. Several marks passed between calls are reported as
     * the latest one only.
     */
    public long consumeMilestone(long now) {
        if (!running) return 0L;
        long milestones = elapsed(now) / HALF_HOUR;
        if (milestones <= announced) return 0L;
        announced = milestones;
        return milestones * 30L;
    }

    /**
     * Exactly on a mark this returns a full HALF_HOUR, never 0.
     */
    public long nextDelay(long now) { return HALF_HOUR - (elapsed(now) % HALF_HOUR); }

    public boolean intense(long now) { return elapsed(now) >= HOUR; }

    public static String display(long milliseconds) {
        // Hours do not wrap, and negative input shows "00:00:00".
        long seconds = Math.max(0L, milliseconds) / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }
}

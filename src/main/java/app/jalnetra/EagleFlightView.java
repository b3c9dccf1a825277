/*
 * Custom View that plays a ten-second splash animation: a gradient background, rising embers, an
 * eagle sprite drawn from a 3x2 atlas of six frames, a title and a progress bar. All timing is
 * SystemClock.elapsedRealtime minus the start passed to the constructor, so the caller must take
 * that start from the same clock. Each onDraw posts the next frame until progress reaches 1 or the
 * view is paused, and pause(false) restarts the loop.
 */
package app.jalnetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

public final class EagleFlightView extends View {
    private static final long DURATION = 10_000L;
    private final Bitmap atlas;
    /**
     * A single Paint is used for every step, and shader, color, alpha, typeface and alignment
     * carry over between steps, so each step sets what it needs first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final long started;
    private boolean paused = false;

    public EagleFlightView(Context context, long started) {
        super(context);
        // Progress and frame timing are measured from the given start.
        this.started = started;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the bitmap at its stored pixel size, so the cell sizes
        // in drawFrame match the real grid.
        options.inScaled = false;
        atlas = BitmapFactory.decodeResource(getResources(), R.drawable.eagle_flight, options);
        setContentDescription("L’aigle doré de JALNETRA déploie ses ailes et prend son envol.");
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * Pausing only stops onDraw from posting the next frame. Because time keeps running from
     * started, a resume jumps ahead instead of continuing where it stopped.
     */
    public void pause(boolean value) {
        paused = value;
        if (!paused) invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth(), height = getHeight();
        // Skips drawing until layout has given the view a size.
        if (width <= 0 || height <= 0) return;
        // For example, 2 500 ms after start gives a progress of 0.25.
        float progress = Math.max(0f, Math.min(1f, (SystemClock.elapsedRealtime() - started) / (float) DURATION));

        paint.setAlpha(255);
        paint.setShader(new LinearGradient(0, 0, 0, height, new int[]{0xFF060B16, 0xFF142238, 0xFF090F1C}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(new RadialGradient(width * .5f, height * .55f, width * .7f, new int[]{0x707A461E, 0x00142238}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        // The shader is cleared so that the solid colors below are not replaced by the gradient.
        paint.setShader(null);

        // The x positions are spread with (i*71)%101, and each ember has its own phase of i*0.037,
        // so they wrap from the bottom to the top at different times. Alpha is 110 times the
        // height reached, so embers brighten as they rise. Radii cycle 1.4, 2.4, 3.4.
        for (int i = 0; i < 35; i++) {
            float x = ((i * 71) % 101) / 100f * width;
            float rise = (progress * .8f + i * .037f) % 1f;
            float y = height * (1f - rise);
            paint.setColor(i % 3 == 0 ? 0xFFF4BB59 : 0xFFBF682C);
            paint.setAlpha((int) (110 * (1f - y / height)));
            canvas.drawCircle(x + (float) Math.sin(progress * 5f + i) * 9f, y, 1.4f + (i % 3), paint);
        }

        if (atlas != null) {
            // lift reaches 1 at progress 0.2, entry eases to 1 at progress 2/3, and exit stays 0
            // until 0.8, then climbs to 1. At 0.9: exit 0.5, entry 1, scale 0.68+0.3-0.275=0.705.
            float lift = Math.min(1f, progress * 5f);
            float exit = Math.max(0f, (progress - .8f) / .2f);
            float entry = (float) Math.sin(Math.min(1f, progress * 1.5f) * Math.PI / 2f);
            float scale = .68f + .3f * entry - .55f * exit;
            float wingWidth = Math.min(width * 1.1f, height * .8f) * scale;
            // The eagle rises from 62% to 40% of the height as lift grows, then moves further up
            // by 65% of the height times exit, with a small sine bob of 0.9% of the height.
            float centerX = width / 2f, centerY = height * (.62f - .22f * lift - .65f * exit) + (float) Math.sin(progress * 18f) * height * .009f;
            RectF destination = new RectF(centerX - wingWidth / 2f, centerY - wingWidth / 2f, centerX + wingWidth / 2f, centerY + wingWidth / 2f);
            // One sprite frame every 175 ms, with the fractional part cross-fading into the next
            // frame and wrapping from 5 to 0. At 1 000 ms, frame is 5.714, so frame 5 is drawn and
            // frame 0 is drawn over it at 71% of base.
            float frame = (SystemClock.elapsedRealtime() - started) / 175f;
            int first = (int) frame % 6;
            int second = (first + 1) % 6;
            // Fades in over the first eighth of the progress and fades to zero during the exit.
            int base = (int) (255 * Math.min(1f, progress * 8f) * (1f - exit));
            drawFrame(canvas, first, destination, base);
            drawFrame(canvas, second, destination, (int) (base * (frame - (int) frame)));
        }

        paint.setAlpha(255);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFF4BB59);
        paint.setTextSize(width * .083f);
        canvas.drawText("S H A M A R", width / 2f, height * .76f, paint);
        paint.setColor(0xFFE5D7BF);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        paint.setTextSize(width * .035f);
        canvas.drawText("Ta chambre prophétique", width / 2f, height * .805f, paint);

        paint.setColor(0x554F5F73);
        canvas.drawRoundRect(width * .24f, height * .85f, width * .76f, height * .854f, 3, 3, paint);
        paint.setColor(0xFFF4BB59);
        canvas.drawRoundRect(width * .24f, height * .85f, width * (.24f + .52f * progress), height * .854f, 3, 3, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        if (!paused && progress < 1f) postInvalidateOnAnimation();
    }

    /**
     * Cells 0–2 come from the top row and 3–5 from the bottom row. The method expects a non-null
     * atlas and resets alpha to 255 for later drawing.
     */
    void drawFrame(Canvas canvas, int index, RectF destination, int alpha) {
        int cellWidth = atlas.getWidth() / 3;
        int cellHeight = atlas.getHeight() / 2;
        Rect source = new Rect((index % 3) * cellWidth, (index / 3) * cellHeight, (index % 3 + 1) * cellWidth, (index / 3 + 1) * cellHeight);
        paint.setAlpha(Math.max(0, alpha));
        canvas.drawBitmap(atlas, source, destination, paint);
        paint.setAlpha(255);
    }
}

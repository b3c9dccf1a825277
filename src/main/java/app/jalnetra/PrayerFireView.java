/*
 * Draws an animated fire whose look depends on how long a prayer timer has run, switching to a
 * larger, brighter and busier flame once one hour is reached. The owner pushes the latest elapsed
 * time and running flag through update(); onDraw then adds the wall time passed since that call,
 * so the flames keep moving between updates. While running and on screen, each frame asks for the
 * next, and when paused a single still frame is drawn. One Paint and one Path are reused for every
 * shape, so each draw step clears its shader and alpha afterwards.
 */
package app.jalnetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

/** Code-drawn prayer fire that intensifies after sixty minutes. */
public final class PrayerFireView extends View {
  final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  final Path flame = new Path();
  /**
   * elapsed is the timer value handed in by update(), and updated is the elapsedRealtime at that
   * moment, used to extrapolate between calls.
   */
  long elapsed = 0, updated = 0;
  boolean running = false;

  public PrayerFireView(Context context) {
    super(context);
    setContentDescription("Feu de prière animé");
  }

  /**
   * The accessibility text is rewritten only when the hour index or the running flag changes, e.g.
   * going from 3,599,000 to 3,601,000 ms moves the index from 0 to 1.
   */
  public void update(long elapsed, boolean running) {
    boolean stateChanged = this.elapsed / PrayerClock.HOUR != elapsed / PrayerClock.HOUR
        || this.running != running;
    this.elapsed = elapsed;
    updated = SystemClock.elapsedRealtime();
    this.running = running;
    if (stateChanged) {
      setContentDescription(elapsed >= PrayerClock.HOUR
          ? "Feu de prière intensifié après une heure" : "Feu de prière");
    }
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float w = getWidth(), h = getHeight();
    if (w <= 0 || h <= 0) return;
    // Paused timers use the stored value as is, so the frame stays frozen at the last reported
    // time.
    long adjusted = elapsed + (running ? SystemClock.elapsedRealtime() - updated : 0);
    boolean intense = adjusted >= PrayerClock.HOUR;
    float t = adjusted / 1000f;
    float base = h * .91f;
    float intensity = intense ? 1f : .63f;
    paint.setShader(new RadialGradient(w * .5f, h * .78f, w * .65f, new int[] {
        intense ? 0x998E4010 : 0x606B2512, 0xFF141E2E}, null, Shader.TileMode.CLAMP));
    canvas.drawRect(0, 0, w, h, paint);
    paint.setShader(null);

    // Flames are spread evenly from 18% to 82% of the width; more and wider flames are drawn after
    // one hour.
    int count = intense ? 17 : 11;
    for (int i = 0; i < count; i++) {
      float offset = i / (float) (count - 1);
      float x = w * (.18f + offset * .64f);
      // centerBias peaks at 1 for the middle flame and falls toward the edges: with 11 flames, i=5
      // gives 1 and i=0 gives 1 - 5/5.5, about 0.09, so the middle flame is the tallest.
      float centerBias = 1f - Math.abs((i - (count - 1) / 2f) / (count / 2f));
      float height = h * intensity * (.18f + centerBias * .52f)
          * (.86f + .11f * (float) Math.sin(t * 3.3 + i * 2.1)
          + .06f * (float) Math.sin(t * 6 + i));
      float sway = w * .04f * (float) Math.sin(t * 2.4 + i * 1.9);
      float widthFactor = intense ? .12f : .105f;
      // Each flame is layered from an outer body to a smaller inner core, with a third, brightest
      // core only after one hour.
      drawFlame(canvas, x, base, w * widthFactor, height, sway, 0xFFD53B16, 0xFFFFA230);
      drawFlame(canvas, x, base, w * widthFactor * .58f, height * .72f, sway * .7f,
          0xFFFA8D21, intense ? 0xFFFFF5BC : 0xFFFFD36A);
      if (intense) {
        drawFlame(canvas, x, base, w * widthFactor * .24f, height * .42f, sway * .4f,
            0xFFFFC84A, 0xFFFFFFE5);
      }
    }

    paint.setShader(new RadialGradient(w * .5f, base, w * .3f, new int[]{
        intense ? 0xCCFFF0AA : 0x99FFC559, 0x00F16A20}, null, Shader.TileMode.CLAMP));
    canvas.drawOval(w * .13f, base - h * .06f, w * .87f, base + h * .08f, paint);
    paint.setShader(null);

    int particles = intense ? 54 : 24;
    for (int index = 0; index < particles; index++) {
      // Each particle rises from the base and wraps around; at t=10 and index 7, speed is (0.14 +
      // 2*0.012)*10 = 1.64, loop is (1.64 + 0.469) % 1 = 0.109, and the horizontal slot is (7*29)
      // % 53 = 44, i.e. 68% of the width.
      float speed = (.14f + (index % 5) * .012f) * t;
      float loop = (speed + index * .067f) % 1f;
      float x = w * (.24f + ((index * 29) % 53) / 100f)
          + (float) Math.sin(t + index) * w * .03f;
      float y = base - loop * h * (intense ? .88f : .62f);
      paint.setColor(index % 3 == 0 ? 0xFFFFE8A1 : 0xFFF79438);
      // Particles fade as they rise, from alpha 180 at the base to 0 at the top of the loop.
      paint.setAlpha((int) (180 * (1f - loop)));
      canvas.drawCircle(x, y, (intense ? 2.2f : 1.6f) + (index % 2), paint);
    }
    paint.setAlpha(255);
    // Redrawing continues only while running and visible, so a paused or hidden view stops asking
    // for frames.
    if (running && getWindowVisibility() == VISIBLE && isShown()) {
      postInvalidateOnAnimation();
    }
  }

  /**
   * The path is a teardrop: from the left base it curves up to a tip shifted by sway, then back
   * down to the right base.
   */
  void drawFlame(Canvas canvas, float x, float y, float width, float height,
      float sway, int outer, int inner) {
    flame.reset();
    flame.moveTo(x - width, y);
    flame.cubicTo(x - width * 1.3f, y - height * .4f,
        x + width * .4f + sway, y - height * .5f, x + sway, y - height);
    flame.cubicTo(x + width * .9f + sway, y - height * .66f,
        x + width * 1.25f, y - height * .25f, x + width, y);
    flame.close();
    paint.setShader(new LinearGradient(x, y, x, y - height, outer, inner, Shader.TileMode.CLAMP));
    paint.setAlpha(running ? 230 : 140);
    canvas.drawPath(flame, paint);
    paint.setShader(null); paint.setAlpha(255);
  }
}

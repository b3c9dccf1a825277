/*
 * Starts the app from the launcher intent in Robolectric, as a person would, and shows it: not a
 * test (it asserts nothing, and the normal test run leaves it out). The splash plays out, a profile
 * is created on this first start, then target/jalnetra.png shows the window mid-flight and at home,
 * and the home screen's texts are printed. Run it with the README's start command.
 */
package app.jalnetra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  static final int WIDTH = 480, HEIGHT = 800;

  static void draw(MainActivity app, Canvas canvas) {
    View window = app.getWindow().getDecorView();
    window.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
    window.layout(0, 0, WIDTH, HEIGHT); window.draw(canvas);
  }

  @Test public void run() throws Exception {
    MainActivity app = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    Bitmap shot = Bitmap.createBitmap(2 * WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(shot);
    Ui.idle(MainActivity.SPLASH / 2); draw(app, canvas);
    Ui.idle(MainActivity.SPLASH / 2);
    System.out.println(Ui.screen(app));
    Ui.type(app, "Nom", "Invité"); Ui.type(app, "Code", Ui.CODE); Ui.click(app, "Créer");
    canvas.translate(WIDTH, 0); draw(app, canvas);
    try (OutputStream out = new FileOutputStream("target/jalnetra.png")) { shot.compress(Bitmap.CompressFormat.PNG, 100, out); }
    System.out.println("Profil « Invité » créé, code " + Ui.CODE + "\n\n" + Ui.screen(app) + "\nCapture : target/jalnetra.png");
  }
}

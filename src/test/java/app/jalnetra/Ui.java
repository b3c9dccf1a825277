/*
 * Test driver that finds widgets by the text or hint visible on screen. It walks the decor view
 * tree depth-first and keeps only shown text views. After each action it advances Robolectric's
 * main looper so posted work runs before the next check.
 */
package app.jalnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity as a person would: by the texts and hints on screen. */
final class Ui {
  /**
   * The unlock code every test enters.
   */
  static final String CODE = "246810";

  /**
   * Moves the main looper's clock forward, running every task and timer that falls due within that
   * span.
   */
  static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }
  static MainActivity start(Intent intent) {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Waits out the splash so the returned activity already shows its first real screen.
    idle(MainActivity.SPLASH); return controller.get();
  }
  static MainActivity launch() { return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); }
  /** A new profile on a first start, the code on a later one: either way the home screen. */
  static MainActivity home() {
    MainActivity app = launch();
    // The name field appears only on the profile-creation form.
    if (has(app, "Créer")) type(app, "Nom", "Marie");
    type(app, "Code", CODE); click(app, has(app, "Créer") ? "Créer" : "Déverrouiller");
    return app;
  }

  static List<View> views(View view) {
    List<View> all = new ArrayList<>(); all.add(view);
    // Parents come before their children, so earlier matches are higher in the tree.
    if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.addAll(views(((ViewGroup) view).getChildAt(i)));
    return all;
  }
  static List<TextView> texts(Activity app) {
    List<TextView> texts = new ArrayList<>();
    // Hidden views are skipped, so texts on screens that are not visible do not match.
    for (View view : views(app.getWindow().getDecorView())) if (view instanceof TextView && view.isShown()) texts.add((TextView) view);
    return texts;
  }
  static String screen(Activity app) {
    StringBuilder out = new StringBuilder();
    // One line per non-empty view, which is why test strings may join a title and subtitle with a
    // line break.
    for (TextView view : texts(app)) if (view.getText().length() > 0) out.append(view.getText()).append('\n');
    return out.toString();
  }
  static boolean has(Activity app, String text) { return screen(app).contains(text); }
  static TextView find(Activity app, String text) {
    // An exact match is preferred over a substring match. Edit fields are skipped so typed text is
    // never clicked by mistake.
    for (TextView view : texts(app)) if (view.getText().toString().equals(text) && !(view instanceof EditText)) return view;
    for (TextView view : texts(app)) if (view.getText().toString().contains(text) && !(view instanceof EditText)) return view;
    throw new AssertionError("« " + text + " » absent de l’écran :\n" + screen(app));
  }
  /**
   * Each click is followed by 100 ms of idling so handlers posted by the click run.
   */
  static void click(Activity app, String text) { find(app, text).performClick(); idle(100); }
  static EditText field(Activity app, String hint) {
    // Matches on part of the hint; `String.valueOf` turns a missing hint into the text "null".
    for (TextView view : texts(app)) if (view instanceof EditText && String.valueOf(view.getHint()).contains(hint)) return (EditText) view;
    throw new AssertionError("Champ « " + hint + " » absent :\n" + screen(app));
  }
  static void choose(Activity app, int position) {
    // Only the first spinner in the tree is set; nothing happens if there is none.
    for (View view : views(app.getWindow().getDecorView())) if (view instanceof Spinner) { ((Spinner) view).setSelection(position); return; }
  }
  static void type(Activity app, String hint, String value) { field(app, hint).setText(value); idle(100); }
}

package app.jalnetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) public void startsWithTheFlightThenAProfileThenTheHomeScreen() {
    MainActivity app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    int gold = 0xFFF4BB59;
    assertNotEquals(gold, progressBar(app.flight));
    Ui.idle(MainActivity.SPLASH - 1000);
    assertTrue(Ui.views(app.getWindow().getDecorView()).stream().anyMatch(view -> view instanceof EagleFlightView));
    assertEquals(gold, progressBar(app.flight));
    Ui.idle(1000);
    assertTrue(Ui.has(app, "Créer votre profil"));
    Ui.type(app, "Nom", "Marie"); Ui.type(app, "Code", Ui.CODE); Ui.click(app, "Créer");
    for (String entry : new String[]{"Retraites", "Bible", "Notes", "Prière", "Rappels"}) assertTrue(Ui.has(app, entry));
    ImageView logo = (ImageView) Ui.views(app.getWindow().getDecorView()).stream().filter(view -> view instanceof ImageView).findFirst().get();
    assertEquals(R.drawable.logo3d, shadowOf(logo.getDrawable()).getCreatedFromResId());
    Ui.click(app, "Notes"); assertFalse(Ui.has(app, "Rappels"));
    app.onBackPressed(); assertTrue(Ui.has(app, "Rappels"));
  }

  /** The splash's pixel at 60% of its progress bar: gold once the flight is past 60%. */
  static int progressBar(EagleFlightView flight) {
    Bitmap frame = Bitmap.createBitmap(flight.getWidth(), flight.getHeight(), Bitmap.Config.ARGB_8888);
    flight.draw(new Canvas(frame));
    return frame.getPixel(frame.getWidth() * 6 / 10, (int) (frame.getHeight() * .852f));
  }

  @Test public void aProfileKeepsOnlyTheCodesHashAndUnlocksLaterStarts() {
    MainActivity app = Ui.launch();
    Ui.type(app, "Nom", "   "); Ui.type(app, "Code", Ui.CODE); Ui.click(app, "Créer");
    assertEquals("Entrez un nom de 1 à 50 caractères.", ShadowToast.getTextOfLatestToast());
    Ui.type(app, "Nom", "Marie"); Ui.type(app, "Code", "12345"); Ui.click(app, "Créer");
    assertEquals("Le code doit compter de 6 à 12 chiffres.", ShadowToast.getTextOfLatestToast());
    assertTrue(Ui.has(app, "Créer votre profil"));
    Ui.type(app, "Code", Ui.CODE); Ui.click(app, "Créer");
    assertTrue(Ui.has(app, "Rappels"));
    String saved = app.getSharedPreferences("jalnetra", 0).getString("day", "");
    assertFalse(saved.contains(Ui.CODE)); assertTrue(saved.contains("\"hash\""));

    MainActivity again = Ui.launch();
    assertTrue(Ui.has(again, "Bonjour Marie")); assertFalse(Ui.has(again, "Rappels"));
    Ui.type(again, "Code", Ui.CODE); Ui.click(again, "Déverrouiller");
    assertTrue(Ui.has(again, "Rappels"));
  }

  @Test public void aWrongCodeLocksWithACountdownThatSurvivesARestart() {
    Ui.home();
    MainActivity app = Ui.launch();
    Ui.type(app, "Code", "999999"); Ui.click(app, "Déverrouiller");
    assertTrue(Ui.has(app, "Réessayez dans 00:30"));
    assertFalse(Ui.field(app, "Code").isEnabled());
    MainActivity again = Ui.launch();
    assertTrue(Ui.has(again, "Réessayez dans"));
    Ui.type(again, "Code", Ui.CODE); Ui.click(again, "Déverrouiller");
    assertFalse(Ui.has(again, "Rappels"));
    MainActivity.put(again.day, "lockUntil", System.currentTimeMillis() - 1);
    Ui.idle(1000);
    assertTrue(Ui.has(again, "Entrez votre code.") && Ui.field(again, "Code").isEnabled());
    Ui.type(again, "Code", Ui.CODE); Ui.click(again, "Déverrouiller");
    assertTrue(Ui.has(again, "Rappels"));
    assertEquals(0, again.day.optInt("failed"));
  }

  @Test public void localProfileRules() throws Exception {
    assertTrue(LocalProfile.validName(" Marie ")); assertFalse(LocalProfile.validName(" ")); assertFalse(LocalProfile.validName(null));
    assertTrue(LocalProfile.validName("a".repeat(50) + "  ")); assertFalse(LocalProfile.validName("a".repeat(51)));
    assertTrue(LocalProfile.validCode("123456")); assertTrue(LocalProfile.validCode("123456789012"));
    assertFalse(LocalProfile.validCode("12345")); assertFalse(LocalProfile.validCode("1234567890123"));
    assertFalse(LocalProfile.validCode("12345a")); assertFalse(LocalProfile.validCode("١٢٣٤٥٦"));
    assertEquals(30_000, LocalProfile.lockMillis(0)); assertEquals(30_000, LocalProfile.lockMillis(9));
    assertEquals(300_000, LocalProfile.lockMillis(10));
    byte[] bytes = {0, -1, 16, -128, 127};
    assertEquals("00ff10807f", LocalProfile.hex(bytes));
    assertArrayEquals(bytes, LocalProfile.unhex(LocalProfile.hex(bytes)));
    for (String bad : new String[]{null, "", "abc", "AB", "zz"}) {
      try { LocalProfile.unhex(bad); fail(bad); } catch (IllegalArgumentException expected) {}
    }
    byte[] salt = LocalProfile.salt();
    String hash = LocalProfile.hex(LocalProfile.derive("123456".toCharArray(), salt)), saltHex = LocalProfile.hex(salt);
    assertTrue(LocalProfile.verify("123456".toCharArray(), saltHex, hash));
    assertFalse(LocalProfile.verify("123457".toCharArray(), saltHex, hash));
    try { LocalProfile.verify("123456".toCharArray(), "00ff", hash); fail(); } catch (IllegalArgumentException expected) {}
  }
}

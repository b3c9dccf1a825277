package app.jalnetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BibleTest {
  static MainActivity chapter(MainActivity app, int book, int chapter) {
    Ui.choose(app, book);
    Ui.type(app, "Chapitre", String.valueOf(chapter)); Ui.click(app, "Lire"); return app;
  }
  static int background(TextView view) {
    return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
  }

  @Test public void readsSearchesAndKeepsHighlightsAcrossARestart() {
    MainActivity app = Ui.home(); Ui.click(app, "Bible");
    chapter(app, 22, 6);
    assertTrue(Ui.has(app, "Ésaïe 6\n"));
    TextView verse = Ui.find(app, "Texte de remplacement · Ésaïe 6:5.");
    assertTrue(verse.getText().toString().startsWith("5 "));
    Ui.click(app, "Chercher"); assertTrue(Ui.has(app, "Saisissez un mot à chercher."));
    Ui.type(app, "Rechercher", "esaie 6:5"); Ui.click(app, "Chercher");
    assertTrue(Ui.has(app, "verset(s) trouvé(s)"));
    Ui.find(app, "Ésaïe 6:5  Texte").performClick(); Ui.idle(100);
    ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    dialog.clickOnItem(1); Ui.idle(100);
    assertEquals(DevotionRules.COLORS[1], background(Ui.find(app, "Ésaïe 6:5  Texte")));

    MainActivity again = Ui.home(); Ui.click(again, "Bible"); chapter(again, 22, 6);
    assertEquals(DevotionRules.COLORS[1], background(Ui.find(again, "Ésaïe 6:5.")));
    assertEquals(0, background(Ui.find(again, "Ésaïe 6:6.")));
    Ui.find(again, "Ésaïe 6:5.").performClick(); Ui.idle(100);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); Ui.idle(100);
    assertEquals(0, background(Ui.find(again, "Ésaïe 6:5.")));
  }

  /** 66 books of 470 verses, 150 more in the first: book i's verse texts are given by text(). */
  static Map<String, String> bible(int books) {
    Map<String, String> files = new HashMap<>(); StringBuilder index = new StringBuilder();
    for (int b = 0; b < books; b++) {
      index.append("B").append(b < 10 ? "0" : "").append(b).append("\tLivre ").append(b).append("\t2\n");
      StringBuilder file = new StringBuilder();
      for (int v = 1; v <= (b == 0 ? 620 : 470); v++) file.append(v % 2 + 1).append('\t').append(v).append("\tparole ").append(v).append('\n');
      files.put("bible/B" + (b < 10 ? "0" : "") + b + ".tsv", file.toString());
    }
    files.put("bible/index.tsv", index.toString());
    files.put("bible/B00.tsv", files.get("bible/B00.tsv").replace("parole 7\n", "Ésaïe l’envoyé\tparti\n"));
    return files;
  }
  static BibleStore load(Map<String, String> files) throws IOException {
    return new BibleStore(path -> {
      if (!files.containsKey(path)) throw new FileNotFoundException(path);
      return new ByteArrayInputStream(files.get(path).getBytes(StandardCharsets.UTF_8));
    });
  }

  @Test public void bibleStoreRules() throws IOException {
    try { load(bible(65)); fail(); } catch (IOException e) { assertEquals("Bible incomplète", e.getMessage()); }
    Map<String, String> repeated = bible(66);
    repeated.put("bible/B03.tsv", repeated.get("bible/B03.tsv").replace("\t2\t", "\t4\t"));
    try { load(repeated); fail(); } catch (IOException e) { assertEquals("Verset répété", e.getMessage()); }

    BibleStore store = load(bible(66));
    assertEquals(31170, store.verses.size());
    assertEquals("Ésaïe l’envoyé\tparti", store.get("B00:2:7").text);
    assertEquals(1, store.search("  ESAIE l'envoye  parti").size());
    assertEquals(0, store.search("esaie absent").size());
    assertEquals(0, store.search("   ").size());
    assertEquals(235, store.chapter(1, 1).size());
    assertTrue(store.chapter(1, 1).stream().allMatch(verse -> verse.key.startsWith("B01:1:")));
    assertEquals("Livre 1 1:2", store.reference(store.get("B01:1:2")));
  }
}

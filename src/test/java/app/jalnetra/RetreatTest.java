/*
 * Retreat flow tests. Starting a retreat shows its current day, and opening a session lists only
 * the verses of its range and its stage. A typed meditation survives leaving and returning, is
 * saved as a note with its verse key, and the stored start date decides which day is marked or
 * whether the retreat is over. Pure checks of `Core`, `Content` and `DevotionData` follow.
 */
package app.jalnetra;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RetreatTest {
  /**
   * Gives the local date that many days back, in the `yyyy-MM-dd` form the stored retreat start
   * uses.
   */
  static String daysAgo(int days) {
    Calendar calendar = Calendar.getInstance(); calendar.add(Calendar.DAY_OF_YEAR, -days);
    return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
  }

  @Test public void startsARetreatReadsItsSessionAndKeepsANote() {
    MainActivity app = Ui.home(); Ui.click(app, "Retraites"); Ui.click(app, "À l’ombre de ses ailes");
    Ui.click(app, "Commencer");
    assertTrue(Ui.has(app, "Jour 1\n"));
    Ui.click(app, "▶ Jour 1 · Se rendre disponible\nDemeurer dans la présence");
    assertTrue(Ui.has(app, "Jean 15:4–5"));
    // The range 15:4–5 shows verses 4 and 5 with their numbers and leaves out verse 6.
    assertTrue(Ui.has(app, "4  Texte de remplacement · Jean 15:4.") && Ui.has(app, "5  Texte de remplacement · Jean 15:5."));
    assertFalse(Ui.has(app, "Jean 15:6."));
    assertTrue(Ui.has(app, "Étape : Se rendre disponible"));
    Ui.click(app, "Enregistrer");
    // Saving with an empty meditation is refused with a toast.
    assertEquals("Écrivez votre méditation avant d’enregistrer.", ShadowToast.getTextOfLatestToast());
    Ui.type(app, "Titre de la note", "La vigne"); Ui.type(app, "Votre méditation", "Rester attaché au cep.");
    app.onBackPressed(); Ui.click(app, "Retraites"); Ui.click(app, "À l’ombre de ses ailes"); Ui.click(app, "Demeurer dans la présence");
    // Text typed before leaving the screen is still there on return, so drafts are kept while
    // editing.
    assertEquals("Rester attaché au cep.", Ui.field(app, "Votre méditation").getText().toString());
    Ui.click(app, "Enregistrer");
    assertEquals("Note enregistrée.", ShadowToast.getTextOfLatestToast());
    // A successful save empties the field.
    assertEquals("", Ui.field(app, "Votre méditation").getText().toString());

    MainActivity again = Ui.home(); Ui.click(again, "Notes");
    assertTrue(Ui.has(again, "La vigne\nDemeurer dans la présence · Jean 15:4–5 · "));
    assertTrue(Ui.has(again, "Rester attaché au cep."));
    // The note keeps the first verse of the range as a `JHN:15:4` key.
    assertEquals("JHN:15:4", again.list("notes").optJSONObject(0).optString("verseKey"));
  }

  @Test public void theRetreatsDayMarksItsSessionAndEnds() {
    MainActivity app = Ui.home();
    // Writes straight into the day state: retreat 2 started six days ago, so today is day 7.
    MainActivity.put(app.day, "retreat", 2); MainActivity.put(app.day, "retreatStart", daysAgo(6));
    Ui.click(app, "Retraites"); Ui.click(app, "Une parole qui édifie\nRetraite");
    assertTrue(Ui.has(app, "Jour 7\n") && Ui.has(app, "▶ Jour 7 · Intercéder avec amour"));
    // Forty days ago puts the retreat past its end: the screen says it is over and marks day 40.
    MainActivity.put(app.day, "retreatStart", daysAgo(40));
    app.onBackPressed(); Ui.click(app, "Retraites"); Ui.click(app, "Une parole qui édifie\nRetraite");
    assertTrue(Ui.has(app, "Les 40 jours de cette retraite sont terminés.") && Ui.has(app, "▶ Jour 40"));
  }

  @Test public void coreRules() {
    assertNotNull(Core.date("2024-02-29"));
    // Dates must be real and zero-padded with nothing after them, so 29 February passes only in a
    // leap year; empty and null give null.
    for (String bad : new String[]{"2023-02-29", "2024-2-01", "2024-02-01x", "", null}) assertNull(bad, Core.date(bad));
    Date start = Core.date("2024-03-10");
    // The string is the start and the `Date` is today: 7 → 10 March is 3 days. A start after today
    // or an unreadable one gives 0, and a gap of 69 days is capped at 40, while 31 January is 39
    // days back.
    assertEquals(3, Core.dayIndex("2024-03-07", start, 40));
    assertEquals(0, Core.dayIndex("2024-03-10", start, 40));
    assertEquals(0, Core.dayIndex("2024-03-11", start, 40));
    assertEquals(0, Core.dayIndex("mars", start, 40));
    assertEquals(40, Core.dayIndex("2024-01-01", start, 40));
    assertEquals(39, Core.dayIndex("2024-01-31", start, 40));
    // One millisecond already shows as one second, negatives show zero, and minutes go past 59.
    assertEquals("00:01", Core.clock(1)); assertEquals("00:00", Core.clock(-5)); assertEquals("60:00", Core.clock(3_600_000));
    assertEquals("Rendre grâce et relire", Core.stages(-1)[0]); assertEquals("Se rendre disponible", Core.stages(7)[0]);
    assertArrayEquals(new int[]{22, 13, 8, 20, 17, 11, 2}, Content.sessions(0));
    // Every session index of every retreat must point inside `SESSIONS`.
    for (int p = 0; p < Content.RETREATS.length; p++) for (int s : Content.sessions(p)) assertTrue(s >= 0 && s < Content.SESSIONS.length);
  }

  @Test public void devotionDataRules() throws Exception {
    JSONObject day = new JSONObject().put("draftBody", "  ");
    // A blank draft body gives no note.
    assertNull(DevotionData.draftNote(day, 5));
    day.put("draftBody", " Texte ").put("draftTitle", " ").put("draftContext", "Ctx").put("draftVerseKey", "jhn:15:4");
    JSONObject note = DevotionData.draftNote(day, 5);
    // A blank title becomes the default, the body is kept with its spaces, and the time is the one
    // passed in.
    assertEquals("Ma méditation", note.getString("title")); assertEquals(" Texte ", note.getString("body"));
    // An invalid lower-case verse key is dropped from the note.
    assertEquals(5, note.getLong("at")); assertFalse(note.has("verseKey"));
    day.put("draftVerseKey", "JHN:15:4"); assertEquals("JHN:15:4", DevotionData.draftNote(day, 5).getString("verseKey"));
    DevotionData.clearDraft(day);
    assertEquals("", day.getString("draftBody")); assertNull(DevotionData.draftNote(day, 6));
    // A non-object value under `bibleHighlights` is replaced by an object stored back into the
    // day, so entries put through `highlights` are saved.
    day.put("bibleHighlights", "x");
    DevotionData.highlights(day).put("ISA:6:5", 2);
    assertEquals(2, day.getJSONObject("bibleHighlights").getInt("ISA:6:5"));
  }
}

/*
 * Helpers that change a day's JSONObject in place: they make sure a highlights object exists, turn
 * the draft fields into a separate note object, and blank those draft fields afterwards.
 */
package app.jalnetra;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevotionData {
    public static JSONObject highlights(JSONObject day) throws JSONException {
        // If the key is missing, an empty object is stored in day and returned. Writes made to the
        // result are then kept in day.
        JSONObject highlights = day.optJSONObject("bibleHighlights");
        if (highlights == null) {
            highlights = new JSONObject();
            day.put("bibleHighlights", highlights);
        }
        return highlights;
    }

    public static JSONObject draftNote(JSONObject day, long at) throws JSONException {
        // Returns null when the draft body is missing or only whitespace. A blank title falls back
        // to a default, and verseKey is added only when validVerseKey accepts it.
        if (day.optString("draftBody", "").trim().isEmpty()) return null;
        JSONObject note = new JSONObject();
        String title = day.optString("draftTitle", "");
        note.put("title", title.trim().isEmpty() ? "Ma méditation" : title);
        note.put("body", day.optString("draftBody", ""));
        note.put("context", day.optString("draftContext", ""));
        note.put("at", at);
        String verseKey = day.optString("draftVerseKey", "");
        if (DevotionRules.validVerseKey(verseKey)) note.put("verseKey", verseKey);
        return note;
    }

    public static void clearDraft(JSONObject day) throws JSONException {
        String[] fields = {"draftTitle", "draftBody", "draftContext", "draftVerseKey"};
        // Fields are set to empty strings rather than removed, so later optString reads see ""
        // either way.
        for (String key : fields) day.put(key, "");
    }
}

/*
 * Robolectric tests of JsonPreferenceStorage on a real SharedPreferences file: entries are saved
 * under keys the storage picks, read one at a time or all at once, and removed, and unreadable
 * values are deleted when read.
 */
package app.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonPreferenceStorageTest {

    private final JsonPreferenceStorage storage = new JsonPreferenceStorage();
    /**
     * The first test counts entries, so it relies on this file starting empty.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("events", Context.MODE_PRIVATE);

    @Test
    public void savedEntriesLoadAndRemove() throws Exception {
        storage.save(prefs, new JSONObject().put("event", "a"));
        storage.save(prefs, new JSONObject().put("event", "b"));
        HashMap<String, JSONObject> all = storage.loadAll(prefs);
        assertEquals(2, all.size());

        // save chooses the key, so the test takes whichever key loadAll returned first.
        String key = all.keySet().iterator().next();
        assertEquals(all.get(key).toString(), storage.load(prefs, key).toString());
        storage.remove(prefs, key);
        // remove deletes the stored key itself, leaving one of the two entries.
        assertFalse(prefs.contains(key));
        assertEquals(1, storage.loadAll(prefs).size());
    }

    @Test
    public void badEntriesAreDroppedFromThePreferences() {
        // "not json" fails to parse at all and "[" is a truncated array; apply() updates the
        // in-memory map at once, so the reads below see both values.
        prefs.edit().putString("bad", "not json").putString("worse", "[").apply();
        // A value that fails to parse loads as null, the same result as a key that was never
        // stored.
        assertNull(storage.load(prefs, "worse"));
        assertNull(storage.load(prefs, "missing"));
        // The bad key is gone after the failed load, so reading corrupt data also removes it.
        assertFalse(prefs.contains("worse"));
        // loadAll skips and deletes the other bad entry as well, and returns an empty map instead
        // of failing.
        assertTrue(storage.loadAll(prefs).isEmpty());
        assertFalse(prefs.contains("bad"));
    }
}

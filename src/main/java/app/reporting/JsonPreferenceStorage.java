/*
 * Stores JSON objects as strings in a SharedPreferences file and reads them back, deleting entries
 * that fail to parse. save writes each object under a fresh random UUID key that it does not
 * return, so saved objects can be found again only through loadAll, which maps each key to its
 * parsed object; load and remove then work on those keys. Writes go through apply, so they are
 * queued rather than written at once.
 */
package app.reporting;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.contracts.JsonStorage;

public final class JsonPreferenceStorage implements JsonStorage {

  @Override
  public JSONObject load(final SharedPreferences sp, final String key) {
    // A key that fails to parse is deleted, so a bad entry is dropped the first time it is read;
    // a key that is not stored gives null.
    final String rawJson = sp.getString(key, null);
    try {
      return new JSONObject(rawJson);
    } catch (JSONException | NullPointerException e) {
      remove(sp, key);
      return null;
    }
  }

  @Override
  public void save(final SharedPreferences sp, final JSONObject json) {
    final String storageKey = UUID.randomUUID().toString();
    sp.edit().putString(storageKey, json.toString()).apply();
  }

  @Override
  public HashMap<String, JSONObject> loadAll(final SharedPreferences sp) {
    final Map<String, ?> rawMap = sp.getAll();
    final HashMap<String, JSONObject> validEntries = new HashMap<>();

    final Set<? extends Map.Entry<String, ?>> entries = rawMap.entrySet();

    for (Map.Entry<String, ?> entry : entries) {
      if (entry != null) {
        try {
          if (entry.getValue() != null) {
            // A non-string value is turned into a string first, so a stored number or boolean
            // fails to parse and is deleted, while a null value is skipped and left in place.
            validEntries.put(entry.getKey(), new JSONObject(entry.getValue().toString()));
          }
        } catch (JSONException | NullPointerException e) {
          remove(sp, entry.getKey());
        }
      }
    }

    return validEntries;
  }

  @Override
  public void remove(final SharedPreferences sp, final String key) {
    sp.edit().remove(key).apply();
  }

}

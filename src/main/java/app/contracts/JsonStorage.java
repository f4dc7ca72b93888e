/*
 * Contract for keeping JSON objects in SharedPreferences; EventTracker saves unsent events through
 * it, lists them and removes each once sent.
 */
package app.contracts;

import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps JSON entries in SharedPreferences, each under its own key.
 */
public interface JsonStorage {

  JSONObject load(SharedPreferences sp, String key);

  void save(SharedPreferences sp, JSONObject json);

  HashMap<String, JSONObject> loadAll(SharedPreferences sp);

  void remove(SharedPreferences sp, String key);

}

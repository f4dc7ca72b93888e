/*
 * Holds the server's mediation config as read from JSON. Settings keeps the SDK's latest and
 * minimum versions plus the raw per-adapter object, and builds an AdapterVersions for one adapter
 * on request. Missing keys become null rather than failing.
 */
package dortanex.tech.core.mediation;

import org.json.JSONObject;

/**
 * The mediation config from the server: the SDK's versions and each adapter's, by class name.
 */
public final class MediationConfig {

    public static final class Settings {
        public final String latestVersion;
        public final String minVersion;
        private final JSONObject adapters;

        public Settings(JSONObject json) {
            latestVersion = json.optString("latestVersion", null);
            minVersion = json.optString("minVersion", null);
            // Null when the config has no "adapters" object, which getAdapterVersions treats like
            // an adapter that is not listed.
            adapters = json.optJSONObject("adapters");
        }

        /**
         * An adapter the config does not name gets no versions, and so no version check.
         */
        public AdapterVersions getAdapterVersions(String className) {
            JSONObject versions = adapters == null ? null : adapters.optJSONObject(className);
            // Example: with adapters {"X":{"minVersion":"1.0"}}, "X" gives minimum "1.0" and a
            // null latest version, while "Y" gives nulls for both.
            return new AdapterVersions(versions == null ? new JSONObject() : versions);
        }
    }

    public static final class AdapterVersions {
        public final String latestVersion;
        public final String minVersion;

        AdapterVersions(JSONObject json) {
            latestVersion = json.optString("latestVersion", null);
            minVersion = json.optString("minVersion", null);
        }
    }
}

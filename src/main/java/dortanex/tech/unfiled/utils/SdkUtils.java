/*
 * Static helpers for adapter naming and version checks; both version checks rest on one numeric,
 * part-by-part comparison.
 */
package dortanex.tech.unfiled.utils;

public final class SdkUtils {

    /**
     * The class's fully qualified name, as adapters are named in the config.
     */
    public static String getFormattedClassName(Class<?> clazz) {
        return clazz.getName();
    }

    /**
     * True when the current version is below the minimum one.
     */
    public static boolean isDeprecatedVersion(String minVersion, String currentVersion) {
        // The arguments are swapped relative to the parameter order: for minVersion "2.0" and
        // currentVersion "1.9", compareVersions("1.9", "2.0") meets 1 < 2 and returns a negative
        // value, so the version counts as deprecated.
        return compareVersions(currentVersion, minVersion) < 0;
    }

    /**
     * True when the latest version is above the current one.
     */
    public static boolean isNewVersionAvailable(String latestVersion, String currentVersion) {
        // For latest "2.1" and current "2.0", the first parts match, the second parts 1 and 0
        // differ, and the positive result means an update exists.
        return compareVersions(latestVersion, currentVersion) > 0;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing version compares equal.
     */
    private static int compareVersions(String first, String second) {
        // A null on either side yields 0, so both checks above return false rather than throwing.
        if (first == null || second == null) {
            return 0;
        }
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        // Runs to the longer length so "1.2" and "1.2.0" compare equal: the missing third part
        // reads as 0.
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // Integer.parseInt throws NumberFormatException on a non-numeric part such as
            // "1.0-beta", and that exception reaches the caller.
            int a = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int b = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}

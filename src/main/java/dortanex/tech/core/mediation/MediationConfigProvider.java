package dortanex.tech.core.mediation;

/**
 * Holds the mediation config that each load is checked against.
 */
public final class MediationConfigProvider {

    private static MediationConfig.Settings settings;

    public static MediationConfig.Settings getSettings() {
        return settings;
    }

    public static void setSettings(MediationConfig.Settings config) {
        settings = config;
    }
}

/*
 * Setup inputs given to MediationAdapter.initialize: metadata, server parameters, the consent flag
 * and the debug flag.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

/**
 * What an adapter needs to initialize.
 */
public interface AdapterInitializationParameters {

    HashMap<String, String> getMetaData();

    HashMap<String, Object> getServerParameters();

    boolean hasUserConsent();

    boolean isDebugMode();
}

/*
 * Result of DortanexCore.initialize, which passes it to MediationConfigProvider.fetch.
 */
package dortanex.tech.core;

import dortanex.tech.unfiled.AdException;

public interface InitializationListener {

    void onInitializeSuccess();

    void onInitializeFailed(AdException e);
}

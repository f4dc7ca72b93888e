/*
 * Holds shared services in public static fields, which stay null until something assigns them.
 */
package dortanex.tech.core.services;

import dortanex.tech.analytics.EventTracker;

/**
 * The services that every mediation ad shares; DortanexCore sets them up.
 */
public final class ServiceLocator {

    public static AdapterRegistry adapterRegistry;
    public static EventTracker eventTracker;
}

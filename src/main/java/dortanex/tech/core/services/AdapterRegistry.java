/*
 * Keeps the adapters given to the constructor in that order and looks them up by position;
 * initializeAdapter starts one adapter's setup with the caller's listener.
 */
package dortanex.tech.core.services;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import dortanex.tech.core.mediation.AdapterInitListener;
import dortanex.tech.unfiled.AdapterInitializationParameters;
import dortanex.tech.unfiled.MediationAdapter;

/**
 * The network adapters in the order the mediation tries them.
 */
public class AdapterRegistry {

    private final List<MediationAdapter> adapters;

    public AdapterRegistry(MediationAdapter... adapters) {
        // Arrays.asList gives a fixed-size view of the array, so adapters cannot be added or
        // removed through getAdapters.
        this.adapters = Arrays.asList(adapters);
    }

    /**
     * @return the adapter at this position, or null past the end.
     */
    public MediationAdapter getAdapter(int index) {
        return index < adapters.size() ? adapters.get(index) : null;
    }

    public List<MediationAdapter> getAdapters() {
        return adapters;
    }

    public void initializeAdapter(Activity activity, AdapterInitializationParameters parameters, int index,
                                  AdapterInitListener listener) {
        // The index must be below the adapter count, since getAdapter returns null past the end.
        getAdapter(index).initialize(activity, parameters, listener);
    }
}

/*
 * Inverts the limit-ad-tracking flag: true means tracking is allowed, which includes the case
 * where the setting is missing.
 */
package dortanex.tech.dsp.domain.usecases;

import android.app.Activity;

import dortanex.tech.dsp.data.repositories.ConsentRepository;

/**
 * The device allows ad tracking unless the user limited it.
 */
public class ConsentUseCase {

    public boolean execute(Activity activity, ConsentRepository repository) {
        return !repository.isLimitAdTrackingEnabled(activity);
    }
}

/*
 * Reads the advertising id synchronously on the calling thread and passes it, possibly null,
 * straight to the callback.
 */
package dortanex.tech.dsp.domain.usecases;

import android.app.Activity;

import dortanex.tech.dsp.data.repositories.AdvertisingIdRepository;
import dortanex.tech.dsp.presentation.ads.LoadCallback;

public class AdvertisingIdUseCase {

    public void execute(Activity activity, LoadCallback callback, AdvertisingIdRepository repository) {
        callback.onResult(repository.getAdvertisingId(activity));
    }
}

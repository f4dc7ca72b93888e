/*
 * execute returns at once and the callback receives the inflated view later, so no code may expect
 * the view to exist when execute returns.
 */
package dortanex.tech.dsp.domain.usecases;

import android.app.Activity;

import dortanex.tech.dsp.data.repositories.UserAgentRepository;
import dortanex.tech.dsp.presentation.ads.LoadCallback;

/**
 * Inflates the layout on the UI thread, where views must be made, and hands it to the callback.
 */
public class UserAgentUseCase {

    public void execute(Activity activity, int layoutId, LoadCallback callback, UserAgentRepository repository) {
        activity.runOnUiThread(() -> callback.onResult(repository.inflate(activity, layoutId)));
    }
}

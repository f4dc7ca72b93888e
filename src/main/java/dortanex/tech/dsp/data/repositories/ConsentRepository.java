/*
 * A missing setting reads as 0, meaning not limited; any non-zero value counts as limited.
 */
package dortanex.tech.dsp.data.repositories;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads whether the user limits ad tracking on this device.
 */
public class ConsentRepository {

    public boolean isLimitAdTrackingEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
    }
}

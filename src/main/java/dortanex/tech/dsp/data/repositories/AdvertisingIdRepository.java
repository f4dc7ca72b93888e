/*
 * Returns the string stored under the secure setting "advertising_id", or null when that setting
 * does not exist.
 */
package dortanex.tech.dsp.data.repositories;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's advertising id from the platform's secure settings.
 */
public class AdvertisingIdRepository {

    public String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }
}

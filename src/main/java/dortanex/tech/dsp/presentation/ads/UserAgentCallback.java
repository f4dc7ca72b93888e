/*
 * Second step of loadAd: once the user agent is known, it asks the loader for the device IFA and
 * hands control to a DeviceIfaCallback.
 */
package dortanex.tech.dsp.presentation.ads;

import android.app.Activity;

public final class UserAgentCallback extends LoadCallback {
    final BaseAdLoader ad;
    final Activity activity;

    public UserAgentCallback(BaseAdLoader ad, Activity activity) {
        this.ad = ad;
        this.activity = activity;
    }

    @Override
    public void onResult(Object data) {
        onUserAgentReceived((String) data);
    }

    public void onUserAgentReceived(String data) {
        ad.fetchDeviceIfa(activity, new DeviceIfaCallback(this));
    }
}

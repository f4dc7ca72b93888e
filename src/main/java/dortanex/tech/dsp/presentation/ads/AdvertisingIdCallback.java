/*
 * Sits between reading the advertising id and the next step; the result must be a String or null,
 * or the cast throws.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Stores the advertising id that was read as the loader's IFA, then hands it on.
 */
public final class AdvertisingIdCallback extends LoadCallback {
    final BaseAdLoader ad;
    final LoadCallback callback;

    public AdvertisingIdCallback(BaseAdLoader ad, LoadCallback callback) {
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public void onResult(Object data) {
        // The IFA is set before the next callback runs, so that step already sees it.
        ad.setIfa((String) data);
        callback.onResult(data);
    }
}

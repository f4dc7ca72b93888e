/*
 * Its fields are package-private so that AdRequest reads them directly; unset ones are left out of
 * the request.
 */
package dortanex.tech.dsp.presentation.ads;

/**
 * Platform part of an {@link AdRequest}.
 */
public class AppInfo {
    String platform;
    String sdkVersion;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}

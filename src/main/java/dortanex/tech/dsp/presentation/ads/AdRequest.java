/*
 * Collects the fields of an ad request through setters and builds the JSON body in one call. The
 * nested "app" and "geo" objects are added only when they were set. Some keys differ from the
 * field names: deviceAddress goes out as "ip" and publisherId as "publisherID".
 */
package dortanex.tech.dsp.presentation.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of an ad request; null values are left out of the JSON.
 */
public class AdRequest {
    private String publisherId;
    private String unitId;
    private String packageName;
    private String ifa;
    private String userAgent;
    private String appName;
    private String deviceAddress;
    private String extra;
    private AppInfo appInfo;
    private GeoLocation location;

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public JSONObject toJson() throws JSONException {
        // Example: with only publisher "p" and unit "u" set, the result is
        // {"publisherID":"p","unitID":"u"}, since a put with a null value removes its key.
        JSONObject json = new JSONObject()
                .put("publisherID", publisherId)
                .put("unitID", unitId)
                .put("packageName", packageName)
                .put("ifa", ifa)
                .put("userAgent", userAgent)
                .put("appName", appName)
                .put("ip", deviceAddress)
                .put("extra", extra);
        // A null platform or sdkVersion is dropped inside "app" too, so an empty AppInfo gives an
        // empty "app" object.
        if (appInfo != null) {
            json.put("app", new JSONObject()
                    .put("platform", appInfo.platform)
                    .put("sdkVersion", appInfo.sdkVersion));
        }
        // The three numbers are primitives and always written, as zeros for a GeoLocation whose
        // coordinates were never set; a NaN or infinite value makes put throw JSONException.
        if (location != null) {
            json.put("geo", new JSONObject()
                    .put("lat", location.latitude)
                    .put("lon", location.longitude)
                    .put("accuracy", location.accuracy));
        }
        return json;
    }
}

/*
 * Inflates a layout with no parent, so the returned view is unattached and the root's layout
 * params are ignored.
 */
package dortanex.tech.dsp.data.repositories;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates the loader's layout, whose WebView tells the user agent.
 */
public class UserAgentRepository {

    public View inflate(Activity activity, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }
}

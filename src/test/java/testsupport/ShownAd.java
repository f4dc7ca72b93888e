/*
 * Reaches the ad's close button as the second child of the last view added to the activity's
 * content, and clicks it.
 */
package testsupport;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The full screen ad over an activity's content, as a person uses it.
 */
public final class ShownAd {

    /** Taps the close button of the ad on screen. */
    public static void close(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
    }
}

/*
 * Stand-in for the metaps Exchanger ad SDK. Ads are not rebuilt: the full-screen and finish
 * screens show nothing and report at once to their listener that they were dismissed.
 */
package com.metaps;

import android.app.Activity;

public class Exchanger {
    /** Cause reported when a screen is closed; any cause but 0 means it has gone. */
    public static final int DISMISS_CAUSE_CLOSED = 1;

    public static void start(Activity activity, String appId, int mode, boolean testMode) {
    }

    public static void showFullScreen(Activity activity, ExchangerListener listener, boolean testMode) {
        listener.onDismiss(activity, DISMISS_CAUSE_CLOSED);
    }

    public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean testMode) {
        listener.onDismiss(activity, DISMISS_CAUSE_CLOSED);
    }
}

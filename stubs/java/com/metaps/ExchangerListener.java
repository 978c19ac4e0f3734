/* Stand-in for the metaps Exchanger listener; see Exchanger. */
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {
    void onStartWaiting(Activity activity);

    void onShow(Activity activity);

    boolean onShowNotPossible(Activity activity, int cause);

    void onDismiss(Activity activity, int cause);
}

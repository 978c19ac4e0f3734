/*
 * Stand-in for the DirectTap ad SDK. Ads are not rebuilt: the icon ad and the banner are plain
 * views marked as ad space, and nothing goes to a network.
 */
package com.directtap;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DirectTap {
    /** Puts an icon ad placeholder over the activity's content. */
    public static class Starter {
        private final Activity activity;
        private int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        private int size = 44;

        public Starter(Activity activity, String appId) {
            this.activity = activity;
        }

        public Starter setIconPosition(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Starter setIconSize(int px) {
            size = px;
            return this;
        }

        public void start() {
            DirectTapBanner icon = new DirectTapBanner(activity, "AD");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, gravity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(icon, lp);
        }
    }

    /** Builds a banner placeholder. */
    public static class Banner {
        private final Context context;

        public Banner(Context context) {
            this.context = context;
        }

        public DirectTapBanner build() {
            return new DirectTapBanner(context, "AD SPACE");
        }
    }
}

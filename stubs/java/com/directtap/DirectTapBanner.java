/* Stand-in for the DirectTap banner view: a plain view marked as ad space; see DirectTap. */
package com.directtap;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DirectTapBanner extends TextView {
    DirectTapBanner(Context context, String label) {
        super(context);
        setText(label);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(200, 200, 120));
        setContentDescription("ad space");
    }
}

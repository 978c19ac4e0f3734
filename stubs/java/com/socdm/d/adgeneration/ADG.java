/*
 * Stand-in for the AD generation banner SDK. Ads are not rebuilt: the banner is a plain view
 * marked as ad space, and nothing goes to a network; start reports that no ad was received.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ADG extends TextView {
    public enum AdFrameSize { SP }

    private ADGListener listener;
    public ADG(Context context) {
        super(context);
        setText("AD SPACE");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(200, 200, 120));
        setContentDescription("ad space");
    }

    public void setLocationId(String id) {
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) listener.onFailedToReceiveAd();
    }

    public void stop() {
    }
}

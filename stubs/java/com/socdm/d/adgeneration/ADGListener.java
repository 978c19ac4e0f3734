/* Stand-in for the AD generation ad listener; see ADG. */
package com.socdm.d.adgeneration;

public class ADGListener {
    public void onReceiveAd() {
    }

    public void onFailedToReceiveAd() {
    }

    public void onInternalBrowserOpen() {
    }

    public void onInternalBrowserClose() {
    }
}

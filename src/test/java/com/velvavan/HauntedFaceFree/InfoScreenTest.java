/*
 * Drives the info screen from the start screen with one partner package marked installed: each
 * social page button must start an intent for its web page, the installed partner's button must
 * start that app's main activity, the missing partner's button must ask first and open its store
 * page on OK, and back must return to screen state 2.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	@Test
	public void infoOpensPagesAndPartnerAppsThenGoesBack() {
		// Marked installed before the app starts, so the tap on this partner's button below is
		// expected to start its activity rather than offer a store page.
		Host.install("com.velvavan.ZombieBooth");
		AppMain app = Host.launch();
		Host.tap(app.findViewById(R.id.start_info_btn));
		assertEquals(19, PartsSet.currIntent);
		assertNotNull(app.findViewById(R.id.info));

		Host.tap(app.findViewById(R.id.infoview_facebook_btn));
		// nextStarted takes each intent off the shadow's list, so each assertion sees only the
		// intent started by the tap just before it.
		assertTrue(Host.nextStarted(app).getDataString().startsWith("https://www.facebook.com/"));
		Host.tap(app.findViewById(R.id.infoview_twitter_btn));
		assertTrue(Host.nextStarted(app).getDataString().startsWith("https://twitter.com/"));

		Host.tap(app.findViewById(R.id.infoview_zb_btn));
		assertEquals("com.velvavan.ZombieBooth.AppMain", Host.nextStarted(app).getComponent().getClassName());
		// AlienAvatar is missing and this is the first run: it is offered (429), OK opens its page
		Host.tap(app.findViewById(R.id.infoview_aa_btn));
		assertEquals(app.getString(R.string.get_aa), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		assertEquals("market://details?id=com.velvavan.PhotoAvatarAU", Host.nextStarted(app).getDataString());

		Host.tap(app.findViewById(R.id.infoview_back));
		assertEquals(2, PartsSet.currIntent);
		assertNotNull(app.findViewById(R.id.start));
	}
}

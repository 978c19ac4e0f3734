/*
 * Covers the start screen's presents and partner icons. The presents add to PartsSet.Coins and
 * PartsSet.Virus, and the totals are saved in the billed-items preferences. An installed partner
 * app is launched, and for one that is not installed a panel offers its store page. The first test
 * back-dates the saved time and date before relaunching, and the other tests rely on the install
 * state at launch.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	private static final String BILLED = "VelvaVan.HauntedFaceFree.BilledItemsState.plist";

	@Test
	public void presentsPayTheirBonusShowACardAndAreSaved() {
		Host.launch();
		// The saved time is set two hours back (2 × 3600000 ms = 7200000 ms) and the date to an
		// old day, before relaunch. The test expects this to make the presents due.
		Host.prefs("VelvaVan.HauntedFaceFree.timestamp.plist").edit()
				.putLong("key.prev.time.stamp", System.currentTimeMillis() - 2 * 3600000L).commit();
		Host.prefs("VelvaVan.HauntedFaceFree.date.plist").edit().putString("key.date", "20000101").commit();
		Host.install("com.velvavan.ZombieBooth");
		AppMain app = Host.relaunch();
		ViewGroup start = (ViewGroup) app.findViewById(R.id.start);

		assertEquals(View.VISIBLE, PartsSet.startPresentMaini.getVisibility());
		int cards = start.getChildCount();
		Host.tap(PartsSet.startPresentMaini);
		assertEquals(600, PartsSet.Coins);
		assertEquals(4, PartsSet.Virus);
		// Taking the main present adds exactly one child to the start layout, the card.
		assertEquals(cards + 1, start.getChildCount());
		// The coin total is saved at once, and matches PartsSet.Coins.
		assertEquals(600, Host.prefs(BILLED).getInt("key.billed.item.coins", 0));

		// ZombieBooth is installed: its hourly present and its installation present
		ImageButton[] apps = {PartsSet.startPresentApp00i, PartsSet.startPresentApp01i, PartsSet.startPresentApp10i,
				PartsSet.startPresentApp11i, PartsSet.startPresentApp20i, PartsSet.startPresentApp21i};
		int shown = 0;
		for (ImageButton b : apps) {
			if (b.getVisibility() != View.VISIBLE) continue;
			shown++;
			Host.tap(b);
		}
		// Exactly two of the six app present buttons are visible, the two for ZombieBooth.
		assertEquals(2, shown);
		// 600 + 100 + 1000 = 1700 coins, and 4 + 3 = 7 virus, which must match the saved virus
		// count.
		assertEquals(600 + 100 + 1000, PartsSet.Coins);
		assertEquals(4 + 3, PartsSet.Virus);
		assertEquals(7, Host.prefs(BILLED).getInt("key.billed.item.virus", 0));
	}

	@Test
	public void partnerAppsLaunchOrOfferTheirStorePage() {
		Host.install("com.velvavan.ZombieBooth");
		AppMain app = Host.launch();
		Host.tap(app.findViewById(R.id.start_icon_zb));
		assertEquals("com.velvavan.ZombieBooth.AppMain", Host.nextStarted(app).getComponent().getClassName());

		// not installed: the panel, whose Download opens the store page
		Host.tap(app.findViewById(R.id.start_icon_aa));
		// The panel is found by id 99. After Download, the lookup must return null, which shows
		// the panel was removed.
		View panel = app.findViewById(99);
		assertNotNull(panel);
		Host.tap(Host.withText(panel, "Download"));
		assertEquals("market://details?id=com.velvavan.PhotoAvatarAU", Host.nextStarted(app).getDataString());
		assertNull(app.findViewById(99));

		// its X closes it without opening anything
		Host.tap(app.findViewById(R.id.start_icon_vb));
		// The X is the panel's first Button with empty text.
		View x = Host.find(app.findViewById(99), v -> v instanceof Button && ((Button) v).getText().length() == 0).get(0);
		Host.tap(x);
		assertNull(app.findViewById(99));
		// No activity was started by the X.
		assertNull(Host.nextStarted(app));

		// the ZB2 card
		Host.tap(PartsSet.startZB2PromoButton);
		Intent zb2 = Host.nextStarted(app);
		assertEquals("market://details?id=com.tyffon.ZombieBooth2", zb2.getDataString());
		Host.tap(PartsSet.startZB2PromoCloseButton);
		// Closing hides the card as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, PartsSet.startZB2PromoBase.getVisibility());
	}

	@Test
	public void zombieBoothPanelOpensZombieBoothsStorePage() {
		// No partner app is installed here, so the ZombieBooth icon opens the panel instead of
		// launching the app.
		AppMain app = Host.launch();
		Host.tap(app.findViewById(R.id.start_icon_zb));
		Host.tap(Host.withText(app.findViewById(99), "Download"));
		assertEquals("market://details?id=com.velvavan.ZombieBooth", Host.nextStarted(app).getDataString());
	}
}

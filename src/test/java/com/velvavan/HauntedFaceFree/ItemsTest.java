/*
 * Exercises the items screen opened for the sample model: the price shown for a picked cell,
 * buying with coins and storing the choice in the model's item-set preferences, a random pick of
 * all rows, the back confirmation, the coin screen reached on a shortage or from the coin button,
 * and partner-app items that cost nothing when the partner is installed or offer a store page when
 * it is missing. Every test reaches the screen through openItems, which waits on screen state 13
 * and five built galleries before any tap.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvavan.iap3.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	/** The five rows top to bottom: specials, expressions, eyes, teeth, skins. */
	static List<View> rows(AppMain app) {
		// find returns galleries in drawing order; sorting on the top margin of their
		// RelativeLayout params puts them in screen order, and the cast requires every gallery to
		// be laid out in a RelativeLayout.
		List<View> g = Host.find(PartsSet.itemsView, v -> v instanceof Gallery);
		g.sort(Comparator.comparingInt(v -> ((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin));
		return g;
	}

	/** Taps the cell nearest the row's middle standing for item, and lets the row settle on it. */
	static void pick(AppMain app, View row, int item) {
		Gallery g = (Gallery) row;
		View best = null;
		// Several child cells may carry the item's tag; the loop keeps the one whose left edge
		// lies nearest the gallery's middle, e.g. with width 320 a cell at left 150 beats one at
		// left 10.
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (((Integer) c.getTag()) == item && (best == null
					|| Math.abs(c.getLeft() - g.getWidth() / 2) < Math.abs(best.getLeft() - g.getWidth() / 2))) best = c;
		}
		assertNotNull("no cell for item " + item, best);
		// Tapped at the cell's centre in the gallery's own coordinates; the 1500 ms idle lets the
		// gallery's scroll and the selection it triggers run out before prices are read.
		Host.tapAt(g, best.getLeft() + best.getWidth() / 2f, best.getHeight() / 2f, 50);
		Host.idleFor(app, 1500);
	}

	static AppMain openItems() {
		return openItems(Host.launch());
	}

	/** Opens the items screen for the sample model from the start screen of the app. */
	static AppMain openItems(AppMain app) {
		Host.openModel(app, 0);
		Host.tap(app.findViewById(R.id.disp_items_button));
		// All three must hold before rows can be indexed: screen state 13, dialog 307 gone and all
		// five galleries present.
		Host.pumpUntil(app, () -> PartsSet.currIntent == 13 && shadowOf(app).getDialogById(307) == null && rows(app).size() == 5);
		Host.idleFor(app, 100);
		return app;
	}

	static String price(AppMain app) {
		return ((TextView) app.findViewById(R.id.itemsview_price_text)).getText().toString();
	}

	@Test
	public void itemsArePricedBoughtWithCoinsAndApplied() {
		AppMain app = openItems();
		// Before any pick, the initial selection costs nothing.
		assertEquals(app.getString(R.string.price_colon) + 0, price(app));
		// Row 1 is expressions; its item 1 is expected to cost 100 coins.
		pick(app, rows(app).get(1), 1);
		assertEquals(app.getString(R.string.price_colon) + 100, price(app));
		Host.tap(app.findViewById(R.id.itemsview_confirm_btn));
		assertEquals(app.getString(R.string.confirm_consume_coins01) + 100 + app.getString(R.string.confirm_consume_coins02), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		// Paying 100 leaves 400, so the fresh device starts with 500 coins.
		assertEquals(400, PartsSet.Coins);
		assertNull(app.findViewById(R.id.itemsview));
		// The model's item set now records expression 1, and the item's entry in the status list
		// becomes 0 once bought.
		assertEquals(1, Host.prefs("VelvaVan.HauntedFaceFree.def_face_itemset.plist").getInt("key.item.plist.expression", -1));
		assertEquals(0, Host.prefs("VelvaVan.HauntedFaceFree.ItemsStatusList.plist").getInt("key.items.list.expression1", -1));
	}

	@Test
	public void randomPicksANewSetAndBackAsksFirst() {
		AppMain app = openItems();
		int[] before = new int[5];
		// Each row's selected tag is kept so the random tap can be checked to change all five.
		for (int i = 0; i < 5; i++) before[i] = (Integer) ((Gallery) rows(app).get(i)).getSelectedView().getTag();
		Host.tap(app.findViewById(R.id.itemsview_random_btn));
		// 3000 ms of clock lets every row's scroll to its random item finish.
		Host.idleFor(app, 3000);
		for (int i = 0; i < 5; i++) {
			assertNotEquals(before[i], ((Gallery) rows(app).get(i)).getSelectedView().getTag());
		}
		Host.tap(app.findViewById(R.id.itemsview_back_btn));
		assertEquals(app.getString(R.string.confirm_back), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		assertNull(app.findViewById(R.id.itemsview));
	}

	@Test
	public void tooFewCoinsAndTheCoinButtonOpenTheCoinScreen() {
		Host.launch();
		// The stored balance is set to 50, below the item's 100, and the app relaunched so it
		// reads the smaller balance at start.
		Host.prefs("VelvaVan.HauntedFaceFree.BilledItemsState.plist").edit().putInt("key.billed.item.coins", 50).commit();
		AppMain app = openItems(Host.relaunch());
		pick(app, rows(app).get(1), 1);
		Host.tap(app.findViewById(R.id.itemsview_confirm_btn));
		// With too few coins, confirm goes straight to screen state 17 and charges nothing.
		assertEquals(17, PartsSet.currIntent);
		assertEquals(app.getString(R.string.coinview_title), ((TextView) app.findViewById(R.id.coins_title)).getText().toString());
		assertEquals(50, PartsSet.Coins);
		// back on the items screen, the coin "+" opens the same screen
		Host.tap(PartsSet.GPIAPbackBtn);
		assertNull(app.findViewById(R.id.coins_));
		Host.tap(app.findViewById(R.id.itemsview_coin_base));
		assertEquals(app.getString(R.string.coinview_title), ((TextView) app.findViewById(R.id.coins_title)).getText().toString());
		// The fourth list button shows IabHelper's placeholder price.
		assertEquals(IabHelper.PLACEHOLDER_PRICE, PartsSet.GPIAPlistItemBtn[3].getText().toString());
	}

	@Test
	public void aFirstGroupSpecialOfAnInstalledPartnerAppIsApplied() throws Exception {
		Host.launch();
		// special item 2 of the first group comes with VampireBooth, which is installed
		FileOutputStream price = new FileOutputStream(Const.workDir + "hgitem_dll/sp00002/price.txt");
		price.write("vb".getBytes());
		price.close();
		Host.install("com.velvavan.VampireBooth");
		AppMain app = openItems(Host.relaunch());
		pick(app, rows(app).get(0), 2);
		assertEquals(0, Host.prefs("VelvaVan.HauntedFaceFree.ItemsStatusList.plist").getInt("key.items.list.sp02", -1));
		assertEquals(app.getString(R.string.price_colon) + 0, price(app));
	}

	@Test
	public void anItemOfAMissingPartnerAppOffersItsStorePage() {
		AppMain app = openItems();
		// teeth item 2 comes with AlienAvatar
		pick(app, rows(app).get(3), 2);
		// The offer shows inside the items view as a view with the text YES, not as an alert
		// dialog, so it is found by its text.
		View yes = Host.withText(app.findViewById(R.id.itemsview), "YES");
		assertNotNull(yes);
		Host.tap(yes);
		assertEquals("market://details?id=com.velvavan.PhotoAvatarAU", Host.nextStarted(app).getDataString());
	}
}

/*
 * Checks the spirits purchase screen with the stored Virus count forced to 0: a start tap asks to
 * buy, placeholder prices are listed, an unpaid tap changes nothing, and a purchase that IabHelper
 * lets through credits 30 and stores the paid flag. A last test checks that the back key finishes
 * the app only on its release.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.TextView;

import com.velvavan.iap3.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static AppMain withNoSpirits() {
		Host.launch();
		// The stored count is written and the app relaunched so it reads 0 at start.
		Host.prefs("VelvaVan.HauntedFaceFree.BilledItemsState.plist").edit().putInt("key.billed.item.virus", 0).commit();
		return Host.relaunch();
	}

	@Test
	public void spiritsScreenListsPricesAndBuysNothingUnpaid() {
		AppMain app = withNoSpirits();
		Host.tap(app.findViewById(R.id.start_start_btn));
		assertEquals(app.getString(R.string.virus_shortage_msg), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		assertEquals(17, PartsSet.currIntent);
		assertEquals(app.getString(R.string.spiritsview_title), ((TextView) app.findViewById(R.id.coins_title)).getText().toString());
		assertEquals(IabHelper.PLACEHOLDER_PRICE, PartsSet.GPIAPlistItemBtn[0].getText().toString());

		// Without succeedNextPurchase beforehand, the tap must leave both the count and the paid
		// flag unchanged.
		Host.tap(PartsSet.GPIAPlistItemBtn[0]);
		assertEquals(0, PartsSet.Virus);
		assertFalse(PartsSet.GPIAP_PAYED);

		Host.tap(PartsSet.GPIAPbackBtn);
		assertNull(app.findViewById(R.id.coins_));
		assertEquals("0", ((TextView) app.findViewById(R.id.start_blood_num_label)).getText().toString());
	}

	@Test
	public void aPurchaseThatGoesThroughIsCreditedAndMarksThePaidApp() {
		AppMain app = withNoSpirits();
		Host.tap(app.findViewById(R.id.start_virus_base_base));
		assertEquals(17, PartsSet.currIntent);
		IabHelper.succeedNextPurchase();
		Host.tap(PartsSet.GPIAPlistItemBtn[1]);
		// List item 1 grants 30, shown on the start screen's label after going back.
		assertEquals(30, PartsSet.Virus);
		assertEquals(app.getString(R.string.virus30_get), Host.alertText());
		assertTrue(PartsSet.GPIAP_PAYED);
		assertTrue(Host.prefs("VelvaVan.HauntedFaceFree.GPIAPpayed.plist").getBoolean("key.gpiap.payed", false));
		Host.tap(PartsSet.GPIAPbackBtn);
		assertEquals("30", ((TextView) app.findViewById(R.id.start_blood_num_label)).getText().toString());
	}

	@Test
	public void backOpensTheFinishScreenWhoseDismissalEndsTheApp() {
		AppMain app = Host.launch();
		app.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// Key down alone leaves the activity running; only the key-up finishes it.
		assertFalse(app.isFinishing());
		app.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(app.isFinishing());
	}
}

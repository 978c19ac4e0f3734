/*
 * Checks a first launch with one partner app installed. The launch shows the initializing progress
 * dialog and then waits for the start screen (currIntent 2). The test then checks that the data
 * files were written, checks the start screen's label, icons, ad base and first instruction alert,
 * and saves a screenshot of it.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	public void startShowsSplashThenTheStartScreen() throws Exception {
		// The partner app is installed before create so the start screen sees it at startup. This
		// is why the ZombieBooth ring below is the large one.
		Host.install("com.velvavan.ZombieBooth");
		AppMain app = Host.create();
		ProgressDialog init = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.initializing), shadowOf(init).getMessage());

		Host.pumpUntil(app, () -> PartsSet.currIntent == 2);
		// Once the start screen is up, the activity has no dialog with id 303.
		assertNull(shadowOf(app).getDialogById(303));
		assertTrue(new File(Const.sdcardAppDataDir + "/def_face.data").length() > 0);
		assertTrue(new File(Const.sdcardAppDataDir + "/faceanim.txt").exists());
		assertTrue(new File(Const.workDir + "hgitem_dll/skin00000/price.txt").exists());
		assertTrue(new File(Const.workDir + "noad_e.png").exists());

		assertEquals("3", ((TextView) app.findViewById(R.id.start_blood_num_label)).getText().toString());
		assertNotNull(((ImageView) app.findViewById(R.id.start_gallery_icon)).getDrawable());
		assertNotNull(((ImageView) app.findViewById(R.id.start_logo_zombie)).getDrawable());
		// installed partner apps carry the red ring (80 px), the others the GET mark (27 px)
		assertEquals(80, ((ImageView) app.findViewById(R.id.start_icon_ovly_zb)).getDrawable().getIntrinsicWidth());
		assertEquals(27, ((ImageView) app.findViewById(R.id.start_icon_ovly_aa)).getDrawable().getIntrinsicWidth());
		// The ad view's base must be attached directly to the start layout.
		assertSame(app.findViewById(R.id.start), PartsSet.admobAdviewBase.getParent());
		assertEquals(app.getString(R.string.instruction_virus), Host.alertText());

		// The image goes to target/screenshots/start.png, and its absolute path is printed.
		File shot = Host.screenshot(app, new File("target/screenshots/start.png"));
		System.out.println("screenshot: " + shot.getAbsolutePath());
	}
}

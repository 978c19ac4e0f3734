/*
 * Drives the share screen for a captured photo and for a recorded movie. Each test saves the
 * capture, mails it to two addresses, signs in to both services, posts, and then leaves the
 * screen. The helpers act on the same launched AppMain and run in that order: addAddress goes
 * through the add-address dialogs, mailToTwo registers the contacts provider and then adds a
 * contact address and a typed one, and signInAndPost returns the sign-in page's result to the app.
 * Screen changes are read from the static PartsSet.currIntent, which the tests poll with
 * Host.pumpUntil.
 */
package com.velvavan.HauntedFaceFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import stubs.social.SocialServices;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The device's contacts: one with an e-mail address. */
	public static class HostContacts extends Host.RowsProvider {
		String column() {
			return ContactsContract.CommonDataKinds.Email.ADDRESS;
		}

		/**
		 * A single row, so the contact list in addAddress holds exactly one address.
		 */
		Object[] rows() {
			return new Object[] {"friend@example.com"};
		}
	}

	/** Adds an address through dialog 410: 0 from the contacts, 1 typed in. */
	static void addAddress(AppMain app, int method, String typed) {
		Host.tap(app.findViewById(R.id.share_mail_add));
		// The item index picks the method: 0 takes an address from the contacts and 1 types one
		// in.
		shadowOf(Host.alert()).clickOnItem(method);
		Host.press(AlertDialog.BUTTON_POSITIVE, app);
		if (method == 0) {
			shadowOf(Host.alert()).clickOnItem(0);
		} else {
			((EditText) Host.find(Host.alert().getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText(typed);
			Host.press(AlertDialog.BUTTON_POSITIVE, app);
		}
		Host.step(app);
	}

	/** Adds both kinds of address, then sends the saved file to them. */
	static void mailToTwo(AppMain app, String mime) {
		// The provider has to be registered before addAddress(app, 0, …), or the contact list
		// would have no row to click.
		Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		addAddress(app, 0, null);
		addAddress(app, 1, "me@example.com");
		Host.tap(app.findViewById(R.id.share_mail));
		Intent mail = Host.nextStarted(app);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(mime, mail.getType());
		// The order follows the adds: the contact address first, then the typed one.
		assertEquals(Arrays.asList("friend@example.com", "me@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// The attached Uri must point at a file that exists on disk, so the mail carries the saved
		// capture.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	}

	/** Signs in to both services of the screen, types a text and posts. */
	static void signInAndPost(AppMain app) {
		Host.tap(app.findViewById(R.id.share_setting1));
		Intent auth = Host.nextStarted(app);
		// A null intent skips the page. The toggle checks below still require both services to be
		// on.
		if (auth != null) {
			// Twitter's page (the stand-in) answers request 508 with a PIN
			ActivityController<?> page = Robolectric.buildActivity(stubs.social.TwitterAuthActivity.class, auth).setup();
			// Hands the page's result code and intent back to the app as the result for this same
			// intent.
			shadowOf(app).receiveResult(auth, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
		}
		Host.tap(app.findViewById(R.id.share_setting2));
		assertTrue(((ToggleButton) app.findViewById(R.id.share_toggle1)).isChecked());
		assertTrue(((ToggleButton) app.findViewById(R.id.share_toggle2)).isChecked());
		((EditText) app.findViewById(R.id.share_description)).setText("boo");
		Host.tap(app.findViewById(R.id.share_share));
		assertEquals(app.getString(R.string.upload_done), String.valueOf(shadowOf(Host.alert()).getTitle()));
	}

	@Test
	public void photoIsSavedMailedPostedAndLeft() throws Exception {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		Host.tap(app.findViewById(R.id.disp_camera_button));
		Host.pumpUntil(app, () -> PartsSet.currIntent == 10);
		assertNotNull(((ImageView) app.findViewById(R.id.share_image)).getDrawable());

		Host.tap(app.findViewById(R.id.share_save));
		// The expected path is the snapshot folder plus the name the capture was given in
		// PartsSet.capturedBitmapName.
		File saved = new File(Const.sdcardAppSnapshotDir + "/" + PartsSet.capturedBitmapName);
		assertTrue(saved.length() > 0);
		// The message is the saved_place string followed directly by the path, with no separator.
		assertEquals(app.getString(R.string.saved_place) + saved.getPath(), Host.alertText());
		Host.press(AlertDialog.BUTTON_POSITIVE, app);

		mailToTwo(app, "image/jpeg");
		assertTrue(Host.prefs("VelvaVan.HauntedFaceFree.photoSharing.plist").getString("key.share.photo.email.addresses", "").contains("me@example.com"));

		signInAndPost(app);
		File[] posts = SocialServices.outbox(app).listFiles();
		// One folder per service post. SocialServices.post names each one service-millis and
		// copies the file under its own name, here tmp.jpg.
		assertEquals(2, posts.length);
		for (File post : posts) assertTrue(new File(post, "tmp.jpg").exists());

		// with no connection the services cannot be reached
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Host.tap(app.findViewById(R.id.share_share));
		assertEquals(app.getString(R.string.cannot_connect_message), Host.alertText());

		Host.tap(app.findViewById(R.id.share_back));
		assertEquals(3, PartsSet.currIntent);
	}

	@Test
	public void movieIsSavedMailedPostedAndLeft() {
		AppMain app = Host.launch();
		Host.openModel(app, 0);
		Host.tap(PartsSet.dispSwitchBtn);
		Host.tap(PartsSet.dispCameraVideoBtn);
		// Recording runs until a ProgressBar under dispbase reaches 2. The second tap on the same
		// button then stops it.
		Host.pumpUntil(app, () -> Host.find(app.findViewById(R.id.dispbase), v -> v instanceof ProgressBar
				&& ((ProgressBar) v).getProgress() >= 2).size() == 1);
		Host.tap(PartsSet.dispCameraVideoBtn);
		Host.pumpUntil(app, () -> PartsSet.currIntent == 11);
		assertEquals(Const.sdcardAppWorkDir + "/zbmov.mp4", shadowOf(PartsSet.shareMovieVideoView).getVideoPath());

		Host.tap(app.findViewById(R.id.share_save));
		String text = Host.alertText();
		// Only the prefix is fixed, since the name continues after "zbmov-". Removing the
		// saved_place text from the message leaves the file path, which is checked below.
		assertTrue(text.startsWith(app.getString(R.string.saved_place) + Const.sdcardAppSnapshotDir + "/zbmov-"));
		assertTrue(new File(text.substring(app.getString(R.string.saved_place).length())).length() > 0);
		Host.press(AlertDialog.BUTTON_POSITIVE, app);

		mailToTwo(app, "video/mp4");
		signInAndPost(app);
		// Post folders are named service-millis, so exactly one has a name starting with youtube-.
		assertEquals(1, SocialServices.outbox(app).list((d, n) -> n.startsWith("youtube-")).length);

		Host.tap(app.findViewById(R.id.share_back));
		assertEquals(3, PartsSet.currIntent);
	}
}

/*
 * Builds and drives the share screen on AppMain's window without being an Activity itself. The
 * constructor calls onCreate, which sets the layout and loads settings; onResume then looks up the
 * views and calls findViews, alignParts, showContent, refreshSwitches, refreshAddresses and
 * initClicks in that order. The protected hooks let ShareMovieAct reuse the whole flow with other
 * services, settings and content. The boolean and address fields are a working copy of PartsSet's
 * settings: each change goes through storeSettings, and the switches are redrawn from the fields.
 * twitterAuthReturnedWithPincode, selectFromContacts and inputNewAddressYourself are public entry
 * points for outside callers.
 */
package com.velvavan.HauntedFaceFree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.social.SocialServices;
import stubs.social.TwitterAuthActivity;

/**
 * Share screen of a captured photo: save it into the snapshot folder, send it by e-mail to the
 * listed addresses, or post it with a text to Twitter and Facebook. The switches and addresses
 * are kept by PartsSet's photo sharing settings; a service's switch stays off until it is signed
 * in to.
 */
public class SharePhotoAct {
	/**
	 * Set by setSavedName only after save succeeds.
	 */
	public String imgSaveName;
	public int newAddressMethodSelected = 0;

	protected AppMain appMain;
	protected String tmpName, saveName;
	/**
	 * baserat scales the 320-unit design width to the screen: on a 480-pixel screen it is 1.5, so
	 * a 50-unit bar is 75 pixels high.
	 */
	protected float screenWidth, screenHeight, baserat;
	/* settings of this screen: save, e-mail addresses, service 1 (Twitter here), service 2 (Facebook) */
	protected boolean saveOn, emailOn, on1, valid1, on2, valid2;
	/**
	 * Comma-separated; addresses() splits and trims it and addAddress appends with a comma, so no
	 * entry can hold a comma.
	 */
	protected String emailAddresses;
	protected ImageView image;
	protected ToggleButton toggleSave, toggle1, toggle2;
	protected Button setting1, setting2, backButton;
	protected ImageButton saveButton, mailButton, shareButton;
	protected LinearLayout addressList;
	protected EditText description;

	/**
	 * All setup happens inside this constructor, so subclass overrides run before the subclass's
	 * field initialisers.
	 */
	public SharePhotoAct(AppMain p, String tmpname, String savename) {
		appMain = p;
		tmpName = tmpname;
		saveName = savename;
		onCreate();
	}

	protected int screenId() {
		return 10;
	}

	/**
	 * Service for the first switch row and the first post in share(); the second is always
	 * Facebook.
	 */
	protected String service1() {
		return SocialServices.TWITTER;
	}

	/**
	 * MIME type of the e-mail intent built in sendMail.
	 */
	protected String mimeType() {
		return "image/jpeg";
	}

	/**
	 * checkSharePhotoSettings runs first so the PartsSet fields hold current values before they
	 * are copied.
	 */
	protected void loadSettings() {
		PartsSet.checkSharePhotoSettings(appMain);
		saveOn = PartsSet.SharePhotoSaveOn;
		emailOn = PartsSet.SharePhotoEmailOn;
		emailAddresses = PartsSet.SharePhotoEmailAddresses;
		on1 = PartsSet.SharePhotoTwitterOn;
		valid1 = PartsSet.SharePhotoTwitterValid;
		on2 = PartsSet.SharePhotoFacebookOn;
		valid2 = PartsSet.SharePhotoFacebookValid;
	}

	/**
	 * Copies the whole working set back even when only one flag changed.
	 */
	protected void storeSettings() {
		PartsSet.SharePhotoSaveOn = saveOn;
		PartsSet.SharePhotoEmailOn = emailOn;
		PartsSet.SharePhotoEmailAddresses = emailAddresses;
		PartsSet.SharePhotoTwitterOn = on1;
		PartsSet.SharePhotoTwitterValid = valid1;
		PartsSet.SharePhotoFacebookOn = on2;
		PartsSet.SharePhotoFacebookValid = valid2;
		PartsSet.updateSharePhotoSettings(appMain);
	}

	/**
	 * Order matters: the layout must be set before onResume's findViewById calls, screenWidth and
	 * baserat before alignParts, and loadSettings before refreshSwitches reads the flags.
	 */
	private void onCreate() {
		PartsSet.currIntent = screenId();
		appMain.setContentView(R.layout.share);
		screenWidth = (float) appMain.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = (float) appMain.getWindowManager().getDefaultDisplay().getHeight();
		baserat = screenWidth / 320.0f;
		loadSettings();
		onResume();
	}

	/**
	 * initClicks comes last, so the setChecked calls in refreshSwitches run before any toggle
	 * listener exists and do not write settings back.
	 */
	private void onResume() {
		image = (ImageView) appMain.findViewById(R.id.share_image);
		toggleSave = (ToggleButton) appMain.findViewById(R.id.share_toggle_save);
		toggle1 = (ToggleButton) appMain.findViewById(R.id.share_toggle1);
		toggle2 = (ToggleButton) appMain.findViewById(R.id.share_toggle2);
		setting1 = (Button) appMain.findViewById(R.id.share_setting1);
		setting2 = (Button) appMain.findViewById(R.id.share_setting2);
		backButton = (Button) appMain.findViewById(R.id.share_back);
		saveButton = (ImageButton) appMain.findViewById(R.id.share_save);
		mailButton = (ImageButton) appMain.findViewById(R.id.share_mail);
		shareButton = (ImageButton) appMain.findViewById(R.id.share_share);
		addressList = (LinearLayout) appMain.findViewById(R.id.share_mail_list);
		description = (EditText) appMain.findViewById(R.id.share_description);
		findViews();
		alignParts();
		showContent();
		refreshSwitches();
		refreshAddresses();
		initClicks();
	}

	/** Keeps this screen's views in PartsSet, as the release code expects. */
	protected void findViews() {
		PartsSet.sharePhotoTopBar = (RelativeLayout) appMain.findViewById(R.id.share_topbar);
		PartsSet.sharePhotoBtmBar = (RelativeLayout) appMain.findViewById(R.id.share_btmbar);
		PartsSet.sharePhotoTopBarBg = (ImageView) appMain.findViewById(R.id.share_topbar_bg);
		PartsSet.sharePhotoBtmBarBg = (ImageView) appMain.findViewById(R.id.share_btmbar_bg);
		PartsSet.sharePhotoBg = (ImageView) appMain.findViewById(R.id.share_bg);
		PartsSet.sharePhotoTitle = (TextView) appMain.findViewById(R.id.share_title);
		PartsSet.sharePhotoImage = image;
		PartsSet.sharePhotoBackButton = backButton;
		PartsSet.sharePhotoSaveButton = saveButton;
		PartsSet.sharePhotoMailButton = mailButton;
		PartsSet.sharePhotoShareButton = shareButton;
		PartsSet.sharePhotoSaveText = (TextView) appMain.findViewById(R.id.share_save_text);
		PartsSet.sharePhotoMailText = (TextView) appMain.findViewById(R.id.share_mail_text);
		PartsSet.sharePhotoShareText = (TextView) appMain.findViewById(R.id.share_share_text);
		PartsSet.sharePhotoSaveRed = (ImageView) appMain.findViewById(R.id.share_save_red);
		PartsSet.sharePhotoShareRed = (ImageView) appMain.findViewById(R.id.share_share_red);
		PartsSet.sharePhotoSwitchesBase = (RelativeLayout) appMain.findViewById(R.id.share_switches);
		PartsSet.sharePhotoDescription = description;
		PartsSet.sharePhotoMessageBack = (ImageView) appMain.findViewById(R.id.share_message_back);
		PartsSet.sharePhotoLabelSave = (TextView) appMain.findViewById(R.id.share_label_save);
		PartsSet.sharePhotoLabelTwitter = (TextView) appMain.findViewById(R.id.share_label1);
		PartsSet.sharePhotoLabelFacebook = (TextView) appMain.findViewById(R.id.share_label2);
		PartsSet.sharePhotoMethodTwitter = (RelativeLayout) appMain.findViewById(R.id.share_method1);
		PartsSet.sharePhotoMethodFacebook = (RelativeLayout) appMain.findViewById(R.id.share_method2);
		PartsSet.sharePhotoMethodTwitterBg = (ImageView) appMain.findViewById(R.id.share_method1_bg);
		PartsSet.sharePhotoMethodFacebookBg = (ImageView) appMain.findViewById(R.id.share_method2_bg);
		PartsSet.sharePhotoToggleSave = toggleSave;
		PartsSet.sharePhotoToggleTwitter = toggle1;
		PartsSet.sharePhotoToggleFacebook = toggle2;
		PartsSet.sharePhotoSettingTwitter = setting1;
		PartsSet.sharePhotoSettingFacebook = setting2;
		PartsSet.mailAddressesBase = (RelativeLayout) appMain.findViewById(R.id.share_mail_base);
		PartsSet.mailAddressesListLL = addressList;
		PartsSet.mailAddressesListBase = (ScrollView) appMain.findViewById(R.id.share_mail_list_base);
		PartsSet.mailAddressesAddButton = (Button) appMain.findViewById(R.id.share_mail_add);
		// Both screens share the share_label1 and share_label2 ids, so the service names are set
		// in code.
		PartsSet.sharePhotoLabelTwitter.setText("Twitter");
		PartsSet.sharePhotoTitle.setText("Share photo");
	}

	/** Shows the captured photo, kept in the image cache while this screen is up. */
	protected void showContent() {
		// The same layout serves the movie screen, so the video base is hidden here.
		appMain.findViewById(R.id.share_video_base).setVisibility(View.GONE);
		// A new capture replaces the cached image; when capturedBitmap is null the cache is left
		// as it is, and whatever it holds for the key is shown.
		if (PartsSet.capturedBitmap != null) ImageCache.setImage("imagecache.key.captured.image", PartsSet.capturedBitmap);
		image.setImageBitmap(ImageCache.getImage("imagecache.key.captured.image"));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(300f, 190f, 320f, screenWidth);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = (int) (54 * baserat);
		image.setLayoutParams(lp);
	}

	/**
	 * Places a w by h box at design coordinates (x, y) from its parent's top-left corner; with
	 * baserat 2, at(70, 30, 226, 40) gives a 452-pixel left margin and an 80-pixel top margin.
	 */
	private RelativeLayout.LayoutParams at(float w, float h, float x, float y) {
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(w, h, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.leftMargin = (int) (x * baserat);
		lp.topMargin = (int) (y * baserat);
		return lp;
	}

	/**
	 * The y values of the rows inside share_switches, share_method1/2 and share_mail_base count
	 * from those parents, because at() aligns to the parent's top.
	 */
	private void alignParts() {
		Tools.setBackgroundToRelativeLayoutVertLong(appMain, screenHeight, R.id.share);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonTopbarBmp, R.drawable.header_bg, appMain, 50f * baserat, R.id.share_topbar);
		Tools.setBackgroundToRelativeLayoutVertLong(PartsSet.commonBtmbarBmp, R.drawable.bar_bottom_s, appMain, 58f * baserat, R.id.share_btmbar);
		// The explicit heights match the 50 and 58 design units passed for the bar backgrounds
		// just above.
		appMain.findViewById(R.id.share_topbar).getLayoutParams().height = (int) (50 * baserat);
		appMain.findViewById(R.id.share_btmbar).getLayoutParams().height = (int) (58 * baserat);
		RelativeLayout.LayoutParams lp = PartsSet.getRLLParams(50f, 30f, 320f, screenWidth);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int) (4 * baserat);
		backButton.setLayoutParams(lp);
		backButton.setBackgroundResource(R.drawable.bt_back);
		RelativeLayout.LayoutParams sw = PartsSet.getRLLParams(300f, 170f, 320f, screenWidth);
		sw.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sw.topMargin = (int) (250 * baserat);
		appMain.findViewById(R.id.share_switches).setLayoutParams(sw);
		description.setLayoutParams(at(300f, 36f, 0f, 0f));
		appMain.findViewById(R.id.share_label_save).setLayoutParams(at(100f, 30f, 4f, 40f));
		toggleSave.setLayoutParams(at(70f, 30f, 226f, 40f));
		appMain.findViewById(R.id.share_method1).setLayoutParams(at(300f, 30f, 0f, 72f));
		appMain.findViewById(R.id.share_method2).setLayoutParams(at(300f, 30f, 0f, 104f));
		appMain.findViewById(R.id.share_label1).setLayoutParams(at(100f, 30f, 4f, 0f));
		appMain.findViewById(R.id.share_label2).setLayoutParams(at(100f, 30f, 4f, 0f));
		setting1.setLayoutParams(at(70f, 30f, 150f, 0f));
		setting2.setLayoutParams(at(70f, 30f, 150f, 0f));
		toggle1.setLayoutParams(at(70f, 30f, 226f, 0f));
		toggle2.setLayoutParams(at(70f, 30f, 226f, 0f));
		appMain.findViewById(R.id.share_mail_base).setLayoutParams(at(300f, 32f, 0f, 136f));
		appMain.findViewById(R.id.share_mail_list_base).setLayoutParams(at(250f, 32f, 4f, 0f));
		Button add = (Button) appMain.findViewById(R.id.share_mail_add);
		add.setLayoutParams(at(40f, 30f, 256f, 0f));
		add.setBackgroundResource(R.drawable.bt_add);
		int[] icons = {R.drawable.icon_share_save, R.drawable.icon_share_mail, R.drawable.icon_share_upload};
		ImageButton[] buttons = {saveButton, mailButton, shareButton};
		int[] labels = {R.id.share_save_text, R.id.share_mail_text, R.id.share_share_text};
		// The three buttons sit 100 units apart: i = 2 gives x = 240, with its 14-unit label at y
		// = 44, just under the 44-unit icon.
		for (int i = 0; i < 3; i++) {
			buttons[i].setImageResource(icons[i]);
			// Removing the background leaves only the icon, which onRelease dims while it is
			// pressed.
			buttons[i].setBackgroundDrawable(null);
			buttons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			buttons[i].setLayoutParams(at(44f, 44f, 40f + 100f * i, 2f));
			appMain.findViewById(labels[i]).setLayoutParams(at(60f, 14f, 40f + 100f * i, 44f));
		}
	}

	/**
	 * The button texts follow valid1 and valid2, apart from whether the switch is on.
	 */
	protected void refreshSwitches() {
		toggleSave.setChecked(saveOn);
		toggle1.setChecked(on1);
		toggle2.setChecked(on2);
		setting1.setText(valid1 ? "Signed in" : "Sign in");
		setting2.setText(valid2 ? "Signed in" : "Sign in");
	}

	private String[] addresses() {
		List<String> out = new ArrayList<String>();
		if (emailAddresses != null) {
			// Empty pieces from doubled or trailing commas are dropped, and null gives an empty
			// array; for example "a@x, ,b@y," yields [a@x, b@y].
			for (String a : emailAddresses.split(",")) {
				if (a.trim().length() > 0) out.add(a.trim());
			}
		}
		return out.toArray(new String[0]);
	}

	private void refreshAddresses() {
		// Rebuilt from scratch each time, so the list matches emailAddresses.
		addressList.removeAllViews();
		for (String a : addresses()) {
			TextView t = new TextView(appMain);
			t.setText(a);
			t.setTextColor(0xffffffff);
			addressList.addView(t);
		}
	}

	/** Adds an e-mail address to the list and keeps it in the settings. */
	void addAddress(String address) {
		address = address.trim();
		// A comma would split into two entries in the stored list, so input with one is rejected,
		// as is input without '@'. The duplicate check ignores case, so "A@x" is not added when
		// "a@x" is listed.
		if (!address.contains("@") || address.contains(",")) return;
		for (String a : addresses()) {
			if (a.equalsIgnoreCase(address)) return;
		}
		emailAddresses = (emailAddresses == null || emailAddresses.length() == 0) ? address : emailAddresses + "," + address;
		// Adding an address turns e-mail on even if it was off.
		emailOn = true;
		storeSettings();
		refreshAddresses();
	}

	private interface Action {
		void run();
	}

	/** Dims an image button while pressed and acts on release. */
	private void onRelease(View v, final Action action) {
		v.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.5f);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1.0f);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setAlpha(1.0f);
					action.run();
				}
				// Returning false passes each event on to the view's own onTouchEvent.
				return false;
			}
		});
	}

	/**
	 * Buttons act on touch release through onRelease; the toggles instead react to checked changes
	 * and store settings at once.
	 */
	private void initClicks() {
		onRelease(backButton, new Action() {
			public void run() {
				back();
			}
		});
		onRelease(saveButton, new Action() {
			public void run() {
				// The saved dialog appears only on success; a failed save has already shown its
				// toast.
				if (save()) showSaved();
			}
		});
		onRelease(mailButton, new Action() {
			public void run() {
				sendMail();
			}
		});
		onRelease(shareButton, new Action() {
			public void run() {
				share();
			}
		});
		onRelease(appMain.findViewById(R.id.share_mail_add), new Action() {
			public void run() {
				// sendMail also shows dialog 410 when no address is listed.
				appMain.showDialog(410);
			}
		});
		onRelease(setting1, new Action() {
			public void run() {
				signIn1();
			}
		});
		onRelease(setting2, new Action() {
			public void run() {
				// Facebook signs in synchronously: success turns both flags on, failure turns both
				// off.
				valid2 = on2 = signIn(SocialServices.FACEBOOK);
				storeSettings();
				refreshSwitches();
			}
		});
		toggleSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				saveOn = checked;
				storeSettings();
			}
		});
		toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// Switching on while not signed in is undone: setChecked(false) re-enters this
				// listener with checked false, which sets on1 false and stores; signIn1 then runs,
				// and this outer call stores again.
				on1 = checked && valid1;
				if (checked && !valid1) {
					b.setChecked(false);
					signIn1();
				}
				storeSettings();
			}
		});
		toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// Without valid2 the switch just snaps back; Facebook sign-in starts only from its
				// setting button.
				on2 = checked && valid2;
				if (checked && !valid2) b.setChecked(false);
				storeSettings();
			}
		});
	}

	/** Twitter signs in through its own page (request 508); the PIN comes back through AppMain. */
	protected void signIn1() {
		// The result comes back later, and valid1 keeps its value until
		// twitterAuthReturnedWithPincode runs.
		appMain.startActivityForResult(new Intent(appMain, TwitterAuthActivity.class), 508);
	}

	/**
	 * On failure dialog 418 is shown and false is returned, so both callers clear both flags.
	 */
	protected boolean signIn(String service) {
		if (SocialServices.signIn(appMain, service)) return true;
		appMain.showDialog(418);
		return false;
	}

	public void twitterAuthReturnedWithPincode(String pincode) {
		// A null or empty PIN changes nothing; any other PIN marks Twitter signed in and on, and
		// the PIN itself is not checked here.
		if (pincode == null || pincode.length() == 0) return;
		valid1 = on1 = true;
		storeSettings();
		refreshSwitches();
	}

	protected void back() {
		// Releases and deletes this screen's images before AppMain switches to the display screen.
		onPause();
		appMain.swtSharePhotoToDisp();
	}

	protected void onPause() {
		PartsSet.releaseSharePhotoImages();
		PartsSet.deleteSharePhotoImages();
	}

	/** Copies the temporary file to its save name; false when that fails. */
	protected boolean save() {
		try {
			// The parent folder is created first so the copy can write into a folder that does not
			// yet exist; an IOException becomes a toast and a false result.
			new File(saveName).getParentFile().mkdirs();
			Tools.copyFile(new File(tmpName), new File(saveName));
		} catch (java.io.IOException e) {
			Log.e("SHARE", "cannot save " + saveName + ": " + e);
			appMain.showToast("Cannot save " + saveName);
			return false;
		}
		// Only reached on success; sendMail and a successful post also set shareCompleted.
		setSavedName(saveName);
		PartsSet.shareCompleted = true;
		return true;
	}

	protected void setSavedName(String name) {
		imgSaveName = name;
	}

	protected void showSaved() {
		appMain.showDialog(415);
	}

	/** Sends the saved file to the listed addresses; with none listed, asks for one first. */
	protected void sendMail() {
		String[] to = addresses();
		// With no address listed, dialog 410 offers to add one, and nothing is sent.
		if (to.length == 0) {
			appMain.showDialog(410);
			return;
		}
		// Saves first when the file is not there yet, so the attachment is saveName, not the
		// temporary file; a failed save stops here.
		if (!new File(saveName).exists() && !save()) return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType());
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Haunted Face");
		intent.putExtra(Intent.EXTRA_TEXT, description.getText().toString());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saveName)));
		// Set as soon as the mail intent is started (request 510), whatever the user then does.
		PartsSet.shareCompleted = true;
		appMain.startActivityForResult(intent, 510);
	}

	/** Saves when the save switch is on and posts to every service switched on. */
	protected void share() {
		// The short-circuit runs save() only when the switch is on. Services are tried in order,
		// and the first failed post shows dialog 418 and returns, so later services are skipped
		// and a save gets no confirmation; with on1 false and on2 true only Facebook is posted.
		boolean saved = saveOn && save();
		boolean posted = false;
		String[] services = {service1(), SocialServices.FACEBOOK};
		boolean[] on = {on1, on2};
		for (int i = 0; i < 2; i++) {
			if (!on[i]) continue;
			File post = null;
			try {
				// Posts the temporary file, not the saved copy, with the description; a thrown
				// IOException and a null result both count as failure.
				post = SocialServices.post(appMain, services[i], tmpName, description.getText().toString());
			} catch (java.io.IOException e) {
				Log.e("SHARE", "post failed: " + e);
			}
			if (post == null) {
				appMain.showDialog(418);
				return;
			}
			posted = true;
		}
		// Dialog 435 covers a save as well, so the saved dialog appears only when nothing was
		// posted; with every switch off nothing is shown.
		if (posted) {
			PartsSet.shareCompleted = true;
			appMain.showDialog(435);
		} else if (saved) {
			showSaved();
		}
	}

	/** A list of the e-mail addresses in the contacts; the chosen one is added. */
	public void selectFromContacts() {
		final List<String> found = new ArrayList<String>();
		Cursor c = null;
		try {
			c = appMain.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] {ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
			// A null cursor counts as no rows, and contains() skips addresses listed twice.
			while (c != null && c.moveToNext()) {
				String a = c.getString(0);
				if (a != null && !found.contains(a)) found.add(a);
			}
		} catch (RuntimeException e) {
			Log.e("SHARE", "cannot read the contacts: " + e);
		} finally {
			if (c != null) c.close();
		}
		// Both a read error and an empty address book end in this toast.
		if (found.isEmpty()) {
			appMain.showToast("No e-mail addresses in the contacts.");
			return;
		}
		new AlertDialog.Builder(appMain).setTitle(R.string.add_address_from_contacts)
				.setItems(found.toArray(new String[0]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// found is final so the handler can index it by the chosen row; addAddress
						// still filters duplicates against the stored list.
						addAddress(found.get(which));
					}
				}).setNegativeButton("Cancel", null).show();
	}

	/** A text field for an address typed in. */
	public void inputNewAddressYourself() {
		final EditText field = new EditText(appMain);
		// The e-mail input type only changes the keyboard; addAddress does the actual checks for
		// '@' and commas.
		field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		new AlertDialog.Builder(appMain).setTitle(R.string.add_address_manually).setView(field)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addAddress(field.getText().toString());
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
